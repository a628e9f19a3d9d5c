package com.ixvitro.bqpublic.entity;

import android.graphics.Bitmap;

import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.view.gestureimageview.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the chat list. type says which detail it carries: 0 text, 1 single picture article,
 * 2 several articles, 3 image, 4 voice, 5 video, 6 a message of the user's own (singleChat).
 * chatType is 0 for received, 1 for sent.
 */
public class Chat implements Serializable
{
    private static final long serialVersionUID = -3416187240377924655L;

    public long id;

    public long time;

    public short chatType;

    public short type;

    public TextMessage textMessage;

    public SinglePicMessage singlePicMessage;

    public ArrayList<MorePicMessage> morePicMessages;

    public ImageMessage imageMessage;

    public VoiceMessage voiceMessage;

    public VideoMessage videoMessage;

    public SingleChat singleChat;

    /** The page of this picture in the picture viewer. */
    public int curPage;

    /** Created while offline, before a login. */
    public boolean sendBeforeLogin;

    /**
     * Whether the picture of this message, as kept here, is a GIF.
     */
    public boolean isGifPic()
    {
        if (type == 6)
        {
            return singleChat != null && singleChat.isGif();
        }
        try
        {
            return imageMessage != null && imageMessage.isSourceFile() && GifImgHelperUtil.isGif(imageMessage.getSrcPath());
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Shows the picture large: the user's own from its file; the public account's from the kept
     * copy, or loaded from its link and then kept.
     */
    public void showBitmap(final GestureImageView view)
    {
        if (type == 6)
        {
            view.setImageBitmap(singleChat != null ? singleChat.getShowBitmap() : BitmapUtil.loadFailPic());
            return;
        }
        if (imageMessage == null)
        {
            view.setImageBitmap(BitmapUtil.loadFailPic());
            return;
        }
        if (imageMessage.isSourceFile())
        {
            view.setImageBitmap(BitmapUtil.convertBitmap(new File(imageMessage.getSrcPath()), 960, 960));
            return;
        }
        view.setImageBitmap(BitmapUtil.loadDefaultPic());
        GlobalData.asyncImageLoader.loadDrawable(imageMessage.link, new ImageCallback()
        {
            public void imageLoaded(Bitmap bitmap, String imageUrl)
            {
                if (bitmap != null)
                {
                    view.setImageBitmap(bitmap);
                    keep(bitmap);
                }
            }
        }, 3, 1);
    }

    private void keep(Bitmap bitmap)
    {
        try
        {
            OutputStream out = new FileOutputStream(imageMessage.getSrcPath());
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
