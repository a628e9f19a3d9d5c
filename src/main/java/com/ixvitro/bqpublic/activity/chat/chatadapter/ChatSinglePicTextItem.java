/*
 * Represents a single-article message of type 10: setContent fills the title, summary, date and
 * cover views, and goShowArticle opens the article link in BqPublicWebActivity.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.DateUtil;

public class ChatSinglePicTextItem extends AbsChatItem {
    public ChatSinglePicTextItem(Chat chatMessage) {
        super(chatMessage);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public int getLayoutId() {
        return R.layout.load_dialog;
    }

    public void setContent(Context context,TextView titleTv, TextView dateTv,final ImageView picIv, TextView summaryTv) {
        // When singlePicMessage is absent, the views are left as they were.
        if (chatMessage.singlePicMessage != null) {
            titleTv.setText(chatMessage.singlePicMessage.title);
            summaryTv.setText(chatMessage.singlePicMessage.summary);
            // The time is formatted by DateUtil.getChineseDateStr.
            dateTv.setText(getTime(context, chatMessage.time));
            if(chatMessage.singlePicMessage.cover != null){
                GlobalData.asyncImageLoader.loadDrawable(chatMessage.singlePicMessage.cover, new ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        // The cover is read again from chatMessage when the callback runs, and
                        // only a non-null bitmap for that same URL is applied.
                        if (bitmap != null && chatMessage.singlePicMessage.cover.equals(imageUrl)) {
                            picIv.setImageBitmap(bitmap);
                        }
                    }
                }, 1, 1);
            } else {
                picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
            }
        }
    }

    public void goShowArticle(Context context){
        // Does nothing when there is no message or no link.
        if(chatMessage.singlePicMessage != null && chatMessage.singlePicMessage.link != null){
            goShowArticle(context, chatMessage.singlePicMessage.link);
        }
    }

    protected void goShowArticle(Context context, String articleUrl){
        // The URL travels in the "article_url" extra.
        Intent intent = new Intent(context, BqPublicWebActivity.class);
        intent.putExtra("article_url", articleUrl);
        context.startActivity(intent);
    }

    private String getTime(Context context,long time){
        return DateUtil.getChineseDateStr(time);
    }

}
