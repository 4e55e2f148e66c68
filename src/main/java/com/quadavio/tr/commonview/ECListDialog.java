/*
 * Shows the given strings through an ArrayAdapter and reports a tap through
 * OnDialogItemClickListener before closing itself. With no listener set, a tap only closes the
 * dialog.
 */
package com.quadavio.tr.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavio.tr.R;

/**
 * A title over a list of items; a tap on an item tells the listener its position and closes.
 */
public class ECListDialog extends Dialog {
	/**
	 * May stay null; the item handler checks for that before calling it.
	 */
	private OnDialogItemClickListener mListener;

	public interface OnDialogItemClickListener {
		void onDialogItemClick(Dialog d, int position);
	}

	public ECListDialog(Context context, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ec_list_dialog);
		ListView list = findViewById(R.id.dialog_list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onDialogItemClick(ECListDialog.this, position);
				}
				// Dismissed after the listener runs, so the listener still sees the dialog showing
				// and cannot keep it open.
				dismiss();
			}
		});
	}

	/**
	 * Writes into the layout's own title view, because FEATURE_NO_TITLE turned off the window
	 * title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
		mListener = listener;
	}
}
