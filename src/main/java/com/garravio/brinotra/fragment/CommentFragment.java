/*
 * Shows the hottest comment for a shop with the total comment count, and opens the full comment
 * list when that comment is tapped. The factory methods store type, id and shop name in the
 * fragment arguments. onActivityCreated reads them in initData, takes the host activity as the
 * count callback if it implements IFragmentCallBack, and posts the shop request. The reply comes
 * back through getResult, matched by the COMMENTINFO code. setCommentInfo then fills the views
 * created in onCreateView, loads any photo thumbnails and reports the count to the callback; the
 * movie type (2) starts no request and its tap opens nothing.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentActivity;
import com.garravio.brinotra.comment.CommentListActivity;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends HandlerFragment implements View.OnClickListener {

    // UI变量
    private View              v;                    

    private LinearLayout      comment_layout_v2;     // 评论总Layout
    private TextView          comment_username_v2;   // 评论人
    private TextView          comment_postdate_v2;   // 评论时间
    private TextView          comment_txtscore_v2;   // 得分
    private TextView          comment_content_v2;    // 评论内容
    private TextView          comment_count_v2;      // 评论总数
    private LinearLayout      comment_photo_v2;      // 图片详情

    // Fragment得传入参数
    private int               sid;                   // 商家ID
    private int               fid;                   // 影城ID
    private String            shopName = "";         // 商家名称
    private IFragmentCallBack callBack;              // 评论总数回调接口
    private int               iType;                 // 类型 1：商家 2：影城

    // 类成员变量
    private int               iCount;                // 总数
    private JSONObject        jsonObj;
    private JSONObject        model;                 // 最热评论
    /**
     * Request code passed to postData and matched in getResult; a reply is only handled when its
     * what equals this value.
     */
    private final int         COMMENTINFO        = 1;

    private String            strComment;
    private double            dbScore;               // 得分
    private String            strPhotoURL;
    private String[]          photoURLList;
    private ImageLoader       imageLoader;
    private Activity          mActivity;

    /**
     * (构造函数) <br>
     */
    public CommentFragment() {
        super();
    }

    /**
     * 
     * (构造商家评论实例) <br>
     * 
     * @param iShopID
     * @param shopName
     * @return
     */
    public static CommentFragment newInstanceForShop(int iShopID,
            String shopName) {
        CommentFragment f = new CommentFragment();
        Bundle args = new Bundle();
        // Type 1 makes initData request shop comments and makes a tap open the shop comment list.
        args.putInt("type", 1);
        args.putInt("sid", iShopID);
        args.putString("shopName", shopName);
        f.setArguments(args);
        return f;
    }

    /**
     * 
     * (构造影厅影评实例) <br>
     * 
     * @param iMovieID
     * @param shopName
     * @return
     */
    public static CommentFragment newInstanceForMovie(int iMovieID,
            String shopName) {
        CommentFragment f = new CommentFragment();
        Bundle args = new Bundle();
        // Type 2 routes initData to getMovieComment, which sends no request.
        args.putInt("type", 2);
        args.putInt("movieID", iMovieID);
        args.putString("shopName", shopName);
        f.setArguments(args);
        return f;
    }

    /**
     * (set shopName) <br>
     * 
     * @param shopName
     */
    public void setShopName(String shopName) {
        // This only holds until initData runs, which replaces it with the "shopName" argument
        // whenever arguments are set.
        this.shopName = shopName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取图片下载器
        imageLoader = DownImage.getInstance(getActivity()).getImageLoader();
        // 初始化fragment中得各变量
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 初始化View
        v = inflater.inflate(R.layout.common_comment_details_v2, container,
                false);
        // 初始化界面UI
        initViews();
        return v;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the comment block are handled here; photo thumbnails have their own
        // listeners.
        if (v.getId() == R.id.comment_layout_v2) {
            // 根据类型来打开相应详情
            if (iType == 1) {
                // 商家
                // 跳转到商家评论列表
                Intent intent = new Intent(mActivity, CommentListActivity.class);
                // The list activity gets the shop id as "rid" and tag 1; its result comes back
                // under the request code CommentActivity.COMMENT.
                intent.putExtra("rid", sid);
                intent.putExtra("tag", 1);
                intent.putExtra("shopName", shopName);
                startActivityForResult(intent, CommentActivity.COMMENT);

            } else if (iType == 2) {
                // 影厅

            }
        }
    }

    // UI method
    private void initViews() {
        comment_username_v2 = (TextView) v
                .findViewById(R.id.comment_username_v2);
        comment_postdate_v2 = (TextView) v
                .findViewById(R.id.comment_postdate_v2);
        comment_txtscore_v2 = (TextView) v
                .findViewById(R.id.comment_txtscore_v2);
        comment_content_v2 = (TextView) v.findViewById(R.id.comment_content_v2);
        comment_count_v2 = (TextView) v.findViewById(R.id.comment_count_v2);
        comment_photo_v2 = (LinearLayout) v
                .findViewById(R.id.comment_photo_v2);
        comment_layout_v2 = (LinearLayout) v
                .findViewById(R.id.comment_layout_v2);

        // The fragment itself is the click listener and dispatches on the view id in onClick.
        comment_layout_v2.setOnClickListener(this);
    }

    // 数据初始化
    /**
     * 
     * (传入参数初始化) <br>
     */
    public void initData() {

        if (getArguments() != null) {
            // 传入参数获取
            iType = getArguments().getInt("type", 1);
            sid = getArguments().getInt("sid");
            shopName = getArguments().getString("shopName");
        }

        // 变量设定并初始化
        mActivity = this.getActivity();
        try {
            // If the host activity does not implement IFragmentCallBack the cast fails, a note is
            // printed and callBack stays null, so the count is not reported.
            callBack = (IFragmentCallBack) mActivity;
        } catch (ClassCastException e) {
            System.out.print("如需要将评论条数传出，请实现接口IFragmentCallBack");
        }

        if (iType == 1) {
            // 商家
            getShopComment();
        } else if (iType == 2) {
            // 影厅
            getMovieComment();
        }
    }

    /**
     * 
     * (Refresh data) <br>
     */
    public void refresh() {
        // Always re-requests shop comments, whatever iType is; the reply goes through
        // setCommentInfo, which clears old thumbnails before adding new ones.
        getShopComment();
    }

    // 获取商家评论信息
    public void getShopComment() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // The id is sent as a decimal string, for example sid 42 becomes "42".
        list.add(new BasicNameValuePair("sid", "" + sid));

        WebAPI.getInstance(mActivity).postData(COMMENTINFO, handler,
                "https://api.retail.example/Shop/CommentInfo", list);
    }

    // 获取影厅评论信息
    public void getMovieComment() {

    }

    // 回调结果取得
    @Override
    public void getResult(Message msg) {
        Bundle bd = msg.getData();
        switch (msg.what) {
        case COMMENTINFO:
            // 回调为评论信息的返回结果
            setCommentInfo(bd.getString("str"));
            break;

        default:
            break;
        }
    }

    // 结果解析后的处理
    public void setCommentInfo(String str) {
        try {
            // 获取回调数据
            jsonObj = new JSONObject(str);
            // Views and the callback are touched only when the check returns 1; any other result
            // leaves the previous contents as they were.
            int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

            if (m == 1) {
                model = jsonObj.getJSONObject("d");
                iCount = jsonObj.getInt("c");

                // 判断为0条记录的情况
                if (iCount > 0) {
                    // For example a count of 3 shows 共有3条酷评, while 0 or less hides the count line.
                    comment_count_v2.setText(String.format("共有%s条酷评", iCount));
                    comment_count_v2.setVisibility(View.VISIBLE);
                } else {
                    comment_count_v2.setVisibility(View.GONE);
                }
                // 设定评论值
                if (model.length() > 0) {
                    // An empty "d" object hides the whole comment block; once any key is present,
                    // "n", "t", "s", "c" and "p" are all required, or getString throws and the
                    // update stops partway.
                    comment_layout_v2.setVisibility(View.VISIBLE);
                    comment_username_v2.setText(model.getString("n"));
                    comment_postdate_v2.setText(model.getString("t"));
                    // 得分不大于0则显示为--
                    dbScore = model.getDouble("s");

                    // A score of 0 or below is shown as "--"; a positive score is formatted by
                    // Common.getScore from its string form in the red text colour.
                    if (dbScore > 0) {
                        comment_txtscore_v2.setText(Common.getScore(
                                model.getString("s"),
                                mActivity.getResources().getColor(
                                        R.color.red_text), 14, 12));
                    } else {
                        comment_txtscore_v2.setText("--");
                    }

                    strComment = model.getString("c");
                    // A JSON null read by getString comes back as the text "null", so that text
                    // counts as empty, along with null and "".
                    if (strComment == null || "".equals(strComment)
                            || "null".equals(strComment)) {
                        comment_content_v2.setVisibility(View.GONE);
                    } else {
                        comment_content_v2.setText(strComment);
                    }
                    // 图片部分，多张图片以逗号分隔
                    strPhotoURL = model.getString("p");
                    if (strPhotoURL == null || "".equals(strPhotoURL)
                            || "null".equals(strPhotoURL)) {
                        comment_photo_v2.setVisibility(View.GONE);
                    } else {
                        // For example "a.jpg,,b.jpg" splits into three entries; the empty middle
                        // one is skipped, giving two thumbnails.
                        photoURLList = strPhotoURL.split(",");
                        // 刷新时先清除已添加的图片
                        comment_photo_v2.removeAllViews();
                        for (int i = 0; i < photoURLList.length; i++) {
                            if (photoURLList[i] == null
                                    || "".equals(photoURLList[i])
                                    || "null".equals(photoURLList[i])) {
                            } else {

                                NetworkImageView imageView = new NetworkImageView(mActivity);
                                // Each thumbnail is 130 by 105 pixels with a 10 pixel gap on its
                                // right.
                                LinearLayout.LayoutParams lp_ImageView = new LinearLayout.LayoutParams(
                                        130, 105);
                                lp_ImageView.setMargins(0, 0, 10, 0);
                                imageView.setPadding(1, 1, 1, 1);
                                imageView.setBackgroundResource(R.drawable.line_box);
                                // The URL is kept in the view tag so the shared click handler
                                // opens the tapped photo without capturing the loop index.
                                imageView.setTag(photoURLList[i]);
                                imageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Object o = v.getTag();
                                        DownImage.getInstance(mActivity).viewPhotos(o);
                                    }
                                });
                                DownImage.getInstance(mActivity)
                                        .batchDownloadImg(imageLoader,
                                                imageView, photoURLList[i],
                                                76, 60);
                                comment_photo_v2.addView(imageView, lp_ImageView);

                            }

                        }
                    }

                } else {
                    comment_layout_v2.setVisibility(View.GONE);
                }
                // 回调评论总条数，供父类进行显示调整
                if (callBack != null) {
                    // The count is reported after the views are filled, even when "d" is empty,
                    // but not when the result check fails or parsing throws.
                    callBack.CallBack(iCount);
                }

            }

        } catch (JSONException e) {
            // JSON解析出错
            e.printStackTrace();
        }

    }

}
