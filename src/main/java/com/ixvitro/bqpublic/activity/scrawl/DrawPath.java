package com.ixvitro.bqpublic.activity.scrawl;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke: its path, its paint, and whether it was drawn with the brush (1) or the eraser (2).
 */
public class DrawPath
{
    public Path path;

    public Paint paint;

    public int curPaint;

    public DrawPath(Path path, Paint paint, int curPaint)
    {
        this.path = path;
        this.paint = paint;
        this.curPaint = curPaint;
    }
}
