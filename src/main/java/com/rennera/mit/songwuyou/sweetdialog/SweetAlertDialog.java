/*
 * Builds a modal alert from the dialog_sweet_alert layout and keeps every text in a field until
 * the views exist. Each setter stores its value and, once onCreate has looked up the views, also
 * pushes it to them. onCreate then replays all stored values, so setters called before show() take
 * effect at that point. Both buttons route to onClick, which picks the confirm or cancel listener
 * by view id.
 */
package com.rennera.mit.songwuyou.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennera.mit.songwuyou.R;

/**
 * Alert with a type icon, a title, a message, a confirm button and an optional cancel button.
 * The setters can be called before or after show() and return the dialog for chaining. A button
 * with a listener leaves dismissing to that listener; without one it just dismisses.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    //2 成功，3 警告
    public static final int SUCCESS_TYPE = 2;
    /**
     * Any type other than these two hides the icon in onCreate, while WARNING_TYPE leaves the icon
     * view as the layout defines it.
     */
    public static final int WARNING_TYPE = 3;

    /**
     * Fixed at construction and read only in onCreate, so the icon never changes after the first
     * show.
     */
    private final int mAlertType;
    /**
     * A null text leaves the layout's own text, because every setter skips the view for null.
     */
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    /**
     * False by default, so onCreate hides the cancel button unless showCancelButton(true) came
     * first.
     */
    private boolean mShowCancel;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    /**
     * Null until onCreate runs; the setters test these to know whether the views can be touched
     * yet.
     */
    private TextView tv_icon;
    private TextView tv_title;
    private TextView tv_content;
    private Button btn_confirm;
    private Button btn_cancel;

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.dialog);
        mAlertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the lookups below, and the lookups must happen before
        // the stored values are replayed at the end.
        setContentView(R.layout.dialog_sweet_alert);
        tv_icon = (TextView) findViewById(R.id.tv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        if (mAlertType == SUCCESS_TYPE) {
            tv_icon.setBackgroundResource(R.drawable.sel_c_sweet_icon_success);
            tv_icon.setText("✓");
            tv_icon.setTextColor(getContext().getResources().getColor(R.color.success_stroke_color));
        } else if (mAlertType != WARNING_TYPE) {
            tv_icon.setVisibility(View.GONE);
        }
        // Replays values set before show(); each call touches only its own view, so their order
        // does not matter.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setConfirmText(mConfirmText);
        setCancelText(mCancelText);
        showCancelButton(mShowCancel);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        if (tv_title != null && text != null)
            tv_title.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        // Content is made visible only once a non-null text arrives; for null the view keeps its
        // layout visibility.
        if (tv_content != null && text != null) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (btn_confirm != null && text != null)
            btn_confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        if (btn_cancel != null && text != null)
            btn_cancel.setText(text);
        return this;
    }

    /**
     * The cancel button stays hidden unless this is called with true.
     */
    public SweetAlertDialog showCancelButton(boolean isShow) {
        mShowCancel = isShow;
        if (btn_cancel != null)
            btn_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel, which can only be btn_cancel
        // because onCreate registers just these two.
        OnSweetClickListener listener = v.getId() == R.id.btn_confirm ? mConfirmClickListener : mCancelClickListener;
        if (listener != null) {
            // The listener now owns the dialog and must call dismiss() itself if it should close.
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
