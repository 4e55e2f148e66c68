/*
 * buildAlert sets the message and wires both buttons through setButton. buildPositiveAlert builds
 * on it and leaves only an OK button showing. Overriding setContentView lets a caller put its own
 * layout in the content frame and fetch it back with getContent.
 */
package com.quadavio.tr.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadavio.tr.R;

/**
 * A title, a message or a content view, and up to two buttons. After a button's listener runs,
 * the dialog closes unless that listener called setDismissFalse(false).
 */
public class ECAlertDialog extends Dialog {
	/**
	 * Read after each button listener returns; false keeps the dialog open.
	 */
	private boolean mDismiss = true;
	private View mContent;

	public ECAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Called on super directly because this class overrides setContentView to put a layout
		// inside the dialog's frame.
		super.setContentView(R.layout.ec_alert_dialog);
	}

	public static ECAlertDialog buildAlert(Context context, CharSequence message,
			CharSequence negativeText, CharSequence positiveText,
			OnClickListener negativeListener, OnClickListener positiveListener) {
		ECAlertDialog dialog = new ECAlertDialog(context);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		// The listener receives BUTTON_NEGATIVE or BUTTON_POSITIVE as which, just as with the
		// platform's alert dialogs.
		dialog.setButton(R.id.dialog_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
		dialog.setButton(R.id.dialog_positive, positiveText, positiveListener, BUTTON_POSITIVE);
		return dialog;
	}

	public static ECAlertDialog buildPositiveAlert(Context context, int messageRes,
			OnClickListener listener) {
		ECAlertDialog dialog = buildAlert(context, context.getString(messageRes), null,
				context.getString(R.string.ok), null, listener);
		// The negative button is still wired, with a null listener; it is only hidden.
		dialog.findViewById(R.id.dialog_negative).setVisibility(View.GONE);
		return dialog;
	}

	private void setButton(int id, CharSequence text, final OnClickListener listener, final int which) {
		Button button = findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on every click, so a setDismissFalse(false) from an earlier click does not
				// carry over.
				mDismiss = true;
				if (listener != null) {
					listener.onClick(ECAlertDialog.this, which);
				}
				if (mDismiss) {
					dismiss();
				}
			}
		});
	}

	public void setDismissFalse(boolean dismiss) {
		mDismiss = dismiss;
	}

	/**
	 * Puts this layout in place of the message; getContent() returns it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		FrameLayout frame = findViewById(R.id.dialog_content);
		// Inflated with the frame as parent for its layout parameters but not attached, then added
		// once. Each call adds another view, and getContent returns only the last one.
		mContent = LayoutInflater.from(getContext()).inflate(layoutResID, frame, false);
		frame.addView(mContent);
		findViewById(R.id.dialog_message).setVisibility(View.GONE);
	}

	public View getContent() {
		return mContent;
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = findViewById(R.id.dialog_title);
		titleView.setText(title);
		// Made visible on every call, so even a title set to empty text shows the title view.
		titleView.setVisibility(View.VISIBLE);
	}
}
