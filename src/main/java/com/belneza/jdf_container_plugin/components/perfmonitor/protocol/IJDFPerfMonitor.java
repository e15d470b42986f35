package com.belneza.jdf_container_plugin.components.perfmonitor.protocol;

/**
 * 组件接口，性能监控
 */
public interface IJDFPerfMonitor {
    /** 首页 render 记录
     *
     */
    void onFirstRender();

    /** 网络请求-开始
     * @param url
     */
    void onRequestBegin(String url);

    /** 网络请求-成功
     * @param url
     */
    void onResponceSuccess(String url);

    /** 网络请求-失败
     * @param url
     */
    void onResponseError(String url,String status,String errorMsg);

    /** 获取耗时-开始
     * @param url
     */
    void startTraceTime(String url);

    /** 获取耗时-结束
     * @param url
     */
    void finishTraceTime(String url);

    /** 页面加载耗时 与 endNetwork 搭配使用
     * @param url
     */
    void beginNetwork(String url);
    /** 页面加载耗时 与 beginNetwork 搭配使用
     * @param url
     */
    void endNetwork(String url,String status,String errorMsg);
}
