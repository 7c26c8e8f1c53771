/*
 * Holds a single progress dialog in a static field, so that showProgress and cancelProgress,
 * called from any screen, act on the same one.
 */
package com.rennera.mit.songwuyou.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, kept here so any screen can close it.
 */
public class ProgressUtils {

    /**
     * Null when nothing is showing. The dialog holds the Context it was built with until
     * cancelProgress runs.
     */
    private static ProgressDialog progressDialog;

    /**
     * Shows a progress dialog with message, replacing one still showing.
     */
    public static void showProgress(Context context, String message) {
        cancelProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Back presses cannot close it, so only cancelProgress does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the dialog; does nothing when none is showing.
     */
    public static void cancelProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
