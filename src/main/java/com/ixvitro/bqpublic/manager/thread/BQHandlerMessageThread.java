/*
 * Dispatches received server commands to their managers, as the two hooks HandlerMessageThread
 * calls. isPacketCmd decides which kind a command is: single commands go to handleSMessage, packet
 * commands go to handlePacketMessage. Each hook returns false for a command it does not recognise
 * and true otherwise. The managers are created fresh for each message, so no state is shared
 * between calls here.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.common.CommandConstant;
import com.ixvitro.bqpublic.manager.GetOfflineMessageManager;
import com.ixvitro.bqpublic.manager.GetPicAudioManager;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.chat.ChatReadStateManager;
import com.ixvitro.bqpublic.manager.chat.MessageSyncManager;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManager;
import com.ixvitro.bqpublic.server.data.chat.OfflineRingTimeHelper;
import com.ixvitro.bqpublic.util.AndroidUtil;

public class BQHandlerMessageThread extends HandlerMessageThread
{

    public BQHandlerMessageThread(SendMessageList sml)
    {
        super(sml, "Qserver");
    }

    @Override
    protected boolean handleSMessage(short mCmd, byte[] dataEvent) throws Exception
    {
        boolean isHandled = true;
        // End of offline delivery: MessageSyncManager is told receiving has finished, then the
        // OfflineRingTimeHelper singleton is ended.
        if (mCmd == CommandConstant.CMD_OFFLINE_MSG_END)
        {
            AndroidUtil.printMessage("---\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd---");
            logger.info(tipName + "offline msg receive end...");
            MessageSyncManager.notifyEndRecvMsg(true);
            OfflineRingTimeHelper.getInstance().end();
        }
        else if (mCmd == CommandConstant.CMD_OFFLINE_FILE)
        { // 离线附件
            // Offline attachments and file notices go to the same manager with the same arguments
            // except the last flag, which is true only for a file notice.
            new OffLineFileManager().execute(dataEvent, (short) 0, false, false);
        }
        else if (mCmd == CommandConstant.CMD_FILE_NOTICE)
        {
            new OffLineFileManager().execute(dataEvent, (short) 0, false, true);
        }
        else
        {
            isHandled = false;
        }
        return isHandled;
    }

    @Override
    protected boolean handlePacketMessage(short mCmd, byte[] result) throws Exception
    {
        boolean isHandled = true;
        logger.error("handlePacketMessage:" + mCmd);
        switch (mCmd)
        {
        // Commands 17, 74 and 270 are all passed to ChatMessageManager with identical arguments.
        case 17:
        case 74:
        {
            new ChatMessageManager().execute(result, (short) 0, false);
            break;
        }
        case 20:
        {
            // 离线消息
            new GetOfflineMessageManager().execute(result);
            break;
        }
        case 0x4d:
            // 获取图像结果
            new GetPicAudioManager().execute(result);
            break;
        case 270:
            new ChatMessageManager().execute(result, (short) 0, false);
            break;
        case 212:
        {
            new MessageSyncManager().executeSyncMsgSidList(result);
            break;
        }
        case 214:
        {
            new MessageSyncManager().executeSyncChatMessage(result);
            break;
        }
        case 215:
        {
            new ChatReadStateManager().executeSet(result);
            break;
        }
        case 218:
        {
            new ChatReadStateManager().executeSync(result);
            break;
        }
        // 210 is reported as handled although nothing is done, unlike the default case, which
        // returns false.
        case 210:
            break;
        default:
            isHandled = false;
            break;
        }
        return isHandled;
    }

    @Override
    protected boolean isPacketCmd(short mCmd)
    {
        // Commands listed in CMDS_SET are single commands; every other value, including unknown
        // ones, counts as a packet command.
        return !CommandConstant.CMDS_SET.contains(mCmd);
    }

}
