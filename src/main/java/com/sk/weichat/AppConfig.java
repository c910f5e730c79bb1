package com.sk.weichat;

/**
 * Server addresses. Every request url is built from apiUrl, the server base that the session
 * settings hold.
 */
public class AppConfig {
    public static final String DEFAULT_API_URL = "http://203.0.113.10:8092/";

    public final String apiUrl;
    public final String tradeInfoUrl;
    public final String tradeConfigUrl;
    public final String orderListUrl;
    public final String allOrderListUrl;
    public final String createOrderUrl;
    public final String sellOrderUrl;
    public final String payOrderUrl;
    public final String confirmOrderUrl;
    public final String cancelOrderUrl;
    public final String orderDetailUrl;
    public final String complainUrl;
    public final String complainDetailUrl;
    public final String complainListUrl;
    public final String wealthUrl;
    public final String teamInfoUrl;
    public final String teamDetailUrl;
    public final String taskListUrl;
    public final String taskRentUrl;
    public final String drawTaskProfitUrl;
    public final String everyTaskProfitUrl;
    public final String taskListForUserIdUrl;
    public final String annmentListUrl;
    public final String realAuthTokenUrl;
    public final String realAuthResultUrl;
    public final String uploadFileUrl;

    public AppConfig(String apiUrl) {
        this.apiUrl = apiUrl.endsWith("/") ? apiUrl : apiUrl + "/";
        tradeInfoUrl = this.apiUrl + "trade/info";
        tradeConfigUrl = this.apiUrl + "trade/config";
        orderListUrl = this.apiUrl + "trade/order/list";
        allOrderListUrl = this.apiUrl + "trade/order/mine";
        createOrderUrl = this.apiUrl + "trade/order/create";
        sellOrderUrl = this.apiUrl + "trade/order/sell";
        payOrderUrl = this.apiUrl + "trade/order/pay";
        confirmOrderUrl = this.apiUrl + "trade/order/confirm";
        cancelOrderUrl = this.apiUrl + "trade/order/cancel";
        orderDetailUrl = this.apiUrl + "trade/order/detail";
        complainUrl = this.apiUrl + "trade/complain/submit";
        complainDetailUrl = this.apiUrl + "trade/complain/detail";
        complainListUrl = this.apiUrl + "trade/complain/list";
        wealthUrl = this.apiUrl + "user/points/log";
        teamInfoUrl = this.apiUrl + "user/team/info";
        teamDetailUrl = this.apiUrl + "user/team/detail";
        taskListUrl = this.apiUrl + "task/list";
        taskRentUrl = this.apiUrl + "task/rent";
        drawTaskProfitUrl = this.apiUrl + "task/draw";
        everyTaskProfitUrl = this.apiUrl + "task/daily";
        taskListForUserIdUrl = this.apiUrl + "task/mine";
        annmentListUrl = this.apiUrl + "notice/list";
        realAuthTokenUrl = this.apiUrl + "user/realauth/token";
        realAuthResultUrl = this.apiUrl + "user/realauth/result";
        uploadFileUrl = this.apiUrl + "upload/file";
    }
}
