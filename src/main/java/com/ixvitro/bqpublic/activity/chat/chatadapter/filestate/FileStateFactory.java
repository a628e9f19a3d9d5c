/*
 * Chooses a file row's state object from the transfer rate, whether the file exists on disk, who
 * sent it, whether it is still on the server, and how old the message is. The checks run in a
 * fixed order, and the first match wins.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.util.DateUtil;

import java.io.File;

/**
 * Picks a file row's state: a transfer under way or paused, the user's own file, a file that is
 * here, gone from the server or expired, or one not yet fetched.
 */
public class FileStateFactory
{
    private static FileStateFactory instance;

    public static synchronized FileStateFactory getInstance()
    {
        if (instance == null)
        {
            instance = new FileStateFactory();
        }
        return instance;
    }

    public IFileState createFileState(ChatFileItem item)
    {
        FileTranslation ft = item.getFileTrans();
        int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(ft.id);
        boolean hasFile = ft.filePath != null && new File(ft.filePath).exists();
        // A positive rate means a transfer is running, and that outranks every other condition.
        if (rate > 0)
        {
            return new DownloadingState(item);
        }
        // For the user's own file only local presence matters: present gives SendUndownloadState,
        // missing gives SendDeletedState.
        if (item.isSend())
        {
            return hasFile ? new SendUndownloadState(item) : new SendDeletedState(item);
        }
        // A negative rate, or a received file on disk that is not marked downloaded, counts as a
        // paused transfer.
        if (rate < 0 || (hasFile && !ft.isDownloaded))
        {
            return new PauseState(item);
        }
        if (hasFile)
        {
            return new SendUndownloadState(item);
        }
        if (!ft.isOnServer)
        {
            return new DeletedState(item);
        }
        // Reached only for received files with nothing on disk that are still on the server; a
        // message older than thirty days counts as expired.
        if (item.getChatMessage().time < DateUtil.getThirtyDaysBefore())
        {
            return new ExpiredState(item);
        }
        return new UndownloadState(item);
    }
}
