package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pages of faces; while a face's preview is up it does not take the touch from the face.
 */
public class FaceViewPager extends ViewPager
{
    private boolean touchIntercept = true;

    public FaceViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean touchIntercept)
    {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return touchIntercept && super.onInterceptTouchEvent(ev);
    }
}
