package com.ixvitro.bqpublic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.faces.CustomFaceData;
import com.ixvitro.bqpublic.util.DataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BitmapUtil
{
    /** The longer side of a chat thumbnail, in px. */
    private static final int THUMB_SIZE = 200;

    /**
     * Decodes a file sampled down by powers of two until it fits maxWidth by maxHeight (either way
     * round); null when it cannot be decoded.
     */
    public static Bitmap convertBitmap(File file, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0)
        {
            return null;
        }
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int shortSide = Math.min(opts.outWidth, opts.outHeight);
        int maxLong = Math.max(maxWidth, maxHeight);
        int maxShort = Math.min(maxWidth, maxHeight);
        int sample = 1;
        while (longSide / sample > maxLong || shortSide / sample > maxShort)
        {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /**
     * The bitmap turned by degrees (90, 180 or 270); the bitmap itself when it is null or needs no
     * turn.
     */
    public static Bitmap rotate(String path, Bitmap bitmap, int degrees, int maxWidth, int maxHeight)
    {
        if (bitmap == null || degrees % 360 == 0)
        {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap)
        {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * A drawable scaled to size by size px, as a face in a line of text.
     */
    public static Bitmap decodeResource(int resId, Context context, int size)
    {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bm == null || (bm.getWidth() == size && bm.getHeight() == size))
        {
            return bm;
        }
        return Bitmap.createScaledBitmap(bm, size, size, true);
    }

    public static Bitmap getCompressBitmap(File file)
    {
        return convertBitmap(file, THUMB_SIZE, THUMB_SIZE);
    }

    /**
     * Null when the path is null, missing or not a picture.
     */
    public static Bitmap getPicBitmap(String path)
    {
        if (path == null || !new File(path).exists())
        {
            return null;
        }
        return getCompressBitmap(new File(path));
    }

    /**
     * The user's faces, oldest first; empty when there are none.
     */
    public static List<CustomFaceData> getCustomFaceFromPath()
    {
        List<CustomFaceData> faces = new ArrayList<CustomFaceData>();
        File[] files = new File(DataUtil.getCustomFacePath()).listFiles();
        if (files != null)
        {
            Arrays.sort(files, new Comparator<File>()
            {
                public int compare(File a, File b)
                {
                    return a.getName().compareTo(b.getName());
                }
            });
            for (File file : files)
            {
                if (file.isFile())
                {
                    faces.add(new CustomFaceData(file.getAbsolutePath()));
                }
            }
        }
        return faces;
    }

    public static Bitmap loadFailPic()
    {
        return BitmapFactory.decodeResource(GlobalData.applicationContext.getResources(), R.drawable.chat_image_failure);
    }

    public static Bitmap loadDefaultPic()
    {
        return BitmapFactory.decodeResource(GlobalData.applicationContext.getResources(), R.drawable.chat_image_not_download);
    }
}
