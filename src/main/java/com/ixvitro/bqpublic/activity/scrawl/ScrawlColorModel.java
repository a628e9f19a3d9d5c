package com.ixvitro.bqpublic.activity.scrawl;

import android.view.View;
import android.view.ViewGroup;

/**
 * The brush colours of the colour picker: each child of the picker's view is a swatch whose
 * background is its colour; a tap picks it.
 */
public class ScrawlColorModel
{
    public static final int[] COLORS = { 0xFF000000, 0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF388E3C, 0xFF1976D2,
            0xFF7B1FA2, 0xFFFFFFFF };

    private int color = COLORS[0];

    private final ScrawlModel model;

    public ScrawlColorModel(ScrawlModel model)
    {
        this.model = model;
    }

    public int getColor()
    {
        return color;
    }

    public void initColorView(View view)
    {
        ViewGroup swatches = (ViewGroup) view;
        for (int i = 0; i < swatches.getChildCount() && i < COLORS.length; i++)
        {
            final int c = COLORS[i];
            View swatch = swatches.getChildAt(i);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    color = c;
                    model.colorChosen();
                }
            });
        }
    }
}
