/*
 * Fills a face pager with the user's own faces. The pager asks for pageCount pages, and each page
 * is a grid of CUSTOM_FACE_PER_PAGE_NUM columns over the slice that
 * FacesConverter.getCustomFacesByPage cuts from faces for that page. Tapping a cell that holds a
 * face hands its path to the activity to send.
 */
package com.ixvitro.bqpublic.faces;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;

import java.util.List;

/**
 * The user's own faces, 4 by 2 on a page; a tap sends the face.
 */
public class ChatCustomFaceAdapter extends ChatFaceAdapter
{
    private List<CustomFaceData> faces;

    /**
     * Taken as given and not worked out from faces, so the caller must keep the two in step.
     */
    private int pageCount;

    public ChatCustomFaceAdapter(BqPublicActivity activity, List<CustomFaceData> faces, int pageCount)
    {
        super(activity);
        this.faces = faces;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }

    @Override
    protected GridView createPage(int page)
    {
        // Final so the click listener reads cells from the same adapter that fills the grid.
        final CustomFaceGridAdapter adapter = new CustomFaceGridAdapter(page,
                FacesConverter.getCustomFacesByPage(page, faces), activity);
        GridView grid = new GridView(activity);
        grid.setNumColumns(FacesConverter.CUSTOM_FACE_PER_PAGE_NUM);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CustomFaceData face = (CustomFaceData) adapter.getItem(position);
                // Skips cells that hold no face.
                if (face != null)
                {
                    activity.sendCustomFace(face.getPathStr());
                }
            }
        });
        return grid;
    }
}
