package com.ixvitro.bqpublic.entity;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.attach.AttachUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.ixvitro.bqpublic.util.MD5;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * A picture the public account sent: link is its URL.
 */
public class ImageMessage implements Serializable
{
    private static final long serialVersionUID = 1833180874925604616L;

    public long id;

    public long chatId;

    public String link;

    public long size;

    /**
     * Where the whole picture is kept once it has been shown large, named after its link.
     */
    public String getSrcPath()
    {
        return AttachUtil.getPathByType(1) + MD5.md5(String.valueOf(link));
    }

    public boolean isSourceFile()
    {
        return new File(getSrcPath()).isFile();
    }

    /**
     * Copies the kept picture into the phone's pictures.
     *
     * @throws IOException when it cannot be shared
     */
    public void saveToMobile() throws IOException
    {
        FileUtil.saveToMobile(GlobalData.applicationContext, getSrcPath());
    }
}
