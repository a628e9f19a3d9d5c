package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.broadcast.AlarmReceiver;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.ServersInfo;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;

import org.apache.log4j.Logger;

import java.io.IOException;

/**
 * Logs in to the chat server on its own thread and reports the result to the subclass.
 */
public abstract class SuperLoginThread extends Thread
{
    private static final Logger logger = Logger.getLogger(SuperLoginThread.class);

    /** No answer: the server could not be reached. */
    public static final long LOGIN_NO_ANSWER = -1;

    protected String username;

    protected String userpass;

    protected boolean isToastNetInfo;

    protected boolean isFromChat;

    public SuperLoginThread(String username, String userpass, boolean isToastNetInfo, boolean isFromChat)
    {
        this.username = username;
        this.userpass = userpass;
        this.isToastNetInfo = isToastNetInfo;
        this.isFromChat = isFromChat;
    }

    @Override
    public void run()
    {
        if (!BqPublicUtil.isSystemNetAvailable(GlobalData.applicationContext))
        {
            if (isToastNetInfo)
            {
                AndroidUtil.showShortToastNotUi(com.zzy292.bqpublic.R.string.no_network);
            }
            doLoginFailure(false);
            return;
        }
        long state = login(username, userpass);
        if (state == SMessageLoginAck.STATE_OK)
        {
            doLoginSuccess();
        }
        else
        {
            // Only a refused account is registered again; an unreachable server is not.
            doLoginFailure(state == SMessageLoginAck.STATE_BAD_ACCOUNT);
        }
    }

    /**
     * Logs in to the chat server in ServersInfo and, when it accepts, sets the session's global
     * state and starts the heartbeat. Returns the server's state, or LOGIN_NO_ANSWER.
     */
    public static long login(String username, String userpass)
    {
        try
        {
            SMessageLoginAck ack = SendMessageList.getBQInstance().login(ServersInfo.chatServerIp,
                    ServersInfo.chatServerPort, username, userpass);
            if (ack.mState == SMessageLoginAck.STATE_OK)
            {
                GlobalData.mFrom = ack.mUserId;
                GlobalData.mTo = ack.mTo;
                ChatMessageManager.timeInterval = ack.mServerTime * 1000 - System.currentTimeMillis();
                GlobalData.IS_ACCOUNT_ONLINE = GlobalData.ACCOUNT_ONLINE;
                AlarmReceiver.startAlarm(GlobalData.applicationContext);
            }
            logger.info("login " + username + ": " + ack.mState);
            return ack.mState;
        }
        catch (IOException e)
        {
            logger.warn("login " + username + ": " + e);
            return LOGIN_NO_ANSWER;
        }
    }

    protected abstract void doLoginSuccess();

    protected abstract void doLoginFailure(boolean isReLogin);
}
