package com.ixvitro.bqpublic;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvitro.bqpublic.data.ServersInfo;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.manager.attach.SocketPool;
import com.ixvitro.bqpublic.manager.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import bqstub.StandInServer;

/**
 * Each Robolectric test has an application and files of its own; the app's singletons are reset
 * so that they do not reach into an earlier test's.
 */
public final class TestSupport
{
    private TestSupport()
    {
    }

    public static void resetSingleton(Class<?> type, String field)
    {
        try
        {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.call())
        {
            assertTrue("in time", System.currentTimeMillis() < until);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A private field of the app's object, where the device or the user would see its effect. */
    public static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Whether the app's process is in front (IMPORTANCE_FOREGROUND) or behind, as the device says. */
    public static void processImportance(int importance)
    {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, null);
        process.importance = importance;
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** A finger at (x, y) on the screen. */
    public static MotionEvent touch(int action, float x, float y)
    {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    public static void resetDatabase()
    {
        resetSingleton(DatabaseHelper.class, "dbHelper");
    }

    /**
     * The app's statics as a new process has them.
     */
    public static void resetGlobals()
    {
        resetDatabase();
        resetSingleton(com.ixvitro.bqpublic.data.SystemSetting.class, "instance");
        resetSingleton(com.ixvitro.bqpublic.manager.thread.SendMessageList.class, "bqInstance");
        resetSingleton(com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage.class, "offLineFileInstance");
        com.ixvitro.bqpublic.common.GlobalData.emptyData();
        com.ixvitro.bqpublic.common.GlobalData.baseUrl = null;
        com.ixvitro.bqpublic.common.GlobalData.vchat_user_id = -1;
        com.ixvitro.bqpublic.manager.thread.SendMessageList.isReLogin = false;
    }

    /** Mounted external storage with 1 GB free. */
    public static void mountStorage()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * Starts the stand-in servers on free loopback ports, with the data that ships in stubs/,
     * and points the app's file servers at them.
     */
    public static StandInServer startStub() throws IOException
    {
        return startStub(new File("stubs/data"));
    }

    /** A copy of the stand-in's data without one of its files. */
    public static File dataWithout(String name) throws IOException
    {
        File data = Files.createTempDirectory("data").toFile();
        for (File f : new File("stubs/data").listFiles())
        {
            if (f.isFile() && !f.getName().equals(name))
            {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        return data;
    }

    public static StandInServer startStub(File data) throws IOException
    {
        File store = Files.createTempDirectory("stub-store").toFile();
        StandInServer stub = new StandInServer(0, 0, 0, 0, data, store).start();
        ServersInfo.attachServerIp = StandInServer.HOST;
        ServersInfo.attachServerPort = stub.attachPort();
        ServersInfo.offlinefileServer = StandInServer.HOST;
        ServersInfo.offlinefileServer_port = stub.filePort();
        resetSingleton(SocketPool.class, "attachPool");
        resetSingleton(AttachRecvManage.class, "attInstance");
        return stub;
    }
}
