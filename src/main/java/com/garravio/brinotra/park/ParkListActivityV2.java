/*
 * Shows the current mall's parking lot and a list of nearby lots, and sends the user to screens
 * that save, find or look up their car. onCreate reads the mall coordinates from the application,
 * builds the views, then starts two WebAPI posts. Each reply comes back through the inherited
 * handler to getResult, which uses msg.what to pick the parser. The mall park reply is stored in
 * mallParkModel, and the click handlers read it later to choose a flow by take-car type,
 * navigation support and park log id. Child screens started for a result return to
 * onActivityResult, which reloads the mall park info when they hand back REFRESH.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.entity.park.MallPark;
import com.garravio.brinotra.entity.park.Park;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garvotro.lib.bean.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场信息
 */
public class ParkListActivityV2 extends HandlerActivity implements View.OnClickListener {
    /**
     * Every startActivityForResult call here uses this as its request code, and onActivityResult
     * checks it as the result code. A child screen must therefore set this result value for the
     * mall park info to reload. It is a mutable static shared by every instance.
     */
    public static int REFRESH = 500;
    //顶部布局
    private LinearLayout btnBack, btnParkList;
    private TextView txtTitle;
    private Button btnGetMyCar, btnSaveMyLoc, btnPlateGetCar;
    //中间布局
    private LoadingView mLoadingView;
    private ListView mnearParkList;
    private View mNearParkCon;
    private TextView txtMallParkName, txtMallParkPrice, txtMallParkUnuseParkCount, txtMallParkLastUpdateTime, txtMallParkUnuseTitle;
    private ImageView imgMallParkToDetails, imgMallNameToPark;
    private TextView txtMallParkPromotionTitle, txtMallParkPromotionContent;
    private View vMallNameCon, vParkCount, vParkPromotionCon, mSaveLogCon;

    //数据
    private final int GET_MALLPARK = 1, GET_NEARPARKS = 2;
    /**
     * Null until the first successful mall park reply. The click handlers that read it assume that
     * reply has already arrived.
     */
    private MallPark mallParkModel;
    private ParkListAdapter parkAdapter;
    /**
     * The adapter holds this same list, so rows added here appear after notifyDataSetChanged. Item
     * clicks index into it by position.
     */
    private List<Park> listPark;

    //经纬度及室内坐标
    private double dLng, dLat;
    private double dIndoorX, dIndoorY;
    private String dFloorID, dBuildingID, dMallName;


    /**
     * Progress dialog for the location requests. Each request replaces it with a new instance, and
     * the location callback dismisses it.
     */
    LoadingDialog dialog;

