/*
 * Receives either the response body text or, on failure, the request URL with its IOException.
 */
package com.selletix.comyouhttp;

import java.io.IOException;

public interface SelletixHttpCallBack {
    void onResponse(String response);

    void onFailure(String url, IOException e);
}
