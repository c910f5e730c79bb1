/*
 * Shows a trading screen made of a row of market figures, a price chart with fixed sample points,
 * and a list of buy orders fetched from the server, where each row offers a sell dialog. On lazy
 * load the fragment finds its views, wires the buttons and starts loadData, then builds the chart.
 * loadData asks for the trade info first and only then for the order list, because the rows
 * compute unit price and totals from the shared price field that the trade-info answer sets. When
 * the fragment is shown again after being hidden, both requests run again, and each successful
 * list answer replaces the rows already shown.
 */
package com.sk.weichat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.jsbridge.OrderJsBridge;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.trade.CustomDialog;
import com.sk.weichat.ui.trade.buyOrderList;
import com.sk.weichat.ui.trade.sellCustomDialog;
import com.sk.weichat.view.SkinImageView;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TradeFragment extends BaseFragment {

    private static final String TAG = "TradeFragment";
    private View rootView;

    private AgentWeb agentWeb;

    private OrderJsBridge dataHelper;

    private WebView webView;

    private LinearLayout container;


    private File photoFile;
    private Uri imageUri;
    //当前价格
    private double price = 0.00;
    private LineChart priceChart;

    private LinearLayout orderList;
    private SkinImageView createOrderImg;

    private TextView dayPriceText;
    private TextView tfText;
    private TextView buyAllText;
    private TextView zfText;
    private TextView dayTradeText;
    private TextView sxfText;

    private Button buyBtn;
    private Button sellBtn;

    private EditText searchEdit;
    private Button searchBtn;

    private final int limit = 100;

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade;
    }

    /**
     * prepare runs first, then initViews, whose last step starts loadData. The requests are
     * asynchronous, so initChart builds the chart before any figures or rows arrive.
     */
    @Override
    protected void onLazyLoad(Bundle bundle, boolean isReload) {
//        初始化数据
        prepare();

        initViews();

        //初始化价格图表
        initChart();
    }

    /**
     * The left axis is pinned to the range 0 to 1, so each point setChartData supplies (0.3 to
     * 0.91) sits inside it, and a value above 1 would fall outside the visible range. The right
     * axis is turned off so that only the left scale shows.
     */
    void initChart() {
        priceChart = (LineChart) findView(R.id.priceChart);
        priceChart.setBackgroundColor(Color.WHITE);
        priceChart.getDescription().setEnabled(false);
        priceChart.setDrawGridBackground(false);

        XAxis dataX = priceChart.getXAxis();
        dataX.setEnabled(true);
        dataX.setDrawAxisLine(true);
        dataX.setDrawGridLines(true);
        dataX.setDrawLabels(true);
        dataX.setPosition(XAxis.XAxisPosition.BOTTOM);
        dataX.enableGridDashedLine(10f, 10f, 0);
        dataX.setAvoidFirstLastClipping(true);
        dataX.setLabelRotationAngle(10F);

        YAxis leftAxis = priceChart.getAxisLeft();
        YAxis rightAxis = priceChart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.enableGridDashedLine(0.1f, 0.1f, 0);
        leftAxis.setAxisMaximum(1f);
        leftAxis.setAxisMinimum(0f);

        // The data has to be set before animateX, so that the 1500 ms left-to-right reveal has
        // points to animate.
        setChartData(10, 10);
        priceChart.animateX(1500);

        Legend legend = priceChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Plots ten fixed points at x 1 to 10, with y rising from 0.3 to 0.91. If the chart already
     * holds a data set, only that set's values are swapped. Otherwise a new styled set is built,
     * so the styling below takes effect only on the first call, when getData is still null.
     */
    private void setChartData(int count, float range){
        ArrayList<Entry> values = new ArrayList<>();
        values.add(new Entry(1f,0.3f));
        values.add(new Entry(2f,0.37f));
        values.add(new Entry(3f,0.42f));
        values.add(new Entry(4f,0.49f));
        values.add(new Entry(5f,0.56f));
        values.add(new Entry(6f,0.63f));
        values.add(new Entry(7f,0.7f));
        values.add(new Entry(8f,0.77f));
        values.add(new Entry(9f,0.84f));
        values.add(new Entry(10f,0.91f));

        // After setValues, the data set, the LineData and the chart must each be notified, or the
        // chart keeps drawing with its old bounds.
        if(priceChart.getData() != null && priceChart.getData().getDataSetCount() > 0){
            LineDataSet set1 = (LineDataSet) priceChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            priceChart.getData().notifyDataChanged();
            priceChart.notifyDataSetChanged();
        }else{
            LineDataSet set1;

//            创建数据集
            set1 = new LineDataSet(values, "价格走势");
            set1.setDrawIcons(false);
//            虚线
            set1.enableDashedLine(0.1f,0.1f,0f);
            //设置颜色
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);
            //设置宽度
            set1.setLineWidth(1f);
            set1.setCircleRadius(1f);

            set1.setDrawCircleHole(false);
            //设置宽度
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[] { 0.1f, 0.1f }, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);
            //虚线
            set1.enableDashedHighlightLine(0.1f, 0.1f, 0f);
            set1.setDrawFilled(true);
            //填充位置
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider lineDataProvider) {
                    // Returning the axis minimum (0 here) shades the whole area between the line
                    // and the bottom of the chart.
                    return priceChart.getAxisLeft().getAxisMinimum();
                }
            });
