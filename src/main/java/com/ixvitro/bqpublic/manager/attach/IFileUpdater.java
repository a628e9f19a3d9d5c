package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;

/**
 * 附件更新回调
 *
 */
public interface IFileUpdater
{
	/**
	 * 更新多媒体控件的状态，比如气泡中的圈圈，视频等
	 * ft 附件实体
	 */
	public void updateFileView(FileTranslation ft);
	
	/**
	 * 进度更新接口
	 * @param isSend 上传为true,下载为false
	 * @param isSmallPic the transfer of a picture's thumbnail
	 */
	public void updateProgress(long fId, int rate, int ftType, boolean isSend, boolean isSmallPic);
}
