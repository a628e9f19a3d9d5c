/*
 * Runs a drawing screen where strokes are drawn on a ScrawlView stacked over a background
 * ImageView inside one frame layout. Toolbar clicks go through onClick, which either posts a what
 * code to the main-thread handler (undo, clear, brush or eraser mode, background reload) or
 * toggles one of four popups that are built on first use and reused. The activity registers itself
 * on ScrawlModel as its popup, content and brush listener, so the model calls back into
 * brushColorPickerPopDismiss, scrawlPath and curScrawlBrush. Strokes and the background path are
 * kept in GlobalData: onStop saves them unless the drawing was sent, and onResume restores them
 * unless the background came from the launching intent. Sending renders the whole frame layout to
 * a PNG file and returns its path as the "path" result extra.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.scrawl.BrushSizeView;
import com.ixvitro.bqpublic.activity.scrawl.DrawPath;
import com.ixvitro.bqpublic.activity.scrawl.ScrawlModel;
import com.ixvitro.bqpublic.activity.scrawl.ScrawlView;
import com.ixvitro.bqpublic.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlBrush;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlContent;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.zzy292.bqpublic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 涂鸦
 */
public class ScrawlActivity extends Activity implements OnClickListener,IPopupDismiss,IScrawlContent,IScrawlBrush{

    /**
     * Intent extra holding an image path; when present, initData loads it as the background and
     * marks isScrawlBgFromChat so onResume skips the GlobalData restore.
     */
    public static final String SCRAWL_BG_INTENT = "scrawl_bg_intent";

    /**
     * Request codes for onActivityResult, also used by changeScrawlBg(int) to pick between gallery
     * and camera.
     */
    private static final int SELECT_PHOTO_REQUESTCODE = 10;//图片
    private static final int SELECT_TAKEPHOTO_REQUESTCODE = 11;//照相

    /**
     * what codes for messages handled by the handler below.
     */
    private static final int UNDO_PATH = 100;
    private static final int USE_ERASER = 101;
    private static final int USE_CLEAR = 102;
    private static final int USE_BRUSH = 103;
    private static final int CHANGE_SCRAWL_BG = 104;

    /**
     * Opaque white, used both for an empty canvas and behind a bitmap shown as image content.
     */
    private final int defaultColor = Color.parseColor("#FFFFFF");

    private static final int TITLE_HEIGHT = 50;
    private static final int BOTTOM_HEIGHT = 40;
    /**
     * Vertical pixel offset given to every showAsDropDown call, so each popup opens 20 px below
     * its button.
     */
    private static final int POPWIN_BOTTOM_HEIGHT = 20;

    /**
     * Set to true only after a non-empty file was written and returned; onStop then wipes
     * GlobalData instead of saving strokes.
     */
    private boolean isSend = false;
    /**
     * True when the background came from SCRAWL_BG_INTENT; onResume then restores neither strokes
     * nor background from GlobalData.
     */
    private boolean isScrawlBgFromChat = false;

    private int screenWidth;
    private int screenHeight;

    /**
     * Each popup and its content view are null until first shown, then kept for reuse; dismissPop
     * closes all four.
     */
    private PopupWindow mBrushSizePicker;//画笔画刷粗细
    private View mBrushSizePickerView;
    private SeekBar mBrushSizeBar;
    private BrushSizeView mBrushSizeView;

    private PopupWindow mEraserSizePicker;//橡皮擦粗细
    private View mEraserSizePickerView;
    private SeekBar mEraserSizeBar;
    private BrushSizeView mEraserSizeView;

    private PopupWindow mScrawlBgPicker;//涂鸦背景选择
    private View mScrawlBgPickerView;
    private View scrawlPhotoV;
    private View scrawlBgTakephotoV;
    private View scrawlBgWhiteV;
    private View scrawlBgAV;
    private View scrawlBgBV;
    private View scrawlBgCV;

    private PopupWindow mBrushColorPicker;//画笔画刷颜色选择
    private View mBrushColorPickerView;
    private LayoutInflater mLayoutInflater;

    private FrameLayout mScrawlFrameLayout = null;
    private ImageView mScrawlBgIv;
    private ScrawlView mScrawlView;
    private ImageView mScrawlClearBtn;
    private ImageView mScrawlUndoBtn;
    private ImageView mScrawlPalletBtn;
    private ImageView mScrawlPhotoBtn;
    private ImageView mScrawlBrushBtn;
    private ImageView mScrawlEraserBtn;

    /**
     * Created in initData, so it is still null while findView runs initSkin during onCreate.
     */
    private ScrawlModel mScrawlModel;
    /**
     * Path of the current background, read by the CHANGE_SCRAWL_BG message; setBackgroundNull sets
     * it to an empty string, not null.
     */
    private String sourceImgPath;

