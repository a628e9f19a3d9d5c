package com.ixvitro.bqpublic.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.ixvitro.bqpublic.manager.attach.AttachUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil
{
    /** The app's folder on external storage. */
    private static final String CACHE_DIR = "bqpublic";

    public static boolean isSDCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage; 0 when it is not mounted.
     */
    public static long getExternalStorageSize()
    {
        return getExternalStorageRealSize();
    }

    public static long getExternalStorageRealSize()
    {
        File dir = getExternalStorageDirectory();
        if (dir == null)
        {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Null when external storage is not mounted.
     */
    public static File getExternalStorageDirectory()
    {
        return isSDCardMounted() ? Environment.getExternalStorageDirectory() : null;
    }

    /**
     * The app's root folder, without a trailing slash.
     */
    public static String getBQPUBLICCachePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CACHE_DIR;
    }

    public static File createDir(String path)
    {
        File dir = new File(path);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The absolute path of a folder under the app's folder, without a trailing slash; "" when
     * there is no card.
     */
    public static String mkDirs(String dirName)
    {
        return AttachUtil.mkDirs(dirName);
    }

    /**
     * The image folder, with a trailing separator.
     */
    public static String getImagePath()
    {
        return mkDirs("image") + File.separator;
    }

    /**
     * Copies src to destDir + destName; a destName that is already an absolute path is the whole
     * destination.
     */
    public static void copyFile(File src, String destDir, String destName) throws IOException
    {
        File dest = new File(destName).isAbsolute() ? new File(destName) : new File(destDir, destName);
        InputStream in = new FileInputStream(src);
        try
        {
            copy(in, new FileOutputStream(dest));
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Copies in to out and closes out.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        try
        {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        finally
        {
            out.close();
        }
    }

    public static boolean deleteFile(String path)
    {
        return path != null && new File(path).delete();
    }

    /**
     * The file path behind a picked file's Uri: its path for file://, the MediaStore DATA column for
     * content://.
     */
    public static String getFilePath(Context context, Intent data)
    {
        Uri uri = data.getData();
        if (uri == null)
        {
            return null;
        }
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
                null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * A name that no file in dir has yet: "a.txt", else "a(1).txt", "a(2).txt" ...
     */
    public static String getFileName(String name, String dir)
    {
        String base = name;
        String suffix = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0)
        {
            base = name.substring(0, dot);
            suffix = name.substring(dot);
        }
        String result = name;
        for (int i = 1; new File(dir, result).exists(); i++)
        {
            result = base + "(" + i + ")" + suffix;
        }
        return result;
    }

    public static String getShowFileSizeString(long size)
    {
        return DataUtil.getShowFileSizeString(size);
    }

    /**
     * Copies the picture into the phone's shared pictures.
     *
     * @throws IOException when it cannot be shared
     */
    public static void saveToMobile(Context context, String path) throws IOException
    {
        File src = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, src.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null)
        {
            throw new IOException("cannot share " + path);
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null)
        {
            throw new IOException("cannot share " + path);
        }
        InputStream in = new FileInputStream(src);
        try
        {
            copy(in, out);
        }
        finally
        {
            in.close();
        }
    }
}
