// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): a running download that can be
// cancelled. It fetches the url with OkHttp on a background thread, writes the body to the target
// file and posts every callback to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one download on its own thread and posts start, progress, success or failure to the main
 * thread, dropping any that are still queued once cancel is called. Unlike xUtils 2, whose
 * RequestCallBack has onCancelled and is told of a cancel, this stub reports nothing after cancel.
 * It also offers no resume or renaming of the target file.
 */
public class HttpHandler<T> {

    /**
     * Progress is posted at most every 100 ms here, while xUtils 2 uses the callback's rate, which
     * is 1000 ms by default.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile Call call;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /** Stops the download; no callback is delivered after this. */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /** Starts downloading url into target; used by HttpUtils.download. */
    @SuppressWarnings("unchecked")
    public void startDownload(final OkHttpClient client, final String url, final String target) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    call = client.newCall(new Request.Builder().url(url).build());
                    if (cancelled) {
                        return;
                    }
                    Response response = call.execute();
                    try {
                        if (!response.isSuccessful()) {
                            String msg = "HTTP " + response.code() + " " + response.message();
                            failure(new HttpException(msg), msg);
                            return;
                        }
                        save(response, file);
                    } finally {
                        response.body().close();
                    }
                    if (cancelled) {
                        return;
                    }
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    if (cancelled) {
                        file.delete();
                    } else {
                        failure(new HttpException(e), e.toString());
                    }
                }
            }
        }, "HttpHandler-download").start();
    }

    private void save(Response response, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long length = response.body().contentLength();
        long current = 0;
        long lastReport = 0;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new IOException("Canceled");
                }
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    loading(length > 0 ? length : current, current);
                }
            }
        } finally {
            out.close();
        }
        // The last report has current == total.
        loading(current, current);
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void failure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
