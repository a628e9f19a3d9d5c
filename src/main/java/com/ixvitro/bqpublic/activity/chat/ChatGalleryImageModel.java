/*
 * Tracks which picture a gallery screen shows, using PicChatCache as the list of pages. The
 * constructor refills the cache, takes its size as the page count and opens on the curPage
 * recorded on the cache's entry for the given chat; when the cache has no entry, it shows a toast
 * and finishes the activity. setCurrentPage keeps the page number and the current chat in step,
 * and resetPageCount rereads the size after the cache changes.
 */
package com.ixvitro.bqpublic.activity.chat;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.cache.PicChatCache;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.view.gestureimageview.GestureImageView;

import org.apache.log4j.Logger;

public class ChatGalleryImageModel {

    protected ChatGalleryImageActivity activity;
    private Chat currentPicChat;
    private int currentPage = 0;
    private int pageCount;
    private Logger logger = Logger.getLogger("");

    public ChatGalleryImageModel(ChatGalleryImageActivity activity, Chat currentPicChat) {
        this.activity = activity;
        this.currentPicChat = currentPicChat;
        PicChatCache.initData();

        // pageCount is a snapshot and stays fixed until resetPageCount is called.
        this.pageCount = PicChatCache.size();
        logger.debug("this.pageCount:"+this.pageCount);
        Chat curChatCache = PicChatCache.getPicChat(currentPicChat);
        if (curChatCache == null) {
        	AndroidUtil.showShortToast(activity, R.string.chat_cannot_view_pic);
        	activity.finish();
        } else {
        	this.currentPage = PicChatCache.getPicChat(currentPicChat).curPage;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public Chat getCurrentChat() {
        return currentPicChat;
    }

    public ImageMessage getCurImageMessage() {
        return PicChatCache.getItem(currentPage).imageMessage;
    }

    public Chat getChat(int position) {
        return PicChatCache.getItem(position);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        this.currentPicChat = PicChatCache.getItem(currentPage);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void resetPageCount() {
        pageCount = PicChatCache.size();
    }

    public boolean isGifPic(Chat item) {
        return item.isGifPic();
    }

    public boolean isCurrentFile(long ftId) {
        // False when the current chat carries no image message.
        return currentPicChat.imageMessage != null && currentPicChat.imageMessage.id == ftId;
    }

    public void showBitmap(Chat cItem, GestureImageView mGestureView) {
        cItem.showBitmap(mGestureView);
    }

    /**
     * The file of the picture shown, when it is one of the user's own; null otherwise.
     */
    public FileTranslation getCurFileTranslation() {
        // Reads the cache entry for the current page rather than currentPicChat, which before any
        // setCurrentPage is the chat passed to the constructor.
        Chat chat = PicChatCache.getItem(currentPage);
        return chat.singleChat != null ? chat.singleChat.fileTrans : null;
    }
}
