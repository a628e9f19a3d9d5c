/*
 * Preview of the current tool's size. update reads the model's tool and width, picks grey for the
 * eraser or the chosen colour for the brush, and redraws; init is simply the first update.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot as wide as the brush or the eraser, in the brush's colour.
 */
public class BrushSizeView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float width;

    public BrushSizeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init(ScrawlModel model)
    {
        update(model);
    }

    public void update(ScrawlModel model)
    {
        width = model.isEraserPaint() ? model.eraserStrokeWidth : model.strokeWidth;
        paint.setColor(model.isEraserPaint() ? 0xFF9E9E9E : model.mScrawlColorModel.getColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The radius is half the stroke width and at least 1 px, so an eraser width of 20 draws a
        // dot 20 px across at the view's centre.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(1, width / 2), paint);
    }
}
