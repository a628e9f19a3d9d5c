/*
 * Shows a dialog-styled activity whose text and button actions come from an AbsDialogActModel,
 * chosen by the "dialog_type" Intent extra. The "dialog_content" extra is passed to that model's
 * constructor. onCreate styles the window, inflates the layout, binds the public view fields,
 * builds the model and then calls model.setContent. Cancel calls handleCancel and then finishes.
 * Confirm only calls handleConfirm and does not finish the activity itself.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.dialogact.AbsDialogActModel;
import com.ixvitro.bqpublic.dialogact.ClearMsgDialogModel;
import com.ixvitro.bqpublic.dialogact.ExpiredDialogModel;
import com.ixvitro.bqpublic.dialogact.SimpleTipDialogModel;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;

public class ZzyDialogActivity extends Activity {
    /**
     * Values accepted in the INTENT_DIALOG_TYPE extra, each mapped to one model class in
     * initModel.
     */
    public static final int TYPE_EXPIRED = 2;
    public static final int TYPE_SIMPLE_TIP = 3;
    public static final int TYPE_CLEAR_CHATMSG = 4;
    /**
     * Intent keys for the dialog type and for the message string handed to the model.
     */
    public static String INTENT_DIALOG_TYPE = "dialog_type";
    public static String INTENT_DIALOG_CONTENT = "dialog_content";

    private int dialogType;
    private AbsDialogActModel model;
    
    /**
     * Public so the model, which receives this activity, can reach the dialog's views.
     */
    public LinearLayout contentLayout;
    public TextView titleTv;
    public View lineView;
    public TextView contentTv;
    public TextView contentTwoTv;
    public Button cancelBtn;
    public Button confirmBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.add(this);
        // setTheme comes before setContentView so the theme applies to the inflated layout;
        // requestWindowFeature must also precede setContentView or Android throws.
        setTheme(R.style.loading_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.popup_menu);
        
        initViews();
        // initModel must run before initContent, which dereferences model. The click listeners set
        // in initViews read model only when clicked.
        initModel();
        initContent();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }
    
    private void initViews() {
        // The view ids are bound as they stand in the popup_menu layout.
        titleTv = (TextView) findViewById(R.id.pop_exitBtnLinear);
        lineView = findViewById(R.id.pop_exitBtnSureRelative);
        contentTv = (TextView) findViewById(R.id.pop_exit_btnSure);
        contentTwoTv = (TextView) findViewById(R.id.pop_exitBtnCancelRelative);
        cancelBtn = (Button) findViewById(R.id.recommend_item_bottomline);
        confirmBtn = (Button) findViewById(R.id.name);
        contentLayout = (LinearLayout) findViewById(R.id.infoRly);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.handleCancel();
                finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.handleConfirm();
            }
        });
    }
    
    private void initModel() {
        Intent intent = getIntent();
        // The caller must pass one of the three TYPE values; any other value, including the
        // default 0, leaves model null, and initContent then throws NullPointerException.
        dialogType = intent.getIntExtra(INTENT_DIALOG_TYPE, 0);
        String msg = intent.getStringExtra(INTENT_DIALOG_CONTENT);
        switch(dialogType) {
        case TYPE_EXPIRED:
            model = new ExpiredDialogModel(this, msg);
            break;
        case TYPE_SIMPLE_TIP:
            model = new SimpleTipDialogModel(this, msg);
            break;
        case TYPE_CLEAR_CHATMSG:
            model = new ClearMsgDialogModel(this, msg);
            break;
        }
    }
    
    private void initContent() {
        model.setContent();
    }
}
