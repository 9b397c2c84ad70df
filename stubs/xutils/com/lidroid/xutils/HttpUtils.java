// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): file downloads over HTTP, done by OkHttp.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public HttpUtils() {
    }

    /** Downloads url into the file target; the callback's result is that File. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(callBack);
        handler.startDownload(CLIENT, url, target);
        return handler;
    }
}
