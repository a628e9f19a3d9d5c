/*
 * Makes a stretch of text tappable as an email address. It draws the text in the divider colour
 * without an underline. A tap hides the soft keyboard and opens PopwinDialogActivity with dialog
 * type 2 and the stored address as its content. GlobalData.applicationContext must be set before a
 * span is built, because the constructor fetches the input method manager from it.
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

public class ClickableEmailSpan extends ClickableSpan {
	private InputMethodManager inputMethod;
	private String emailStr = "";

	public ClickableEmailSpan(String emailStr) {
		this.emailStr = emailStr;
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
		// The cast assumes the widget sits inside an Activity. The keyboard is hidden before the
		// dialog activity starts.
		hideKeyboard((Activity) context); // 收起键盘
		Intent intent = new Intent(context, PopwinDialogActivity.class);
		// 2: email dialog
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 2);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, emailStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Tip:隐藏手机键盘
	 */
	private void hideKeyboard(Activity context) {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (context.getCurrentFocus() != null)
			inputMethod.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
