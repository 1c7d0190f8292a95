/*
 * Shows one news image on a title-less screen and closes when the image is tapped. The image path
 * comes from the launching intent's "image_name" extra and is loaded through ImageService. On
 * resume and pause, both analytics agents are notified.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.util.ImageService;

public class NewsImageActivity extends Activity
{

	private ImageView newsImage;
	private ImageView newsForward;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsimage);
		newsImage = (ImageView)findViewById(R.id.img_news);
		newsForward = (ImageView)findViewById(R.id.img_forward);
		
		Intent it = getIntent();
		// The launching intent must carry extras with an "image_name" string; getExtras() gives
		// null when no extras were put, and this call then throws.
		String imagePath = it.getExtras().getString("image_name");
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Leaves a 30-pixel margin on the display width, e.g. a 720-pixel-wide display caps the
		// image at 690 pixels.
		int screenWidth = display.getWidth()-30;
		newsImage.setMaxWidth(screenWidth);
		// A failed load is only printed, so the screen stays open with an empty white image that
		// still closes on tap.
		try
		{
			Bitmap bm = ImageService.getImage(imagePath);
			newsImage.setImageBitmap(bm);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		newsImage.setBackgroundColor(Color.WHITE);
		newsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		newsForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//转发图片操作
			}
		});
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	};
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	};
	
}
