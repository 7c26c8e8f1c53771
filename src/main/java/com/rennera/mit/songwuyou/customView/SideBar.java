/*
 * Draws a vertical index of letters and turns touches on it into letter picks. setLetter replaces
 * the list, onDraw gives each letter one slice, and dispatchTouchEvent maps the finger's y to a
 * slice. The field choose is shared by drawing and touch, so the highlight always follows the last
 * reported letter.
 */
package com.rennera.mit.songwuyou.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Index bar drawn at the list's right edge. It shows the letters given to setLetter top to bottom,
 * each in an equal slice of the height. Touching or sliding over a letter reports it once to the
 * listener; the touched letter is highlighted until the finger lifts.
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // Index of the letter under the finger, -1 when not touched.
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Letters to show, already in display order. The list is copied.
     */
    public void setLetter(List<String> letters) {
        // The copy keeps later changes to the caller's list from altering what is drawn or
        // reported.
        this.letters = new ArrayList<>(letters);
        // An old index could point past the new list or at a different letter, so the highlight is
        // cleared.
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = letters.size();
        if (size == 0) {
            return;
        }
        int width = getWidth();
        // Each letter gets an equal slice of the height, the text centred in it.
        float singleHeight = (float) getHeight() / size;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < size; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // Baseline that centres the glyphs in slice i: ascent is negative, so subtracting half
            // of ascent plus descent moves the text down. With 20px slices, slice 2 is centred at
            // 50.
            float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), width / 2f, y, paint);
        }
    }

    /**
     * Because this overrides dispatch instead of onTouchEvent, no OnTouchListener or onTouchEvent
     * of this view runs while letters exist; with no letters the normal path is used.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int size = letters.size();
        if (size == 0) {
            return super.dispatchTouchEvent(event);
        }
        // The slice under the finger: y / height * count.
        int index = (int) (event.getY() / getHeight() * size);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // Only a change of letter is reported, so sliding within one letter calls once.
                if (index != choose && index >= 0 && index < size) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index));
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the whole gesture, including moves outside the view, coming
        // here until up or cancel.
        return true;
    }

    /**
     * Called with the touched letter, for example "A" or "#".
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
