package com.ixvitro.bqpublic.attach;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * File types by suffix: the icon of a file message, the folder a received file goes to, and the
 * app that opens it.
 */
public class FileTypeUtil
{
    /** Picture suffixes, lower case. */
    public static final String[] PIC_SUFFIX = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

    /** Pictures without animation. */
    public static final String[] STATIC_PIC_SUFFIX = { ".jpg", ".jpeg", ".png", ".bmp" };

    private static FileTypeUtil instance;

    private final Map<String, Integer> icons = new HashMap<String, Integer>();

    private final Map<String, String> dirs = new HashMap<String, String>();

    private FileTypeUtil()
    {
        put("image", R.drawable.file_image, "jpg", "jpeg", "png", "gif", "bmp");
        put("music", R.drawable.file_music, "mp3", "amr", "wav", "aac", "ogg", "m4a");
        put("video", R.drawable.file_video, "mp4", "3gp", "avi", "mkv", "mov", "rmvb", "wmv");
        put("document", R.drawable.file_word, "doc", "docx");
        put("document", R.drawable.file_wps, "wps");
        put("document", R.drawable.file_xls, "xls");
        put("document", R.drawable.file_xlsx, "xlsx");
        put("document", R.drawable.file_et, "et");
        put("document", R.drawable.file_ppt, "ppt", "pptx");
        put("document", R.drawable.file_pps, "pps");
        put("document", R.drawable.file_dps, "dps");
        put("document", R.drawable.file_pdf, "pdf");
        put("document", R.drawable.file_txt, "txt");
        put("compress", R.drawable.file_zip, "zip");
        put("compress", R.drawable.file_rar, "rar");
        put("compress", R.drawable.file_compress, "7z", "gz", "tar");
    }

    private void put(String dir, int icon, String... suffixes)
    {
        for (String suffix : suffixes)
        {
            icons.put(suffix, icon);
            dirs.put(suffix, dir);
        }
    }

    public static synchronized FileTypeUtil getInstance()
    {
        if (instance == null)
        {
            instance = new FileTypeUtil();
        }
        return instance;
    }

    /**
     * The icon of a suffix given without its dot, in any case; file_other for an unknown one.
     */
    public int getResIdByFileSuffix(String suffix)
    {
        Integer resId = icons.get(suffix.toLowerCase());
        return resId == null ? R.drawable.file_other : resId;
    }

    /**
     * The folder, under "other", that a received file of this name goes to.
     */
    public static String getDirByFileName(String name)
    {
        String dir = getInstance().dirs.get(StringUtil.getFileNameSuffix(name));
        return dir == null ? "other" : dir;
    }

    /**
     * Opens the file with the app that shows its type; a toast when there is none.
     */
    public static void openFile(File file, Activity activity)
    {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringUtil.getFileNameSuffix(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            AndroidUtil.showShortToast(activity, com.zzy292.bqpublic.R.string.no_app_to_open_file);
        }
    }
}
