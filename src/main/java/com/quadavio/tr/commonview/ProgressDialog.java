/*
 * A titleless dialog whose layout shows a message, given either as text or as a string resource
 * that the second constructor resolves before delegating.
 */
package com.quadavio.tr.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.quadavio.tr.R;

/**
 * A spinner with a message.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		((TextView) findViewById(R.id.progress_message)).setText(message);
	}

	public ProgressDialog(Context context, int resid) {
		this(context, context.getString(resid));
	}
}
