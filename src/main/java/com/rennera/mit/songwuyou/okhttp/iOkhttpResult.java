package com.rennera.mit.songwuyou.okhttp;

/**
 * Result of UploadFileUtils. It may be called on a background thread.
 */
public interface iOkhttpResult {

    /**
     * @param obj the stored path the server returned, host-relative
     */
    void successResult(String obj);

    /**
     * @param obj the error text to show
     */
    void errorResult(String obj);
}
