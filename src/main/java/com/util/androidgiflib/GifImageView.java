package com.util.androidgiflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * An image view that plays a GIF: from a file with setImagePath, or from a GIF drawable set with
 * setImageResource. Other pictures show still.
 */
public class GifImageView extends ImageView
{
    public GifImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * False when the file is not a picture.
     */
    public boolean setImagePath(String path)
    {
        if (Build.VERSION.SDK_INT >= 28)
        {
            try
            {
                setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path))));
                start();
                return true;
            }
            catch (Exception e)
            {
                // not decodable this way: try a still picture
            }
        }
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null)
        {
            return false;
        }
        setImageBitmap(bm);
        return true;
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        start();
    }

    private void start()
    {
        Drawable d = getDrawable();
        if (d instanceof Animatable)
        {
            ((Animatable) d).start();
        }
    }
}
