/*
 * Serves a ViewPager's pages. Each page is built fresh by createPage, added to the container and
 * returned as its own key, so isViewFromObject compares a view with that key and destroyItem
 * removes it. Nothing is cached, so a page that scrolls away and back is built again.
 */
package com.ixvitro.bqpublic.faces;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;

/**
 * The pages of a face panel, each a grid that the subclass fills.
 */
public abstract class ChatFaceAdapter extends PagerAdapter
{
    protected BqPublicActivity activity;

    public ChatFaceAdapter(BqPublicActivity activity)
    {
        this.activity = activity;
    }

    protected abstract GridView createPage(int page);

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        GridView grid = createPage(position);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
