package com.ixvitro.bqpublic.view.gestureimageview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The gestures of a GestureImageView: pinch and double tap zoom, a drag moves a zoomed picture.
 * It tells a gallery whether a drag has reached an edge, so the gallery may turn the page.
 */
public class GestureImageViewTouchListener implements View.OnTouchListener
{
    private final GestureImageView view;

    private final ScaleGestureDetector scaleDetector;

    private final GestureDetector gestureDetector;

    private boolean isToNext;

    private boolean isToBefore;

    public GestureImageViewTouchListener(final GestureImageView view)
    {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                view.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                view.zoom(view.isZoomed() ? 0 : 2, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                isToNext = distanceX > 0 && view.atRightEdge();
                isToBefore = distanceX < 0 && view.atLeftEdge();
                if (view.isZoomed())
                {
                    view.move(-distanceX, -distanceY);
                }
                return view.isZoomed();
            }
        });
    }

    /**
     * True when the touch was used by the picture (a zoom or a move of a zoomed picture).
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            isToNext = false;
            isToBefore = false;
        }
        boolean used = scaleDetector.onTouchEvent(event) && scaleDetector.isInProgress();
        used |= gestureDetector.onTouchEvent(event);
        return used || view.isZoomed();
    }

    /** A drag to the left has reached the picture's right edge. */
    public boolean getIsToNext()
    {
        return isToNext;
    }

    /** A drag to the right has reached the picture's left edge. */
    public boolean getIsTotBefore()
    {
        return isToBefore;
    }
}
