/*
 * Sends requests to the single URL each client is created with. Every instance has its own
 * OkHttpClient, with connect, read and write timeouts all set from BCConfig.HTTP_TIME_OVER in
 * milliseconds. Every request is enqueued, and its result goes through deliver or fail. Those pass
 * through run, which either posts the callback to the main thread or calls it on OkHttp's thread.
 * Uploads wrap the multipart body in ProgressRequestBody, while downloads stream the body into a
 * file and report progress by hand. Progress values run from 0 to 1 and are always posted to the
 * main thread.
 */
package com.selletix.comyouhttp;

import android.os.Handler;
import android.os.Looper;

import com.renrito.utils.BCConfig;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Requests to the app's server. postAsync, postFile and downloadFile call back on the main thread;
 * postAsync2 calls back on the network thread.
 */
public class SelletixHttpClient {
    /**
     * Every file part is sent as generic binary, whatever its extension.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final String url;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SelletixHttpClient(String url) {
        this.url = url;
        // HTTP_TIME_OVER is read as milliseconds for all three timeouts.
        client.setConnectTimeout(BCConfig.HTTP_TIME_OVER, TimeUnit.MILLISECONDS);
        client.setReadTimeout(BCConfig.HTTP_TIME_OVER, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(BCConfig.HTTP_TIME_OVER, TimeUnit.MILLISECONDS);
    }

    public void postAsync(SelletixHttpProgram program, SelletixHttpCallBack callBack) {
        post(program.build(), callBack, true);
    }

    public void postAsync2(SelletixHttpProgram program, SelletixHttpCallBack callBack) {
        // Callbacks run on OkHttp's thread here, so they must not touch views directly.
        post(program.build(), callBack, false);
    }

    // Multipart: the form fields, then one file part per entry, named by its key.
    public void postFile(SelletixHttpProgram program, SelletixHttpFileProgram fileProgram,
                         final SelletixHttpUploadCallBack callBack) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // A null map of fields or files is skipped, so either part of the form may be empty.
        if (program.getPrograms() != null) {
            for (Map.Entry<String, String> field : program.getPrograms().entrySet()) {
                builder.addFormDataPart(field.getKey(), field.getValue());
            }
        }
        if (fileProgram.getPrograms() != null) {
            for (Map.Entry<String, File> file : fileProgram.getPrograms().entrySet()) {
                // The key names the form field, and the part's file name is the file's own name.
                builder.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(FILE_TYPE, file.getValue()));
            }
        }
        post(new ProgressRequestBody(builder.build(), new ProgressRequestListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, final boolean done) {
                // When done, 1 is posted whatever the counts; otherwise the fraction is posted, so
                // 512 of 2048 bytes gives 0.25.
                final float progress = done ? 1f : (float) bytesWritten / contentLength;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onProgress(progress);
                    }
                });
            }
        }), callBack, true);
    }

    // GETs the URL into localPath; onResponse gets the path once the file is complete.
    public void downloadFile(final String localPath, final SelletixHttpDownloadCallBack callBack) {
        final ProgressResponseListener listener = new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                // An unknown (-1) or zero length gives 0 until done and 1 at the end; 4096 of
                // 16384 bytes gives 0.25.
                final float progress = done || contentLength <= 0 ? (done ? 1f : 0f) : (float) bytesRead / contentLength;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onProgress(progress);
                    }
                });
            }
        };
        // A plain GET, with no form fields.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(callBack, e, true);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status closes the body and turns into an IOException carrying the
                    // code, which goes to the failure path below.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and the progress
                    // formula above allows for that.
                    long total = response.body().contentLength();
                    long read = 0;
                    // Try-with-resources closes both streams before the final progress and
                    // delivery, so the file is complete when onResponse gets its path.
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(localPath)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            // Progress is reported once per read, at most 8192 bytes apart.
                            listener.onResponseProgress(read, total, false);
                        }
                    }
                    listener.onResponseProgress(read, total, true);
                    deliver(callBack, localPath, true);
                } catch (IOException e) {
                    // Deletes whatever is at localPath, including a partly written file, before
                    // reporting the failure.
                    new File(localPath).delete();
                    fail(callBack, e, true);
                }
            }
        });
    }

    private void post(RequestBody body, final SelletixHttpCallBack callBack, final boolean onMain) {
        // Any status code, including error codes, reaches onResponse with the body text, because
        // no status check is made here.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(callBack, e, onMain);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read on the network thread, and only the finished string is
                    // handed to the chosen thread.
                    deliver(callBack, response.body().string(), onMain);
                } catch (IOException e) {
                    fail(callBack, e, onMain);
                }
            }
        });
    }

    /**
     * Posting to the main handler defers the callback, while the direct call runs it at once on
     * OkHttp's thread.
     */
    private void run(Runnable runnable, boolean onMain) {
        if (onMain) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    private void deliver(final SelletixHttpCallBack callBack, final String response, boolean onMain) {
        run(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(response);
            }
        }, onMain);
    }

    private void fail(final SelletixHttpCallBack callBack, final IOException e, boolean onMain) {
        run(new Runnable() {
            @Override
            public void run() {
                // Failures carry the client's URL so callers can tell which request failed.
                callBack.onFailure(url, e);
            }
        }, onMain);
    }

    // Reports the bytes of the body as they are written.
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressRequestListener listener;

        ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is -1 when the wrapped body cannot tell its length.
            final long total = contentLength();
            // The ForwardingSink counts every byte passed on to the real sink, and Okio.buffer
            // lets the wrapped body write to it as to any sink.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Done is reached when the count equals the total, so with 3000 bytes it comes
                    // after writes of 2048 and 952.
                    listener.onRequestProgress(written, total, written == total);
                }
            });
            body.writeTo(counting);
            // Flushing pushes the buffered bytes through the counting sink, so the last progress
            // report is not left behind.
            counting.flush();
            // With an unknown length the count never equals total, so completion is reported once
            // here with -1 values, which the upload listener turns into 1.
            if (total < 0) {
                listener.onRequestProgress(total, total, true);
            }
        }
    }
}
