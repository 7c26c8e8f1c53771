/*
 * Reuses CommomDialog's title, message and button handling with the dialog_confirm_order layout,
 * which must carry the same four view ids.
 */
package com.rennera.mit.songwuyou.customDialog;

import android.content.Context;

import com.rennera.mit.songwuyou.R;

/**
 * Tells the user that a lawyer took the order; confirm leads to the order.
 * Confirm reports onClick(this, true) and leaves dismissing to the listener. Cancel dismisses the
 * dialog and reports onClick(this, false).
 */
public class ConfirmOrderDialog extends CommomDialog {

    public ConfirmOrderDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId, content, listener, R.layout.dialog_confirm_order);
    }

    @Override
    public ConfirmOrderDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
