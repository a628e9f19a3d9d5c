/*
 * Fetches an audio URL on a new thread for each call, saves the bytes in the folder AttachUtil
 * gives for type 2 under the MD5 of the URL, and hands the outcome to the callback through a
 * Handler on the main looper. The outcome is the file's absolute path, AUDIO_NOT_ONSERVER, or
 * null.
 */
package com.ixvitro.bqpublic.httpUtil;

import android.os.Handler;
import android.os.Looper;

import com.ixvitro.bqpublic.manager.attach.AttachUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.ixvitro.bqpublic.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads voice messages into the audio folder and reports on the main thread.
 */
public class AsyncAudioLoader
{
    /** The answer when the server no longer has the audio. */
    public static final String AUDIO_NOT_ONSERVER = "audio_not_on_server";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadAudio(final String url, final IAudioCallback callback)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                final String result = download(url);
                // Posting to the main looper lets the callback touch views; the url is passed back
                // so one callback can tell its calls apart.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        callback.audioLoaded(result, url);
                    }
                });
            }
        }.start();
    }

    /**
     * The local path, AUDIO_NOT_ONSERVER on a 404 or 410, null on any other failure.
     */
    private String download(String url)
    {
        // The name depends only on the URL, so the same URL always maps to the same file and a new
        // download overwrites it.
        File file = new File(AttachUtil.getPathByType(2), MD5.md5(url) + AttachUtil.getSuffixByType(2));
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            // Checked before the 200 test so that a missing file is told apart from other
            // failures: a 410 gives AUDIO_NOT_ONSERVER, a 500 gives null.
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE)
            {
                return AUDIO_NOT_ONSERVER;
            }
            if (code != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in = conn.getInputStream();
            try
            {
                FileUtil.copy(in, new FileOutputStream(file));
            }
            finally
            {
                in.close();
            }
            return file.getAbsolutePath();
        }
        catch (Exception e)
        {
            // Removes a partly written file so no truncated audio is left under the name the URL
            // maps to.
            file.delete();
            return null;
        }
        finally
        {
            // Runs on every exit, including the early returns for 404, 410 and other statuses.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
