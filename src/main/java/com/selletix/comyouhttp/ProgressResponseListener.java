/*
 * Receives response-body read progress: bytes read, total length, and completion.
 */
package com.selletix.comyouhttp;

public interface ProgressResponseListener {
    public void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
