/*
 * HttpUtils calls onSuccess with the response body or onFailure with the IOException, posted to
 * the main looper.
 */
package com.fenvabex.network.callback;

/**
 * Answer of an HTTP request, called on the main thread.
 */
public interface StringCallback {
    void onSuccess(String result);

    void onFailure(Throwable t);
}
