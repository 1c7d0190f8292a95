/*
 * Shows one image, taken from the URL in the "URL" intent extra, in a pinch and pan zoom view, and
 * lets the user save it as a JPEG on external storage. onCreate starts a worker thread that loads
 * the bitmap into mBitmap through the application's image loader and then posts to handler. On the
 * main thread, handler hides the spinner, enables the save button and wires a new ZoomState to
 * both the view and its touch listener. The save button shows a dialog and runs saveFileRunnable
 * on another thread. That runnable sets the shared message field and posts to messageHandler,
 * which closes the dialog and shows the message as a toast.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.widget.ImageZoomView;
import hbyc.china.medical.widget.SimpleZoomListener;
import hbyc.china.medical.widget.ZoomState;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 完成图片的缩放显示
 * 
 */
public class ImageZoomActivity extends Activity
{

	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private SimpleZoomListener mZoomListener;
	private Bitmap mBitmap;
	private ProgressDialog myDialog = null;
	/**
	 * Folder for saved images, fixed when the class loads. saveFile appends the file name directly
	 * to it, so the trailing slash is needed.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/medical_images/";
	/**
	 * Last path segment of the image URL, used as the saved file's name. Saving the same URL again
	 * overwrites the earlier file.
	 */
	private String fileName;
	/**
	 * The save thread writes this just before posting to messageHandler, which then reads it on
	 * the main thread.
	 */
	private String message;
	private ProgressBar progressBar;
	private MedicAppLication appLication;
	private Button rightButton;
	/**
	 * Runs on the main thread once the loader thread has posted. The view and listener setup
	 * happens here because Android views may only be changed on the main thread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			progressBar.setVisibility(View.GONE);
			rightButton.setClickable(true);
			mZoomView.setImage(mBitmap);
			// The view and the listener get the same ZoomState instance, so touches handled by the
			// listener change the state the view draws from.
			mZoomState = new ZoomState();
			mZoomView.setZoomState(mZoomState);
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
			mZoomView.setOnTouchListener(mZoomListener);
			resetZoomState();
		}
	};

	// === Activity Methods ===/
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_layout);
		initTitleBar();

		final String imageUrl = getIntent().getStringExtra("URL");
		// Keeps everything after the last '/', so ".../img/a.jpg" gives "a.jpg". With no '/',
		// lastIndexOf returns -1, the start index becomes 0 and the whole string is kept.
		fileName = imageUrl
				.substring(imageUrl.lastIndexOf("/")+1);
		// Get handles to the View and attach listeners
		mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
		progressBar = (ProgressBar) findViewById(R.id.progress_large);
		progressBar.setVisibility(View.VISIBLE);
		appLication = (MedicAppLication) getApplication();
		// rightButton is only assigned inside initTitleBar, so this line must come after that
		// call. The button stays disabled until handler runs, so a save cannot start before the
		// load has finished.
		rightButton.setClickable(false);
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				mBitmap = appLication.getAsyncImageLoader().loadImageFromUrl(
						imageUrl);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();

	}

	private void initTitleBar()
	{

		View headervView = findViewById(R.id.zoom_header);
		TextView mTitleView = (TextView) headervView
				.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);
		ImageView imageView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		imageView.setVisibility(View.VISIBLE);
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		Drawable downloaDrawable = this.getResources().getDrawable(
				R.drawable.xiazaitu);
		rightButton.setBackgroundDrawable(downloaDrawable);
		this.rightButton = rightButton;
		rightButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				myDialog = ProgressDialog.show(ImageZoomActivity.this,
						"保存图片", "图片正在保存中，请稍等...", true);
				// Compressing and writing run on a new thread. The dialog stays up until
				// messageHandler dismisses it.
				new Thread(saveFileRunnable).start();
			}
		});

		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable drawableBack = this.getResources().getDrawable(
				R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawableBack);
		leftButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				finish();
			}
		});
	}

	private Runnable saveFileRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				saveFile(mBitmap, fileName);
				message = "图片保存成功！";
			} catch (IOException e)
			{
				message = "图片保存失败！";
				e.printStackTrace();
			}
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};

	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			myDialog.dismiss();
			Toast.makeText(ImageZoomActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}
	};

	private void resetZoomState()
	{
		// Sets a pan of 0.5 on both axes and a zoom of 1. notifyObservers then passes all three
		// new values on together.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

	/*
	 * 保存图片
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException
	{
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		// FileOutputStream creates the file, or truncates an existing file with the same name.
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// Always writes JPEG at quality 80, whatever the source format. close runs in the
			// finally block even if flush throws, and the IOException still reaches
			// saveFileRunnable, which reports the failure.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	protected void onResume()
	{
		super.onResume();
		// The two analytics agents are paired: onResume here and onPause below, for each period
		// the screen is visible.
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}

}
