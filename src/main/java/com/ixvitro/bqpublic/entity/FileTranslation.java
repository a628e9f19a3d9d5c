/*
 * Describes one file attached to a chat message: its name, local path, server id, size and
 * download flags. It travels serialized along with the message. It resolves the local folder for
 * its type code and checks whether the thumbnail or the complete file is on disk. It can also copy
 * the file to the phone's shared storage or into the custom face folder. Saving as a custom face
 * reads the file header to tell GIFs apart, re-encodes other images as JPEG after applying the
 * EXIF rotation, and reports the outcome by toast.
 */
package com.ixvitro.bqpublic.entity;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.manager.attach.AttachUtil;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class FileTranslation implements Serializable{
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those stored
     * forms unreadable.
     */
    private static final long serialVersionUID = -4040857077208085603L;
    public static final int AUDIO_TYPE_AMR = 1;
    //语音类型
    public static final int AUDIO_TYPE_SPEEX = 2;

    public static final String PIC_THUMBNAIL_SUFFIX = "_small";

    public String name;//文件名
    public String filePath;//文件在移动设备的路径
    /**
     * Holds a numeric code as text; getFileDir parses it, so a null or non-numeric value throws
     * NumberFormatException there.
     */
    public String type;
    public long size;//文件大小
    public long chatId;//漫游聊天ID
    public long fileid;//文件在服务器的ID
    public long baseChatId;//所属baseChatId
    public long filelen;
    public boolean isread = true;//这个文件是否被用户看到
    public boolean isOnServer = true;//是否存在在服务器
    public boolean isDownloaded = false;// 文件是否已经下载了
    public long id;
    public int mCurrentProgress = 0;
    /**
     * Empty by default, so isThumbFile returns null until a path is assigned.
     */
    public String thumbFilePath = "";

    /**
     * 返回本地文件的文件夹
     *
     * @return 文件夹路径
     */
    public String getFileDir() {
        // Codes 4 and 7 go to a subfolder of "other" chosen from the file name; every other code
        // is resolved by AttachUtil from the number alone.
        int ftype = Integer.parseInt(type);
        if (ftype != 4 && ftype != 7) {
            return AttachUtil.getPathByType(ftype);
        } else {
            return DataUtil.mkDirs("other"
                            + File.separator
                            + FileTypeUtil.getDirByFileName(name));
        }
    }

    /**
     * 文件名不能有以\结尾的
     *
     * @return
     */
    public String getFileName() {
        // With no backslash in the name, the name is returned unchanged.
        int index = name.lastIndexOf("\\");
        if (index == -1) {
            return name;
        } else {
            return name.substring(index);
        }
    }

    @Override
    public String toString() {
        return "FileTranslation [name=" + name + ", filePath=" + filePath
                + ", type=" + type + ", size=" + size
                + ", chatId=" + chatId + ", fileid=" + fileid
                + ", baseChatId=" + baseChatId + ", filelen=" + filelen
                + ", isread=" + isread + ", isOnServer=" + isOnServer
                + ", isDownloaded=" + isDownloaded + ", id=" + id
                + ", thumbFilePath=" + thumbFilePath + "]";
    }


    /**
     * Returns the thumbnail as a File when the path is non-empty and exists on disk, else null;
     * unlike isSourceFile, no size check is made.
     */
    public File isThumbFile() {
        if (thumbFilePath != null && thumbFilePath.length() > 0) {
            File file = new File(thumbFilePath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public File isSourceFile() {
        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath);
            // A file whose length differs from the recorded size, such as a partly written
            // download, counts as absent and yields null.
            if (file.exists() && size == file.length()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 保存到到手机的共享目录中
     *
     * @throws java.io.IOException :表示共享失败
     */
    public void saveToMobile() throws IOException {
        // Does nothing when no application context has been stored yet.
        if (GlobalData.applicationContext != null) {
            FileUtil.saveToMobile(GlobalData.applicationContext, filePath);
        }
    }

    public void saveToCustomFace() throws IOException {
        // Proceeds only while fewer than 191 custom faces are stored; at 191 or more a toast is
        // shown and nothing is copied.
        int num = BitmapUtil.getCustomFaceFromPath().size();
        if (num < 191) {//不够
            File oldFile = new File(filePath);
            String customName = "custom_face_292_" + System.currentTimeMillis();
            try {
                FileInputStream input = new FileInputStream(oldFile.getAbsolutePath());
                GifImgHelperUtil helper = new GifImgHelperUtil();
                boolean isGif;
                try {
                    // The stream is used only to inspect the header, and it is closed in finally
                    // before any copy starts, even if the check throws.
                    isGif = helper.isGif(input);
                } finally {
                    input.close();
                }
                if (!isGif) {
                    // Only the JPEG branch needs the full path, because it opens the file
                    // directly; copyFile takes the folder and the bare name separately.
                    customName = DataUtil.getCustomFacePath() + customName;
                    Bitmap bitmap = getCustomBm(oldFile);
                    // When decoding yields no bitmap, the original bytes are copied unchanged
                    // instead.
                    if (bitmap != null) {
                        File imgFile = new File(customName);
                        FileOutputStream out = new FileOutputStream(imgFile);
                        try {
                            // Writes JPEG at quality 90, and the finally block closes the output
                            // stream even if compress fails.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } finally {
                            out.close();
                        }
                    } else {
                        FileUtil.copyFile(oldFile, DataUtil.getCustomFacePath(), customName);
                    }
                } else {
                    FileUtil.copyFile(oldFile, DataUtil.getCustomFacePath(), customName);
                }
                AndroidUtil.showShortToastNotUi(GlobalData.applicationContext, R.string.head_pic_sure_choose);
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtil.showShortToastNotUi(GlobalData.applicationContext, R.string.load_gif_please_wait);
            }
        } else {
            AndroidUtil.showShortToastNotUi(GlobalData.applicationContext, R.string.chat_today);
        }
    }


    private Bitmap getCustomBm(File file) throws IOException {
        Bitmap bitmap = null;
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // A missing orientation tag reads as -1, and like every other non-rotating value it leaves
        // degree at 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int degree = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }

        int height = 960, width = 960;
        // Unrotated images are decoded within 960 by 960; rotated ones are decoded at half, 480 by
        // 480, and then rotated by BitmapUtil with the same bounds.
        if (degree == 0) {
            bitmap = BitmapUtil.convertBitmap(file, height, width);
        } else {
            bitmap = BitmapUtil.convertBitmap(file, height / 2, width / 2);
            bitmap = BitmapUtil.rotate(file.getAbsolutePath(), bitmap, degree, height / 2, width / 2);
        }
        return bitmap;
    }
}
