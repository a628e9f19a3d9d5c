/*
 * Builds each system-face page as a grid with ONE_LINE_COUNT columns, drawing the page's face
 * resource ids from FacesConverter and the skin's delete drawable in the final cell. Taps go to
 * the activity: the final cell deletes, and any other cell with a face inserts that face's
 * spannable text. A long press on a cell with a GIF opens the activity's preview popup and raises
 * its shown flag. The grid's touch listener drops the popup and the flag when the gesture ends.
 */
package com.ixvitro.bqpublic.faces;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.skin.SkinManager;

/**
 * The system faces: 6 by 3 on a page, the last cell deletes. A tap puts the face into the text; a
 * long press shows it large until the finger lifts.
 */
public class ChatSysFaceAdapter extends ChatFaceAdapter
{
    public ChatSysFaceAdapter(BqPublicActivity activity)
    {
        super(activity);
    }

    @Override
    public int getCount()
    {
        return FacesConverter.getInstance().getPageCount();
    }

    @Override
    protected GridView createPage(final int page)
    {
        // With 6 columns and 3 rows this gives 18 cells, and position 17 is the delete cell.
        final int cells = FacesConverter.ONE_LINE_COUNT * FacesConverter.ONE_PAGE_LINE_COUNT;
        // Read by index for every position below the delete cell; an entry of 0 marks an empty
        // slot, which draws nothing and ignores taps.
        final int[] faces = FacesConverter.getInstance().getFacesByPage(page);
        // Indexed like faces; a 0 means the face has no GIF to preview.
        final int[] gifs = FacesConverter.getInstance().getGifFacesByPage(page);
        GridView grid = new GridView(activity);
        grid.setNumColumns(FacesConverter.ONE_LINE_COUNT);
        grid.setAdapter(new BaseAdapter()
        {
            public int getCount()
            {
                return cells;
            }

            public Object getItem(int position)
            {
                return faces[position];
            }

            public long getItemId(int position)
            {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled cell is reused, so padding and image are set again on each call.
                ImageView iv = convertView == null ? new ImageView(activity) : (ImageView) convertView;
                iv.setPadding(8, 8, 8, 8);
                iv.setImageResource(position == cells - 1 ? SkinManager.getInstance().getiSkin().getChatFaceDeleteBtnBg()
                        : faces[position]);
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == cells - 1)
                {
                    activity.deleteContent();
                }
                else if (faces[position] != 0)
                {
                    activity.insertFacesString(FacesConverter.getInstance().getFaceSpannableString(page, position));
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning false leaves the long press unconsumed, so the delete cell and faces
                // without a GIF show no preview.
                if (position == cells - 1 || gifs[position] == 0)
                {
                    return false;
                }
                Rect rect = new Rect();
                // Screen coordinates of the pressed cell, so the activity can place the preview
                // over it.
                view.getGlobalVisibleRect(rect);
                activity.setCustomFacePopwin(view, true, gifs[position], "", rect);
                activity.setIsShowFacePopwin(true);
                return true;
            }
        });
        grid.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                // ACTION_CANCEL is included so the preview also closes when a parent such as the
                // pager takes over the gesture.
                if (activity.getIsShowFacePopwin() && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
                {
                    activity.clearCustomFacePopwin();
                    activity.setIsShowFacePopwin(false);
                }
                // Never consumes the event, so the grid's own tap and long-press handling still
                // runs.
                return false;
            }
        });
        return grid;
    }
}