    /**
     * Receives each WebAPI reply. msg.what is the request code that was passed to postData, and
     * the response body sits under the "str" key of the message data. Codes other than the two
     * below are ignored.
     */
    @Override
    public void getResult(Message msg) {
        Bundle bd = msg.getData();
        switch (msg.what) {
            case GET_MALLPARK:
                getMallParkInfoResult(bd.getString("str"));
                break;

            case GET_NEARPARKS:
                getNearParksResult(bd.getString("str"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before setupViews, because every findViewById there depends on
        // this layout.
        setContentView(R.layout.park_listv2);
        MallInfo mallInfo = BrinotraApplication.getInstance().mallInfo;
        // The coordinates come from the application's current mall. getNearParks sends them only
        // when the longitude is positive.
        dLat = mallInfo.getLat();
        dLng = mallInfo.getLng();

        // The views and the adapter must exist before either request starts, because both result
        // handlers write to them. The two requests run independently, so their replies may arrive
        // in either order.
        setupViews();
        getMallParkInfo();
        getNearParks();
    }


    private void setupViews() {

        //顶部布局
        btnBack = (LinearLayout) findViewById(R.id.new_back);
        // The header's right-hand slot becomes the parking-record entry: its image is hidden and
        // its text is set here, and a click on it opens MyParkingListActivityV2.
        btnParkList = (LinearLayout) findViewById(R.id.new_share);
        txtTitle = (TextView) findViewById(R.id.text);
        txtTitle.setText("停车场");
        btnParkList.setVisibility(View.VISIBLE);
        ImageView rightImg = (ImageView) findViewById(R.id.right_img);
        rightImg.setVisibility(View.GONE);
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText("停车记录");
        rightText.setVisibility(View.VISIBLE);
        mSaveLogCon = findViewById(R.id.savelogcon);
        btnSaveMyLoc = (Button) findViewById(R.id.btnsavemyloc);
        btnGetMyCar = (Button) findViewById(R.id.btngetmycar);
        btnPlateGetCar = (Button) findViewById(R.id.btnplategetcar);

        //中间布局
        txtMallParkName = (TextView) findViewById(R.id.mallpark_name);
        imgMallNameToPark = (ImageView) findViewById(R.id.mallpark_name_todetails);
        vMallNameCon = findViewById(R.id.mallpark_name_con);
        txtMallParkPrice = (TextView) findViewById(R.id.mallpark_price);
        txtMallParkUnuseParkCount = (TextView) findViewById(R.id.park_listv2_unuseparkcount);
        txtMallParkLastUpdateTime = (TextView) findViewById(R.id.mallpark_lastupdatetime);
        txtMallParkPromotionTitle = (TextView) findViewById(R.id.mallpark_promotiontitle);
        txtMallParkUnuseTitle = (TextView) findViewById(R.id.park_listv2_unusetitle);
        vParkCount = findViewById(R.id.parkcountitem);
        imgMallParkToDetails = (ImageView) findViewById(R.id.mallpark_list_todetailsicon);
        txtMallParkPromotionContent = (TextView) findViewById(R.id.mallpark_promotioncontent);
        // The promotion content starts collapsed; a click on the promotion title toggles it.
        txtMallParkPromotionContent.setVisibility(View.GONE);
        vParkPromotionCon = findViewById(R.id.park_list_promotion);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        //附近停车场
        mNearParkCon = findViewById(R.id.nearparkcon);
        // INVISIBLE rather than GONE keeps the section's layout space while the nearby list is
        // still empty.
        mNearParkCon.setVisibility(View.INVISIBLE);
        mnearParkList = (ListView) findViewById(R.id.nearparklist);
        listPark = new ArrayList<Park>();
        // The adapter wraps listPark itself, so getNearParksResult only has to add items and
        // notify.
        parkAdapter = new ParkListAdapter(this, listPark, R.layout.park_listv2_nearpark_item);
        mnearParkList.setAdapter(parkAdapter);
        mnearParkList.setOnItemClickListener(new NearParkListListener());

        vMallNameCon.setOnClickListener(this);
        vParkCount.setOnClickListener(this);
        txtMallParkPromotionTitle.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSaveMyLoc.setOnClickListener(this);
        btnGetMyCar.setOnClickListener(this);
        btnParkList.setOnClickListener(this);
        btnPlateGetCar.setOnClickListener(this);

        // Retry on the loading view reloads only the mall park info, not the nearby parks.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMallParkInfo();
            }
        });

    }

    private void getNearParks() {
        // Builds the form fields for the nearby-park query: three fields sent empty, optional
        // coordinates, and the fixed values 1 and 5 for pi and ps.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("c", ""));
        list.add(new BasicNameValuePair("d", ""));
        list.add(new BasicNameValuePair("n", ""));
        // If dLng is 0 or below, for example when a mall's longitude was never set, both lng and
        // lat are left out and the server receives no position.
        if (dLng > 0) {
            list.add(new BasicNameValuePair("lng", "" + dLng));
            list.add(new BasicNameValuePair("lat", "" + dLat));
        }
        list.add(new BasicNameValuePair("pi", "1"));
        list.add(new BasicNameValuePair("ps", "5"));

        WebAPI api = WebAPI.getInstance(this);
        // The reply arrives asynchronously at getResult under GET_NEARPARKS.
        api.postData(GET_NEARPARKS, handler, "https://api.service.example/Park/GetList_V2", list);

    }

