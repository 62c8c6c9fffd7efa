package com.cn.td.client.tdpay.http;

/**
 * 异步http客户端，请求由 android-async-http 发送
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
