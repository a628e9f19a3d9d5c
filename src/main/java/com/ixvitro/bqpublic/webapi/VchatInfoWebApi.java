package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.ServersInfo;
import com.ixvitro.bqpublic.data.SystemSetting;

/**
 * The public account's user id on the chat server, and the addresses of the chat, attachment
 * and offline-file servers.
 */
public class VchatInfoWebApi extends AbsSiteWebApi
{
    static class VchatInfo
    {
        long vchat_user_id;

        String chat_host;

        int chat_port;

        String attach_host;

        int attach_port;

        String file_host;

        int file_port;
    }

    public VchatInfoWebApi()
    {
        super("app!getVchatInfo.do");
    }

    @Override
    protected void onSucc(String jsonData)
    {
        VchatInfo info = gson.fromJson(jsonData, VchatInfo.class);
        GlobalData.vchat_user_id = info.vchat_user_id;
        SystemSetting.getInstance().setVchat_user_id(info.vchat_user_id);
        ServersInfo.chatServerIp = info.chat_host;
        ServersInfo.chatServerPort = info.chat_port;
        ServersInfo.attachServerIp = info.attach_host;
        ServersInfo.attachServerPort = info.attach_port;
        ServersInfo.offlinefileServer = info.file_host;
        ServersInfo.offlinefileServer_port = info.file_port;
        // the account and its chat server are known: a returning visitor logs in by itself
        if (WebChatModel.isAutoLogin())
        {
            WebChatModel.doLogin(true);
        }
        if (WebChatModel.isSaveIsHavingLogin())
        {
            SystemSetting.getInstance().setIsHavingLogin(true);
        }
    }
}
