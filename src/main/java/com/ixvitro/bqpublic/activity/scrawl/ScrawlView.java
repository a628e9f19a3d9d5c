/*
 * Turns touches into strokes and paints them. A down starts a Path with the model's newPaint,
 * moves extend it, and an up hands it to the model, which keeps it. Each onDraw clears the model's
 * bitmap, replays every saved stroke plus the one in progress, then copies the bitmap to the
 * screen.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The board: a finger draws a stroke with the model's tool; the model keeps the strokes.
 */
public class ScrawlView extends View
{
    private ScrawlModel mScrawlModel;

    private Path path;

    private Paint paint;

    public ScrawlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setmScrawlModel(ScrawlModel model)
    {
        this.mScrawlModel = model;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mScrawlModel == null)
        {
            return;
        }
        // Strokes go to a separate bitmap, so the eraser's CLEAR mode makes that layer transparent
        // instead of clearing the view's own output.
        Bitmap layer = mScrawlModel.getCanvasBitmap();
        if (layer == null)
        {
            return;
        }
        Canvas c = new Canvas(layer);
        // Cleared first because every stroke is drawn again; without this, undone or cleared
        // strokes would stay visible.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (DrawPath dp : mScrawlModel.getSavePath())
        {
            c.drawPath(dp.path, dp.paint);
        }
        if (path != null)
        {
            c.drawPath(path, paint);
        }
        canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mScrawlModel == null)
        {
            // Without a model the touch is not consumed.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                // The paint is fixed at touch-down, so a tool or colour change mid-stroke does not
                // alter this stroke.
                paint = mScrawlModel.newPaint();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null)
                {
                    path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (path != null)
                {
                    path.lineTo(x, y);
                    mScrawlModel.addPath(path, paint);
                    path = null;
                }
                break;
            default:
                // Cancel and any other action drop the stroke in progress without saving it.
                path = null;
                break;
        }
        invalidate();
        // Returning true keeps the move and up events coming after a down.
        return true;
    }
}
