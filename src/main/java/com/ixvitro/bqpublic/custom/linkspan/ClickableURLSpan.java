/*
 * Extends URLSpan so the span keeps its URL, and adds a separate content string shown to the user.
 * A tap hides the soft keyboard and opens PopwinDialogActivity with dialog type 3, passing both
 * strings. Drawing uses the divider colour without an underline. As with the other link spans,
 * GlobalData.applicationContext must exist before construction.
 */
package com.ixvitro.bqpublic.custom.linkspan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;

public class ClickableURLSpan extends URLSpan {
	private String content;
	private InputMethodManager inputMethod;

	public ClickableURLSpan(String url, String content) {
		super(url);
		this.content = content;
		inputMethod = (InputMethodManager) GlobalData.applicationContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		hideKeyboard((Activity) context); // 收起键盘
		Intent intent = new Intent(context, PopwinDialogActivity.class);
		// 3: url dialog
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 3);
		// The span's URL travels under INTENT_DIALOG_CONTENT, and the content string under
		// INTENT_DIALOG_URL. The receiving side must read them back under these same keys.
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, getURL());
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_URL, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// URLSpan's default link styling is applied first, and the next two lines then override
		// its colour and underline.
		super.updateDrawState(ds);
		ds.setColor(GlobalData.applicationContext.getResources().getColor(
				R.color.divider_color));// 设置颜色
		ds.setUnderlineText(false);// 是否加下划线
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
