package com.ixvitro.bqpublic.cache;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.database.ChatDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture messages of the chat, oldest first, for the picture viewer: each chat's curPage is
 * its place in the list. Used from the main thread.
 */
public class PicChatCache
{
    private static final List<Chat> picChats = new ArrayList<Chat>();

    /**
     * Fills the cache from the database.
     */
    public static void initData()
    {
        picChats.clear();
        picChats.addAll(new ChatDB().loadPicChatByBasechat());
    }

    public static int size()
    {
        return picChats.size();
    }

    /**
     * The cached chat with chat's id, or null.
     */
    public static Chat getPicChat(Chat chat)
    {
        for (Chat cached : picChats)
        {
            if (cached.id == chat.id)
            {
                return cached;
            }
        }
        return null;
    }

    public static Chat getItem(int page)
    {
        return picChats.get(page);
    }

    /**
     * Adds a new picture message at the end, or replaces the one with the same id.
     */
    public static void updateSinglePicChatList(Chat chat)
    {
        Chat cached = getPicChat(chat);
        if (cached != null)
        {
            chat.curPage = cached.curPage;
            picChats.set(cached.curPage, chat);
        }
        else
        {
            chat.curPage = picChats.size();
            picChats.add(chat);
        }
    }

    public static void clear()
    {
        picChats.clear();
    }
}
