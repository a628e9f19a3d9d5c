/*
 * Base for chat rows that carry a file, adding a hook that receives download progress.
 */
package com.ixvitro.bqpublic.entity.chat;

import com.ixvitro.bqpublic.entity.Chat;

public abstract class AbsChatFileItem extends AbsChatItem{
	public abstract void updateProgress(int progress);
	
	public AbsChatFileItem(Chat chatMessage){
		super(chatMessage);
	} 
}
