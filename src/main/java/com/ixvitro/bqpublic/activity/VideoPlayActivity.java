/*
 * Plays back the video file named by the launching Intent's "path" extra and returns the user's
 * choice to the caller through setResult. The player's life follows the SurfaceView:
 * surfaceCreated builds and prepares a MediaPlayer, clicks call startPlay or stopPlay to start or
 * pause, completion rewinds and shows a thumbnail, and surfaceDestroyed or onDestroy release it.
 * Send returns the path with VIDEO_TO_SEND. The cancel dialog (back button or back key) deletes
 * the file and returns VIDEO_TO_CANCEL. The rerecord dialog deletes it and returns state 0. The
 * enabled flag of playVideoLayout is true only while playing, so a tap on the video pauses it.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.ZzyDialog;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.zzy292.bqpublic.R;

import java.io.File;

public class VideoPlayActivity extends Activity implements SurfaceHolder.Callback {

    private RelativeLayout titleLayout;
    private Button backBtn;
    private ImageView rightBtn;
    private Button recordBtn;
    private Button sendBtn;
    private Button moreBtn;

    private TextView videoSizeTv;
    private ImageView startPlayBtn;
    private ImageView videoPreviewImage;

    private SurfaceView playSurfaceView;
    private SurfaceHolder playSurfaceHolder;
    private RelativeLayout playVideoLayout;
    private LinearLayout bottomBtnLayout;

    /**
     * Replaced in onCreate by the "path" extra, which the caller must supply, since new File(null)
     * throws NullPointerException.
     */
    private String path = ""; // 录制视频的路径
    /**
     * Replaced in onCreate by the "recordTimeStr" extra and shown after the file size in
     * videoSizeTv.
     */
    private String recordTimeStr = "0:00"; // 录制的时长
    private long videoSize;// 录制视频的大小
    private Bitmap videoPreviewBitmap; // 视频预览的图像

    /**
     * Read from the "mode" extra with default 0; only VIDEO_FILE_PREVIEW changes the layout, in
     * initViews.
     */
    private int mode;
    /**
     * VIDEO_TO_SEND and VIDEO_TO_CANCEL are the "state" values put in the result Intent; rerecord
     * uses 0, which matches neither.
     */
    public static final int VIDEO_TO_SEND = 1;
    public static final int VIDEO_TO_CANCEL = 2;
    public static final int VIDEO_FILE_PREVIEW = 3;// 查看已有文件
    /**
     * Used as a request code in onActivityResult, not as a mode value.
     */
    public static final int TO_REPOST_VIDEO = 4;// 转发

    /**
     * Built once from path in onCreate; the size display, the send result and both delete actions
     * all use this object.
     */
    private File file;
    private MediaPlayer mediaPlayer;
    private ZzyDialog rerecordDialog;
    private ZzyDialog quitSaveDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to ActivityStackControlUtil here and removed again in onDestroy.
        ActivityStackControlUtil.add(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        setContentView(R.layout.video_play_layout);
        path = getIntent().getStringExtra("path");
        recordTimeStr = getIntent().getStringExtra("recordTimeStr");
        mode = getIntent().getIntExtra("mode", 0);
        // The extras must be read before initViews, because initViews checks mode and reads
        // file.length().
        file = new File(path);
        initViews();
        initListener();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.videotitleBarLayout);
        backBtn = (Button) findViewById(R.id.videoLeftBtn);
        rightBtn = (ImageView) findViewById(R.id.videoRightBtn);
        recordBtn = (Button) findViewById(R.id.videorecord);
        sendBtn = (Button) findViewById(R.id.videosend);
        moreBtn = (Button) findViewById(R.id.videoRightmoreBtn);
        videoSizeTv = (TextView) findViewById(R.id.videorecord_size);
        startPlayBtn = (ImageView) findViewById(R.id.startplaybtn);
        videoPreviewImage = (ImageView) findViewById(R.id.video_preview_image);
        playSurfaceView = (SurfaceView) findViewById(R.id.playvideo_surface);
        playVideoLayout = (RelativeLayout) findViewById(R.id.playvideo_layout);
        bottomBtnLayout = (LinearLayout) findViewById(R.id.videoBottomLayout);
        // Preview of an existing file hides the record/send bar with INVISIBLE, so it keeps its
        // space, and shows moreBtn instead.
        if (mode == VIDEO_FILE_PREVIEW) {
            bottomBtnLayout.setVisibility(View.INVISIBLE);
            moreBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setVisibility(View.GONE);

        // Registering the callback is what triggers player creation, because initPlayer runs only
        // from surfaceCreated.
        playSurfaceHolder = playSurfaceView.getHolder();
        playSurfaceHolder.addCallback(this);
        playSurfaceHolder.setFixedSize(720, 480);
        // PUSH_BUFFERS is the surface type MediaPlayer output needed on old Android versions;
        // newer versions ignore it.
        playSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        playSurfaceHolder.setKeepScreenOn(true);
        // File.length() returns 0 when the file does not exist, so a missing file shows a zero
        // size instead of failing.
        videoSize = file.length();
        videoSizeTv.setText(DataUtil.getShowFileSizeString(videoSize) + " " + recordTimeStr);
        initSkin();
    }

    private void initListener() {
        PlayClickListener playListener = new PlayClickListener();
        backBtn.setOnClickListener(playListener);
        recordBtn.setOnClickListener(playListener);
        sendBtn.setOnClickListener(playListener);
        startPlayBtn.setOnClickListener(playListener);
        playVideoLayout.setOnClickListener(playListener);
        moreBtn.setOnClickListener(playListener);
        // Disabled at the start so tapping the video area does nothing until startPlay enables it.
        playVideoLayout.setEnabled(false);
    }

    /**
     * One listener serves every button and dispatches on the view id; moreBtn's id has no case, so
     * its clicks do nothing here.
     */
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.videoLeftBtn:
                showCancelDialog();
                break;
            case R.id.videorecord:
                showRerecordDialog();
                break;
            case R.id.videosend:
                Intent intentsend = new Intent();
                intentsend.putExtra("path", file.getAbsolutePath());
                intentsend.putExtra("state", VIDEO_TO_SEND);
                VideoPlayActivity.this.setResult(RESULT_OK, intentsend);
                // Send and cancel both reset GlobalData.isUseBackCamera; rerecord leaves it
                // unchanged.
                GlobalData.isUseBackCamera = false;
                finish();
                break;
            // 点击开始播放
            case R.id.startplaybtn:
                startPlay();
                break;
            // 点击停止播放
            case R.id.playvideo_layout:
                stopPlay();
                break;
            }
        }

    }

    /**
     * Creates a new player each time the surface is created and prepares it synchronously on the
     * UI thread. If setDataSource or prepare throws, the error is only printed, and the play
     * button is still shown over an unprepared player.
     */
    private void initPlayer() {
        //创建播放器
        mediaPlayer = new MediaPlayer();

        //播放完成后回到开头，显示预览图和播放按钮
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // mediaPlayer is set to null on release, so the rewind is guarded; seekTo(0) makes
                // the next start begin from the first frame.
                if(mediaPlayer != null){
                    mediaPlayer.seekTo(0);
                }
                videoPreviewImage.setVisibility(View.VISIBLE);
                // createVideoThumbnail can return null, which leaves the image empty; an exception
                // from setImageBitmap hides the image view instead.
                videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                try {
                    videoPreviewImage.setImageBitmap(videoPreviewBitmap);
                } catch (Exception e) {
                    videoPreviewImage.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
                // Returns to the idle state: tapping the video does nothing, and the play button
                // is brought above the surface.
                playVideoLayout.setEnabled(false);
                startPlayBtn.setVisibility(View.VISIBLE);
                startPlayBtn.bringToFront();
            }
        });

        //设置播放声音的模式为music
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(playSurfaceView.getHolder());

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();  //准备播放
            videoPreviewImage.setVisibility(View.VISIBLE);
            videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
            try {
                videoPreviewImage.setImageBitmap(videoPreviewBitmap);
            } catch (Exception e) {
                videoPreviewImage.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
            // Positions the freshly prepared player at the start so startPlay plays from the
            // beginning.
            mediaPlayer.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        playVideoLayout.setEnabled(false);
        startPlayBtn.setVisibility(View.VISIBLE);
        startPlayBtn.bringToFront();
    }


    /**
     * The dialog is built on first use and reused afterwards. Its confirm button deletes the file,
     * returns VIDEO_TO_CANCEL with the original path and finishes. Dismissing the dialog any other
     * way leaves the activity open.
     */
    private void showCancelDialog() {
        if (quitSaveDialog == null) {
            quitSaveDialog = new ZzyDialog(VideoPlayActivity.this);
            quitSaveDialog.setContentText(com.ixvitro.bqpublic.R.string.liuhan);
            quitSaveDialog.setConfirmText(com.ixvitro.bqpublic.R.string.pingpang);
            quitSaveDialog.setTitleText("");
            quitSaveDialog.setContentTwoText("");

            quitSaveDialog.setConfirmBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitSaveDialog.dismiss();
                    if (file.exists()) {
                        file.delete();
                    }
                    GlobalData.isUseBackCamera = false;
                    Intent intentcancel = new Intent();
                    intentcancel.putExtra("path", path);
                    intentcancel.putExtra("state", VIDEO_TO_CANCEL);
                    VideoPlayActivity.this.setResult(RESULT_OK, intentcancel);
                    finish();
                }
            });
        }
        quitSaveDialog.show();
    }

    /**
     * Built once and reused like the cancel dialog. On confirm it deletes the file and returns
     * state 0, which tells the caller to record again instead of sending or cancelling.
     */
    private void showRerecordDialog() {
        if (rerecordDialog == null) {
            rerecordDialog = new ZzyDialog(VideoPlayActivity.this);
            rerecordDialog.setContentText(com.ixvitro.bqpublic.R.string.hanxiao);
            rerecordDialog.setConfirmText(com.ixvitro.bqpublic.R.string.pingpang);
            rerecordDialog.setTitleText("");
            rerecordDialog.setContentTwoText("");
            rerecordDialog.setConfirmBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rerecordDialog.dismiss();
                    if (file.exists()) {
                        file.delete();
                    }
                    Intent intentcancel = new Intent();
                    intentcancel.putExtra("path", path);
                    intentcancel.putExtra("state", 0);
                    VideoPlayActivity.this.setResult(RESULT_OK, intentcancel);
                    finish();
                }
            });
        }
        rerecordDialog.show();
    }
    /**
     * Colours the title and bottom bars from the current skin returned by
     * SkinManager.getInstance().
     */
    private void initSkin() {
        SkinManager skinManager = SkinManager.getInstance();
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        bottomBtnLayout.setBackgroundColor(skinManager.getiSkin().getZxingBottombarBg());
    }

    /**
     * Only a RESULT_OK answer to TO_REPOST_VIDEO with "return_select_person" set to true is acted
     * on. Its content, style and repostChatId are copied into this activity's own result, which
     * then finishes, so the choice passes up to the caller. Every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_REPOST_VIDEO) {
                if (data != null && data.getBooleanExtra("return_select_person", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("return_select_person", true);
                    intent.putExtra("content", data.getStringExtra("content"));
                    intent.putExtra("style", data.getIntExtra("style", 0));
                    intent.putExtra("repostChatId", data.getLongExtra("repostChatId", 0L));
                    VideoPlayActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }
    }

    //开始播放视频
    private void startPlay()
    {
        // start() resumes from the current position, which is the paused point or 0 after prepare
        // or completion.
        if(mediaPlayer!=null)
        {
            mediaPlayer.start();
        }

        //改变控制按钮
        videoPreviewImage.setVisibility(View.INVISIBLE);
        startPlayBtn.setVisibility(View.INVISIBLE);
        // Enabling the layout lets the next tap on the video reach stopPlay.
        playVideoLayout.setEnabled(true);
    }

    //停止播放视频
    private void stopPlay()
    {
        if(mediaPlayer!=null)
        {
            // pause keeps the position, so startPlay continues from the same point.
            mediaPlayer.pause();
        }

        playVideoLayout.setEnabled(false);
        startPlayBtn.setVisibility(View.VISIBLE);
        startPlayBtn.bringToFront();
    }

    //停止所有播放
    private void stopAll()
    {
        if(mediaPlayer!=null)
        {
            // stop() is called only while playing; release() follows in every non-null case.
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        playSurfaceView = null;
        playSurfaceHolder = null;
        mediaPlayer = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface now exists, which setDisplay in initPlayer requires.
        playSurfaceHolder = holder;
        initPlayer();   //全部准备就绪，初始化播放器
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        playSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means that when the activity returns and the surface is recreated,
        // surfaceCreated builds a new player and playback starts over from the beginning.
        if(mediaPlayer!=null)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        mediaPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only path is saved. onRestoreInstanceState runs after onCreate, so the restored value
        // replaces the one read from the Intent, but file is not rebuilt from it.
        outState.putString("path", path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        path = savedInstanceState.getString("path");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the cancel dialog instead of finishing, because super.onKeyDown is skipped
        // for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
        // The player is released first, and then the preview thumbnail is recycled once and its
        // reference cleared.
        stopAll();
        if(videoPreviewBitmap != null && !videoPreviewBitmap.isRecycled()){
            videoPreviewBitmap.recycle();
            videoPreviewBitmap = null;
        }
    }
}
