/*
 * Extends a chat message with an optional attached file and a tip flag, and supplies what the chat
 * list shows. The preview text is chosen by chatType, and picture messages get a bitmap.
 * getShowBitmap prefers the complete local file; otherwise it may start a download through
 * AttachRecvManage, then falls back to the thumbnail and finally to a failure or default picture.
 * Instances sort by logTime and then by id. They can be refreshed from another instance either in
 * full or only in their server fields.
 */
package com.ixvitro.bqpublic.entity;

import android.graphics.Bitmap;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.File;

public class SingleChat extends ChatMessage implements Comparable<SingleChat> {
    private static final long serialVersionUID = 8194651834558596690L;
    /**
     * Null for messages without an attachment; getFilePath, isPic, isGif and getShowBitmap all
     * check for that first.
     */
    public FileTranslation fileTrans;//chatType为是文件或者图片
    public boolean isTipMsg;//是否是名片或者个人二维码信息

    /**
     * 获取文件路径
     *
     * @return 如果是文件或者图片返回文件路径，否则返回""
     */
    public String getFilePath() {
        if (fileTrans != null) {
            return fileTrans.filePath;
        }
        return "";
    }

    public boolean isPic() {
        if (fileTrans != null) {
            // chatType 1, 5 and 6 count as pictures, but only when a file is attached.
            if (this.chatType == 1 || this.chatType == 5
                    || this.chatType == 6) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新自己（数据库里面的）
     *
     * @param sc
     */
    public void updateSelf(SingleChat sc) {
        // Assigns the fileTrans reference rather than a copy, so afterwards both messages share
        // one FileTranslation object.
        id = sc.id;
        rev_sid = sc.rev_sid;
        send_sid = sc.send_sid;
        baseChatId = sc.baseChatId;
        style = sc.style;
        content = sc.content;
        logTime = sc.logTime;
        state = sc.state;
        chatType = sc.chatType;
        sender = sc.sender;
        fileTrans = sc.fileTrans;
        isTipMsg = sc.isTipMsg;
    }

    /**
     * 更新服务器相关的信息
     *
     * @param sc
     */
    public void updateSelfServerInfo(SingleChat sc) {
        // Takes only the server-assigned ids and the log time; content, state and the attachment
        // stay as they were.
        rev_sid = sc.rev_sid;
        send_sid = sc.send_sid;
        logTime = sc.logTime;
    }

    /**
     * 获取消息列表应该显示的消息内容
     *
     * @return
     */
    public String getShowContent() {
        String showContent = "";
        switch (chatType) {
            case 0:
                showContent = content;
                // Long text is cut to its first 150 chars, so a 200-char message shows chars 0 to
                // 149; a null content throws here.
                if (content.length() > 150) {
                    showContent = content.substring(0, 150);
                }
                break;
            case 1:
            case 5:
            case 6:
                // Types 1, 5 and 6 share one resource string, and any unlisted type falls through
                // to the raw content.
                showContent = GlobalData.applicationContext.getResources().getString(R.string.chat_video_msg_content);
                break;
            case 2:
                showContent = GlobalData.applicationContext.getResources().getString(R.string.chat_pic_msg_content);
                break;
            case 3:
                showContent = GlobalData.applicationContext.getResources().getString(R.string.chat_file_msg_content);
                break;
            case 4:
            case 7:
                showContent = GlobalData.applicationContext.getResources().getString(R.string.chat_file_not_exist);
                break;
            default:
                showContent = content;
        }
        return showContent;
    }

    /**
     * 获取图片类型的消息应该显示的图片
     */
    public Bitmap getShowBitmap() {
        Bitmap bm = null;
        boolean isLoadFailPic = false;
        FileTranslation taskFileTrans = this.fileTrans;
        if (taskFileTrans != null) {
            // A complete local file is decoded to at most the screen size, and no download is
            // attempted.
            File srcFile = taskFileTrans.isSourceFile();
            if (srcFile != null) {//原图存在
                bm = BitmapUtil.convertBitmap(srcFile, GlobalData.getScreenWidth(false), GlobalData.getScreenHeight(false));
            } else {
                //正在下载的任务不再重新加载
                if (AttachRecvManage.getAttachInstance().getRate(taskFileTrans.id) == 0 || taskFileTrans.type.equals("5")) {
                    //判断网络是否正常
                    if (!BqPublicUtil.isSystemNetAvailable(GlobalData.applicationContext)) {
                        //没有网络
                        AndroidUtil.showShortToast(GlobalData.applicationContext, R.string.weixiao);
                    } else {//有网络，开始加载
                        // Skips the download when the file is larger than the reported free
                        // external storage, and shows a toast instead.
                        if (taskFileTrans.size > FileUtil.getExternalStorageRealSize()) {
                            AndroidUtil.showShortToast(GlobalData.applicationContext, R.string.send);
                        } else {
                            // getSender returns 0 for chatType 6; that case switches the download
                            // to type 6 and passes true to recv. The type change is written into
                            // the shared fileTrans.
                            long from = getSender();
                            //sender为0时按类型6下载，否则按类型1下载
                            taskFileTrans.type = "1";
                            if (from == 0) {
                                taskFileTrans.type = "6";
                            }
                            // Files marked as no longer on the server are never requested, though
                            // the type set above still remains on fileTrans.
                            if (taskFileTrans.isOnServer) {
                                AttachRecvManage.getAttachInstance().recv(taskFileTrans, from, (from == 0));
                            }
                        }
                    }
                }
            }
            if (bm != null) {
                return bm;
            } else {
                // Reached whenever the full image was not decoded, including while a download is
                // running, so the thumbnail stands in.
                File thumbFile = taskFileTrans.isThumbFile();
                if (thumbFile != null) {
                    bm = BitmapUtil.getCompressBitmap(thumbFile);
                    // Set before the null check, so a thumbnail that exists but fails to decode
                    // leads to the failure picture rather than the default one.
                    isLoadFailPic = true;
                    if (bm != null) {
                        return bm;
                    }
                }
            }
        }
        // No attachment, or no thumbnail file on disk, gives the default picture.
        if (isLoadFailPic) {
            bm = BitmapUtil.loadFailPic();
        } else {
            bm = BitmapUtil.loadDefaultPic();
        }
        return bm;

    }

    /**
     * 判断该图片是否是GIF
     *
     * @return
     */
    public boolean isGif() {
        boolean isGif = false;
        if (null != fileTrans) {
            String filePath = fileTrans.filePath;
            if (null != filePath && filePath.length() > 0) {
                File file = new File(filePath);
                // Only a complete file is inspected; a partial download or a read error leaves the
                // result false.
                if (file.exists() && file.length() == fileTrans.size) {
                    try {
                        isGif = GifImgHelperUtil.isGif(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return isGif;
    }

    @Override
    public String toString() {
        return "SingleChat [fileTrans=" + fileTrans + ", isTipMsg=" + isTipMsg
                + ", id=" + id + ", rev_sid=" + rev_sid + ", send_sid="
                + send_sid + ", baseChatId=" + baseChatId + ", style=" + style
                + ", content=" + content + ", logTime=" + logTime + ", state="
                + state + ", chatType=" + chatType + ", sender=" + sender + "]";
    }

    @Override
    public int compareTo(SingleChat another) {
        // Sorts by logTime ascending and breaks ties by id, so two messages compare equal only
        // when both values match.
        if (this.logTime < another.logTime)
            return -1;
        else if (this.logTime > another.logTime)
            return 1;
        else if (this.id > another.id)
            return 1;
        else if (this.id < another.id)
            return -1;
        else
            return 0;
    }

    public long getSender() {
        // chatType 6 reports sender 0 whatever is stored; getShowBitmap relies on this to pick
        // download type 6.
        return chatType == 6 ? 0 : sender;
    }

}
