package com.ixvitro.bqpublic.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;

/**
 * A list that loads older rows when pulled down from its top: the header grows with the pull,
 * and a release past HEADER_READY_PX asks the listener to refresh until stopRefresh.
 */
public class XListView extends ListView
{
    public interface IXListViewListener
    {
        public void onRefresh();

        public void onLoadMore();
    }

    /** The pull that starts a refresh, in px of header height. */
    public static final int HEADER_READY_PX = 120;

    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;

    private boolean pullRefreshEnable = true;

    private boolean refreshing;

    private float lastY = -1;

    private final LinearLayout header;

    private final TextView hint;

    private final ProgressBar progress;

    public XListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        hint = new TextView(context);
        hint.setText(R.string.xlistview_header_hint_normal);
        header.addView(progress);
        header.addView(hint);
        setHeaderHeight(0);
        addHeaderView(header, null, false);
    }

    /**
     * Scroll events reach the listener once the list has an adapter: setting the listener does
     * not report a scroll of an empty list.
     */
    @Override
    public void setOnScrollListener(final OnScrollListener l)
    {
        super.setOnScrollListener(l == null ? null : new OnScrollListener()
        {
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState)
            {
                l.onScrollStateChanged(view, scrollState);
            }

            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (getAdapter() != null)
                {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener)
    {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable)
    {
        pullRefreshEnable = enable;
        if (!enable)
        {
            stopRefresh();
        }
    }

    /**
     * Loading at the bottom is not offered: the chat keeps its newest rows, so this only takes
     * the caller's wish.
     */
    public void setPullLoadEnable(boolean enable)
    {
    }

    /**
     * Changes only the height of the header's layout params once it has them: new params would
     * lose the list's mark that the view is a header, and the header would be recycled as a row.
     */
    private void setHeaderHeight(int height)
    {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null)
        {
            lp = new ListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        header.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private int headerHeight()
    {
        return header.getLayoutParams() == null ? 0 : header.getLayoutParams().height;
    }

    public void stopRefresh()
    {
        refreshing = false;
        progress.setVisibility(GONE);
        hint.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    /**
     * The older rows have come.
     */
    public void onLoadComplete()
    {
        stopRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || headerHeight() > 0))
                {
                    int height = headerHeight() + (int) (dy / PULL_RATIO);
                    setHeaderHeight(height);
                    hint.setText(height >= HEADER_READY_PX ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (!refreshing && headerHeight() > 0)
                {
                    if (pullRefreshEnable && headerHeight() >= HEADER_READY_PX && listener != null)
                    {
                        refreshing = true;
                        progress.setVisibility(VISIBLE);
                        hint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(HEADER_READY_PX);
                        listener.onRefresh();
                    }
                    else
                    {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
