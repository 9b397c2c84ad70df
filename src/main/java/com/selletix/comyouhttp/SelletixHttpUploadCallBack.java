package com.selletix.comyouhttp;

/**
 * Adds upload progress (0..1, exactly 1 once the body is sent) to SelletixHttpCallBack.
 */
public interface SelletixHttpUploadCallBack extends SelletixHttpCallBack {
    void onProgress(float progress);
}
