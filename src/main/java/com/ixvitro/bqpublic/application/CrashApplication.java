package com.ixvitro.bqpublic.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;

/**
 * The application: it holds both global contexts and shows on the main thread what worker
 * threads report.
 */
public class CrashApplication extends Application
{
    /** The update download found no external storage. */
    public static final int MSG_SDCARD_UNMOUNTED = 10001;

    /** The update does not fit on external storage. */
    public static final int MSG_SDCARD_FULL = 10002;

    /** The update download failed, or its signature differs from this app's. */
    public static final int MSG_UPDATE_FAILED = -100001;

    private Handler handler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        GlobalData.applicationContext = this;
        GlobalData.globalContext = this;
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_SDCARD_UNMOUNTED:
                        toast(getString(com.zzy292.bqpublic.R.string.sdcard_unmounted));
                        break;
                    case MSG_SDCARD_FULL:
                        toast(getString(com.zzy292.bqpublic.R.string.sdcard_not_enough));
                        break;
                    case MSG_UPDATE_FAILED:
                        toast(getString(R.string.update_failed));
                        break;
                }
            }
        };
    }

    private void toast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * From any thread.
     */
    public void sendShowToastMessage(final String text)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                toast(text);
            }
        });
    }

    /**
     * From any thread: the message is handled on the main thread.
     */
    public void sendMessage(Message message)
    {
        handler.sendMessage(message);
    }
}
