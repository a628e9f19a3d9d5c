/*
 * Holds the scrawl board's state, shared by the view, the tool pickers and the screen: the
 * finished strokes, the active tool, the widths, the colour model, and whether a background was
 * chosen. Changes to the strokes or the background go through changed(), which tells the
 * IScrawlContent listener so the board can redraw. Tool changes go to IScrawlBrush, and a picked
 * colour to IPopupDismiss. init must supply the board size before getCanvasBitmap can create the
 * bitmap, and onDestroy recycles that bitmap and drops all listeners.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixvitro.bqpublic.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlBrush;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlContent;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawing of the scrawl board: its strokes on a canvas of the board's size, the brush and
 * the eraser with their widths, and the colour.
 */
public class ScrawlModel
{
    public static final int PAINT_BRUSH = 1;

    public static final int PAINT_ERASER = 2;

    /**
     * Widths in pixels. newPaint reads them when a stroke starts, so a change affects only later
     * strokes.
     */
    public int strokeWidth = 8;

    public int eraserStrokeWidth = 20;

    public ScrawlColorModel mScrawlColorModel = new ScrawlColorModel(this);

    /**
     * Finished strokes in drawing order. The view redraws all of them on every frame, so undo only
     * has to remove the last one.
     */
    private final List<DrawPath> savePath = new ArrayList<DrawPath>();

    private int curPaint = PAINT_BRUSH;

    /**
     * Counts as content for isScrawl even when there are no strokes.
     */
    private boolean setBackground;

    private int width;

    private int height;

    private Bitmap canvasBitmap;

    private IPopupDismiss iPopupDismiss;

    private IScrawlContent iScrawlContent;

    private IScrawlBrush iScrawlBrush;

    public void init(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setiPopupDismiss(IPopupDismiss iPopupDismiss)
    {
        this.iPopupDismiss = iPopupDismiss;
    }

    public void setiScrawlContent(IScrawlContent iScrawlContent)
    {
        this.iScrawlContent = iScrawlContent;
        // the empty board is reported as its later changes are
        changed();
    }

    public void setiScrawlBrush(IScrawlBrush iScrawlBrush)
    {
        this.iScrawlBrush = iScrawlBrush;
    }

    public void setmCurPaint(int curPaint)
    {
        this.curPaint = curPaint;
        // The listener is optional; the tool changes whether or not one is set.
        if (iScrawlBrush != null)
        {
            iScrawlBrush.curScrawlBrush(curPaint);
        }
    }

    public boolean isEraserPaint()
    {
        return curPaint == PAINT_ERASER;
    }

    /**
     * The paint of a new stroke with the tool in hand; the eraser clears to the background.
     */
    public Paint newPaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (isEraserPaint())
        {
            paint.setColor(Color.TRANSPARENT);
            // CLEAR mode wipes the stroke layer's pixels to transparent, so the background shows
            // through instead of being painted over.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(eraserStrokeWidth);
        }
        else
        {
            paint.setColor(mScrawlColorModel.getColor());
            paint.setStrokeWidth(strokeWidth);
        }
        return paint;
    }

    /**
     * A finished stroke.
     */
    public void addPath(Path path, Paint paint)
    {
        // The stroke is stored with the tool in hand when it is added.
        savePath.add(new DrawPath(path, paint, curPaint));
        changed();
    }

    public List<DrawPath> getSavePath()
    {
        return savePath;
    }

    public void setSavePath(List<DrawPath> paths)
    {
        // Copies into the model's own list instead of keeping the caller's, and does not notify;
        // drawRestore must follow to redraw.
        savePath.clear();
        savePath.addAll(paths);
    }

    /**
     * Draws the restored strokes again.
     */
    public void drawRestore()
    {
        changed();
    }

    public void undo()
    {
        // Undo on an empty board does nothing and reports no change.
        if (!savePath.isEmpty())
        {
            savePath.remove(savePath.size() - 1);
            changed();
        }
    }

    public void clear()
    {
        savePath.clear();
        changed();
    }

    /**
     * Something to send: strokes, or a background that was set.
     */
    public boolean isScrawl()
    {
        return !savePath.isEmpty() || setBackground;
    }

    public void setSetBackground(boolean setBackground)
    {
        this.setBackground = setBackground;
        changed();
    }

    private void changed()
    {
        if (iScrawlContent != null)
        {
            iScrawlContent.scrawlPath();
        }
    }

    void colorChosen()
    {
        if (iPopupDismiss != null)
        {
            iPopupDismiss.brushColorPickerPopDismiss(true);
        }
    }

    /**
     * A background: a file of the user's, or one of the built-in ones in the assets.
     */
    public Bitmap getScrawlBgByPath(String path)
    {
        File file = new File(path);
        // A real file on disk is decoded through BitmapUtil at 960 by 960; any other path is tried
        // as an asset name.
        if (file.isFile())
        {
            return BitmapUtil.convertBitmap(file, 960, 960);
        }
        try
        {
            InputStream in = GlobalData.applicationContext.getAssets().open(path);
            try
            {
                return BitmapFactory.decodeStream(in);
            }
            finally
            {
                // Closes the asset stream even when decoding throws.
                in.close();
            }
        }
        catch (IOException e)
        {
            // A missing asset yields null, so callers must handle having no background.
            return null;
        }
    }

    public Bitmap getScrawlBgA()
    {
        return getScrawlBgByPath("scrawlbg/scrawl_bg_a_big.png");
    }

    public Bitmap getScrawlBgB()
    {
        return getScrawlBgByPath("scrawlbg/scrawl_bg_b_big.png");
    }

    public Bitmap getScrawlBgC()
    {
        return getScrawlBgByPath("scrawlbg/scrawl_bg_c_big.png");
    }

    /**
     * The canvas the strokes are drawn on, as large as the board.
     */
    public Bitmap getCanvasBitmap()
    {
        // Created lazily, once. Before init, or with a zero size, this returns null and the view
        // draws nothing.
        if (canvasBitmap == null && width > 0 && height > 0)
        {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return canvasBitmap;
    }

    public void onDestroy()
    {
        if (canvasBitmap != null)
        {
            // Recycled to free its pixel memory at once; a later getCanvasBitmap call would build
            // a new one.
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        // With the listeners dropped, changed() and colorChosen no longer call into a destroyed
        // screen.
        iPopupDismiss = null;
        iScrawlContent = null;
        iScrawlBrush = null;
    }
}
