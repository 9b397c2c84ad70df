/*
 * Receives request-body write progress: bytes written, total length, and completion.
 */
package com.selletix.comyouhttp;

public interface ProgressRequestListener {
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
