/*
 * Adapter for the picture viewer's pages; every count, item and bitmap comes from
 * ChatGalleryImageModel. Each page holds both a GifImageView and a GestureImageView and shows one
 * of them. The GIF view is used when the model calls the chat a GIF and the view accepts the file;
 * otherwise the model loads a still image into the zoomable view. refreshView rebinds every page
 * after a transfer finishes.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.view.gestureimageview.GestureImageView;
import com.util.androidgiflib.GifImageView;

/**
 * The pages of the picture viewer: the chat's pictures in the order of PicChatCache, a GIF
 * playing, any other picture zoomable.
 */
public class ChatImageGalleryPageAdapter extends BaseAdapter
{
    private ChatGalleryImageActivity activity;

    private ChatGalleryImageModel model;

    public ChatImageGalleryPageAdapter(ChatGalleryImageActivity activity, ChatGalleryImageModel model)
    {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public int getCount()
    {
        return model.getPageCount();
    }

    @Override
    public Object getItem(int position)
    {
        return model.getChat(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id; pages carry no stable id.
        return position;
    }

    /**
     * A transfer of a shown picture ended: the pages are drawn again.
     */
    public void refreshView()
    {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled pages are reused, so both views' visibility is set again for every position
        // below.
        View page = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(com.zzy292.bqpublic.R.layout.chat_gallery_page, parent, false);
        GestureImageView image = (GestureImageView) page.findViewById(R.id.image_gallery_item_image);
        GifImageView gif = (GifImageView) page.findViewById(R.id.image_gallery_item_gif_image);
        Chat chat = model.getChat(position);
        // Chats of type 6 keep their file in the transfer record, others in the image message. If
        // setImagePath returns false, the page falls back to the still image.
        boolean shownAsGif = model.isGifPic(chat) && gif.setImagePath(chat.type == 6 ? chat.singleChat.fileTrans.filePath
                : chat.imageMessage.getSrcPath());
        gif.setVisibility(shownAsGif ? View.VISIBLE : View.GONE);
        image.setVisibility(shownAsGif ? View.GONE : View.VISIBLE);
        if (!shownAsGif)
        {
            // Loaded only when the GIF view is hidden, so a GIF page does not also decode a
            // bitmap.
            model.showBitmap(chat, image);
        }
        return page;
    }
}
