/*
 * Dialog built from a custom style and layout, whose line of text can be changed after it is
 * created.
 */
package hbyc.china.medical.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import hbyc.china.medical.view.R;

/**
 * Loading dialog: an image and a line of text (layout customprogressdialog).
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		// Build it through createDialog, since the layout must be set before setMessage; otherwise
		// findViewById finds no text view and the message is silently dropped.
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		TextView msgView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (msgView != null) {
			msgView.setText(message);
		}
		// Returns itself so calls can chain, as in createDialog(c).setMessage(text).
		return this;
	}
}
