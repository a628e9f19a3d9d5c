/*
 * Backs a voice message row: it picks the left or right layout and animation from the send
 * direction. It reports whether the audio is on the server and whether it is fully or only partly
 * on disk. loadingAudio downloads a missing file through the shared audio loader. Its callback
 * updates the VoiceMessage and its database row, hides the progress bar and refreshes the adapter.
 * setProgressBar must run before loadingAudio, because both the spinner and the callback use those
 * fields.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.BqPublicAdapter;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.VoiceMessage;
import com.ixvitro.bqpublic.httpUtil.AsyncAudioLoader;
import com.ixvitro.bqpublic.httpUtil.IAudioCallback;
import com.ixvitro.bqpublic.manager.database.VoiceMessageDB;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;

public class ChatAudioItem extends AbsChatFileItem {
    private ProgressBar pb;
    public VoiceMessage voiceMessage;//注意 voiceMessage 可能为空
    private BqPublicAdapter mBqPublicAdapter;
    public boolean isPlaying;

    /**
     * Sent messages get type 5 and received ones type 4; the other methods test only for 4, so any
     * other value renders as sent.
     */
    public ChatAudioItem(Chat chatMessage) {
        super(chatMessage);
        if (isSend()) {
            type = 5;
        } else {
            type = 4;
        }
        voiceMessage = chatMessage.voiceMessage;
    }

    public long getFileTimeLength() {
        // Gives 0 when no voice record is attached.
        return voiceMessage != null ? voiceMessage.duration : 0;
    }

    public String getAudioLink() {
        return voiceMessage.link;
    }

    public boolean hasLocalAudio() {
        if (voiceMessage != null && voiceMessage.path != null && voiceMessage.path.length() > 0) {
            File file = new File(voiceMessage.path);
            // Counts as present only when the file length equals the recorded size; a shorter file
            // is reported by hasNotFinishAudio instead.
            if (file.exists() && file.length() == voiceMessage.size) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNotFinishAudio() {
        if (voiceMessage != null && voiceMessage.path != null && voiceMessage.path.length() > 0) {
            File file = new File(voiceMessage.path);
            if (file.exists() && file.length() < voiceMessage.size) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNetAudio() {
        // isOnServer is an int flag where 1 means the server still holds the audio.
        return voiceMessage != null && voiceMessage.link != null && voiceMessage.link.length() > 0 && voiceMessage.isOnServer == 1;
    }

    public boolean isRead() {
        // A row without a voice record counts as read.
        return voiceMessage == null || voiceMessage.isRead == 1;
    }

    public int getAnimation() {
        return type == 4 ? R.anim.chat_audio_left_animation_list : R.anim.chat_audio_right_animation_list;
    }

    public int getBackground() {
        if (type == 4) {
            // Received audio shows the normal bubble only when it is on the server and no partial
            // file sits on disk; otherwise the failure drawable is used.
            return hasNetAudio() && !hasNotFinishAudio() ? R.drawable.chat_audio_left_4 : R.drawable.chat_audio_fail;
        } else {
            return R.drawable.chat_audio_right_4;
        }
    }

    @Override
    public int getLayoutId() {
        return type == 4 ? R.layout.chat_item_audio_left : R.layout.chat_item_audio_right;
    }

    public void setProgressBar(ProgressBar pb, BqPublicAdapter mBqPublicAdapter) {
        this.pb = pb;
        this.mBqPublicAdapter = mBqPublicAdapter;
    }

    public void loadingAudio() {
        // Does nothing when the file is already complete locally or when no server copy is
        // available.
        if (hasNetAudio() && !hasLocalAudio()) {
            GlobalData.asyncAudioLoader.loadAudio(getAudioLink(), new IAudioCallback() {
                @Override
                public void audioLoaded(String result, String audioUrl) {
                    if (result != null) {
                        VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
                        // When the loader reports the audio gone, the record is marked off the
                        // server and read; only the in-memory record changes in this branch.
                        if (result.equals(AsyncAudioLoader.AUDIO_NOT_ONSERVER)) {
                            voiceMessage.isOnServer = 0;
                            voiceMessage.isRead = 1;
                        } else {
                            voiceMessage.path = result;
                            // A downloaded file that still fails the size check is marked read;
                            // either way the path is stored and saved.
                            if (!hasLocalAudio()) {
                                voiceMessage.isRead = 1;
                            }
                            voiceMessageDB.updateItem(voiceMessage);
                        }
                    } else {
                        // A null result means the download failed.
                        AndroidUtil.showShortToastNotUi(R.string.chat_audio_file_down_fail);
                    }
                    pb.setVisibility(View.GONE);
                    mBqPublicAdapter.notifyDataSetChanged();
                }
            });
            // Shown once the request is queued; the callback hides it again.
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateProgress(int progress) {
        // Acts only while the bar's tag still points at this item, so a bar reassigned to another
        // item is left alone; the progress value itself is not used.
        if (pb != null && pb.getTag() == this) {
            pb.setVisibility(View.VISIBLE);
        }
    }
}
