/*
 * A two-button confirm dialog on dialog_place_order that sets no text of its own, so the layout
 * needs only tv_confirm and tv_cancel. Its OnCloseListener is a separate type from CommomDialog's,
 * though it has the same method.
 */
package com.rennera.mit.songwuyou.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rennera.mit.songwuyou.R;

/**
 * Asks the user to confirm placing the order; its text is fixed in the layout.
 * Confirm reports onClick(this, true) and leaves dismissing to the listener. Cancel dismisses the
 * dialog and reports onClick(this, false).
 */
public class PlaceOrderDialog extends Dialog implements View.OnClickListener {
    private OnCloseListener listener;

    public PlaceOrderDialog(Context context, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both button ids must exist in this layout, since they are looked up right after it is
        // set.
        setContentView(R.layout.dialog_place_order);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_confirm can only be the cancel button, the only other view wired
        // here.
        if (v.getId() == R.id.tv_confirm) {
            if (listener != null)
                listener.onClick(this, true);
        } else {
            dismiss();
            if (listener != null)
                listener.onClick(this, false);
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
