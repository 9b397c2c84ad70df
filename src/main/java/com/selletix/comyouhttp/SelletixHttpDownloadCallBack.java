package com.selletix.comyouhttp;

/**
 * Adds progress reporting to SelletixHttpCallBack for download requests.
 */
public interface SelletixHttpDownloadCallBack extends SelletixHttpCallBack {
    void onProgress(float progress);

}
