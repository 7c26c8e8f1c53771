/*
 * Draws five stars and, while the view is enabled, lets touches set the rating. onSizeChanged fits
 * star size and gap into the padded area and builds one star Path. onDraw stamps that path at each
 * position, grey first and then gold clipped to the filled share. onTouchEvent turns x into a
 * whole-star rating through setRating, which clamps and redraws.
 */
package com.rennera.mit.songwuyou.ratingView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a rating from 0 to 5. A fractional rating fills part of a star, so
 * 4.5 shows four and a half stars. While the view is enabled a tap or slide sets the rating to
 * the star under the finger (whole stars, at least 1); a disabled view only displays.
 */
public class RatingStarView extends View {

    private static final int STAR_COUNT = 5;

    private float rating;
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();
    // Star size and gap in px, worked out in onSizeChanged.
    private float starSize;
    private float spacing;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#FFB400"));
    }

    public void setRating(float rating) {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    /**
     * wrap_content gives five 20dp stars with 4dp gaps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this asks for 40px of height and (100 + 16) x 2 = 232px of width, plus
        // padding; resolveSize then keeps within exact or at-most limits.
        int wantedHeight = (int) (20 * density) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) ((20 * STAR_COUNT + 4 * (STAR_COUNT - 1)) * density)
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The gap is a fifth of a star; the stars are as large as both sides allow.
        starSize = Math.max(0, Math.min(contentHeight, contentWidth / (STAR_COUNT + 0.2f * (STAR_COUNT - 1))));
        spacing = starSize * 0.2f;
        buildStar(starSize);
    }

    /**
     * A five-pointed star inside a size x size square at the origin, point up.
     */
    private void buildStar(float size) {
        starPath.reset();
        float cx = size / 2f;
        float cy = size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.382f;
        // Ten vertices alternate between the outer and inner radius, 36 degrees apart starting at
        // -90, which points straight up because screen y grows downward.
        for (int i = 0; i < 10; i++) {
            float radius = i % 2 == 0 ? outer : inner;
            double angle = Math.toRadians(-90 + i * 36);
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            // With starSize 40 and spacing 8, star 2 starts 96px after the left padding.
            float left = getPaddingLeft() + i * (starSize + spacing);
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // The part of this star covered by the rating: 1 for a full star, 0.5 for half.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                // restore undoes this clip, so it limits only this star's gold layer.
                canvas.clipRect(0, 0, starSize * fill, starSize);
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first sizing starSize is 0, and a disabled view only displays, so both cases
        // fall back to default handling.
        if (!isEnabled() || starSize <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The star under the finger and all before it are filled.
                int star = (int) Math.ceil((event.getX() - getPaddingLeft()) / (starSize + spacing));
                setRating(Math.max(1, Math.min(STAR_COUNT, star)));
                if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    // Keeps a scrolling parent from taking over a slide along the stars.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            // Cancel and any other action are consumed without changing the rating.
            default:
                return true;
        }
    }
}
