/*
 * Exposes order-trading operations to JavaScript in an AgentWeb page. Each bridge method builds a
 * parameter map from the session's access token, the current user id and its own arguments. It
 * sends the map to an endpoint URL read from the app config, then either returns the server's data
 * string or caches it. Most action methods block the calling bridge thread on a CountDownLatch
 * until a callback fires, so JavaScript gets the response synchronously, or an empty string when
 * onError runs. The load* methods instead store their response in fields that the page reads later
 * through the matching @JavascriptInterface getters, so a getter called before its loader's
 * response arrives returns the older value or null.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.loopj.android.http.Base64;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.util.crypto.PasswordEncryptor;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class OrderJsBridge {
    private AgentWeb agentWeb;
    private Context context;
    private final int pageSize = 100;

    /**
     * Keeps the supplied context: the current user is looked up through it, toasts are shown with
     * it, and callPhone starts the dialer from it.
     */
    public OrderJsBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }



    @JavascriptInterface
    public void showToast(String msg) {
        // Uses a long toast centred with zero offsets, so messages from the page appear mid-screen
        // rather than in the default position.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 请求订单列表，结果缓存后由 js 通过 getOrderListData 读取
     */
    public String loadOrderList(int status) throws InterruptedException {
        // The returned value stays this initial empty string; the response reaches the page only
        // through setOrderListData and getOrderListData, as the Javadoc describes.
        final String[] str = {""};
        // The endpoint and token are read from the stored config and session status on every call,
        // so a refreshed token is picked up without rebuilding the bridge.
        String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).orderListUrl;
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        // This endpoint takes the key 'userid' in lower case, while createOrder and
        // loadTradeConfig send 'userId'; each endpoint's key spelling is sent exactly as written.
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        // Calls execute without a latch, unlike the executeAsync-plus-latch methods; onError is
        // empty, so on failure orderListData keeps its previous value.
        HttpRequestBuilder.create()
                .url(uri).params(params).build().execute( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                setOrderListData(result.getData());
            }
        });
        // The 100 ms pause is fixed and not tied to the callback, so nothing here guarantees that
        // orderListData is set when this method returns.
        Thread.sleep(100);

        return str[0];
    }

    @JavascriptInterface
    public String createOrder(int account_id,int num,int min_num,double price,String paypassword) throws InterruptedException {
        final String[] str = {""};
        // Released by either onError or handleResult; await below holds this bridge thread until
        // then, which lets the JavaScript call return the server data directly.
        final CountDownLatch answered = new CountDownLatch(1);
        String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).createOrderUrl;
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("userId", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        // Numbers go out as decimal strings; price uses Double.toString, so 12.5 is sent as '12.5'
        // and 3 as '3.0'.
        params.put("num", String.valueOf(num));
        params.put("minnum", String.valueOf(min_num));
        params.put("price", String.valueOf(price));
        // The pay password is passed through PasswordEncryptor together with the user id, and only
        // that result is sent under 'password'.
        String newPass = PasswordEncryptor.encrypt(UserSessionHelper.getSelf(context).getUserId(), paypassword);
        params.put("password", newPass);
        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                // On error str[0] keeps its empty initial value, so the page receives an empty
                // string.
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] =  result.getData();
                answered.countDown();
            }
        });
        // Once the latch opens, str[0] holds the server data, or is still empty if onError fired.
        answered.await();
        // Refreshes the cached order list with status 0, so a later getOrderListData call can
        // include the new order; this adds loadOrderList's 100 ms pause before the return.
        loadOrderList(0);
        return str[0];
    }

    /**
     * Sends the current user as sellId and buy_id as buyId, together with the order id, quantity,
     * the iscop flag and the encrypted pay password; it returns the server data, or an empty
     * string on error.
     */
    @JavascriptInterface
    public String sellOrder(int buy_id,int uid,int order_id,String paypassword,int num,int iscop		
   ) throws InterruptedException {
    final String[] str = {""};
    final CountDownLatch answered = new CountDownLatch(1);
		String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).sellOrderUrl;
			   
			
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("buyId", String.valueOf(buy_id));
        params.put("sellId", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("orderId", String.valueOf(order_id));
        String newPass = PasswordEncryptor.encrypt(UserSessionHelper.getSelf(context).getUserId(), paypassword);
        params.put("password", newPass);
        params.put("num", String.valueOf(num));
        params.put("iscop", String.valueOf(iscop));

        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        getAllOrderList();
        return str[0];
    }

    @JavascriptInterface
    public String payOrder(int sell_id,String img,int order_id) throws Exception {
        final String[] str = {""};
        final CountDownLatch answered = new CountDownLatch(1);
		String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).payOrderUrl;
			   
			
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("img", img);
        params.put("orderId", String.valueOf(order_id));

        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        getAllOrderList();
        return str[0];
    }

    @JavascriptInterface
    public String confirmOrder(int sell_id,int order_id) throws InterruptedException {
        final String[] str = {""};
        final CountDownLatch answered = new CountDownLatch(1);
		String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).confirmOrderUrl;
			   
			
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("orderId", String.valueOf(order_id));

        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        getAllOrderList();
        return str[0];
    }

    /**
     * Uses the same pattern as loadOrderList: the response is stored in tradeConfigData for
     * getTradeConfigData, the returned string is empty, and the status argument is not sent.
     */
    public String loadTradeConfig(int status) throws InterruptedException {
        final String[] str = {""};
        String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).tradeConfigUrl;
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("userId", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        HttpRequestBuilder.create()
                .url(uri).params(params).build().execute( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                setTradeConfigData(result.getData());
            }
        });
        Thread.sleep(100);
        return str[0];
    }

    @JavascriptInterface
    public String complain(String order_id,String type,String img) throws InterruptedException {
        final String[] str = {""};
        final CountDownLatch answered = new CountDownLatch(1);
		String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).complainUrl;
			   
			
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("orderId", order_id);
        params.put("reason", type);
        params.put("img", img);
        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        return str[0];
    }

    @JavascriptInterface
    public String complainDetail(int order_id,int type) throws InterruptedException {
        final String[] str = {""};
        final CountDownLatch answered = new CountDownLatch(1);
		String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).complainDetailUrl;
			   
			
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("id", String.valueOf(order_id));
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("type", String.valueOf(type));

        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        return str[0];
    }
   /**
    * Unlike the other loaders, this one sends its status argument, under the key 'id'; the
    * response is cached for getComplainListData.
    */
   public String loadComplainList(int status) throws InterruptedException {
        final String[] str = {""};
        String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).complainListUrl;
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("id", String.valueOf(status));
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));

        HttpRequestBuilder.create()
                .url(uri).params(params).build().execute( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                setComplainListData(result.getData());
            }
        });
        Thread.sleep(100);
        return str[0];
    }

    /**
     * Reads the whole file into a buffer sized from file.length() with a single read call, then
     * encodes it with Base64.DEFAULT, which wraps long output with line breaks.
     */
    public static String fileToBase64(String filePath) throws Exception{
        File file  = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);

        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }
    public void handleFile(File file) throws InterruptedException {
    }


   /**
    * Decodes with Base64.DEFAULT and writes the bytes to filePath; FileOutputStream creates the
    * file or truncates it, so any existing content is replaced.
    */
   public static void base64ToFile(String base64, String filePath) throws Exception{
// Base64解码 
byte[] b = Base64.decode(base64, Base64.DEFAULT);
FileOutputStream out = new FileOutputStream(filePath);
out.write(b);
out.close();
}

    /**
     * These caches are filled by the load* callbacks and read by the JavaScript getters; they
     * start as null, so a getter called before its loader's first response returns null.
     */
    private String orderListData;
    private String tradeConfigData;
    private String complainListData;
    public void setOrderListData(String orderListData) {
        this.orderListData = orderListData;
    }
    @JavascriptInterface
    public String getOrderListData() {
        return this.orderListData;
    }

    public void setTradeConfigData(String tradeConfigData) {
        this.tradeConfigData = tradeConfigData;
    }
    @JavascriptInterface
    public String getTradeConfigData() {
        return this.tradeConfigData;
    }

    public void setComplainListData(String complainListData) {
        this.complainListData = complainListData;
    }
    @JavascriptInterface
    public String getComplainListData() {
        return this.complainListData;
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        //用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Uri.fromParts treats phone as the opaque part, so characters such as '#' are encoded
        // instead of being parsed as a fragment; ACTION_DIAL opens the dialer with the number
        // filled in but does not place the call.
        Uri data = Uri.fromParts("tel", phone, null);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Written by loadOrderListByStatus and returned by getAllOrderList.
     */
    private String allOrderList;
    /**
     * Unlike the other methods, failures return text: onError stores the exception message and the
     * outer catch returns e.getMessage(), either of which may be null. The status argument is not
     * sent; orderType and orderStatus go out as 'type' and 'status'.
     */
    public String loadOrderListByStatus(int status,int orderType,int orderStatus) {
        try {
            final String[] str = {""};
            final CountDownLatch answered = new CountDownLatch(1);
            String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).allOrderListUrl;
            String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            params.put("type", String.valueOf(orderType));
            params.put("status", String.valueOf(orderStatus));

            HttpRequestBuilder.create()
                    .url(uri).params(params).build().execute(new ObjectCallback<String>(String.class) {
                @Override
                public void onError(Call call, Exception result) {
                    str[0] = result.getMessage();
                    answered.countDown();
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((ObjectResult<String>) response);
                }

                public void handleResult(ObjectResult<String> result) {
                    // The cache is written before the latch is released, so getAllOrderList
                    // already sees the new value when this method returns.
                    setAllOrderList(result.getData());
                    str[0] = result.getData();
                    answered.countDown();
                }
            });
            answered.await();
            return str[0];
        }catch (Exception e){
            return e.getMessage();
        }
    }
    @JavascriptInterface
    public String getAllOrderList() {
        return this.allOrderList;
    }
    public void setAllOrderList(String allOrderList) {
        this.allOrderList = allOrderList;
    }

    /**
     * Cache the two responses of the order detail endpoint, one for each type value.
     */
    private String orderData;
    private String orderImg;
    @JavascriptInterface
    public String getOrderDetail(int status,int orderId,int orderType) {
        try {
            final String[] str = {""};
            final CountDownLatch answered = new CountDownLatch(1);
            String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).orderDetailUrl;
            String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            params.put("orderId", String.valueOf(orderId));
            params.put("type", String.valueOf(0));

            HttpRequestBuilder.create()
                    .url(uri).params(params).build().executeAsync(new ObjectCallback<String>(String.class) {
                @Override
                public void onError(Call call, Exception result) {
                    answered.countDown();
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((ObjectResult<String>) response);
                }

                public void handleResult(ObjectResult<String> result) {
                    // Cached before the countdown, so getOrderData returns this value as soon as
                    // the call completes.
                    setOrderData(result.getData());
                    str[0] = result.getData();
                    answered.countDown();
                }
            });
            answered.await();
            return str[0];
        }catch (Exception e){
            return e.getMessage();
        }
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }
    @JavascriptInterface
    public String getOrderData() {
        return this.orderData;
    }

    @JavascriptInterface
    public String getOrderDetailImg(int status,int orderId,int orderType) {
        try {
            final String[] str = {""};
            final CountDownLatch answered = new CountDownLatch(1);
            String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).orderDetailUrl;
            String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            params.put("orderId", String.valueOf(orderId));
            params.put("type", String.valueOf(1));

            HttpRequestBuilder.create()
                    .url(uri).params(params).build().executeAsync(new ObjectCallback<String>(String.class) {
                @Override
                public void onError(Call call, Exception result) {
                    answered.countDown();
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((ObjectResult<String>) response);
                }

                public void handleResult(ObjectResult<String> result) {
                    setOrderImg(result.getData());
                    str[0] = result.getData();
                    answered.countDown();
                }
            });
            answered.await();
            return str[0];
        }catch (Exception e){
            return e.getMessage();
        }
    }

    public void setOrderImg(String orderImg) {
        this.orderImg = orderImg;
    }
    @JavascriptInterface
    public String getOrderImg() {
        return this.orderImg;
    }

    @JavascriptInterface
    public String cancelOrder(int status,int orderId) throws InterruptedException {
        final String[] str = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).cancelOrderUrl;

        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("orderId", String.valueOf(orderId));
        HttpRequestBuilder.create()
                .url(uri).params(params).build().executeAsync( new ObjectCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception result) {
                answered.countDown();
            }
            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }
            public void handleResult(ObjectResult<String> result) {
                str[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        return str[0];
    }

}
