/*
 * Runs the splash screen. It shows either a downloaded ad or the logo, fades it in, and then
 * routes to the first-use guide or the login screen. The length of the AlphaAnimation sets how
 * long the splash stays up. The animation listener checks for a network when the fade starts and
 * navigates when it ends. If the no-network dialog is still open at the end, navigation waits
 * until that dialog is dismissed.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.dataservice.AdManager;
import hbyc.china.medical.util.NetUtil;

public class ChinaMedicalActivity extends Activity {

	private AlertDialog.Builder bu;
	private AlertDialog noNetDialog;
	private RelativeLayout layout1;
	private FrameLayout layout2;
	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		layout1 = (RelativeLayout) findViewById(R.id.ad_spalash1);
		layout2 = (FrameLayout) findViewById(R.id.ad_spalash2);
		// The splash lasts 2000 ms by default; when an ad is available it lasts 5000 ms and the ad
		// layout replaces the logo layout.
		int delayTime = 2000;
		AdManager manager = new AdManager(this);
		if(manager.isInAvailAble(manager.adConfig)){
			delayTime = 5000;
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			mImageView = (ImageView) findViewById(R.id.ad_image_view);
			
			// decodeFile returns null when the file is missing or cannot be decoded, and the view
			// then keeps whatever image the layout gives it.
			Bitmap image = BitmapFactory.decodeFile(manager.getAdImagePathName(), null);
			if (image != null) {
				mImageView.setImageBitmap(image);				
			}
		} else {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			mImageView = (ImageView) findViewById(R.id.logo_imgview);
		}
		// The fade goes from 0.8 to full opacity over delayTime, so the ad case waits 5 s and the
		// logo case waits 2 s.
		AlphaAnimation aa = new AlphaAnimation(.8f, 1.0f);
		aa.setDuration(delayTime);
		mImageView.startAnimation(aa);
		// The animation only begins on the view's next draw, so a listener attached after
		// startAnimation still receives onAnimationStart.
		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				if (!NetUtil.checkNet(ChinaMedicalActivity.this)) {
					bu = new AlertDialog.Builder(ChinaMedicalActivity.this)
							.setTitle("没有可用的网络")
							.setMessage("是否对网络进行设置？");
					noNetDialog = bu.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Targets the system wireless settings screen by explicit
									// component; setAction then replaces the placeholder action.
									Intent mIntent = new Intent("/");
									ComponentName comp = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									mIntent.setComponent(comp);
									mIntent.setAction(Intent.ACTION_VIEW);
									startActivityForResult(mIntent, 0);
								}

							}).setNeutralButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Either button dismisses the dialog, which triggers the
									// dismiss listener set in onAnimationEnd.
									dialog.cancel();
									bu = null;
								}
							}).show();
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(final Animation animation) {
				if (noNetDialog != null && noNetDialog.isShowing()) {
					// the no-network prompt stays until the user answers it; the start goes on then
					final Animation.AnimationListener goOn = this;
					noNetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							// Runs the end handling again once the dialog closes; isShowing is
							// then false, so navigation goes ahead whichever button was chosen.
							goOn.onAnimationEnd(animation);
						}
					});
					return;
				}
				boolean isFirst = 
					getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean(MedicAppLication.SP_FIRST_USED, true);
				if (isFirst) {
					Intent in = new Intent(ChinaMedicalActivity.this, FreshSupportActivity.class);
					startActivity(in);
					// Finishing the splash keeps Back from returning to it.
					finish();
				} else {
					Intent it = new Intent(ChinaMedicalActivity.this,
							LoginActivity.class);
					startActivity(it);
					finish();
				}
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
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
