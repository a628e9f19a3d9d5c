package com.ixvitro.bqpublic.view.gestureimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed with two fingers or a double tap, and moved
 * while zoomed.
 */
public class GestureImageView extends ImageView
{
    public static final float MAX_SCALE = 4f;

    /** Takes the touches; a gallery hands it the touches on this picture. */
    public GestureImageViewTouchListener gestureImageViewTouchListener;

    private float fitScale = 1f;

    private float scale = 1f;

    private float dx;

    private float dy;

    public GestureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureImageViewTouchListener = new GestureImageViewTouchListener(this);
        setOnTouchListener(gestureImageViewTouchListener);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /**
     * Fits the picture in the view, centred.
     */
    public void reset()
    {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
        {
            return;
        }
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        scale = fitScale;
        dx = (getWidth() - d.getIntrinsicWidth() * scale) / 2;
        dy = (getHeight() - d.getIntrinsicHeight() * scale) / 2;
        apply();
    }

    private void apply()
    {
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    public float getScale()
    {
        return scale;
    }

    public boolean isZoomed()
    {
        return scale > fitScale * 1.01f;
    }

    public int getImageWidth()
    {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    public int getImageHeight()
    {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    /**
     * Zooms by factor around (cx, cy), between fitting the view and MAX_SCALE times that.
     */
    public void zoom(float factor, float cx, float cy)
    {
        float target = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, scale * factor));
        float f = target / scale;
        dx = cx - (cx - dx) * f;
        dy = cy - (cy - dy) * f;
        scale = target;
        move(0, 0);
    }

    /**
     * Moves the picture, keeping it over the view where it is larger than the view and centred
     * where it is smaller.
     */
    public void move(float mx, float my)
    {
        dx = clamp(dx + mx, getWidth(), getImageWidth() * scale);
        dy = clamp(dy + my, getHeight(), getImageHeight() * scale);
        apply();
    }

    private static float clamp(float offset, float view, float image)
    {
        if (image <= view)
        {
            return (view - image) / 2;
        }
        return Math.max(view - image, Math.min(0, offset));
    }

    /** The picture's left edge is at the view's left edge. */
    public boolean atLeftEdge()
    {
        return dx >= -0.5f;
    }

    /** The picture's right edge is at the view's right edge. */
    public boolean atRightEdge()
    {
        return dx + getImageWidth() * scale <= getWidth() + 0.5f;
    }
}
