/*
 * Shows a modal dialog with a title, a message and OK/Cancel buttons, and lets the caller block
 * until a button is pressed. The constructor calls onCreate to inflate the layout and wire the
 * buttons, then replaces the default texts. A button click calls endDialog, which stores 1 for OK
 * or 0 for Cancel and posts a message that ends the nested loop in showDialog. endDialog posts to
 * mHandler, which only showDialog assigns, so showDialog must run before any button can be
 * pressed.
 */
package com.quanotra.MioDownloadV2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miomap.MiNavi2012.R;

public class DomodalDialog extends Dialog {

	Handler mHandler;
	public int m_dialogResult = 0;

	public DomodalDialog(Activity activity, String title, String content,
			String okButtonText, String cancelButtonText) {
		super(activity);
		setOwnerActivity(activity);
		// onCreate sets the content view, so it must run before the findViewById calls below; the
		// default content text it sets is then overwritten by the content argument.
		onCreate();
		((TextView) findViewById(R.id.dialog_title_name)).setText(title);
		((TextView) findViewById(R.id.dialog_content)).setText(content);
		((Button)findViewById(R.id.dialog_button_ok)).setText(okButtonText);
		((Button)findViewById(R.id.dialog_button_cancel)).setText(cancelButtonText);
	}

	public void endDialog(int result) {
		dismiss();
		// The result is stored before the message is sent, so showDialog reads the final value
		// when its loop ends.
		setDialogResult(result);
		// The message carries no data; its arrival alone makes the handler throw and ends the
		// loop.
		Message m = mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}

	public int getDialogResult() {
		return m_dialogResult;
	}

	public void onCreate() {
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.dialog_content)).setText(R.string.findUpdateInfo);
		findViewById(R.id.dialog_button_cancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						endDialog(0);
					}
				});

		findViewById(R.id.dialog_button_ok).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						endDialog(1);
					}
				});
	}

	public void setDialogResult(int result) {
		m_dialogResult = result;
	}

	// Blocks in a nested message loop until endDialog() posts a message whose
	// handler throws, which breaks out of the loop and returns the result.
	public int showDialog() {
		// A Handler built with no arguments binds to the calling thread's looper, the same loop
		// that Looper.loop() runs below, so the posted message is delivered inside it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		super.show();
		try {
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e2) {

		}
		return m_dialogResult;
	}

}
