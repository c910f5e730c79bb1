/*
 * Lists the user's orders or complaints across four tabs. The intent's type extra, a numeric
 * string, chooses buying (0) or selling and sets the title. Tabs 0 to 2 call loadOrders with their
 * position, and tab 3 calls loadComplaintList; tab 0 is also loaded once during onCreate. Each
 * loader clears the container, fetches JSON from a configured URL and, when the answer arrives,
 * rebuilds rows from item_order_list only if its tab is still selected. showOrders filters rows
 * locally by order type and the tab's status range, and wires each row's button either to cancel a
 * pending order or to open its detail screen.
 */
package com.sk.weichat.ui.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioPlayerHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;
import fm.jiecao.jcvideoplayer_lib.c;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class buyOrderList extends BaseActivity {
    private TabLayout tabLayout;
    private LinearLayout orderListContainer;
    /**
     * Set from the intent in onCreate; showOrders keeps only orders whose type field equals this
     * value.
     */
    private int orderType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        getSupportActionBar().hide();
        // A missing or non-numeric type extra makes Integer.valueOf throw NumberFormatException;
        // any number other than 0 gets the selling title.
        orderType = Integer.valueOf(getIntent().getStringExtra("type")).intValue();
        if (orderType == 0)
            ((TextView) this.findViewById(R.id.orderListTitle)).setText("我的求购");
        else
            ((TextView) this.findViewById(R.id.orderListTitle)).setText("我的卖出");
        tabLayout = this.findViewById(R.id.orderlist);
        orderListContainer = this.findViewById(R.id.orderallList);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position doubles as the ordertype that handleResult later compares with
                // the selected tab.
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        try {
                            loadOrders(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            loadOrders(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            loadOrders(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // The complaint tab uses its own loader, whose handleResult checks for
                        // position 3.
                        loadComplaintList();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener reports only later selection changes, so the first tab's rows are loaded
        // directly here.
        try {
            loadOrders(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ImageView backImageView = (ImageView) findViewById(R.id.buyorderlist_back);

        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Stops the shared audio player before the screen closes.
        AudioPlayerHelper.getInstance().stop();
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadOrders(int ordertype) throws InterruptedException {
        // Clearing now empties the previous tab at once; handleResult clears again so that several
        // answers still leave only one set of rows.
        orderListContainer.removeAllViews();
        String token = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;


        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        // Type and status are sent as 0 for every tab; showOrders does the split by order type and
        // status range.
        params.put("type", String.valueOf(0));
        params.put("status", String.valueOf(0));
        HttpRequestBuilder.create()
                .url(UserSessionHelper.getConfig(MyApplication.getInstance()).allOrderListUrl)
                .params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback(String.class) {
            @Override
            public void onResponse(Object response) {
                ObjectResult<String> result = (ObjectResult<String>) response;
                handleResult(result);
            }

            public void handleResult(ObjectResult<String> result) {
                // An answer for a tab left meanwhile adds nothing; a repeated one replaces the rows.
                if (tabLayout.getSelectedTabPosition() != ordertype)
                    return;
                orderListContainer.removeAllViews();
                // A refusal (e.g. an expired session) carries its message as data.
                if (result.getResultCode() != 1) {
                    Toast toast = Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String orders = result.getData();
                // The tab position is passed as the status range that showOrders filters by.
                showOrders(ordertype, orders);
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast, and the container stays empty from the
                // start of the call.
                Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * orderstatus picks a status range: 0 keeps status 0, 1 keeps 1 and 2, 2 keeps 3 and above,
     * and any other value applies no status filter. Example: an order with status 2 appears under
     * tab 1 because it is neither 0 nor at least 3.
     */
    public void showOrders(int orderstatus, String jsonStr) {
        JSONArray jsonArray = JSONArray.parseArray(jsonStr);
        for (int i = 0; i < jsonArray.size(); ++i) {
            JSONObject jsonOrder = jsonArray.getJSONObject(i);
            // Orders from the other side, buying versus selling, are skipped whatever the tab.
            if (jsonOrder.getInteger("type").intValue() != orderType)
                continue;
            if (orderstatus == 0) {
                if (jsonOrder.getInteger("status").intValue() != 0)
                    continue;
            }
            else if (orderstatus == 1) {
                if (jsonOrder.getInteger("status").intValue() == 0 || jsonOrder.getInteger("status").intValue() >= 3)
                    continue;
            }
            else if (orderstatus == 2) {
                if (jsonOrder.getInteger("status").intValue() < 3)
                    continue;
            }

            LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inflated without a parent, so the full-width layout params are set by hand before
            // the row is added.
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            view.setLayoutParams(picParams);
            orderListContainer.addView(view);
            final TextView orderId = (TextView) view.findViewById(R.id.orderId);
            orderId.setText(jsonOrder.getString("id"));
            // Pending orders show the allowed quantity range; minnum 10 and num 50 display as 数量
            // :10 ~ 50.
            if (jsonOrder.getInteger("status").intValue() == 0)
                ((TextView) view.findViewById(R.id.num)).setText("数量 :" + jsonOrder.getString("minnum") + " ~ " + jsonOrder.getString("num"));
            else {
                // For matched orders okNum is num minus subnum, and 0 falls back to the full num.
                // Example: num 50 and subnum 20 show 30, while num 50 and subnum 50 show 50.
                int okNum = jsonOrder.getInteger("num").intValue() - jsonOrder.getInteger("subnum").intValue();
                if (okNum == 0)
                    ((TextView) view.findViewById(R.id.num)).setText("数量 :" + jsonOrder.getString("num"));
                else
                    ((TextView) view.findViewById(R.id.num)).setText("数量 :" + String.valueOf(okNum));
            }

            // 保留两位小数（截断）
            double price = jsonOrder.getDoubleValue("price");
            // RoundingMode.DOWN truncates toward zero, so 3.456 becomes 3.45, not 3.46.
            // BigDecimal.valueOf starts from the double's shortest decimal text, and printing a
            // double drops trailing zeros, so 3.40 appears as 3.4.
            price = BigDecimal.valueOf(price).setScale(2, RoundingMode.DOWN).doubleValue();
            ((TextView) view.findViewById(R.id.price)).setText("单价 :" + String.valueOf(price));
            // The total uses num and the untruncated price, truncating only the product. For
            // example, num 3 and price 1.999 give 5.997, which shows as 5.99.
            double amount = BigDecimal.valueOf(jsonOrder.getDoubleValue("num")).multiply(BigDecimal.valueOf(jsonOrder.getDoubleValue("price")))
                    .setScale(2, RoundingMode.DOWN).doubleValue();
            ((TextView) view.findViewById(R.id.amount)).setText("总价 :" + String.valueOf(amount));
            // Status codes 0 to 5 each get a fixed label; any other code leaves the layout's own
            // text.
            if (jsonOrder.getInteger("status").intValue() == 0)
                ((TextView) view.findViewById(R.id.status)).setText("待匹配");
            else if (jsonOrder.getInteger("status").intValue() == 1)
                ((TextView) view.findViewById(R.id.status)).setText("待付款");
            else if (jsonOrder.getInteger("status").intValue() == 2)
                ((TextView) view.findViewById(R.id.status)).setText("待确认");
            else if (jsonOrder.getInteger("status").intValue() == 3)
                ((TextView) view.findViewById(R.id.status)).setText("已完成");
            else if (jsonOrder.getInteger("status").intValue() == 4)
                ((TextView) view.findViewById(R.id.status)).setText("超时取消");
            else if (jsonOrder.getInteger("status").intValue() == 5)
                ((TextView) view.findViewById(R.id.status)).setText("超时确认");

            final TextView orderdetail = (TextView) view.findViewById(R.id.orderdetail);
            // Only pending rows relabel the button to cancel; other rows keep the layout's text
            // and open the detail screen.
            if (jsonOrder.getInteger("status").intValue() == 0)
                orderdetail.setText("取消");
            // The listener captures this row's jsonOrder, so the status test uses the value from
            // when the list was built.
            orderdetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 待匹配的订单点击即取消，其余打开订单详情
                    if (jsonOrder.getInteger("status").intValue() == 0) {
                        String token = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;


                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", token);
                        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
                        params.put("orderId", String.valueOf(jsonOrder.getString("id")));
                        // A cancel answer or failure is only shown as a toast; the list is not
                        // reloaded, so the row stays until the tab loads again.
                        HttpRequestBuilder.create()
                                .url(UserSessionHelper.getConfig(MyApplication.getInstance()).cancelOrderUrl)
                                .params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback(String.class) {
                            @Override
                            public void onResponse(Object response) {
                                ObjectResult<String> result = (ObjectResult<String>) response;
                                handleResult(result);
                            }

                            public void handleResult(ObjectResult<String> result) {
                                Toast orderdetailToast = Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                                orderdetailToast.setGravity(Gravity.CENTER, 0, 0);
                                orderdetailToast.show();
                            }

                            @Override
                            public void onError(Call call, Exception e) {

                                Toast orderdetailToast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                                orderdetailToast.setGravity(Gravity.CENTER, 0, 0);
                                orderdetailToast.show();
                            }
                        });
                        return;
                    }
                    // orderdetail here names the detail activity class, not the local TextView of
                    // the same name, because a class literal always takes a type.
                    Intent intent = new Intent(buyOrderList.this, orderdetail.class);
                    // getText returns a CharSequence, so the order id is stored in the intent as a
                    // CharSequence extra.
                    intent.putExtra("orderid", orderId.getText());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fetches the user's complaints (the request sends id 0) and fills the tab 3 rows with the
     * order row layout: the num field shows the complaint id, price shows the order id, and amount
     * is blanked.
     */
    public void loadComplaintList() {
        orderListContainer.removeAllViews();
        String token = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;


        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("id", String.valueOf(0));
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        HttpRequestBuilder.create()
                .url(UserSessionHelper.getConfig(MyApplication.getInstance()).complainListUrl)
                .params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback(String.class) {
            @Override
            public void onResponse(Object response) {
                ObjectResult<String> result = (ObjectResult<String>) response;
                handleResult(result);
            }

            public void handleResult(ObjectResult<String> result) {
                // An answer for a tab left meanwhile adds nothing; a repeated one replaces the rows.
                if (tabLayout.getSelectedTabPosition() != 3)
                    return;
                orderListContainer.removeAllViews();
                if (result.getResultCode() != 1) {
                    Toast toast = Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String orders = result.getData();
                JSONArray jsonArray = JSONArray.parseArray(orders);
                for (int i = 0; i < jsonArray.size(); ++i) {
                    JSONObject jsonOrder = jsonArray.getJSONObject(i);
                    // Same layout handling as showOrders: inflated without a parent, then
                    // full-width params are set before adding.
                    LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    View view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
                    view.setLayoutParams(picParams);
                    orderListContainer.addView(view);
                    ((TextView) view.findViewById(R.id.orderId)).setText(jsonOrder.getString("id"));
                    ((TextView) view.findViewById(R.id.num)).setText("编号 :" + jsonOrder.getString("id"));
                    ((TextView) view.findViewById(R.id.price)).setText("订单ID :" + jsonOrder.getString("orderId"));
                    ((TextView) view.findViewById(R.id.amount)).setText("");
                    // Only status 0 and 1 get labels; any other code keeps the layout's text.
                    if (jsonOrder.getInteger("status").intValue() == 0)
                        ((TextView) view.findViewById(R.id.status)).setText("待审核");
                    else if (jsonOrder.getInteger("status").intValue() == 1)
                        ((TextView) view.findViewById(R.id.status)).setText("审核");


                    ((TextView) view.findViewById(R.id.orderdetail)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the order id and the complaint's own id go to
                            // compalainActivity, read from the captured jsonOrder.
                            Intent intent = new Intent(buyOrderList.this, compalainActivity.class);
                            intent.putExtra("orderid", jsonOrder.getString("orderId"));
                            intent.putExtra("id", jsonOrder.getString("id"));
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast, and the rows cleared at the start of the
                // call stay cleared.
                Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }
}
