package com.ixvitro.bqpublic.util;

import com.ixvitro.bqpublic.manager.attach.AttachUtil;

import java.io.File;
import java.text.DecimalFormat;

public class DataUtil
{
    /**
     * A size as "512B", "1.5K" or "2.25M".
     */
    public static String getShowFileSizeString(long size)
    {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024)
        {
            return size + "B";
        }
        if (size < 1024 * 1024)
        {
            return df.format(size / 1024.0) + "K";
        }
        return df.format(size / (1024.0 * 1024.0)) + "M";
    }

    /**
     * A picture's size in kilobytes or megabytes, as "800K" or "1.2M".
     */
    public static String getShowPhotoSizeString(long size)
    {
        DecimalFormat df = new DecimalFormat("#.#");
        if (size < 1024 * 1024)
        {
            return df.format(size / 1024.0) + "K";
        }
        return df.format(size / (1024.0 * 1024.0)) + "M";
    }

    /**
     * A folder under the app's folder: see AttachUtil.mkDirs.
     */
    public static String mkDirs(String dir)
    {
        return AttachUtil.mkDirs(dir);
    }

    /**
     * The custom-face folder, with a trailing separator.
     */
    public static String getCustomFacePath()
    {
        return mkDirs("customface") + File.separator;
    }
}
