/*
 * Lists the user's parking records. onCreate binds the title bar and loading view, posts a request
 * with no parameters, and builds the adapter over mArrayList. The reply reaches getResult through
 * the inherited handler. There CheckCallback classifies the reply, and each JSON record is
 * appended to the shared list before the adapter is told to redraw. A failed load can be retried
 * from the loading view, which re-sends the same request.
 */
package com.garravio.brinotra.user.park;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyParkingListActivityV2 extends HandlerActivity implements View.OnClickListener {
    private final int GET_MYPARKLOGLIST = 1;

    private LinearLayout back;
    private TextView title;
    private LoadingView mLoadingView;

    /**
     * Shared by reference with the adapter, and getResult fills it in place. Reassigning it after
     * setAdapter would disconnect the list view from new rows.
     */
    private ArrayList<JSONObject> mArrayList;
    private MyParkingListAdapterV2 mAdapter;
    private ListView mListView;

    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
            case GET_MYPARKLOGLIST:
                try {
                    // Hidden before parsing, so a JSONException leaves the page with no loading
                    // view.
                    mLoadingView.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
                    // A result of 1 means success. -1 puts the loading view into its failure
                    // state, -2 shows the server's message, and any other value changes nothing.
                    int checkResult = CheckCallback.checkHttpResult(this, jsonObject);
                    if (checkResult == 1) {
                        JSONArray arr = jsonObject.getJSONArray("d");
                        // getJSONArray throws when "d" is missing. An empty array shows the
                        // no-data page.
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                mArrayList.add(arr.getJSONObject(i));
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLoadingView.setNoData();
                        }

                    } else if (checkResult == -1) {
                        mLoadingView.setShowLoading(false);

                    } else if (checkResult == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_parking_list_v2);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        back = (LinearLayout) findViewById(R.id.new_back);
        title = (TextView) findViewById(R.id.text);

        title.setText("我的停车记录");
        mListView = (ListView) findViewById(R.id.myparking_list);

        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyParkLog();
            }
        });

        getMyParkLog();
        // getResult appends to mArrayList, so setAdapter has to have run before any reply is
        // handled.
        setAdapter();

        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    private void setAdapter() {
        mArrayList = new ArrayList<>();
        mAdapter = new MyParkingListAdapterV2(this, mArrayList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取停车记录列表
     */
    private void getMyParkLog() {
        // Shown on every call, including retries from the failure view.
        mLoadingView.setShowLoading(true);

        List<BasicNameValuePair> list = new ArrayList<>();
        // The reply returns through handler with what set to GET_MYPARKLOGLIST and is handled in
        // getResult.
        WebAPI.getInstance(this).postData(GET_MYPARKLOGLIST, handler, "https://api.mall.example/ParkLog/GetList_V2", list);
    }
}