//            API 18 及以上
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                // Below API 18 a flat black fill is used, because the gradient drawable is applied
                // only from API 18 up.
                set1.setFillColor(Color.BLACK);
            }
//            添加数据集
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
//            创建数据
            LineData data = new LineData(dataSets);
//            set data
            priceChart.setData(data);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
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

    /**
     * Hiding the fragment starts no request; becoming visible again refetches the figures and
     * orders. loadData writes into views that initViews finds, so this relies on lazy loading
     * having already run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden){
            loadData();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Every findView has to come before the loadData call at the end, because the callbacks
     * started there write into these views.
     */
    private void initViews(){
        orderList=findView(R.id.orderList);
        createOrderImg=findView(R.id.createOrderImg);
        dayPriceText=findView(R.id.dayprice);
        tfText=findView(R.id.tf);
        buyAllText=findView(R.id.buyall);
        zfText=findView(R.id.zf);
        dayTradeText=findView(R.id.daytrade);
        sxfText=findView(R.id.sxf);
        buyBtn=findView(R.id.buyBtn);
        sellBtn=findView(R.id.sellBtn);
        searchEdit=findView(R.id.searchEdit);
        searchBtn=findView(R.id.searchBtn);
        createOrderImg.setImageResource(R.mipmap.more_icon);
        createOrderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy dialog is filled with the last fetched price to two decimals. Before the
                // trade info arrives, it therefore shows 0.00. Both buttons only dismiss the
                // dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                builder.setTitle("买入");
                builder.setPrice(String.format("%.2f",price));
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // The buy and sell buttons open the same order-list screen. The string extra type tells it
        // which side to show: "0" for the buy button and "1" for the sell button.
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), buyOrderList.class);
                intent.putExtra("type","0");
                startActivity(intent);
            }
        });
        sellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), buyOrderList.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });

        // Only shows a centred toast; the text typed into searchEdit is not read.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getContext(), "点击查询按钮", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);//这里设置显示的位置
                toast.show();
            }
        });
        loadData();
    }
    /**
     * Asks for the trade info, then for the order list once that answer (or its failure) has come,
     * so that the rows show the price it set.
     */
    public void loadData(){
        // The token is read once here and the same value is handed on to loadOrderList, so both
        // requests carry the same token.
        String access_token = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String,String> params = new HashMap<>();
        params.put("access_token",access_token);
        params.put("userId", String.valueOf(UserSessionHelper.getSelf(getContext()).getUserId()));
        HttpRequestBuilder.create()
                .url(UserSessionHelper.getConfig(MyApplication.getInstance()).tradeInfoUrl)
                .params(params)
                .build()
                .execute(new BaseCallback(String.class) {
                    @Override
                    public void onResponse(Object response) {
                        handleResult((ObjectResult<String>) response);
                    }
                    public void handleResult(ObjectResult<String> result){
                        // A refusal (e.g. an expired session) carries its message as data; the list is
                        // still asked for, as on a failure.
                        if (result.getResultCode() != 1) {
                            Toast toast = Toast.makeText(getContext(), result.getData(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            loadOrderList(access_token);
                            return;
                        }
                        // getDoubleValue yields 0 when nPrice is absent, so such a reply sets the
                        // price to 0 for the dialogs and rows. The other figures use getString,
                        // which gives null for a missing key, and that shows as the text "null".
                        // For example, nPrice 1.5 is shown as "1.50CNY" above its label.
                        JSONObject tradeInfo = JSONObject.parseObject(result.getData());
                        price = tradeInfo.getDoubleValue("nPrice");
                        dayPriceText.setText(String.format("%.2f",price)+"CNY\n今日价格");
                        tfText.setText(tradeInfo.getString("tfcnt")+"\n24H成交");
                        buyAllText.setText(tradeInfo.getString("buyCnt")+"\n求购总量");
                        zfText.setText(tradeInfo.getString("zf")+"\n今日涨幅");
                        dayTradeText.setText(tradeInfo.getString("daycnt")+"\n今日交易");
                        sxfText.setText(tradeInfo.getString("sxf")+"\n交易手续");
                        loadOrderList(access_token);
                    }
                    // On failure the figures keep whatever they showed before, or their
                    // layout defaults on the first load; the list is still asked for.
                    @Override
                    public void onError(Call request, Exception e) {
                        loadOrderList(access_token);
                    }
                });
    }

    /**
     * Sends the token, and the user id under the key userid. A successful answer rebuilds every
     * order row from the returned array. A refused answer shows its message in a centred toast and
     * leaves the old rows in place.
     */
    private void loadOrderList(String access_token){
        Map<String,String> params = new HashMap<>();

        params.put("access_token",access_token);
        params.put("userid",String.valueOf(UserSessionHelper.getSelf(getContext()).getUserId()));
        HttpRequestBuilder.create()
                .url(UserSessionHelper.getConfig(MyApplication.getInstance()).orderListUrl)
                .params(params)
                .build()
                .execute(new BaseCallback(String.class) {
                    @Override
                    public void onResponse(Object response) {
                        handleResult((ObjectResult<String>) response);
                    }
                    public void handleResult(ObjectResult<String> result){
                        if (result.getResultCode() != 1) {
                            Toast toast = Toast.makeText(getContext(), result.getData(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        // Unit price and total below use the price field as it stands when this
                        // response arrives: set by the trade-info answer, which comes first.
                        JSONArray jsonArray=JSONArray.parseArray(result.getData());
                        // 重新加载时先清空旧的订单项
                        orderList.removeAllViews();
                        // An empty array leaves the list blank, because the old rows were already
                        // removed just above.
                        for(int i=0;i<jsonArray.size();i++){
                            JSONObject order=jsonArray.getJSONObject(i);
                            LinearLayout.LayoutParams objLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The row is inflated without a parent, so the attributes on its XML
                            // root are ignored. That is why full-width, wrap-height params are set
                            // on it explicitly before it is added.
                            View view=LayoutInflater.from(getContext()).inflate(R.layout.item_order,null);
                            view.setLayoutParams(objLP);
                            orderList.addView(view);
                            ((TextView)view.findViewById(R.id.orderNum)).setText("订单ID:"+order.getString("orderNum"));
                            ((TextView)view.findViewById(R.id.num)).setText("数量:"+order.getString("minnum")+"~"+order.getString("num"));
                            ((TextView)view.findViewById(R.id.price)).setText("单价:"+String.format("%.2f",price));
                            // The total is the current price times the order's upper quantity num,
                            // not minnum: price 0.5 and num "200" give 100.00. num and id must be
                            // integer strings. Otherwise Integer.valueOf throws
                            // NumberFormatException, and the rows added so far stay, including
                            // this half-filled one.
                            double amount= price * Integer.valueOf(order.getString("num"));
                            ((TextView)view.findViewById(R.id.amount)).setText("总价:"+String.format("%.2f",amount));
                            // The id goes through an int before it is shown, so "007" is displayed
                            // as 7.
                            int orderId=Integer.valueOf(order.getString("id"));
                            ((TextView)view.findViewById(R.id.orderId)).setText(String.valueOf(orderId));
                            Button btn=view.findViewById(R.id.sellOrderBtn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each button captures its own order object, and the dialog
                                    // takes buyId, id and minnum from it. The price, however, is
                                    // read when the button is pressed, not when the row was built.
                                    sellCustomDialog.Builder builder = new sellCustomDialog.Builder(getContext());
                                    builder.setTitle("卖出");
                                    builder.setPrice(String.format("%.2f",price));
                                    builder.setBuyerId(order.getString("buyId"));
                                    builder.setOrderId(order.getString("id"));
                                    builder.setMinNum(order.getString("minnum"));
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.create().show();
                                }
                            });

                        }

                    }
                    // A failed list request shows nothing and leaves the rows from the last
                    // successful answer on screen.
                    @Override
                    public void onError(Call request, Exception e) {
                    }
                });
    }

    /**
     * Has an empty body; onLazyLoad calls it before initViews.
     */
    private void prepare(){

    }

    private void setup() throws InterruptedException {}
}