    private RelativeLayout titleLayout;
    private Button leftBtn;
    private TextView titleName;
    private Button rightBtn;

    /**
     * Read from the launching intent; in the shown code its only effect is adding a ".png"
     * extension to the saved file.
     */
    private boolean isBQDataLink;

    protected SkinManager skinManager;

    private Logger logger = Logger.getLogger("");

    /**
     * Built on the main thread, so messages run later on the UI thread, after the posting onClick
     * or onCreate has returned.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what)
            {
                /**
                 * 回退
                 */
                case ScrawlActivity.UNDO_PATH:
                    // The view is invalidated right after, so the removed stroke disappears from
                    // the screen.
                    mScrawlModel.undo();
                    mScrawlView.invalidate();
                    break;

                /**
                 * 画笔按钮
                 */
                case ScrawlActivity.USE_BRUSH:
                    // The paint codes are 1 for brush and 2 for eraser, and curScrawlBrush and the
                    // popups use the same values.
                    mScrawlModel.setmCurPaint(ScrawlModel.PAINT_BRUSH);//画笔
                    break;

                /**
                 * 橡皮擦
                 */
                case ScrawlActivity.USE_ERASER:
                    mScrawlModel.setmCurPaint(ScrawlModel.PAINT_ERASER);//橡皮
                    break;

                /**
                 * 清空
                 */
                case ScrawlActivity.USE_CLEAR:
                    // Clearing removes the background as well as the strokes, and sets
                    // GlobalData.mScrawlBgPath to null so it is not restored later.
                    setBackgroundNull();
                    mScrawlModel.clear();
                    mScrawlView.invalidate();
                    break;

