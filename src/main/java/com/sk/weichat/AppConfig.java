/*
 * Builds every endpoint url once from a server base: the constructor adds a trailing slash when it
 * is missing and joins each fixed path to it, so callers read ready urls from final fields.
 * UserSessionHelper.getConfig makes a new instance from the apiUrl the session holds, falling back
 * to DEFAULT_API_URL.
 */
package com.sk.weichat;

/**
 * Server addresses. Every request url is built from apiUrl, the server base that the session
 * settings hold.
 */
public class AppConfig {
    /**
     * UserSessionHelper.getConfig passes this as the preference default, so it applies only when
     * the session has no apiUrl stored.
     */
    public static final String DEFAULT_API_URL = "http://203.0.113.10:8092/";

    /**
     * All urls are fixed at construction, so a changed server base needs a new AppConfig.
     */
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

    public AppConfig(String base) {
        // Without this step, a base written as host:8092 would join as host:8092trade/info. With
        // it, both forms give the same urls, and a base that already ends in a slash is kept as
        // is. A null base throws NullPointerException here.
        String apiUrl = base.endsWith("/") ? base : base + "/";
        tradeInfoUrl = apiUrl + "trade/info";
        tradeConfigUrl = apiUrl + "trade/config";
        orderListUrl = apiUrl + "trade/order/list";
        allOrderListUrl = apiUrl + "trade/order/mine";
        createOrderUrl = apiUrl + "trade/order/create";
        sellOrderUrl = apiUrl + "trade/order/sell";
        payOrderUrl = apiUrl + "trade/order/pay";
        confirmOrderUrl = apiUrl + "trade/order/confirm";
        cancelOrderUrl = apiUrl + "trade/order/cancel";
        orderDetailUrl = apiUrl + "trade/order/detail";
        complainUrl = apiUrl + "trade/complain/submit";
        complainDetailUrl = apiUrl + "trade/complain/detail";
        complainListUrl = apiUrl + "trade/complain/list";
        wealthUrl = apiUrl + "user/points/log";
        teamInfoUrl = apiUrl + "user/team/info";
        teamDetailUrl = apiUrl + "user/team/detail";
        taskListUrl = apiUrl + "task/list";
        taskRentUrl = apiUrl + "task/rent";
        drawTaskProfitUrl = apiUrl + "task/draw";
        everyTaskProfitUrl = apiUrl + "task/daily";
        taskListForUserIdUrl = apiUrl + "task/mine";
        annmentListUrl = apiUrl + "notice/list";
        realAuthTokenUrl = apiUrl + "user/realauth/token";
        realAuthResultUrl = apiUrl + "user/realauth/result";
        uploadFileUrl = apiUrl + "upload/file";
    }
}
