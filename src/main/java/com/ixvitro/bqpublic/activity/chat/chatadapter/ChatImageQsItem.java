/*
 * Builds the chat-list entry for an image sent or received in a single chat: type 15 when sent, 14
 * when received, and the type picks the layout. setImage fills an ImageView from the local
 * thumbnail, then from the full file, and falls back to drawable resources; for received images it
 * also shows the file size. A ProgressBar held weakly in pb shows transfer progress, and both
 * setImage and updateProgress touch it only when its tag is this item. isSendSuccess adds an
 * attachment check to the base class result.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChatImageQsItem extends AbsChatFileItem {
    private int imageState;
    /**
     * 图片资源的进度
     */
    public WeakReference<ProgressBar> pb;

    public ChatImageQsItem(Chat chatMessage) {
        super(chatMessage);
        // The type is fixed once, here; setImage shows the size label only for 14, and getLayoutId
        // switches on it.
        if(isSend()){
            type = 15;
        } else {
            type = 14;
        }
    }

    public void setImage(ImageView iv, TextView tv) {
        SingleChat sc = chatMessage.singleChat;
        if (sc != null && sc.fileTrans != null) {
            String path = sc.getFilePath();
            String thumbPath = sc.fileTrans.thumbFilePath;
            // Only received images with a known, non-zero size get the label: the R.string.se text
            // followed by the formatted size.
            if (type == 14 && sc.fileTrans.size != 0) {
                tv.setText(GlobalData.applicationContext.getText(R.string.se) + DataUtil.getShowFileSizeString(sc.fileTrans.size));
                tv.setVisibility(View.VISIBLE);
            }

            // 优先显示缩略图，其次原图，否则显示默认图
            if (thumbPath != null && thumbPath.length() > 0) {
                // With a thumbnail path, the thumbnail is tried first, then the full file, then
                // the fallback drawable.
                Bitmap bm = BitmapUtil.getPicBitmap(thumbPath);
                if (bm != null) {
                    iv.setImageBitmap(bm);
                } else {
                    bm = BitmapUtil.getPicBitmap(path);
                    if (bm != null) {
                        iv.setImageBitmap(bm);
                    } else {
                        iv.setImageResource(R.drawable.chat_face_deletebtn_clicked);
                    }
                    // When the file is not on the server, the default selector replaces whatever
                    // was just set, even a decoded bitmap.
                    if (!sc.fileTrans.isOnServer) {
                        iv.setImageResource(R.drawable.chat_face_default_click_selector);
                    }
                }
                // In the thumbnail branch the bar is hidden without checking its tag.
                if (isProgress()) {
                    pb.get().setVisibility(View.GONE);
                }
            } else {
                // 判断图片文件是否存在
                if (!sc.fileTrans.isOnServer) {
                    iv.setImageResource(R.drawable.chat_face_default_click_selector);
                } else {
                    // The full file is decoded only when it exists and its length equals the
                    // expected size; for example 40,000 bytes on disk out of 120,000 expected
                    // shows the fallback drawable.
                    File file = new File(path);
                    if (file.exists() && file.length() == sc.fileTrans.size) {
                        iv.setImageBitmap(BitmapUtil.getPicBitmap(path));
                    } else {
                        iv.setImageResource(R.drawable.chat_face_deletebtn_clicked);
                    }
                }

                if (getFileTrans() != null && isProgress() && pb.get().getTag() == this) {
                    // 如果在接受或发送，进度条
                    int rate = AttachRecvManage.getAttachInstance().getRate(getFileTrans().id);
                    if (rate != 0) {
                        // A small non-zero rate is raised so the bar shows a visible sliver: rate
                        // 1 is shown as 3, while rate 0 hides the bar.
                        if (rate <= 3)
                            rate = 3;
                        pb.get().setVisibility(View.VISIBLE);
                        pb.get().setProgress(rate);
                    } else {
                        pb.get().setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Without a single chat or its transfer data, only the default drawable is shown.
            iv.setImageResource(R.drawable.chat_face_default_click_selector);
        }
    }

    private boolean isProgress() {
        return pb != null && pb.get() != null;
    }

    public void recycleImage() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getLayoutId() {
        return type == 14 ? R.layout.chat_item_text_left
                : R.layout.chat_item_text_right;
    }

    @Override
    public String toString() {
        return "ChatImageQsItem [imageState=" + imageState + ", pb=" + pb
                + ", chatMessage=" + chatMessage + ", type=" + type + "]";
    }

    @Override
    public boolean isSendSuccess() {
        AndroidUtil.printMessage("chatMessage:" + chatMessage);
        // attachFlag is true when a transfer rate is non-zero, the file is downloaded, or the item
        // was sent.
        boolean attachFlag = AttachRecvManage.getAttachInstance().getRate(this.getFileTrans().id) !=0 || getFileTrans().isDownloaded || this.isSend();
        return super.isSendSuccess() && attachFlag;
    }

    @Override
    public void updateProgress(int progress) {
        // The tag check keeps a bar that now belongs to another item from being updated.
        if (isProgress() && pb.get().getTag() == this) {
            pb.get().setVisibility(View.VISIBLE);
            pb.get().setProgress(progress);
        }
    }

    @Override
    public void updateFileView(FileTranslation ft) {

    }

    @Override
    public void setPlayState(boolean isPlaying) {

    }
}
