package com.ixvitro.bqpublic.httpUtil;

import android.graphics.Bitmap;

public interface ImageCallback
{
    /**
     * bitmap is null when the picture could not be loaded.
     */
    public void imageLoaded(Bitmap bitmap, String imageUrl);
}
