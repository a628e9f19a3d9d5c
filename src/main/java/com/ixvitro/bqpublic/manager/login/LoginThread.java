/*
 * Login thread that supplies the outcome handlers for the inherited login flow: on success it
 * requests a message-list sync and then notifies the listener; on failure it logs, notifies the
 * listener and, for a re-login, registers the user again.
 */
package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.activity.iupdate.ILoginNotice;
import com.ixvitro.bqpublic.manager.chat.MessageSyncManager;

import java.io.IOException;

import org.apache.log4j.Logger;

public class LoginThread extends SuperLoginThread {
	
    private Logger logger = Logger.getLogger("");
    private ILoginNotice iLoginNotice;
    public LoginThread(String username,String userpass,boolean isToastNetInfo,boolean isFromChat,ILoginNotice iLoginNotice) {
        super(username, userpass, isToastNetInfo, isFromChat);
        this.iLoginNotice = iLoginNotice;
    }
    @Override
    protected void doLoginSuccess() {
        try {
            // A failed sync request is only printed, so the listener still hears of the login
            // success.
            new MessageSyncManager().sendSyncMsgListRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
        iLoginNotice.loginSucc();
    }
    
    @Override
    protected void doLoginFailure(boolean isReLogin) {
        logger.info("login failed...");
        iLoginNotice.loginFail();
        if(isReLogin){
            // isFromChat comes from the superclass, set through the constructor, and is passed on
            // so registration knows whether login started from chat.
            WebChatModel.doUserRegister(isFromChat, true);
        }
    }
}
