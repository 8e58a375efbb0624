/*
 * Callback pair that gets a response string tagged with the caller's request code.
 */
package com.bradetro.camlib.network;

public interface ResponseListener {
    String GET = "GET";
    String POST = "POST";

    void onSuccess(int requestCode, String response);

    void onError(int requestCode, String response);
}
