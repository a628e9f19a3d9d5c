package com.ixvitro.bqpublic.httpUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the pictures of chat rows from their URLs, keeps them, and reports on the main thread.
 */
public class AsyncImageLoader
{
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A kept picture goes to the callback at once; any other is loaded, and the callback then gets
     * it, or null, with the url on the main thread. kind and flag tell the caller's row and are
     * not needed here.
     */
    public Bitmap loadDrawable(final String url, final ImageCallback callback, int kind, int flag)
    {
        Bitmap kept;
        synchronized (cache)
        {
            kept = cache.get(url);
        }
        if (kept != null)
        {
            callback.imageLoaded(kept, url);
            return kept;
        }
        new Thread()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = download(url);
                if (bitmap != null)
                {
                    synchronized (cache)
                    {
                        cache.put(url, bitmap);
                    }
                }
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        callback.imageLoaded(bitmap, url);
                    }
                });
            }
        }.start();
        return null;
    }

    private static Bitmap download(String url)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try
            {
                InputStream in = conn.getInputStream();
                try
                {
                    return BitmapFactory.decodeStream(in);
                }
                finally
                {
                    in.close();
                }
            }
            finally
            {
                conn.disconnect();
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void clear()
    {
        synchronized (cache)
        {
            cache.clear();
        }
    }
}
