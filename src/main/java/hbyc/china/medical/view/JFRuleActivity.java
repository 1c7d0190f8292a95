/*
 * Static screen that shows the jifen_rule layout, closes on its back button and reports visits to
 * both analytics agents.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows how points are earned; opened from the points detail and points shop screens.
 */
public class JFRuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_rule);

		Button back = (Button) findViewById(R.id.btn_jifenRule_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish returns to whichever screen opened this one.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Matched by the onPause calls below, so both agents record where the visit starts and
		// ends.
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
