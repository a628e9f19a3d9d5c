/*
 * Bottom pop-up on the chat record list with two string options. Picking the first asks the
 * activity to delete all records, and the second does nothing.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.custom.popwin.BottomPopwin;

public class ChatRecordDelPopwin extends BottomPopwin {
	
	private ChatRecordListActivity activity;
	
	public ChatRecordDelPopwin(ChatRecordListActivity activity) {
		super(new int[]{R.string.add_custom_face_failure,R.string.kafei},activity);
		this.activity = activity;
	}
	
	@Override
	protected void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			activity.deleteAllRecord();
			break;
		default:break;
		}
		
	}
	
}
