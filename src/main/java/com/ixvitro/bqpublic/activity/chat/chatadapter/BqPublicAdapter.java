/*
 * Backs the chat list with items from a ChatAdapterModel, where each item reports one of 20 view
 * types and its own layout id. getView inflates a row per type and looks up only the views that
 * type uses into a ChatHolder kept as the view tag. It then binds the data, the time header and
 * new per-position listeners for that type. Add, append and setMsgList only change the model, so
 * callers must trigger a refresh, while removeChatMessage refreshes by itself. Transfer callbacks
 * find file rows by file id, and clicks dispatch on the type of the item at the captured position.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.VideoActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.ChatHolder;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.activity.chat.ChatAdapterModel;
import com.ixvitro.bqpublic.custom.gifview.GifTextView;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.manager.database.VoiceMessageDB;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 采用适配器模式处理多类型列表项
 */
public class BqPublicAdapter extends BaseAdapter {

    /**
     * Only toPreview writes to it, when the gallery activity cannot be opened.
     */
    private Logger logger = Logger.getLogger(BqPublicAdapter.class);
    private BqPublicActivity context;
    private LayoutInflater inflater;
    /**
     * Every position in this class indexes this model, including the positions captured by the
     * listeners.
     */
    private ChatAdapterModel dataModel;

    /**
     * 150dp and 90dp converted to pixels once, used as the upper and lower anchors of the voice
     * bubble width in getView.
     */
    public int PX_LENGTH_OF_150;
    private int PX_LENGTH_OF_90;

    public BqPublicAdapter(BqPublicActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataModel = new ChatAdapterModel();
        PX_LENGTH_OF_150 = AndroidUtil.dip2px(context, 150);
        PX_LENGTH_OF_90 = AndroidUtil.dip2px(context, 90);
    }

    /**
     * 如果需要为不同type加载不同布局的view 必须要重写该方法 默认实现了这个方法的 现在告诉adapter每一type的布局是什么
     */
    @Override
    public int getItemViewType(int position) {
        // ListView only passes getView a recycled view built for the same type, so the holder
        // lookups made at inflation stay valid as long as each type has one layout.
        return dataModel.getItem(position).getType();
    }

    /**
     * 列表项共有20种type
     */
    @Override
    public int getViewTypeCount() {
        // ListView sizes its recycle pool from this count, so every value getType returns must lie
        // in 0 to 19.
        return 20;
    }

    @Override
    public int getCount() {
        return dataModel.getSize();
    }

    @Override
    public Object getItem(int position) {
        return dataModel.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item rather than the position, so it can follow a row when the
        // list changes.
        return dataModel.getItem(position).getId();
    }

