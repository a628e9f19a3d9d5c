/*
 * Records a clip from the camera into an mp4 file under the attachment path for type 3, then opens
 * VideoPlayActivity on it. One button toggles: while recorder is null a tap starts recording,
 * otherwise it stops. recorder and camera are shared fields that release() nulls, so that null
 * check also serves as the recording flag. stopRecord passes the path, the elapsed seconds and
 * mode 0 to the player, and onActivityResult closes this screen only for the player's send or
 * cancel states. onDestroy releases the camera in case the screen closes while recording.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.manager.attach.AttachUtil;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;

import org.apache.log4j.Logger;

/**
 * Records a video with the camera, then shows it in VideoPlayActivity; what that screen decides
 * (send or cancel, with the path) goes back to the chat, and re-record starts again here.
 */
public class VideoMessageActivity extends Activity
{
    private static final Logger logger = Logger.getLogger(VideoMessageActivity.class);

    /**
     * Passed to setMaxDuration: 60 * 1000 = 60,000 ms, one minute. No info listener is set here,
     * so the button still needs a tap to open the player after the limit.
     */
    public static final int MAX_DURATION_MS = 60 * 1000;

    /**
     * Request code for the player, matched in onActivityResult.
     */
    private static final int PLAY = 1;

    private SurfaceView surface;

    private Button recordBtn;

    private Camera camera;

    private MediaRecorder recorder;

    private String path;

    /**
     * Wall-clock time set right after start; used only to work out the length label sent to the
     * player.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.add(this);
        FrameLayout root = new FrameLayout(this);
        surface = new SurfaceView(this);
        root.addView(surface);
        recordBtn = new Button(this);
        recordBtn.setText(com.zzy292.bqpublic.R.string.video_record);
        root.addView(recordBtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        recordBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // recorder is non-null only between a successful start and the next release, so it
                // tells which action the tap means.
                if (recorder == null)
                {
                    startRecord();
                }
                else
                {
                    stopRecord();
                }
            }
        });
    }

    private void startRecord()
    {
        // A millisecond timestamp in the name, as in video_<millis>.mp4, gives each take its own
        // file.
        path = AttachUtil.getPathByType(3) + "video_" + System.currentTimeMillis() + ".mp4";
        try
        {
            camera = Camera.open();
            // The camera must be unlocked before MediaRecorder can take it over through setCamera.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            // Sources, then output format, then encoders, then prepare and start: MediaRecorder
            // throws IllegalStateException if these calls come out of this order.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOutputFile(path);
            recorder.setPreviewDisplay(surface.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            // Taken after start, so setup time is not counted in the length.
            startTime = System.currentTimeMillis();
            recordBtn.setText(com.zzy292.bqpublic.R.string.video_stop);
        }
        catch (Exception e)
        {
            logger.warn("cannot record: " + e);
            // Frees whatever was opened before the failure, so the next tap sees recorder null and
            // tries a fresh start instead of a stop.
            release();
            AndroidUtil.showShortToast(this, R.string.zhouma);
        }
    }

    private void stopRecord()
    {
        try
        {
            // stop throws a RuntimeException when no valid data was captured, for example after a
            // very quick second tap; the player is still opened with the same path.
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            logger.warn("nothing recorded: " + e);
        }
        // Gives the camera back and nulls recorder, so the next tap starts a new recording.
        release();
        recordBtn.setText(com.zzy292.bqpublic.R.string.video_record);
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("path", path);
        // Elapsed whole seconds, formatted by DateUtil for display; for example 12,345 ms gives
        // 12.
        intent.putExtra("recordTimeStr", DateUtil.convertLongTimeToStrForVideo((System.currentTimeMillis() - startTime) / 1000));
        intent.putExtra("mode", 0);
        startActivityForResult(intent, PLAY);
    }

    private void release()
    {
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
    }

    /**
     * Send and cancel go back to the chat with path and state; anything else records again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press in the player, or a result without data, falls through and leaves this
        // screen open for another take.
        if (requestCode == PLAY && resultCode == RESULT_OK && data != null)
        {
            int state = data.getIntExtra("state", 0);
            if (state == VideoPlayActivity.VIDEO_TO_SEND || state == VideoPlayActivity.VIDEO_TO_CANCEL)
            {
                // The player's intent is passed on unchanged, so the caller reads the same path
                // and state extras.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Covers leaving while recording, when stopRecord never ran.
        release();
        ActivityStackControlUtil.remove(this);
        super.onDestroy();
    }
}
