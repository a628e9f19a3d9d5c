/*
 * Represents a video message of type 12 and keeps chatMessage.videoMessage from construction
 * onward. setContent fills the name, description, date and formatted duration, and loads the
 * preview picture through the global async loader. getFileTimeLength and getVideoLink read the
 * same message. The progress, file view and play state hooks do nothing.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.VideoMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.DateUtil;

public class ChatVideoMsgItem extends AbsChatFileItem{

    private VideoMessage videoMessage;

    public ChatVideoMsgItem(Chat chatMessage) {
        super(chatMessage);
        type = 12;
        // Read once here; if chatMessage later points at another VideoMessage, this item does not
        // see it.
        videoMessage = chatMessage.videoMessage;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_update_version_popwin;
    }


    public void setImage(ImageView iv){

    }

    public long getFileTimeLength(){
        // Returns 0 when there is no video message.
        return videoMessage != null ? videoMessage.duration : 0;
    }

    @Override
    public void updateProgress(int rate) {

    }

    public void setContent(Context context,TextView titleTv, TextView dateTv,final ImageView picIv, TextView summaryTv, TextView videoTime) {
        if (videoMessage != null) {
            titleTv.setText(videoMessage.name);
            summaryTv.setText(videoMessage.description);
            dateTv.setText(getTime(context, chatMessage.time));
            // The duration text comes from DateUtil.convertLongTimeToStrForVideo.
            videoTime.setText(DateUtil.convertLongTimeToStrForVideo(videoMessage.duration));
            if(videoMessage.picLink != null){
                GlobalData.asyncImageLoader.loadDrawable(videoMessage.picLink, new ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        // The picture is set only when the loaded URL equals the current picLink.
                        if (bitmap != null && imageUrl.equals(videoMessage.picLink)) {
                            picIv.setImageBitmap(bitmap);
                        }
                    }
                }, 5, 1);
            } else {
                // With no preview link, the default content icon is used.
                picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
            }

        }
    }

    public String getVideoLink(){
        // Needs a video message; unlike getFileTimeLength, it has no null fallback.
        return videoMessage.videoLink;
    }

    private String getTime(Context context,long time){
        return DateUtil.getChineseDateStr(time);
    }

    @Override
    public void updateFileView(FileTranslation ft) {

    }

    @Override
    public void setPlayState(boolean isPlaying) {

    }
}