    /**
     * A field rather than a local, reassigned on every getView call to the holder of the row being
     * bound.
     */
    private ChatHolder holder;

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IChatItem item = dataModel.getItem(position);
        if (convertView == null) {
            // Inflated without a parent, so the root element's layout attributes are not applied
            // here.
            convertView = inflater.inflate(item.getLayoutId(), null);

            holder = new ChatHolder();

            // Only the views this type uses are looked up, and every other holder field stays
            // null. The binding code below must therefore touch only the fields that match the
            // type.
            int type = item.getType();
            //获取文字消息控件
            if (type == 0 || type == 1) {
                holder.textTv = (TextView) convertView.findViewById(R.id.chatTextTv);
                // 获取语音消息控件
            } else if (type == 4
                    || type == 5) {
                holder.audioTimeTv = (TextView) convertView.findViewById(R.id.chatAudioTimeTv);
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chatImagePb);
                if (type == 4) {
                    holder.unreadFileIv = (ImageView) convertView.findViewById(R.id.chatUnreadFileIv);
                }
                //获取图片消息控件
            } else if (type == 2
                    || type == 3) {
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chatImagePb);
                holder.SourceImgSizeTv = (TextView) convertView.findViewById(R.id.SourceImageSizeTv);
                //获取文件消息控件
            } else if (type == 6
                    || type == 7) {
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chatImagePb);
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.fileNameTv = (TextView) convertView.findViewById(R.id.chatFileNameTv);
                holder.fileSuffixTv = (TextView) convertView.findViewById(R.id.chatFileSuffixTv);
                holder.fileStateTv = (TextView) convertView.findViewById(R.id.chatFileStateTv);
                // 获取视频图文消息控件
            } else if (type == 12) {
                holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                holder.summaryTv = (TextView) convertView.findViewById(R.id.summaryTv);
                holder.videoDurationTv = (TextView) convertView.findViewById(R.id.videoDurationTv);
                // 获取单图文消息控件
            } else if (type == 10) {
                holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                holder.summaryTv = (TextView) convertView.findViewById(R.id.summaryTv);
                setImageViewSize(holder.picIv);
                //获取多图文消息控件
            } else if (type == 11) {
                holder.headerTitleTv = (TextView) convertView.findViewById(R.id.headTitleTv);
                holder.headerPicIv = (ImageView) convertView.findViewById(R.id.headPicIv);
                holder.headNewLayout = (RelativeLayout) convertView.findViewById(R.id.headNewLayout);
                holder.morePicMsgLayout = (LinearLayout) convertView.findViewById(R.id.morePicMsgLayout);
                setImageViewSize(holder.headerPicIv);

                // The user's own messages use the views of the chat records.
            } else if (type == 14 || type == 15) {
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chat_item_dialog_copy);
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chat_item_dialog_repost_tv);
                holder.SourceImgSizeTv = (TextView) convertView.findViewById(R.id.refreshable_list_header);
            } else if (type == 16 || type == 17) {
                // Types 16 and 17 read the duration text from a different id than types 4 and 5.
                holder.audioTimeTv = (TextView) convertView.findViewById(R.id.chat_item_dialog_copy_tv);
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chat_item_dialog_copy);
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chat_item_dialog_repost_tv);
            } else if (type == 18 || type == 19) {
                holder.textGifTv = (GifTextView) convertView.findViewById(R.id.refreshable_list_progress);
            }
            // A sent message shows whether it failed.
            if (type % 2 != 0) {
                holder.sendFlagIv = (ImageView) convertView.findViewById(R.id.chat_item_dialog_addToCustomFace);
            }

            //如果显示头像
            if (isShowHead(type)) {
                holder.headPicIv = (ImageView) convertView.findViewById(R.id.chatHeadPicIv);

            }

            holder.totallayout = (RelativeLayout) convertView.findViewById(R.id.totallayout);
            holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.chatContentLayout);
            // These three are looked up for every type. timeTv is used below with no null check,
            // so every row layout must contain chatTimeTv.
            holder.timeTv = (TextView) convertView.findViewById(R.id.chatTimeTv);

            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }

        //加载数据
        int type = item.getType();
        // New listeners are made on each bind, carrying this position, so a recycled row's
        // handlers act on the item it now shows.
        ChatAdapterClickListener listener = new ChatAdapterClickListener(position);
        ChatItemLongClickListener itemLongClick = new ChatItemLongClickListener(position);
        ChatLayoutTouchListener touchListener = new ChatLayoutTouchListener(position);

        if (holder.totallayout != null) {
            // The touch listener returns true, so touches that reach the row layout are marked
            // handled.
            holder.totallayout.setOnTouchListener(touchListener);
        }

        if (holder.contentLayout != null) {
            holder.contentLayout.setOnLongClickListener(itemLongClick);
        }

        // Row 0 always shows a time, and later rows show one only when they fall in a different
        // minute from the row above. A message at 10:01:20 after one at 10:01:05 hides it, and one
        // at 10:02:00 shows it.
        if (position == 0 || !DateUtil.isSameMinute(item.getTime(), dataModel.getItem(position - 1).getTime())) {
            // 与上一条不在同一分钟时显示时间
            holder.timeTv.setVisibility(View.VISIBLE);
            // The formatted date is compared with today's and then yesterday's string, so a match
            // gets the matching word before the clock time. Any other day gets the full date
            // string instead.
            if (DateUtil.dateToString(item.getTime()).compareTo(DateUtil.getNow()) == 0) {
                holder.timeTv.setText(context.getResources()
                        .getString(R.string.chat_today)
                        + " "
                        + DateUtil.timeToString(item.getTime()));
            } else if (DateUtil.dateToString(item.getTime()).compareTo(
                    DateUtil.getYesterday()) == 0) {
                holder.timeTv.setText(context.getResources()
                        .getString(R.string.chat_yestoday)
                        + " "
                        + DateUtil.timeToString(item.getTime()));
            } else {
                holder.timeTv.setText(DateUtil
                        .getChineseDateStr(item.getTime().getTime())
                        + " "
                        + DateUtil.timeToString(item.getTime()));
            }
        } else {
            holder.timeTv.setVisibility(View.GONE);
        }

        if (type == 0 ||
                type == 1) {
            ChatTextItem ctItem = (ChatTextItem) item;

            // The text view's line height is passed to the item to build the shown text. The
            // movement method makes link spans in that text respond to taps.
            holder.textTv.setText(ctItem.getText(holder.textTv.getLineHeight()));
            holder.textTv.setMovementMethod(LinkMovementMethod.getInstance());
            //语音消息
        } else if (type == 4
                || type == 5) {
            ChatAudioItem caItem = (ChatAudioItem) item;
            // Both branches set the background, so a recycled row never keeps the previous item's
            // animation.
            if (caItem.isPlaying) {
                holder.imageIv.setBackgroundResource(caItem.getAnimation());
                AnimationDrawable chatMsgVoiceAnim = (AnimationDrawable) holder.imageIv.getBackground();
                chatMsgVoiceAnim.start();
            } else {
                holder.imageIv.setBackgroundResource(caItem.getBackground());
            }
            holder.audioTimeTv.setText(caItem.getFileTimeLength() + "\"");
            android.view.ViewGroup.LayoutParams backgroundLp = holder.contentLayout
                    .getLayoutParams();
            // 按语音时长计算气泡宽度
            backgroundLp.width = (int) ((PX_LENGTH_OF_150 - PX_LENGTH_OF_90)
                    * (caItem.getFileTimeLength()) / 60 + PX_LENGTH_OF_90);

            holder.contentLayout.setLayoutParams(backgroundLp);
            holder.contentLayout.setOnClickListener(listener);
            holder.contentLayout.setOnLongClickListener(itemLongClick);
            // Only received voice rows (type 4) have the unread dot, and it is shown until the
            // item reports it as read.
            if (item.getType() == 4) {
                if (!caItem.isRead()) {
                    holder.unreadFileIv.setVisibility(View.VISIBLE);

                } else {
                    holder.unreadFileIv.setVisibility(View.GONE);

                }
            }
            caItem.setProgressBar(holder.downloadPb, this);


            // Binding alone starts the download when the item has network audio and
            // hasNotFinishAudio is false, so a visible row fetches its audio without a tap.
            if (caItem.hasNetAudio() && !caItem.hasNotFinishAudio()) {
                caItem.loadingAudio();
            }

            //图片消息
        } else if (type == 3
                || type == 2) {
            ChatImageItem ciItem = (ChatImageItem) item;
            // The item keeps only a weak reference to the progress bar, so it does not hold a
            // recycled view alive. The tags let code that has only the view get the bound item
            // back.
            ciItem.pb = new WeakReference<>((ProgressBar) holder.downloadPb);
            // set Pb's tag
            holder.downloadPb.setTag(ciItem);
            ciItem.setImage(holder.imageIv, holder.SourceImgSizeTv);
            holder.imageIv.setTag(ciItem);
            holder.contentLayout.setOnClickListener(listener);
            holder.contentLayout.setOnLongClickListener(itemLongClick);
            //单图文消息
        } else if (type == 10) {
            ChatSinglePicTextItem chatSinglePicTextItem = (ChatSinglePicTextItem) item;
            chatSinglePicTextItem.setContent(context, holder.titleTv, holder.dateTv, holder.picIv, holder.summaryTv);
            holder.contentLayout.setOnClickListener(listener);

            //视频图文消息
        } else if (type == 12) {
            ChatVideoMsgItem vItem = (ChatVideoMsgItem) item;
            vItem.setContent(context, holder.titleTv, holder.dateTv, holder.picIv,
                    holder.summaryTv, holder.videoDurationTv);
            holder.contentLayout.setOnClickListener(listener);
            //多图文消息
        } else if (type == 11) {
            // Declared final so the anonymous click listener below can call it.
            final ChatMorePicTextItem chatMorePicTextItem = (ChatMorePicTextItem) item;
            MorePicMessage headerMorePicMessage = chatMorePicTextItem.getHeadMessage();
            chatMorePicTextItem.setHeaderContent(context, holder.headerTitleTv, holder.headerPicIv);
            chatMorePicTextItem.setContent(context, holder.morePicMsgLayout, inflater);

            // The header title and click are set only when a head message exists. Otherwise the
            // click is cleared, so a recycled row drops the previous bind's listener.
            if (headerMorePicMessage != null) {
                holder.headerTitleTv.setText(headerMorePicMessage.title);

                holder.headNewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("holder.headNewLayout", "holder.headNewLayout");
                        chatMorePicTextItem.goShowHeadArticle(context);
                    }


                });
            } else {
                holder.headNewLayout.setOnClickListener(null);
            }

            //其他文件消息
        } else if (type == 6
                || type == 7) {
            ChatFileItem fItem = (ChatFileItem) item;
            FileTranslation ft = fItem.getFileTrans();
            // State is reset before the icon, name, suffix, state text and progress are filled in
            // from the item.
            fItem.resetState();
            fItem.setFileImage(holder.imageIv);
            holder.fileNameTv.setText(ft.name);
            fItem.setSuffixText(holder.fileSuffixTv);
            fItem.setStateString(holder.fileStateTv);
            fItem.setProgress(holder.downloadPb);
            holder.contentLayout.setOnClickListener(listener);
        } else if (type == 14 || type == 15) {
            ChatImageQsItem ciItem = (ChatImageQsItem) item;
            // Bound like types 2 and 3, but without a tag on the image view and without a
            // long-click listener.
            ciItem.pb = new WeakReference<ProgressBar>(holder.downloadPb);
            holder.downloadPb.setTag(ciItem);
            ciItem.setImage(holder.imageIv, holder.SourceImgSizeTv);
            holder.contentLayout.setOnClickListener(listener);
        } else if (type == 16 || type == 17) {
            ChatAudioQsItem caItem = (ChatAudioQsItem) item;
            if (caItem.isPlaying) {
                holder.imageIv.setBackgroundResource(caItem.getAnimation());
                ((AnimationDrawable) holder.imageIv.getBackground()).start();
            } else {
                holder.imageIv.setBackgroundResource(caItem.getBackground());
            }
            holder.audioTimeTv.setText(caItem.getFileTimeLength() + "\"");
            // Unlike ChatAudioItem, this item is given only the progress bar, not the adapter.
            caItem.setProgressBar(holder.downloadPb);
            holder.contentLayout.setOnClickListener(listener);
        } else if (type == 18 || type == 19) {
            ChatTextQsItem ctItem = (ChatTextQsItem) item;
            holder.textGifTv.setSpannableText(ctItem.getContent());
        }

        // Only odd types have this view. The icon appears when the item reports that sending did
        // not succeed, and it is hidden again on rebind otherwise.
        if (holder.sendFlagIv != null) {
            holder.sendFlagIv.setVisibility(item.isSendSuccess() ? View.GONE : View.VISIBLE);
        }

        //显示头像
        if (isShowHead(type)) {
            // The avatar bitmap is fetched from the item on every bind. Its click goes to the
            // shared listener, whose switch acts only on chatContentLayout.
            holder.headPicIv.setImageBitmap(item.getHeadPic(context));
            holder.headPicIv.setOnClickListener(listener);
        }
        return convertView;
    }

    /**
     * Called only when a row is inflated, because the size depends on the screen alone. The height
     * follows a 360:200 width-to-height ratio. With a width of 1080 and a margin of 60, the 1020
     * px width gives 1020 * 200 / 360 = 566 after truncation. Only the height is set, and nothing
     * happens when the view has no layout params.
     */
    private void setImageViewSize(ImageView picIv) {
        //设置单图文和多图文图片区域控件大小
        int picTvWidth = Math.abs(GlobalData.screenWidth - GlobalData.PIC_TEXT_MESSAGE_MARGIN);
        int picHeight = (int) ((float) (picTvWidth * 200) / 360f);
        ViewGroup.LayoutParams layoutParams = picIv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = picHeight;
            picIv.setLayoutParams(layoutParams);
        }
    }

    /********************************************
     * 以下的所有方法都是为Adapter服务的
     *****************************************/
    public void addChatMessage(Chat chat) {
        // 判断数据是否已经加载过
        if (dataModel.getPosByChatId((int) chat.id) < 0) {
            dataModel.insertItem(chat);
        }
    }

    /**
     * Same duplicate check as addChatMessage, but the item goes through appendItem, and again
     * without a refresh.
     */
    public void appendChatMessage(Chat sc) {
        // 判断数据是否已经加载过
        if (dataModel.getPosByChatId((int) sc.id) < 0) {
            dataModel.appendItem(sc);
        }
    }

    private boolean isShowHead(int type) {
        return type != 10 &&
                type != 11 &&
                type != 12;
    }

    /**
     * Replaces the model's list without notifying, so a refresh call must follow.
     */
    public void setMsgList(List<Chat> msgList) {
        dataModel.setMsgList(msgList);
    }

    /**
     * refreshAdapter, resortAdapter and refreshStateAdapter all just call notifyDataSetChanged.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public void resortAdapter() {
        notifyDataSetChanged();
    }

    public void refreshStateAdapter() {
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Removes the item and redraws only when the chat id is found, and an unknown chat is ignored.
     */
    public void removeChatMessage(Chat chat) {
        int pos = dataModel.getPosByChatId((int) chat.id);
        if (pos >= 0) {
            dataModel.removeItem(dataModel.getItem(pos));
            notifyDataSetChanged();
        }
    }

    /**
     * Shows a transfer's progress on its row when the row is on screen; 0 redraws the list.
     */
    public void updateProgress(long ftId, int rate, int start, int end) {
        // Acts only when the row lies within start to end. For example, row 7 with a range of 5 to
        // 12 and a rate of 40 updates that item alone, while row 3 does nothing. The row is cast
        // to AbsChatFileItem, so the id must belong to a file row.
        int pos = dataModel.getFileItemPosByfileId(ftId);
        if (pos >= 0 && pos >= start && pos <= end) {
            if (rate == 0) {
                refreshAdapter();
            } else {
                ((AbsChatFileItem) dataModel.getItem(pos)).updateProgress(rate);
            }
        }
    }

    /**
     * A transfer ended: the file's row is told and the list redrawn.
     */
    public void updateFileView(FileTranslation ft) {
        // Unlike updateProgress, this has no range check, so any matching row is updated and the
        // whole list redrawn.
        int pos = dataModel.getFileItemPosByfileId(ft.id);
        if (pos >= 0) {
            ((AbsChatFileItem) dataModel.getItem(pos)).updateFileView(ft);
            refreshAdapter();
        }
    }

    /**
     * An unknown id maps to getCount(), one past the last row. With 12 rows the result is 12.
     */
    public int getPosByChatId(int chatId) {
        int pos = dataModel.getPosByChatId(chatId);
        return pos < 0 ? getCount() : pos;
    }

    /********************************************
     * 以下的所有方法都是为Listener服务的
     ********************************************/

    private class ChatAdapterClickListener implements View.OnClickListener {
        /**
         * The position captured at bind time. The item is read from the model only when the click
         * happens.
         */
        private int position;

        public ChatAdapterClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the content layout acts here, and clicks from any other view, such as the
            // avatar, fall to default.
            switch (v.getId()) {
                case R.id.chatContentLayout:

                    IChatItem item = dataModel.getItem(position);
                    int type = item.getType();
                    // 单图文消息进文章
                    if (item.getType() == 10) {
                        ChatSinglePicTextItem chatSinglePicTextItem = (ChatSinglePicTextItem) dataModel.getItem(position);
                        chatSinglePicTextItem.goShowArticle(context);

                        // 图片消息
                    } else if (type == 2
                            || type == 3) {
                        ChatImageItem mChatImageItem = (ChatImageItem) item;

                        // Turning off transcript mode stops the list from scrolling itself to the
                        // bottom on later data changes while the preview or playback is in use.
                        context.setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        toPreview(mChatImageItem);
                        //语音消息
                    } else if (type == 4
                            || type == 5) {
                        ChatAudioItem ciItem = (ChatAudioItem) item;
                        context.setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // 如果是本地音频
                        if (ciItem.hasLocalAudio()) {
                            context.playAudio(ciItem);
                            // 如果是网络音频
                        } else if (ciItem.hasNetAudio() && !ciItem.hasNotFinishAudio()) {
                            ciItem.loadingAudio();
                            // 不能加载音频文件 显示提示信息
                        } else {
                            AndroidUtil
                                    .showShortToastNotUi(
                                            R.string.chat_audio_file_not_exist);
                        }

                        // The first tap marks the voice message read in the database and redraws,
                        // which hides the unread dot.
                        if (!ciItem.isRead()) {
                            ciItem.voiceMessage.isRead = 1;
                            VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
                            voiceMessageDB.updateItem(ciItem.voiceMessage);
                            notifyDataSetChanged();
                        }

                        // 文件消息
                    } else if (type == 6 || type == 7) {
                        ((ChatFileItem) item).click(context, ((ChatFileItem) item).getChatMessage());
                        notifyDataSetChanged();
                        // 自己发送的图片
                    } else if (type == 14 || type == 15) {
                        ChatImageQsItem qsItem = (ChatImageQsItem) item;
                        FileTranslation ft = qsItem.getFileTrans();
                        // When neither a thumbnail nor a source file is present, the small picture
                        // is requested from the sender, and otherwise the gallery opens.
                        if (ft.isThumbFile() == null && ft.isSourceFile() == null) {
                            AttachRecvManage.getAttachInstance().recvSmallPic(ft,
                                    qsItem.getChatMessage().singleChat.getSender(), false);
                        } else {
                            context.setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
                            toPreview(qsItem);
                        }
                        // 自己发送的语音
                    } else if (type == 16 || type == 17) {
                        context.setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        context.playAudio((ChatAudioQsItem) item);
                        // 视频消息
                    } else if (item.getType() == 12) {
                        context.setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        ChatVideoMsgItem vItem = (ChatVideoMsgItem) item;
                        // Audio is stopped before the video screen opens, so the two do not play
                        // together.
                        context.stopPlayAudio();
                        toVideo(vItem.getVideoLink());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * A null link shows a toast. Otherwise VideoActivity starts with the link under the
     * "video_link" extra.
     */
    public void toVideo(String videoLink) {
        if (videoLink == null) {
            AndroidUtil.showShortToast(context, R.string.chat_file_not_exist);
        } else {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("video_link", videoLink);
            context.startActivity(intent);
        }
    }

    /**
     * The item's chat message goes to the gallery under the "singlepicchat" extra. If no activity
     * can handle the intent, a toast is shown and a warning logged instead.
     */
    private void toPreview(AbsChatItem item) {

        try {
            Intent toGallery = new Intent(context, ChatGalleryImageActivity.class);
            toGallery.putExtra("singlepicchat", item.getChatMessage());
            context.startActivity(toGallery);
        } catch (ActivityNotFoundException e) {
            AndroidUtil
                    .showShortToast(context,
                            R.string.chat_cannot_view_pic);
            logger.warn("cannot open image ...");
        }

    }

    private class ChatItemLongClickListener implements View.OnLongClickListener {
        private int position;

        public ChatItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // The switch has only a default branch, and returning false leaves the long click
            // unconsumed.
            switch (dataModel.getItem(position).getType()) {
                default:
                    break;
            }

            return false;
        }
    }

    /*********************
     * 拦截列表项的触摸事件
     *********************/
    private class ChatLayoutTouchListener implements View.OnTouchListener {
        /**
         * The position argument is not stored. onTouch returns true for every event that reaches
         * the row layout.
         */
        public ChatLayoutTouchListener(int position) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