    private void getNearParksResult(String strResult) {
        try {
            JSONObject obj = new JSONObject(strResult);
            // checkHttpResult returns 1 on success. Any other code leaves the list and the section
            // untouched here.
            int success = CheckCallback.checkHttpResult(this, obj);
            if (success == 1) {
                JSONArray arr = obj.optJSONArray("d");
                // Each element of the "d" array is read as a string and parsed by
                // Park.constructPark. Items are appended without clearing listPark first, which
                // fits the single call made from onCreate.
                for (int i = 0; i < arr.length(); i++) {
                    listPark.add(Park.constructPark(arr.getString(i)));
                }
                parkAdapter.notifyDataSetChanged();
                // The resize runs after the notify, so the height is measured from the new rows.
                setListViewBasedOnChildren(mnearParkList);
                // For example, a reply with three parks shows the section, and an empty array
                // keeps it invisible.
                if (listPark.size() > 0)
                    mNearParkCon.setVisibility(View.VISIBLE);
                else
                    mNearParkCon.setVisibility(View.INVISIBLE);
                // A TextView has to be focusable in touch mode before requestFocus can take effect
                // on it. These steps move focus onto the mall park name after the list is filled.
                txtMallParkName.setFocusable(true);
                txtMallParkName.setFocusableInTouchMode(true);
                txtMallParkName.requestFocus();
            }
        } catch (JSONException e) {
            // A malformed body is only logged, and the screen keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    private void getMallParkInfo() {
        // Shows the loading overlay. getMallParkInfoResult hides it on success or switches it to
        // the failure or message state.
        mLoadingView.setShowLoading(true);
        // This request sends no form fields.
        List<BasicNameValuePair> parkParams = new ArrayList<BasicNameValuePair>();
        WebAPI api = WebAPI.getInstance(this);
        api.postData(GET_MALLPARK, handler, "https://api.service.example/Mall/GetMallParkInfo", parkParams);
    }

    private void getMallParkInfoResult(String strResult) {
        try {
            JSONObject mallPark = new JSONObject(strResult);
            // A code of 1 fills the card, -1 stops the loading state, and -2 shows the server's
            // message through CheckCallback.getMessage. Any other code leaves the overlay as it
            // is.
            int success = CheckCallback.checkHttpResult(this, mallPark);
            if (success == 1) {
                // The "d" field is read as a string and parsed into the model that the click
                // handlers use later.
                mallParkModel = MallPark.constructData(mallPark.getString("d"));
                txtMallParkName.setText(String.format("%s停车场", mallParkModel.getMallName()));
                // A null or empty price is shown as "--".
                if (mallParkModel.getPerPrice() != null && !"".equals(mallParkModel.getPerPrice())) {
                    txtMallParkPrice.setText(mallParkModel.getPerPrice());
                } else {
                    txtMallParkPrice.setText("--");
                }

                //根据剩余车位数进行判断
                if (mallParkModel.getUnuseParkCount() == -1) {
                    //不支持剩余车位数显示
                    txtMallParkUnuseParkCount.setText(String.format("%d个", mallParkModel.getTotalParkCount()));
                    txtMallParkUnuseTitle.setText("车位数");
                } else {
                    // An unused count of -1 means the lot does not report free spaces, so the
                    // total is shown under 车位数. Otherwise a positive count is shown as a number
                    // and 0 as 已停满, under 空位数. Example: unused 12 gives 12个, unused 0 gives 已停满,
                    // and unused -1 with a total of 300 gives 300个.
                    txtMallParkUnuseParkCount.setText(mallParkModel.getUnuseParkCount() > 0 ? String.format("%d个", mallParkModel.getUnuseParkCount()) : "已停满");
                    txtMallParkUnuseTitle.setText("空位数");
                }

                // Navigation support toggles both arrows. The detail arrow is removed from the
                // layout, while the name arrow only turns INVISIBLE and keeps its space.
                if (mallParkModel.isSupportNav()) {
                    imgMallParkToDetails.setVisibility(View.VISIBLE);
                    imgMallNameToPark.setVisibility(View.VISIBLE);
                } else {
                    imgMallParkToDetails.setVisibility(View.GONE);
                    imgMallNameToPark.setVisibility(View.INVISIBLE);
                }
                // The update time appears only when a free-space count of zero or more is
                // reported. It is formatted as MM-dd HH:mm and is hidden for negative counts.
                if (mallParkModel.getUnuseParkCount() < 0) {
                    txtMallParkLastUpdateTime.setVisibility(View.GONE);
                } else {
                    txtMallParkLastUpdateTime.setVisibility(View.VISIBLE);
                    txtMallParkLastUpdateTime.setText("数据更新于" + Common.formatTimeToCustom(mallParkModel.getLastUpdateTime(), "MM-dd HH:mm"));
                }
                // The tips text fills both the collapsed title and the expanded body. onClick
                // swaps the title to 停车优惠 while the body is expanded.
                txtMallParkPromotionTitle.setText(mallParkModel.getTips());
                txtMallParkPromotionContent.setText(mallParkModel.getTips());
                // With no tips, the whole promotion block is hidden.
                if (mallParkModel.getTips() == null || mallParkModel.getTips().equals("")) {
                    vParkPromotionCon.setVisibility(View.GONE);
                } else {
                    vParkPromotionCon.setVisibility(View.VISIBLE);
                }
                // A positive park log id marks a car that is already parked: the get-car button is
                // enabled and red. Otherwise it is disabled and grey, so its click handler fires
                // only when there is a log id to pass on.
                if (mallParkModel.getParkLogId() > 0) {
                    btnGetMyCar.setEnabled(true);
                    btnGetMyCar.setTextColor(getResources().getColor(R.color.red_text));
                } else {
                    btnGetMyCar.setEnabled(false);
                    btnGetMyCar.setTextColor(getResources().getColor(R.color.light_grey_text));
                }

                // 根据取车方式切换保存位置与车牌取车
                if (mallParkModel.getTakeCarType() == 2) {
                    //显示车牌号取车
                    mSaveLogCon.setVisibility(View.GONE);
                    // Take-car type 2 shows the plate lookup button and hides the save container.
                    // Every other type does the reverse.
                    btnPlateGetCar.setVisibility(View.VISIBLE);
                } else {
                    //显示保存位置与取车
                    mSaveLogCon.setVisibility(View.VISIBLE);
                    btnPlateGetCar.setVisibility(View.GONE);
                }

                // Hiding the overlay reveals the filled card.
                mLoadingView.setVisibility(View.GONE);
            } else if (success == -1)
                mLoadingView.setShowLoading(false);
            else if (success == -2)
                mLoadingView.setMessage(CheckCallback.getMessage(this, mallPark));

        } catch (JSONException e) {
            // On a parse error the overlay stays in its loading state.
            e.printStackTrace();
        }
    }

    /**
     * Opens the detail screen for the tapped nearby park, passing its id as "pid" and the fixed
     * value 2 as "t".
     */
    private class NearParkListListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Park mPark = listPark.get(position);
            Intent intent = new Intent();
            intent.setClass(ParkListActivityV2.this, ParkDetailsV2Activity.class);
            intent.putExtra("pid", mPark.getParkId());
            intent.putExtra("t", 2);
            startActivity(intent);
        }

    }


    /**
     * Sets the list's height to the sum of every row's height plus the dividers between them, so
     * all rows show without the list scrolling on its own. Each row is built through the adapter
     * and measured. Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
     * The width is copied from the list's current width.
     */
    public void setListViewBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter build a fresh row view for each
            // position.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED on both axes, so each row reports its
            // natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers between them.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        params.width = listView.getWidth();
        listView.setLayoutParams(params);
    }

    /**
     * Reloads only the mall park card, and only when the child returned REFRESH as its result
     * code; the request code is not checked. Any other result, including a cancel, leaves the
     * screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("onActivityResult:" + resultCode);
        if (resultCode == REFRESH) {
            getMallParkInfo();
        }

    }

    /**
     * The promotion title, save, get-car, count and name branches read mallParkModel, so they
     * depend on an earlier successful mall park reply. The back and plate branches do not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mallpark_promotiontitle:
                // getCompoundDrawables returns left, top, right and bottom. Only index 2, the
                // right arrow, is replaced; the other three are passed back unchanged.
                Drawable[] d = txtMallParkPromotionTitle.getCompoundDrawables();
                // isShown decides the direction. An expanded body collapses, getting a downward
                // arrow and the tips as its title. A collapsed body expands, getting an upward
                // arrow and the fixed 停车优惠 title.
                if (txtMallParkPromotionContent.isShown()) {
                    txtMallParkPromotionTitle.setText(mallParkModel.getTips());
                    //设置右边的图片
                    txtMallParkPromotionTitle.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], getResources().getDrawable(R.drawable.ic_bottom_default), d[3]);
                    txtMallParkPromotionContent.setVisibility(View.GONE);
                } else {
                    txtMallParkPromotionTitle.setText("停车优惠");
                    //设置右边的图片
                    txtMallParkPromotionTitle.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], getResources().getDrawable(R.drawable.ic_top_default), d[3]);
                    txtMallParkPromotionContent.setVisibility(View.VISIBLE);
                }
                break;

            //返回
            case R.id.new_back:
                finish();
                break;

            //保存我的位置
            case R.id.btnsavemyloc:
                // Nothing starts here unless isLogin returns true.
                if (UserUtil.isLogin(this)) {
                    Common.println("mallParkModel.getTakeCarType():" + mallParkModel.getTakeCarType());
                    // Take-car type 0 skips location and opens ParkActivityV2 with the mall's id,
                    // names, coordinates and address packed into a JSON string under "parkInfo".
                    // Any other type locates the user first.
                    if (mallParkModel.getTakeCarType() == 0) {
                        Intent intent = new Intent(this, ParkActivityV2.class);
                        JSONObject obj = new JSONObject();
                        MallInfo mallModel = BrinotraApplication.getInstance().mallInfo;
                        try {
                            obj.put("mid", mallModel.getMid());
                            obj.put("mn", mallModel.getName());
                            obj.put("lat", mallModel.getLat());
                            obj.put("lng", mallModel.getLng());
                            obj.put("n", mallParkModel.getMallName());
                            obj.put("a", mallModel.getAddress());
                        } catch (JSONException e) {
                            // A failed put is only logged, and the intent is still sent with
                            // whatever fields were added.
                            e.printStackTrace();
                        }
                        intent.putExtra("type", 2);
                        intent.putExtra("parkInfo", obj.toString());
                        startActivityForResult(intent, REFRESH);
                    } else {
                        dialog = new LoadingDialog();
                        // The progress dialog stays up while SingleLocation resolves a fix. The
                        // callback dismisses it and stops location before launching anything.
                        dialog.progressDialogShow(ParkListActivityV2.this, "定位中...");

                        SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
                            @Override
                            public void onSingleLocationLocation(boolean isIndoor, Coordinate loc) {
                                dialog.progressDialogDismiss();
                                SingleLocation.getInstance(ParkListActivityV2.this).stopLocation();
                                // All three branches open ParkSaveMyIndoorLocActivity with the
                                // take-car type and an isParked flag (park log id above 0). Only a
                                // valid indoor fix also adds "floorId".
                                if (isIndoor) {
                                    if (loc.isValid()) {//定位到室内，带上楼层进入保存车位界面
                                        Intent intent = new Intent();
                                        intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                        //传递FloorId
                                        intent.putExtra("floorId", loc.getFloorId());
                                        intent.putExtra("type", mallParkModel.getTakeCarType());
                                        intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                        startActivityForResult(intent, REFRESH);
                                    } else {//定位结果无效，不带楼层进入保存车位界面
                                        Intent intent = new Intent();
                                        intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                        intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                        intent.putExtra("type", mallParkModel.getTakeCarType());
                                        startActivityForResult(intent, REFRESH);
                                    }
                                } else {//没有定位到室内，不带楼层进入保存车位界面
                                    Intent intent = new Intent();
                                    intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                    intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                    intent.putExtra("type", mallParkModel.getTakeCarType());
                                    startActivityForResult(intent, REFRESH);
                                }
                            }
                        });
                    }
                }
                break;

            //取车
            case R.id.btngetmycar:
                // This uses the two-argument isLogin with false, and the flow goes on only when it
                // returns true.
                if (UserUtil.isLogin(this, false)) {
                    // Type 0 always opens the pick screen. Type 1 opens the indoor map when
                    // navigation is supported and the pick screen otherwise. Any other type does
                    // nothing. Both screens receive the park log id as "plid".
                    if (mallParkModel.getTakeCarType() == 0) {
                        Intent intent = new Intent(this, ParkPickActivityV2.class);
                        intent.putExtra("plid", mallParkModel.getParkLogId());
                        startActivityForResult(intent, REFRESH);
                    } else if (mallParkModel.getTakeCarType() == 1) {
                        if (mallParkModel.isSupportNav()) {
                            Intent intent = new Intent(this, ParkIndoorMapActivity.class);
                            intent.putExtra("plid", mallParkModel.getParkLogId());
                            startActivityForResult(intent, REFRESH);
                        } else {
                            Intent intent = new Intent(this, ParkPickActivityV2.class);
                            intent.putExtra("plid", mallParkModel.getParkLogId());
                            startActivityForResult(intent, REFRESH);
                        }
                    }

                }
                break;

            //车牌找车
            case R.id.btnplategetcar:
                // The plate lookup needs no login and is not started for a result, so returning
                // from it never triggers a reload.
                Intent intent = new Intent();
                intent.setClass(this, ParkPlateGetCarActivity.class);
                startActivity(intent);
                break;

            //停车记录
            case R.id.new_share:
                // The parking records screen also requires login.
                if (UserUtil.isLogin(this)) {
                    Intent intentParking = new Intent(this, MyParkingListActivityV2.class);
                    startActivity(intentParking);
                }
                break;

            //定位后进入保存车位界面
            case R.id.parkcountitem:
                // The count row and the mall name row start the same locate-then-save flow, but
                // only when navigation is supported; otherwise the tap is ignored. Unlike the save
                // button, they ignore the take-car type and never open ParkActivityV2.
                if (mallParkModel.isSupportNav()) {
                    dialog = new LoadingDialog();
                    dialog.progressDialogShow(ParkListActivityV2.this, "定位中...");
                    SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
                        @Override
                        public void onSingleLocationLocation(boolean isIndoor, Coordinate loc) {
                            dialog.progressDialogDismiss();
                            SingleLocation.getInstance(ParkListActivityV2.this).stopLocation();
                            if (isIndoor) {
                                if (loc.isValid()) {//定位到室内，带上楼层进入保存车位界面
                                    Intent intent = new Intent();
                                    intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                    //传递FloorId
                                    intent.putExtra("floorId", loc.getFloorId());
                                    intent.putExtra("type", mallParkModel.getTakeCarType());
                                    intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                    startActivityForResult(intent, REFRESH);
                                } else {//定位结果无效，不带楼层进入保存车位界面
                                    Intent intent = new Intent();
                                    intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                    intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                    intent.putExtra("type", mallParkModel.getTakeCarType());
                                    startActivityForResult(intent, REFRESH);
                                }
                            } else {//没有定位到室内，不带楼层进入保存车位界面
                                Intent intent = new Intent();
                                intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                intent.putExtra("type", mallParkModel.getTakeCarType());
                                startActivityForResult(intent, REFRESH);
                            }
                        }
                    });
                }
                break;

            //定位后进入保存车位界面
            case R.id.mallpark_name_con:
                // Same flow as the count row, with the same extras added in a different order.
                if (mallParkModel.isSupportNav()) {
                    dialog = new LoadingDialog();
                    dialog.progressDialogShow(ParkListActivityV2.this, "定位中...");

                    SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
                        @Override
                        public void onSingleLocationLocation(boolean isIndoor, Coordinate loc) {
                            dialog.progressDialogDismiss();
                            SingleLocation.getInstance(ParkListActivityV2.this).stopLocation();
                            if (isIndoor) {
                                if (loc.isValid()) {
                                    Intent intent = new Intent();
                                    intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                    //传递FloorId
                                    intent.putExtra("floorId", loc.getFloorId());
                                    intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                    intent.putExtra("type", mallParkModel.getTakeCarType());
                                    startActivityForResult(intent, REFRESH);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                    intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                    intent.putExtra("type", mallParkModel.getTakeCarType());
                                    startActivityForResult(intent, REFRESH);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(ParkListActivityV2.this, ParkSaveMyIndoorLocActivity.class);
                                intent.putExtra("isParked", (mallParkModel.getParkLogId() > 0) ? true : false);//标记是否是已停车
                                intent.putExtra("type", mallParkModel.getTakeCarType());
                                startActivityForResult(intent, REFRESH);
                            }
                        }
                    });

                }
                break;
        }

    }


}
