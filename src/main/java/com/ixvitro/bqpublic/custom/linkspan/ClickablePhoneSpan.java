/*
 * Makes a stretch of text tappable as a phone number, drawn in the divider colour without an
 * underline. A tap hides the soft keyboard and opens PopwinDialogActivity with dialog type 1 and
 * the stored number as content. The input method manager comes from GlobalData.applicationContext
 * in the constructor, so that context must be set before any span is created.
 */
package com.ixvitro.bqpublic.custom.linkspan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;

public class ClickablePhoneSpan extends ClickableSpan {
	private InputMethodManager inputMethod;
	private String phoneStr = "";

	public ClickablePhoneSpan(String phoneStr) {
		this.phoneStr = phoneStr;
		inputMethod = (InputMethodManager) GlobalData.applicationContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(GlobalData.applicationContext.getResources().getColor(
				R.color.divider_color));// 设置颜色
		ds.setUnderlineText(false);// 是否加下划线

	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		// The cast requires the widget's context to be an Activity, or a ClassCastException is
		// thrown before the dialog opens.
		hideKeyboard((Activity) context); // 收起键盘
		Intent intent = new Intent(widget.getContext(),
				PopwinDialogActivity.class);
		// 1: phone dialog
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 1);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, phoneStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity is started from the application context rather than the widget's, which is
		// why FLAG_ACTIVITY_NEW_TASK is set just above.
		GlobalData.applicationContext.startActivity(intent);
	}

	/**
	 * Tip:隐藏手机键盘
	 */
	private void hideKeyboard(Activity context) {
		if (context.getCurrentFocus() != null)
			inputMethod.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
