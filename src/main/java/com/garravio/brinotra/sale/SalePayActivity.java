/*
 * Shows and pays one order, whose id comes from the "oid" intent extra. onCreate binds the views,
 * posts a request for the order details, fills the page from the reply and, when the reply has a
 * wait time, starts a countdown that runs on the main thread once a second. The payment-method
 * fragment reports the chosen type into pt. pay() checks the name and phone, then passes the order
 * to Payment. A successful Alipay callback, or a successful UnionPay result read in
 * onActivityResult, posts a status refresh whose "gs" flag is forwarded to MySaleMainActivity. The
 * countdown shares currentDate, endDate and tickCount with setData, and once the deadline passes
 * it sets the submit button's tag to "false", which pay() checks.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.PayListFragment;
import com.garravio.brinotra.pay.Payment;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinotra.unionpay.MCUnionpay;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物品确认支付页面
 *
 */
public class SalePayActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Result code set by start() before finishing, whatever the refreshed status "gs" is.
     */
    public static final int PAY_OK = 2000;                  // 支付成功
    /**
     * Result code set only after the server confirms the cancellation.
     */
    public static final int CALCEN_ORDER = 5000;            // 取消订单
    /**
     * Stays -1 when the extra is missing, and is then sent as "-1" in every request.
     */
    private int oid = -1;                                   // 订单id
    private TextView timeText;                              // 时间
    private TextView explanationText;                       // 说明
    private TextView nameText;                              // 商品名称
    private RelativeLayout nameLin;                         // Name 整块条目
    private TextView specificationText;                     // 规格
    private TextView priceText;                             // 价钱
    private TextView numberText;                            // 个数
    private TextView totalPriceText;                        // 总价钱
    private MyEditText nameEdit;                            // 姓名
    private MyEditText phoneEdit;                           // 手机号
    private TextView cartPriceText;                         // 应付款
    private TextView submitText;                            // 确认支付按钮
    private Header mHeader;
    /**
     * The three dates are filled only when the reply carries "wt". currentDate is the server's
     * "dt", so the countdown is measured from server time, not the device clock.
     */
    private Date startDate;                                 // 开始时间
    private Date endDate;                                   // 结束时间
    private Date currentDate;                               // 当前时间
    private int pid = -1;                                   // 商品id
    /**
     * -1 until the fragment callback delivers "pt". pay() refuses to go on while it is -1.
     */
    private int pt = -1;                                    // 支付类型
    private LoadingView mLoadingView;
    /**
     * Seconds added to currentDate on each tick. It starts at 1, so the first tick shows server
     * time plus one second.
     */
    private int tickCount = 1;                              // 更新次数
    /**
     * Created once in getPayListFragment. The null check there keeps the pay list from being
     * requested twice.
     */
    private PayListFragment payListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_pay);
        oid = this.getIntent().getIntExtra("oid", -1);
        // getView must run first, because setOnClickListener attaches to the views it finds.
        // getData is asynchronous, so the page is filled later, in its response.
        getView();
        setOnClickListener();
        getData();
        getPayListFragment();
    }

    /**
     * 获得控件id
     */
    private void getView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("确认支付");
        mHeader.setRightText("取消订单");
        timeText = (TextView) findViewById(R.id.time);
        explanationText = (TextView) findViewById(R.id.explanation);
        nameText = (TextView) findViewById(R.id.name);
        nameLin = (RelativeLayout) findViewById(R.id.name_lin);
        specificationText = (TextView) findViewById(R.id.specification);
        priceText = (TextView) findViewById(R.id.price);
        numberText = (TextView) findViewById(R.id.number);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        cartPriceText = (TextView) findViewById(R.id.cart_price);
        nameEdit = (MyEditText) findViewById(R.id.name_edit);
        phoneEdit = (MyEditText) findViewById(R.id.phone_edit);
        submitText = (TextView) findViewById(R.id.cart_submit);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A retry on a failed load repeats the whole order fetch.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * 设置点击事件
     */
    private void setOnClickListener() {
        mHeader.setRightClickListener(this);
        mHeader.setLeftClickListener(this);
        submitText.setOnClickListener(this);
        nameLin.setOnClickListener(this);
    }

    /**
     * 获取支付方式Fragment
     */
    public void getPayListFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (payListFragment == null) {
            payListFragment = new PayListFragment();
            // The list is requested on the new fragment before the transaction commits. Only its
            // callback, which sets pt, is used here.
            getPayList();
        }
        // The tag "pay" names the fragment that replaces whatever is in the pay_type container.
        ft.replace(R.id.pay_type, payListFragment, "pay");
        ft.commit();
    }

    /**
     * 获取支付方式，记录选中的支付类型
     */
    private void getPayList() {
        payListFragment.getPayList("0", "0", 0, 4, true, "0", new PayListFragment.IPayTypeCallBackListener() {
            @Override
            public void payTypeCallBack(JSONObject result) {
                // optInt returns 0 when "pt" is missing, so such a result counts as type 0, not as
                // no choice (-1).
                pt = result.optInt("pt");
            }
        });
    }

    /**
     * 设置数据
     *
     * @param jsonObject
     */
    private void setData(JSONObject jsonObject) {
        // The order payload sits under "d". Its own inner "d" is the explanation text.
        JSONObject object = jsonObject.optJSONObject("d");
        pid = object.optInt("pid");
        String speci = "";
        // Example: cl="red" and sz="XL" give "red、XL". cl empty and sz="XL" give "XL". When both
        // are empty, the first branch picks sz, which is empty.
        if (TextUtils.isEmpty(object.optString("cl"))) {          // 如果cl为空
            speci = object.optString("sz");
        } else if (TextUtils.isEmpty(object.optString("sz"))) {   // 如果sz为空
            speci = object.optString("cl");
        } else if (!TextUtils.isEmpty(object.optString("cl")) && !TextUtils.isEmpty(object.optString("sz"))) {
            speci = object.optString("cl") + "、" + object.optString("sz");
        }
        specificationText.setText(speci);                           // 规格
        explanationText.setText(object.optString("d"));             // 条目说明
        nameText.setText(object.optString("n"));                    // 条目名称
        priceText.setText(object.optString("up"));                  // 单价
        numberText.setText(object.optString("c"));                  // 数量
        // The same "tp" value is shown twice: with the 元 suffix as the total, and with the ￥
        // prefix as the amount due.
        totalPriceText.setText(object.optString("tp") + "元");      // 总价
        cartPriceText.setText("￥" + object.optString("tp"));       // 应付款
        // The name and phone are prefilled from the server and stay editable. pay() reads whatever
        // text is there at click time.
        nameEdit.setText(object.optString("un"));                   // 姓名
        phoneEdit.setText(object.optString("mb"));                  // 手机号

        String wt = object.optString("wt");
        String ct = object.optString("ct");
        // The dates are filled, and the countdown started, only when "wt" is present. wt goes
        // through Integer.parseInt, so it must be a whole number. endDate is ct shifted by wt via
        // Common.getendDate.
        if (!TextUtils.isEmpty(wt)) {
            // ct and dt are parsed by Common.getDate, so their format is whatever that method
            // expects.
            startDate = Common.getDate(ct);                         // 订单生成时间
            String dt = object.optString("dt");
            currentDate = Common.getDate(dt);                       // 当前时间
            endDate = Common.getendDate(startDate, Integer.parseInt(wt)); // 订单结束时间
            // 开启时间
            mHandler.postAtTime(runnable, 1000);
        }
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * activity. The runnable therefore runs on the UI thread and may touch views.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //开始执行:
            String time;
            String str;
            // Each tick recomputes the time from currentDate plus tickCount instead of stepping
            // the last value. Example: dt 10:00:00 and tickCount 5 give temp 10:00:05.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);           // 把当前时间赋给日历
            calendar.add(Calendar.SECOND, tickCount);      // 加上已经过去的秒数
            Date temp = calendar.getTime();
            time = Common.countdown(temp, endDate);
            // An empty string from Common.countdown is treated the same as expiry, in the else
            // branch.
            if (!TextUtils.isEmpty(time)) {
                Common.println("endDate.getTime():" + endDate.getTime() + ":" + "temp.getTime():" + temp.getTime());
                // Also covers a non-empty countdown text when temp has already reached endDate.
                if (endDate.getTime() <= temp.getTime()) {
                    submitText.setBackgroundResource(R.drawable.dark_gray_radius);
                    // This tag is the flag pay() reads to refuse payment. The countdown is the
                    // only code here that sets it.
                    submitText.setTag("false");
                    //过期
                    str = "<font color=\"#FF0000\">00:00:00</font> 后完成支付，订单将被取消";
                    mHandler.removeCallbacks(runnable);
                } else {
                    str = "<font color=\"#FF0000\">" + time + "</font> 后完成支付，订单将被取消";
                    //一秒之后再次执行本线程
                    mHandler.postDelayed(this, 1000);
                }
            } else {
                submitText.setBackgroundResource(R.drawable.dark_gray_radius);
                submitText.setTag("false");
                //过期
                str = "<font color=\"#FF0000\">00:00:00</font> 后完成支付，订单将被取消";
                mHandler.removeCallbacks(runnable);
            }
            timeText.setText(Html.fromHtml(str));
            // Incremented even on the final, expired tick.
            tickCount ++;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册handler
        mHandler.removeCallbacks(runnable);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Shows the loading state. The success listener hides the view, and the error listener
        // only turns loading off.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        WebAPI.getInstance(this).requestPost("https://api.shop.example/Product/ConfirmPay", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("getData:" + response);
                try {
                    // The loading view is hidden for every response before parsing. Result 1 fills
                    // the page, and an error code other than -1 puts the server message on the loading view.
                    mLoadingView.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only 1 fills the page. -1 leaves the page with no message, and any other
                    // code shows the server message.
                    int result = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
                    if (result == 1) {
                        setData(jsonObject);
                    } else if (result != -1) {
                        mLoadingView.setMessage(CheckCallback.getMessage(SalePayActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed. By then the loading view is already hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        WebAPI.getInstance(this).requestPost("https://api.shop.example/Product/CancelOrder", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
                    // Any other result leaves the activity open with no toast.
                    if (result == 1) {
                        Toast.makeText(SalePayActivity.this, "您已成功取消该订单", Toast.LENGTH_LONG).show();
                        // The result is set before finish() so the caller receives CALCEN_ORDER.
                        setResult(CALCEN_ORDER);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 更新订单
     */
    private void refreshOrderStatus() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        // Called only after a payment success signal. The "gs" field of the reply decides the
        // status passed on.
        WebAPI.getInstance(this).requestPost("https://api.shop.example/Product/DealPayingOrder", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
                    if (result == 1) {
                        // optInt gives 0 when "gs" is missing, which start() turns into status
                        // false.
                        int gs = jsonObject.optInt("gs");
                        start(gs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 选择支付
     */
    private void pay() {
        // The tag is "false" only after the countdown expires. Otherwise it holds whatever the
        // layout set.
        if (submitText.getTag().toString().equals("false")) {
            Toast.makeText(SalePayActivity.this, "订单已过期", Toast.LENGTH_LONG).show();
        } else {
            CheckParams mCheckParams = new CheckParams(this);
            // The && short-circuits, so the phone is checked only after the name passes.
            if (mCheckParams.isName(nameEdit.getText().toString(), nameEdit) && mCheckParams.isPhone(phoneEdit.getText().toString(), phoneEdit)) {
                if (pt == -1) {
                    Toast.makeText(SalePayActivity.this, "请选择一种支付方式", Toast.LENGTH_LONG).show();
                } else {

                    Payment payment = new Payment(this);
                    // The UnionPay callback only logs. For UnionPay, the refresh is started from
                    // onActivityResult.
                    payment.salePay(pt, oid, nameEdit.getText().toString(), phoneEdit.getText().toString(), new Payment.UnionPayCallBackListener() {
                        @Override
                        public void payCallBack(int orderId) {
                            Common.println("UnionPayCallBackListener:" + orderId);
                        }
                    }, new Payment.AliPayCallBackListener() {
                        @Override
                        public void payCallBack(boolean success, int orderId) {
                            Common.println("AliPayCallBackListener:" + orderId + ":success:" + success);
                            // A failed Alipay payment is only logged. The activity stays open for
                            // another try.
                            if (success) {
                                refreshOrderStatus();
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The clicks arrive from the Header's left and right buttons, the submit text and the name
        // row, all registered in setOnClickListener.
        if (v.getId() == R.id.new_back) {                    // 返回
            finish();
        } else if (v.getId() == R.id.new_share) {           // 取消订单
            cancelOrder();
        } else if (v.getId() == R.id.cart_submit) {         // 确认支付
            pay();
        } else if (v.getId() == R.id.name_lin) {            // name
            // pid comes from setData, so it is still -1 if clicked before the order loads.
            Intent intent = new Intent(this, SaleDetailsActivityV2.class);
            intent.putExtra("pid", pid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result intent is treated as a UnionPay return, whatever requestCode and
        // resultCode are.
        if (data != null) {
            // 解析银联返回的结果
            String errMsg = "";
            byte[] xml = data.getExtras().getByteArray("xml");
            try {

                // The bytes are decoded as UTF-8. errMsg is an immutable String, so the helper
                // cannot pass its message back through it.
                String Sxml = new String(xml, "utf-8");
                MCUnionpay unionpay = new MCUnionpay();
                boolean success = unionpay.payCallBackHelper(Sxml, errMsg);
                if (success) {
                    refreshOrderStatus();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    private void start(int gs) {
        Intent intent = new Intent(this, MySaleMainActivity.class);
        // With CLEAR_TOP, if MySaleMainActivity is already in the task, the activities above it
        // are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // gs 1 maps to status true. Every other value, including a missing 0, maps to false.
        if (gs == 1) {
            intent.putExtra("status", true);
        } else {
            intent.putExtra("status", false);
        }
        setResult(PAY_OK);
        startActivity(intent);
        // Stops the countdown so it does not tick on an activity that is finishing.
        mHandler.removeCallbacks(runnable);
        finish();
    }
}
