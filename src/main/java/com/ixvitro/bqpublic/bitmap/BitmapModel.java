package com.ixvitro.bqpublic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bqpublic.R;

/**
 * The pictures every chat row shares, decoded once.
 */
public class BitmapModel
{
    private Context context;

    private Bitmap companyHeadIcon;

    private Bitmap defaultContentIcon;

    public BitmapModel(Context context)
    {
        this.context = context;
    }

    /** The head picture of the messages the public account sends. */
    public Bitmap getCompanyHeadIcon()
    {
        if (companyHeadIcon == null)
        {
            companyHeadIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        }
        return companyHeadIcon;
    }

    /** The cover of an article that has none. */
    public Bitmap getDefaultContentIcon()
    {
        if (defaultContentIcon == null)
        {
            defaultContentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
        }
        return defaultContentIcon;
    }
}
