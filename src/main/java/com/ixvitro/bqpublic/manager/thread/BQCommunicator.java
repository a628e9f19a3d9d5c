/*
 * Specialises Communicator for this server by supplying the command numbers the base class asks
 * for (heartbeat, login, logout, none and the maximum) and by defining teardown and reconnect.
 * relogin drops the link through the shared BQ SendMessageList and hands recovery to
 * ReLoginThread.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.broadcast.AlarmReceiver;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.login.ReLoginThread;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;

import java.io.IOException;

public class BQCommunicator extends Communicator
{

    @Override
    public void disConnect()
    {
        resetSeq();
        close();
        SendMessageList.isReLogin = true;
        // A failed shutdown is only printed, so the alarm below is still stopped.
        try
        {
            // 停掉下载附件线程
            AttachRecvManage.getAttachInstance().shutDown();
            OffLineFileManage.getOffLineFileManageInstance().shutDown();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        AlarmReceiver.stopAlarm(GlobalData.applicationContext);
    }

    @Override
    public void relogin()
    {
        GlobalData.IS_ACCOUNT_ONLINE = GlobalData.ACCOUNT_RELOGIN;
        setConnected(false);
        SendMessageList.getBQInstance().disConnect();
        // If a relogin thread is already running, this only shortens its next wait from five
        // seconds to one (5 minus the 4 set by reloginNow).
        ReLoginThread.startThread();
    }

    @Override
    public short getHeartCmd()
    {
        return 7;
    }

    @Override
    public short getMaxCmd()
    {
        return 290;
    }

    @Override
    public short getNoneCmd()
    {
        return 0;
    }

    @Override
    public short getLogoutCmd()
    {
        return 5;
    }
    
    @Override
    public short getLoginCmd()
    {
        return 4;
    }
}