                /**
                 * 修改背景
                 */
                case ScrawlActivity.CHANGE_SCRAWL_BG:
                    // The model is asked first for a bitmap for this path; if it returns one, it
                    // is shown as the background drawable, and only otherwise is the path decoded
                    // from disk. Any exception is printed and dropped, which leaves the previous
                    // background in place.
                    try {
                        if(sourceImgPath != null)
                        {
                            Bitmap bm = mScrawlModel.getScrawlBgByPath(sourceImgPath);
                            if(bm != null){
                                setBackground(bm,sourceImgPath,true);
                            }else{
                                changeScrawlBg();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns to a plain white canvas and clears every record of the background: the model mark,
     * sourceImgPath and the GlobalData path that onResume would restore.
     */
    private void setBackgroundNull() {
        mScrawlBgIv.setImageBitmap(null);
        mScrawlBgIv.setBackgroundColor(defaultColor);
        mScrawlModel.setSetBackground(false);
        sourceImgPath = "";
        GlobalData.mScrawlBgPath = null;
    }

    /**
     * Only touches the activity itself receives close popups; touches on the canvas are handled by
     * the listener set in initListener.
     */
    public boolean onTouchEvent(MotionEvent event) {
        dismissPop();
        return super.onTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scrawl);
        screenWidth = GlobalData.getScreenWidth(false);
        screenHeight = GlobalData.getScreenHeight(false);

        skinManager = SkinManager.getInstance();

        isBQDataLink = getIntent().getBooleanExtra("isBQDataLink", false);

        findView();
        initListener();

        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast_All(this, com.ixvitro.bqpublic.R.string.guzhang);
            finish();
        }

        ActivityStackControlUtil.add(this);

    }

    /**
     * A path that does not exist on disk is silently ignored. A file that fails to decode shows a
     * toast. 960, 960 are the bounds passed to BitmapUtil.convertBitmap. sourceImgPath must not be
     * null here, or new File throws.
     */
    protected void changeScrawlBg() throws Exception{
        File file = new File(sourceImgPath);
        if(file.exists()){
            Bitmap bitmapImg = BitmapUtil.convertBitmap(file, 960, 960);
            if (bitmapImg == null) {
                AndroidUtil.showShortToast(this, com.ixvitro.bqpublic.R.string.weixiao);
            } else {
                setBackground(bitmapImg,sourceImgPath,false);
            }
        }
    }

    /**
     * When isDefaultBg is true, the bitmap becomes the view's background drawable and the image is
     * cleared. Otherwise the background is white and the bitmap is shown as image content. Either
     * way the path goes into GlobalData so onResume can restore it. The model is marked as having
     * a background only for a non-blank path, and this method never clears that mark.
     */
    private void setBackground(Bitmap bitmapImg, String path, boolean isDefaultBg) {
        if(isDefaultBg){
            mScrawlBgIv.setBackgroundDrawable(new BitmapDrawable(bitmapImg));
            mScrawlBgIv.setImageBitmap(null);
        }else{
            mScrawlBgIv.setBackgroundColor(defaultColor);
            mScrawlBgIv.setImageBitmap(bitmapImg);
        }
        GlobalData.mScrawlBgPath = path;
        if(path != null && !path.trim().equals("")){
            mScrawlModel.setSetBackground(true);
        }
        mScrawlView.invalidate();
    }

    private void findView() {
        // The title bar ids come from com.ixvitro.bqpublic.R, and the canvas views from this package's
        // R.
        titleLayout = (RelativeLayout) findViewById(com.ixvitro.bqpublic.R.id.progress_percent);
        leftBtn  = (Button) findViewById(com.ixvitro.bqpublic.R.id.tipTv);
        titleName = (TextView) findViewById(com.ixvitro.bqpublic.R.id.pop_versionTV);
        rightBtn = (Button) findViewById(com.ixvitro.bqpublic.R.id.pop_titleTV);

        mScrawlFrameLayout = (FrameLayout) findViewById(R.id.scrawlFrLayout);

        mScrawlBgIv = (ImageView) findViewById(R.id.scrawlBgIv);
        mScrawlView = (ScrawlView) findViewById(R.id.scrawlView);
        mScrawlClearBtn = (ImageView) findViewById(R.id.scrawlClearBtn);
        mScrawlUndoBtn = (ImageView) findViewById(R.id.scrawlUndoBtn);
        mScrawlPalletBtn = (ImageView) findViewById(R.id.scrawlPalletBtn);
        mScrawlPhotoBtn = (ImageView) findViewById(R.id.scrawlPhotoBtn);
        mScrawlBrushBtn = (ImageView) findViewById(R.id.scrawlBrushBtn);
        mScrawlEraserBtn = (ImageView) findViewById(R.id.scrawlEraserBtn);

        mLayoutInflater = LayoutInflater.from(this);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        titleName.setVisibility(View.VISIBLE);

        // Runs before mScrawlModel exists, so initSkin takes its null branch and shows the brush
        // as the active tool.
        initSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSkin();
        if(!isScrawlBgFromChat)
        {
            // Strokes saved by saveTempPath in onStop are handed back to the model and replayed by
            // drawRestore before the redraw.
            if(GlobalData.mDrawPaths != null && GlobalData.mDrawPaths.size() > 0)
            {
                mScrawlModel.setSavePath(GlobalData.mDrawPaths);
                mScrawlModel.drawRestore();
                mScrawlView.invalidate();
            }
            // Same lookup as the CHANGE_SCRAWL_BG message, but run directly: a model bitmap for
            // the path first, then decoding the file through changeScrawlBg; failures are printed
            // and ignored.
            if(GlobalData.mScrawlBgPath != null && !GlobalData.mScrawlBgPath.trim().equals(""))
            {
                sourceImgPath = GlobalData.mScrawlBgPath;
                try {
                    if(sourceImgPath != null)
                    {
                        Bitmap bm = mScrawlModel.getScrawlBgByPath(sourceImgPath);
                        if(bm != null){
                            setBackground(bm,sourceImgPath,true);
                        }else{
                            changeScrawlBg();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initData() throws Exception {
        titleName.setText(com.ixvitro.bqpublic.R.string.qiaoda);
        leftBtn.setText(com.ixvitro.bqpublic.R.string.yinxian);
        rightBtn.setText(com.ixvitro.bqpublic.R.string.chat_record_msg_content);

        mScrawlModel = new ScrawlModel();
        // The model height is the screen height minus 90 dp, the same as TITLE_HEIGHT plus
        // BOTTOM_HEIGHT (50 + 40). For example, at density 2.0 this is about 180 px, so a
        // 1080×1920 screen gives a 1080×1740 model.
        int height = AndroidUtil.dip2px(this, 90);
        mScrawlModel.init(screenWidth, screenHeight - height);//init数据
        mScrawlView.setmScrawlModel(mScrawlModel);//绑定涂鸦数据
        // The activity must be set as listener before any drawing, since the model reports popup
        // closing, stroke state and paint mode changes through these three references.
        mScrawlModel.setiPopupDismiss(this);
        mScrawlModel.setiScrawlContent(this);
        mScrawlModel.setiScrawlBrush(this);
        mScrawlView.invalidate();

        String img_path =  getIntent().getStringExtra(SCRAWL_BG_INTENT);
        // The background load is posted rather than run inline; isScrawlBgFromChat is set before
        // the message is handled, so the first onResume already skips the GlobalData restore.
        if(img_path != null){
            sourceImgPath = img_path;
            handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
            isScrawlBgFromChat = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The model is released after the framework teardown; the activity is then taken off the
        // stack it joined in onCreate.
        mScrawlModel.onDestroy();
        ActivityStackControlUtil.remove(this);
    }

    /**
     * 换肤
     */
    private void initSkin(){
        int bottom = rightBtn.getPaddingBottom();
        int top = rightBtn.getPaddingTop();
        int right = rightBtn.getPaddingRight();
        int left = rightBtn.getPaddingLeft();

        rightBtn.setPadding(left, top, right, bottom);
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());

        mScrawlClearBtn.setImageResource(skinManager.getiSkin().getScrawlClearIconBg());
        mScrawlUndoBtn.setImageResource(skinManager.getiSkin().getScrawlUndoIconBg());
        mScrawlPalletBtn.setImageResource(skinManager.getiSkin().getScrawlPalletIconBg());
        mScrawlPhotoBtn.setImageResource(skinManager.getiSkin().getScrawlPhotoIconBg());

        // The active tool gets the skin icon and the other tool a fixed drawable, which is the
        // same rule curScrawlBrush applies when the model changes paint mode.
        if(mScrawlModel != null && mScrawlModel.isEraserPaint()){
            mScrawlBrushBtn.setImageResource(R.drawable.scrawl_brush);
            mScrawlEraserBtn.setImageResource(skinManager.getiSkin().getScrawlEraserIconBg());
        }else{
            mScrawlBrushBtn.setImageResource(skinManager.getiSkin().getScrawlBrushIconBg());
            mScrawlEraserBtn.setImageResource(R.drawable.scrawl_eraser);
        }
    }

    /**
     * 画笔画刷颜色选择弹出框
     */
    private void brushColorPickerPopShow(){
        // Opening the palette always switches to the brush, so a colour picked here applies to
        // brush strokes and not to the eraser.
        mScrawlModel.setmCurPaint(ScrawlModel.PAINT_BRUSH);//选择画笔画出

        if (mBrushColorPickerView == null) {
            // The colour layout is inflated once and bound to the model's colour model, which
            // handles the swatch clicks.
            mBrushColorPickerView = mLayoutInflater.inflate(R.layout.scrawl_brush_color_picker, null);
            mScrawlModel.mScrawlColorModel.initColorView(mBrushColorPickerView);//初始化颜色布局
        }
        if (mBrushColorPicker == null) {
            mBrushColorPicker = new PopupWindow(mBrushColorPickerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//初始化颜色popwindows
            // A fully transparent PaintDrawable serves as the popup background, so the popup adds
            // nothing visible around the inflated layout.
            mBrushColorPicker.setBackgroundDrawable(new PaintDrawable(0));
        }
        Rect rect = new Rect();
        mScrawlPalletBtn.getGlobalVisibleRect(rect);
        // Measuring with 0, 0 (unspecified) gives a width before the first show. The x offset
        // centres the popup under the button: a 100 px button and a 300 px menu give 50 - 150 =
        // -100, so the popup starts 100 px to the left of the button's left edge.
        mBrushColorPicker.getContentView().measure(0, 0);
        int menuWidth = mBrushColorPicker.getContentView().getMeasuredWidth();
        mBrushColorPicker.showAsDropDown(mScrawlPalletBtn, rect.width()/2 - menuWidth/2, POPWIN_BOTTOM_HEIGHT);
    }

    /**
     * 涂鸦背景选择弹出框
     */
    private void scrawlBgPickerPopShow(){
        if (mScrawlBgPickerView == null) {
            // Child views and their click listeners are wired only when the layout is first
            // inflated; later shows reuse them.
            mScrawlBgPickerView = mLayoutInflater.inflate(R.layout.scrawl_brush_bg_picker, null);

            scrawlPhotoV = mScrawlBgPickerView.findViewById(R.id.scrawlPhotoV);
            scrawlBgTakephotoV = mScrawlBgPickerView.findViewById(R.id.scrawlBgTakephotoV);
            scrawlBgWhiteV = mScrawlBgPickerView.findViewById(R.id.scrawlBgWhiteV);
            scrawlBgAV = mScrawlBgPickerView.findViewById(R.id.scrawlBgAV);
            scrawlBgBV = mScrawlBgPickerView.findViewById(R.id.scrawlBgBV);
            scrawlBgCV = mScrawlBgPickerView.findViewById(R.id.scrawlBgCV);

            // Both choices go through changeScrawlBg(int), which closes this popup and starts the
            // gallery or camera; the result comes back in onActivityResult.
            scrawlPhotoV.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    changeScrawlBg(SELECT_PHOTO_REQUESTCODE);
                }
            });
            scrawlBgTakephotoV.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    changeScrawlBg(SELECT_TAKEPHOTO_REQUESTCODE);
                }
            });

            // Returns to the white canvas; invalidate redraws the strokes over it.
            scrawlBgWhiteV.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismissPop();
                    setBackgroundNull();
                    mScrawlView.invalidate();
                }
            });
            // The built-in backgrounds are stored in GlobalData as relative path strings, so
            // onResume and the handler pass that string to getScrawlBgByPath, and if that returns
            // null, changeScrawlBg treats it as a file path.
            scrawlBgAV.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismissPop();
                    setBackground(mScrawlModel.getScrawlBgA(),"scrawlbg/scrawl_bg_a_big.png",true);
                }
            });
            scrawlBgBV.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismissPop();
                    setBackground(mScrawlModel.getScrawlBgB(),"scrawlbg/scrawl_bg_b_big.png",true);
                }
            });
            scrawlBgCV.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismissPop();
                    setBackground(mScrawlModel.getScrawlBgC(),"scrawlbg/scrawl_bg_c_big.png",true);
                }
            });
        }
        if (mScrawlBgPicker == null) {
            mScrawlBgPicker = new PopupWindow(mScrawlBgPickerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mScrawlBgPicker.setBackgroundDrawable(new PaintDrawable(0));
        }
        Rect rect = new Rect();
        mScrawlPhotoBtn.getGlobalVisibleRect(rect);
        mScrawlBgPicker.getContentView().measure(0, 0);
        int menuWidth = mScrawlBgPicker.getContentView().getMeasuredWidth();
        mScrawlBgPicker.showAsDropDown(mScrawlPhotoBtn, rect.width()/2 - menuWidth/2, POPWIN_BOTTOM_HEIGHT);
    }

    private void brushSizePickerPopShow(){
        // Opening the size picker also selects the brush, so the size shown is the one the next
        // stroke uses.
        mScrawlModel.setmCurPaint(ScrawlModel.PAINT_BRUSH);//选择画笔画出
        if (mBrushSizePickerView == null) {
            mBrushSizePickerView = mLayoutInflater.inflate(R.layout.scrawl_brush_size_picker, null);
            mBrushSizeView = (BrushSizeView) mBrushSizePickerView.findViewById(R.id.brushSizeV);
            mBrushSizeView.init(mScrawlModel);
            mBrushSizeBar = (SeekBar) mBrushSizePickerView.findViewById(R.id.brushSkb);
            mBrushSizeView.update(mScrawlModel);
            // The bar runs from 0 to 30 and starts at the model's current width; each drag writes
            // the progress straight into strokeWidth, including 0, and refreshes the preview. For
            // example, dragging to 12 sets strokeWidth to 12.
            mBrushSizeBar.setMax(30);
            mBrushSizeBar.setProgress(mScrawlModel.strokeWidth);
            mBrushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    mScrawlModel.strokeWidth = progress;
                    if (mBrushSizeView != null) {
                        mBrushSizeView.update(mScrawlModel);
                    }
                }
            });
        }
        if (mBrushSizePicker == null) {
            mBrushSizePicker = new PopupWindow(mBrushSizePickerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mBrushSizePicker.setBackgroundDrawable(new PaintDrawable(0));
        }
        Rect rect = new Rect();
        mScrawlBrushBtn.getGlobalVisibleRect(rect);
        mBrushSizePicker.getContentView().measure(0, 0);
        int menuWidth = mBrushSizePicker.getContentView().getMeasuredWidth();
        mBrushSizePicker.showAsDropDown(mScrawlBrushBtn, rect.width()/2 - menuWidth/2, POPWIN_BOTTOM_HEIGHT);
    }

    private void eraserSizePickerPopShow(){
        // Selects the eraser before showing its size picker, which then edits eraserStrokeWidth
        // and not the brush width.
        mScrawlModel.setmCurPaint(ScrawlModel.PAINT_ERASER);//选择橡皮擦
        if (mEraserSizePickerView == null) {
            mEraserSizePickerView = mLayoutInflater.inflate(R.layout.scrawl_eraser_size_picker, null);
            mEraserSizeView = (BrushSizeView) mEraserSizePickerView.findViewById(R.id.eraserSizeV);
            mEraserSizeView.init(mScrawlModel);
            mEraserSizeBar = (SeekBar) mEraserSizePickerView.findViewById(R.id.eraserSkb);
            mEraserSizeView.update(mScrawlModel);
            // Same 0 to 30 range as the brush bar; each change is written to eraserStrokeWidth and
            // the eraser preview is redrawn.
            mEraserSizeBar.setMax(30);
            mEraserSizeBar.setProgress(mScrawlModel.eraserStrokeWidth);
            mEraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    mScrawlModel.eraserStrokeWidth = progress;
                    if (mEraserSizeView != null) {
                        mEraserSizeView.update(mScrawlModel);
                    }
                }
            });
        }
        if (mEraserSizePicker == null) {
            mEraserSizePicker = new PopupWindow(mEraserSizePickerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mEraserSizePicker.setBackgroundDrawable(new PaintDrawable(0));
        }
        Rect rect = new Rect();
        mScrawlEraserBtn.getGlobalVisibleRect(rect);
        mEraserSizePicker.getContentView().measure(0, 0);
        int menuWidth = mEraserSizePicker.getContentView().getMeasuredWidth();
        mEraserSizePicker.showAsDropDown(mScrawlEraserBtn, rect.width()/2 - menuWidth/2, POPWIN_BOTTOM_HEIGHT);
    }

    private void initListener(){
        mScrawlClearBtn.setOnClickListener(this);
        mScrawlUndoBtn.setOnClickListener(this);
        mScrawlPalletBtn.setOnClickListener(this);
        mScrawlPhotoBtn.setOnClickListener(this);
        mScrawlBrushBtn.setOnClickListener(this);
        mScrawlEraserBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        // Returning false leaves the event to ScrawlView's own touch handling, so the canvas can
        // still draw after the popups close.
        mScrawlView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                dismissPop();
                return false;
            }
        });
    }

    /**
     * The background popup is closed first. Both choices need mounted external storage, and the
     * camera choice also requires toastForSdcardSpaceEnough to return true.
     */
    private void changeScrawlBg(int type) {
        if (mScrawlBgPicker != null) {
            mScrawlBgPicker.dismiss();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(type == SELECT_PHOTO_REQUESTCODE){
                try {
                    // Opens a picker over external image content; if no app handles it, the
                    // exception is caught and a toast shown.
                    Intent intentpic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentpic, SELECT_PHOTO_REQUESTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidUtil.showShortToast(this, com.ixvitro.bqpublic.R.string.chat_not_recv);
                }
            }else{
                // The camera is started only when toastForSdcardSpaceEnough returns true.
                if (BqPublicUtil.toastForSdcardSpaceEnough(true)) {
                    doTakePhoto();
                }
            }

        } else {
            AndroidUtil.showShortToast(this, com.ixvitro.bqpublic.R.string.chat_load_more);
        }
    }

    private void doTakePhoto() {
        // The file name carries a 14-digit timestamp from the yyyyMMddHHmmss pattern, so shots
        // taken in different seconds do not overwrite each other.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = "scrawl_photo_bg_" + format.format(date) + ".jpg";
        // The target path is kept in GlobalData.photoImgPath, because the camera writes to
        // EXTRA_OUTPUT and onActivityResult reads the path back from there instead of from the
        // result intent.
        GlobalData.photoImgPath = DataUtil.mkDirs("image") + "/" + filename;
        File photoFile = new File(GlobalData.photoImgPath);
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, SELECT_TAKEPHOTO_REQUESTCODE);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast_All(this, com.ixvitro.bqpublic.R.string.chat_not_recv);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture becomes both the current and the saved background path before the
        // load is posted to the handler.
        if(requestCode == SELECT_TAKEPHOTO_REQUESTCODE && resultCode == RESULT_OK){
            sourceImgPath = GlobalData.photoImgPath;
            GlobalData.mScrawlBgPath = sourceImgPath;
            handler.sendEmptyMessage(CHANGE_SCRAWL_BG);

        }else if (requestCode == SELECT_PHOTO_REQUESTCODE && resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                // The picked content URI is resolved to a file path through the media DATA column;
                // the cursor is managed by the activity and is closed by hand only below API 14.
                Cursor imagecursor = managedQuery(uri, proj, null, null, null);
                if (imagecursor != null) {
                    int actual_image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//媒体路径
                    imagecursor.moveToFirst();
                    String img_path = imagecursor.getString(actual_image_column_index);
                    if (Build.VERSION.SDK_INT < 14) {
                        imagecursor.close();
                    }
                    // imgtype includes the dot and is compared, ignoring case, with each entry of
                    // STATIC_PIC_SUFFIX; for "/x/a.JPG" it is ".JPG". A path with no dot, or with
                    // a dot only at index 0, is rejected with a toast.
                    int dotIndex = img_path.lastIndexOf('.');
                    boolean isPic = false;
                    if (dotIndex > 0) {
                        String imgtype = img_path.substring(dotIndex);
                        for (String suffix : FileTypeUtil.STATIC_PIC_SUFFIX) {
                            if (suffix.equalsIgnoreCase(imgtype)) {
                                isPic = true;
                                break;
                            }
                        }
                        if (!isPic) {
                            AndroidUtil.showShortToast_All(this, com.ixvitro.bqpublic.R.string.bizui);
                            return;
                        }

                        sourceImgPath = img_path;
                        // The path is saved to GlobalData before the bitmap is decoded, so a later
                        // decode failure still leaves it to be retried on resume.
                        GlobalData.mScrawlBgPath = sourceImgPath;
                        handler.sendEmptyMessage(CHANGE_SCRAWL_BG);

                    } else {
                        AndroidUtil.showShortToast_All(this, com.ixvitro.bqpublic.R.string.bizui);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a null path from the cursor, ends here with a toast, and
                // the background stays unchanged.
                AndroidUtil.showShortToast_All(this, com.ixvitro.bqpublic.R.string.cur_page);
                e.printStackTrace();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId())
        {
            // Leaves without sending; isSend stays false, so onStop saves the strokes for the next
            // visit.
            case com.ixvitro.bqpublic.R.id.tipTv:
                dismissPop();
                finish();
                break;

            case com.ixvitro.bqpublic.R.id.pop_titleTV:
                dismissPop();
                // This local variable hides the field of the same name and holds only the path of
                // the exported file.
                String sourceImgPath = sendScrawlBitmap();

                if(sourceImgPath != null)
                {
                    File file = new File(sourceImgPath);
                    // A written file with length under 1 byte counts as a failed save, and the
                    // screen stays open.
                    if(file.length() < 1){
                        AndroidUtil.showShortToast(this, com.ixvitro.bqpublic.R.string.cahan);
                        break;
                    }

                    // isSend is set before finish so the onStop that follows wipes the saved
                    // strokes and background instead of keeping them.
                    isSend = true;
                    Intent intentImg = new Intent();
                    intentImg.putExtra("path", sourceImgPath);
                    setResult(RESULT_OK, intentImg);
                    finish();
                }
                else
                {
                    AndroidUtil.showShortToast(this, com.ixvitro.bqpublic.R.string.cahan);
                }


                break;

            case R.id.scrawlClearBtn:
                dismissPop();
                // Clear and undo are queued to the handler, so they run after the popups have been
                // dismissed.
                Message clear_message =new Message();
                clear_message.what =ScrawlActivity.USE_CLEAR;
                handler.sendMessage(clear_message);
                break;

            case R.id.scrawlUndoBtn:
                dismissPop();
                Message undo_message =new Message();
                undo_message.what =ScrawlActivity.UNDO_PATH;
                handler.sendMessage(undo_message);
                break;


            case R.id.scrawlPalletBtn:
                // Each toolbar button toggles its own popup: if it is showing, all popups close;
                // otherwise the others close and this one opens.
                if (mBrushColorPicker != null && mBrushColorPicker.isShowing()) {
                    dismissPop();
                } else {
                    dismissPop();
                    brushColorPickerPopShow();
                }
                break;

            case R.id.scrawlPhotoBtn:
                if (mScrawlBgPicker != null && mScrawlBgPicker.isShowing()) {
                    dismissPop();
                } else {
                    dismissPop();
                    scrawlBgPickerPopShow();
                }
                break;

            case R.id.scrawlBrushBtn:
                // The mode change is queued, while brushSizePickerPopShow also sets the brush at
                // once, so the model is in brush mode before the message runs.
                Message pen_message =new Message();
                pen_message.what =ScrawlActivity.USE_BRUSH;
                handler.sendMessage(pen_message);

                if (mBrushSizePicker != null
                        && mBrushSizePicker.isShowing()) {
                    dismissPop();
                } else {
                    dismissPop();
                    brushSizePickerPopShow();
                }
                break;

            case R.id.scrawlEraserBtn:
                // Same pattern as the brush button, but for the eraser and its size picker.
                Message eraser_message =new Message();
                eraser_message.what =ScrawlActivity.USE_ERASER;
                handler.sendMessage(eraser_message);

                if (mEraserSizePicker != null
                        && mEraserSizePicker.isShowing()) {
                    dismissPop();
                } else {
                    dismissPop();
                    eraserSizePickerPopShow();
                }
                break;

            default:
                break;
        }
    }

    protected void onStop() {
        super.onStop();
        // Leaving without sending keeps a copy of the strokes; after a send, GlobalData is emptied
        // so the next visit starts blank.
        if(!isSend)
        {
            saveTempPath();
        }
        else
        {
            if(GlobalData.mDrawPaths != null)
            {
                GlobalData.mDrawPaths.clear();
            }
            GlobalData.mDrawPaths = null;
            GlobalData.mScrawlBgPath = null;
        }
        dismissPop();
    }

    /**
     * Clears the list before filling it so repeated stops do not add the same strokes twice, and
     * wraps each stroke's path, paint and paint mode in a new DrawPath.
     */
    private void saveTempPath() {
        if(GlobalData.mDrawPaths != null)
        {
            GlobalData.mDrawPaths.clear();
        }
        else
        {
            GlobalData.mDrawPaths = new ArrayList<DrawPath>();
        }


        for(DrawPath dp : mScrawlModel.getSavePath())
        {
            GlobalData.mDrawPaths.add(new DrawPath(dp.path,dp.paint,dp.curPaint)) ;
        }
    }

    /**
     * Every popup that was ever built is closed; popups that were never shown are skipped by the
     * null checks.
     */
    private void dismissPop() {
        if (mBrushColorPicker != null) {
            mBrushColorPicker.dismiss();
        }
        if (mBrushSizePicker != null) {
            mBrushSizePicker.dismiss();
        }
        if (mScrawlBgPicker != null) {
            mScrawlBgPicker.dismiss();
        }
        if (mEraserSizePicker != null) {
            mEraserSizePicker.dismiss();
        }
    }

    /**
     * Captures the whole frame layout, background and strokes together, from its drawing cache.
     * Returns null when there is no cache bitmap, when toastForSdcardSpaceEnough returns false, or
     * when writing fails.
     */
    private String sendScrawlBitmap()
    {
        String sendImgPath = null;
        // The drawing cache is turned on and built only when it is off, and it stays on
        // afterwards, so later sends read the cache the view keeps.
        boolean drawingCacheEnabled = mScrawlFrameLayout.isDrawingCacheEnabled();
        if(!drawingCacheEnabled)
        {
            mScrawlFrameLayout.setDrawingCacheEnabled(true);
            mScrawlFrameLayout.buildDrawingCache();
        }
        Bitmap bitmap = mScrawlFrameLayout.getDrawingCache();

        if(bitmap != null)
        {
            if (BqPublicUtil.toastForSdcardSpaceEnough(true)) {
                try
                {
                    long min = System.currentTimeMillis();
                    // The name comes from the current time in milliseconds; only the isBQDataLink
                    // case adds a ".png" extension, while the content is PNG either way.
                    sendImgPath = DataUtil.mkDirs("image") + "/scrawl_compress" + min;

                    if(isBQDataLink)
                    {
                        sendImgPath  += ".png";
                    }
                    File file = new File(sendImgPath);
                    logger.info("save scrawl result in "+file.getAbsolutePath());
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//PNG
                    out.close();
                }
                catch (IOException e)
                {
                    logger.error("save scrawl result fail....."+e.getMessage());
                    e.printStackTrace();
                    sendImgPath = null;
                }
            }
        }
        else
        {
            sendImgPath = null;
        }

        return sendImgPath;

    }

    public void brushColorPickerPopDismiss(boolean isDismiss) {
        // Acts only while the colour popup is showing: it queues a switch to the brush, closes the
        // popup and refreshes the brush-size preview so it shows the new colour.
        if (mBrushColorPicker != null) {
            if(mBrushColorPicker.isShowing())
            {
                Message eraser_message =new Message();
                eraser_message.what =ScrawlActivity.USE_BRUSH;
                handler.sendMessage(eraser_message);

                mBrushColorPicker.dismiss();
                if (mBrushSizeView != null) {
                    mBrushSizeView.update(mScrawlModel);
                }
            }
        }
    }

    public void scrawlPath() {
        // When the model reports strokes, the send button is enabled and the undo icon uses the
        // skin; otherwise send is disabled and undo shows the gray icon.
        if(mScrawlModel.isScrawl())
        {
            rightBtn.setEnabled(true);
            if(mScrawlModel.isScrawl())
            {
                mScrawlUndoBtn.setImageResource(skinManager.getiSkin().getScrawlUndoIconBg());
            }
            else
            {
                mScrawlUndoBtn.setImageResource(R.drawable.scrawl_undo_gray);
            }
        }
        else
        {
            rightBtn.setEnabled(false);
            mScrawlUndoBtn.setImageResource(R.drawable.scrawl_undo_gray);
        }
    }

    /**
     * PAINT_BRUSH selects brush icons, and any other value is shown as the eraser.
     */
    public void curScrawlBrush(int curBrush) {
        if(curBrush == ScrawlModel.PAINT_BRUSH){
            mScrawlBrushBtn.setImageResource(skinManager.getiSkin().getScrawlBrushIconBg());
            mScrawlEraserBtn.setImageResource(R.drawable.scrawl_eraser);
        }else{
            mScrawlBrushBtn.setImageResource(R.drawable.scrawl_brush);
            mScrawlEraserBtn.setImageResource(skinManager.getiSkin().getScrawlEraserIconBg());
        }
    }
}
