/*
 * Reuses CommomDialog's wiring with the dialog_version_update layout, which must hold tv_title,
 * tv_content, tv_confirm and tv_cancel.
 */
package com.rennera.mit.songwuyou.customDialog;

import android.content.Context;

import com.rennera.mit.songwuyou.R;

/**
 * Offers a new version: the title is the version number and the message its release notes.
 * Confirm reports onClick(this, true) and leaves dismissing to the listener. Cancel dismisses the
 * dialog and reports onClick(this, false).
 */
public class VersionUpdateDialog extends CommomDialog {

    public VersionUpdateDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId, content, listener, R.layout.dialog_version_update);
    }

    @Override
    public VersionUpdateDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
