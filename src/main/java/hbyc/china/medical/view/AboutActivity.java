/*
 * Shows the text of the press.txt asset in a TextView, under a title bar whose back button closes
 * the activity. onCreate builds the title bar, then reads the asset through ReadAssets and sets
 * the result. onResume and onPause forward the lifecycle to two analytics agents.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutActivity extends Activity{

	private TextView about;
	private String press;
	private Button regis;
	private BufferedWriter bw = null; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initTitleBar();
		about = (TextView) findViewById(R.id.about);
		press = ReadAssets("press.txt");
		about.setText(press);
	}

	private void initTitleBar(){
		View headervView = this.findViewById(R.id.about_header);
		
		final TextView mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText("关于我们");
		
		final ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.GONE);
		
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the asset line by line as UTF-8. If opening or reading fails, the error is printed and
	 * the text gathered so far is returned, which is an empty string when the asset can't be
	 * opened.
	 */
	public String ReadAssets(String file) {
		StringBuffer sf = new StringBuffer();// 使用有效的字符串连接
		BufferedReader buffer = null;
		try {
			AssetManager as = this.getAssets();
			InputStream input = as.open(file);
			buffer = new BufferedReader(new InputStreamReader(input,"UTF-8"));
			String result = null;
			while ((result = buffer.readLine()) != null) {// 读到文件的结束符便，结束读取
				// readLine strips line terminators, so each line is rejoined with "\n": the text
				// "a\r\nb" becomes "a\nb\n", with a trailing newline.
				sf.append(result).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If open failed, buffer is still null, and the exception that close then throws
				// is caught here as well.
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sf.toString();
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
