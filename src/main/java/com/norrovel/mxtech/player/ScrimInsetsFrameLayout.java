/*
 * FrameLayout that remembers the system window insets it receives and paints a scrim drawable over
 * those margins, above its children. fitSystemWindows copies the insets, enables drawing if a
 * scrim exists, requests a redraw and notifies an optional listener. draw then paints full-width
 * top and bottom bands, plus left and right bands between them, so corners are covered once.
 */
package com.norrovel.mxtech.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrovel.mxtech.R;

public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable scrim;
    private Rect insets;
    private Rect bounds = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The scrim comes from the insetForeground attribute and may be null. Drawing stays off until
     * fitSystemWindows turns it on when a scrim exists.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (a != null) {
            scrim = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
            a.recycle();

            setWillNotDraw(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        // With width 1080, height 1920 and insets top 63 and bottom 126, the bands are rows 0–63
        // and 1794–1920. Side bands span rows 63–1794 and have zero width when the side insets are
        // 0.
        if (insets != null && scrim != null) {
            int saveCount = canvas.save();

            // Offsets by the scroll position so the bands stay fixed to the visible frame.
            canvas.translate(getScrollX(), getScrollY());

            // Верх вставки
            bounds.set(0, 0, width, insets.top);
            scrim.setBounds(bounds);
            scrim.draw(canvas);

            // Низ вставки
            bounds.set(0, height - insets.bottom, width, height);
            scrim.setBounds(bounds);
            scrim.draw(canvas);

            // Левая часть вставки
            bounds.set(0, insets.top, insets.left, height - insets.bottom);
            scrim.setBounds(bounds);
            scrim.draw(canvas);

            // Правая часть вставки
            bounds.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrim.setBounds(bounds);
            scrim.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copying keeps later changes to the caller's Rect from altering the stored insets.
        this.insets = new Rect(insets);
        setWillNotDraw(scrim == null);
        postInvalidateOnAnimation();

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the scrim invalidate this view, for example while animating. The link is cleared on
        // detach.
        if (scrim != null) {
            scrim.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrim != null) {
            scrim.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }

}
