/*
 * Base task that adds an optional network check and an optional loading dialog to the AsyncTask
 * life cycle. onPreExecute runs on the main thread: it checks the network first and cancels the
 * task if there is none, then builds and shows the dialog. onPostExecute or onCancelled, whichever
 * AsyncTask calls, then closes the dialog. Subclasses that override these methods must call super
 * so the dialog closes on both paths.
 */
package hbyc.china.medical.dataservice;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import hbyc.china.medical.util.NetUtil;
import hbyc.china.medical.view.R;

/**
 * AsyncTask that can show a loading dialog while it runs and can refuse to start without a
 * network.
 *
 * @param loadingText the dialog's text; null means "正在加载..."
 * @param showLoading show the loading dialog from onPreExecute until the task ends
 * @param cancelable the back key cancels the dialog and the task
 * @param checkNetwork without a network, show a toast and cancel before doInBackground
 */
public abstract class MedicAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected Activity activity;
	private String loadingText;
	private boolean showLoading;
	private boolean cancelable;
	private boolean checkNetwork;
	private LoadingDialog loadingDialog;

	public MedicAsyncTask(Activity activity, String loadingText, boolean showLoading,
			boolean cancelable, boolean checkNetwork) {
		this.activity = activity;
		// A null text falls back to the default, so the dialog never gets a null message.
		this.loadingText = loadingText != null ? loadingText : "正在加载...";
		this.showLoading = showLoading;
		this.cancelable = cancelable;
		this.checkNetwork = checkNetwork;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (checkNetwork && !NetUtil.checkNet(activity)) {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute; no dialog
			// exists yet, so the close there does nothing.
			cancel(true);
			return;
		}
		if (showLoading) {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.setLoadingText(loadingText);
			loadingDialog.setCancelable(cancelable);
			if (cancelable) {
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog with the back key cancels the task with
						// interruption, and onCancelled then closes the dialog.
						cancel(true);
					}
				});
			}
			loadingDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		closeLoading();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		closeLoading();
		super.onCancelled();
	}

	private void closeLoading() {
		if (loadingDialog != null) {
			loadingDialog.close();
			// Clearing the field makes any later call do nothing.
			loadingDialog = null;
		}
	}
}
