/*
 * Shows a themed two-button prompt whose layout must hold tv_title, tv_content, tv_confirm and
 * tv_cancel. The protected constructor lets subclasses swap the layout while keeping this wiring.
 * Text given before show() is kept in fields and applied in onCreate; text given after that goes
 * straight to the views.
 */
package com.rennera.mit.songwuyou.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennera.mit.songwuyou.R;

/**
 * Prompt with a title and a message, and confirm and cancel buttons.
 * Confirm reports onClick(this, true) and leaves dismissing to the listener. Cancel dismisses the
 * dialog and reports onClick(this, false).
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_content;
    private String content;
    private String title;
    private OnCloseListener listener;
    private int layoutResId;

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        this(context, themeResId, content, listener, R.layout.dialog_commom);
    }

    /**
     * For the dialogs that show the same title, message and buttons in a layout of their own.
     */
    protected CommomDialog(Context context, int themeResId, String content, OnCloseListener listener, int layoutResId) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_content.setText(content);
        // A title set before show() is applied here; without one, the layout's own title text
        // stays.
        if (title != null)
            tv_title.setText(title);
    }

    /**
     * Sets the title text and returns this dialog, so it can be chained with show().
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        // tv_title is null until onCreate has run, so an early call only stores the text for
        // onCreate to apply.
        if (tv_title != null)
            tv_title.setText(title);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any other id here can only be the cancel
        // button.
        if (v.getId() == R.id.tv_confirm) {
            if (listener != null)
                listener.onClick(this, true);
        } else {
            // Closing first means the listener already sees a dismissed dialog when it handles
            // cancel.
            dismiss();
            if (listener != null)
                listener.onClick(this, false);
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
