/*
 * Wraps one ProgressDialog tied to an activity: set the text and the cancel rules, call show, then
 * call close when the work ends.
 */
package hbyc.china.medical.dataservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * A spinner dialog with a line of text, shown while a request runs.
 */
public class LoadingDialog {
	private Activity activity;
	private ProgressDialog dialog;

	public LoadingDialog(Activity activity) {
		this.activity = activity;
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void setLoadingText(String text) {
		dialog.setMessage(text);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void show() {
		// A dialog shown over an activity that is finishing would fail as the activity's window
		// goes away, so in that case the dialog is skipped.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	public void close() {
		// Does nothing when the dialog is not showing, so a second call has no effect.
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window was already gone with its activity
			}
		}
	}
}
