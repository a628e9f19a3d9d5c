/*
 * Renders a multi-article message: the first MorePicMessage is the header, with a title and a
 * cover, and each later one becomes a row in a content layout. Row views and divider views are
 * kept in two caches and reused across setContent calls, so repeated binding does not inflate
 * again. Covers load through the global async loader, and each callback sets a bitmap only when
 * the loaded URL matches that message's cover. Tapping the header or a row opens
 * BqPublicWebActivity with the article link.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatMorePicTextItem extends AbsChatItem {
    private Logger logger = Logger.getLogger(ChatMorePicTextItem.class);

    /**
     * The two caches run in parallel: entry i-1 holds the row and the divider for message i. They
     * only grow, so a later call with fewer messages uses only a prefix.
     */
    private List<View> cacheViewList = new ArrayList<View>();
    private List<View> cacheDividerViewList = new ArrayList<View>();

    public ChatMorePicTextItem(Chat chatMessage) {
        super(chatMessage);
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_face_preview_popwin_layout;
    }

    public MorePicMessage getHeadMessage(){
        // Returns null when the list is null or empty.
        return chatMessage.morePicMessages != null && chatMessage.morePicMessages.size() > 0
                ?  chatMessage.morePicMessages.get(0) : null;
    }

    public void goShowHeadArticle(Context context){
        final MorePicMessage headMorePicMessage = getHeadMessage();
        // Nothing happens when there is no header message or it has no link.
        if(headMorePicMessage != null && headMorePicMessage.link != null){
            goShowArticle(context, headMorePicMessage.link);
        }
    }

    public void setHeaderContent(Context context,final TextView titleTv, final ImageView picIv){
        final MorePicMessage headerMessage = getHeadMessage();
        if(headerMessage != null) {
            titleTv.setText(headerMessage.title);
            if(headerMessage.cover != null){
                // The bitmap is applied only when it is non-null and its URL equals the header's
                // cover.
                GlobalData.asyncImageLoader.loadDrawable(headerMessage.cover, new ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null && headerMessage.cover.equals(imageUrl)) {
                            picIv.setImageBitmap(bitmap);
                        }
                    }
                }, 2, 1);
            } else {
                // With no cover URL, the default content icon is set at once.
                picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
            }
        }
    }

    public void setContent(Context context,final ViewGroup contentLayout, LayoutInflater inflater) {
        if (chatMessage.morePicMessages != null
                && chatMessage.morePicMessages.size() > 0 && contentLayout != null) {
            // Clearing first keeps rows from piling up when the same layout is bound again.
            contentLayout.removeAllViews();
            // A height of 0 with weight 1 lets rows share the height equally when contentLayout is
            // a vertical LinearLayout; dividers are 1 pixel tall.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight=1;
            LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

            int size = chatMessage.morePicMessages.size();

            // A negative value is the number of views still missing; with 2 cached and 5 messages,
            // 3 pairs are inflated. Rows use only indices 0 to size-2, so one pair is spare.
            int sizeSpacing = cacheViewList.size() - size;
            if(sizeSpacing < 0){
                for (int v = 0; v < Math.abs(sizeSpacing); v++){
                    // Inflated without a parent, because each view is added later with explicit
                    // layout params.
                    View view = LayoutInflater.from(context).inflate(R.layout.chat_video_msg, null);
                    View dividerView = LayoutInflater.from(context).inflate(R.layout.welcome, null);
                    cacheViewList.add(view);
                    cacheDividerViewList.add(dividerView);
                }
            }

            // Starts at 1 because index 0 is the header, which setHeaderContent draws.
            for (int i = 1; i < size; i++) {
                final MorePicMessage morePicMessage = chatMessage.morePicMessages.get(i);

                View view = cacheViewList.get(i-1);
                View dividerView = cacheDividerViewList.get(i-1);

                TextView titleTv = (TextView) view.findViewById(R.id.dateTv);
                titleTv.setText(morePicMessage.title);
                final ImageView picIv = (ImageView) view.findViewById(R.id.morePicMsgLayout);
                if(morePicMessage.cover != null){
                    GlobalData.asyncImageLoader.loadDrawable(morePicMessage.cover, new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            logger.info("setContent=>imageLoaded:" + imageUrl);
                            if (bitmap != null && morePicMessage.cover.equals(imageUrl)) {
                                picIv.setImageBitmap(bitmap);
                            }
                        }
                    }, 2, 1);
                } else {
                    picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
                }

                // A cached view may still sit in the parent it was given earlier, and addView
                // throws for a view that already has a parent, so it is detached first.
                if((ViewGroup)view.getParent() != null){
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                contentLayout.addView(view, layoutParams);

                // Dividers go only between rows; with 4 messages, rows 1 to 3 get dividers after 1
                // and 2.
                if (i != size - 1){
                    if((ViewGroup)dividerView.getParent() != null){
                        ((ViewGroup)dividerView.getParent()).removeView(dividerView);
                    }
                    contentLayout.addView(dividerView, layoutParamsDivider);
                }
                // The click handler reads the message from the tag, so it follows whatever message
                // the reused view was last bound to.
                view.setTag(morePicMessage);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MorePicMessage morePicMsg = (MorePicMessage)view.getTag();
                        goShowArticle(context, morePicMsg.link);
                    }
                });
            }
        }
    }

    protected void goShowArticle(Context context, String articleUrl){
        // The link goes in the "article_url" extra as it is.
        Intent intent = new Intent(context, BqPublicWebActivity.class);
        intent.putExtra("article_url", articleUrl);
        context.startActivity(intent);
    }
}
