/*
 * Keeps direct references to a chat row's subviews so the list can reuse a row without searching
 * its view tree again. Every field starts null and is set by the code that builds the row.
 */
package com.ixvitro.bqpublic.entity;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.custom.gifview.GifTextView;

/**
 * The views of a chat row, looked up once when the row is made.
 */
public class ChatHolder
{
    public TextView textTv;

    public TextView audioTimeTv;

    public TextView SourceImgSizeTv;

    public TextView fileNameTv;

    public TextView fileSuffixTv;

    public TextView fileStateTv;

    public TextView titleTv;

    public TextView dateTv;

    public TextView summaryTv;

    public TextView videoDurationTv;

    public TextView headerTitleTv;

    public TextView timeTv;

    public ImageView imageIv;

    public ImageView unreadFileIv;

    public ImageView picIv;

    public ImageView headerPicIv;

    public ImageView headPicIv;

    public ImageView sendFlagIv;

    public ProgressBar downloadPb;

    public RelativeLayout headNewLayout;

    public RelativeLayout totallayout;

    public LinearLayout morePicMsgLayout;

    public ViewGroup contentLayout;

    /**
     * Unlike textTv, this view's setSpannableText turns face codes into faces sized to its line
     * height.
     */
    public GifTextView textGifTv;
}
