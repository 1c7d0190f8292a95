/*
 * Turns a ListView into a pull-to-refresh list. A header row inflated in init is hidden by a
 * negative top padding equal to its measured height. onTouchEvent shrinks that padding as a finger
 * drags down from the top, moving state through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING, and updateHeaderView redraws the arrow, spinner and tip for whichever state is
 * current. Releasing past the header's height goes through startRefresh to the listener. The owner
 * must then call onRefreshComplete, or the header stays shown and new pulls are ignored.
 */
package hbyc.china.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hbyc.china.medical.view.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down header: pulling the list down past the header's height and releasing
 * calls {@link OnRefreshListener#onRefresh()}; {@link #onRefreshComplete()} hides the header again.
 */
public class PullListView extends ListView {

	/**
	 * Header states; while the state is REFRESHING, onTouchEvent starts no new pull until
	 * onRefreshComplete resets it to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** The header follows the finger at half its speed. */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Natural height of the header, measured once in init: a top padding of -headHeight hides the
	 * header and 0 shows it in full.
	 */
	private int headHeight;

	private int state = DONE;
	/** True while the current gesture started with the list at its top. */
	private boolean recording;
	/**
	 * Raw y at which the current drag began counting; it is reset each time recording turns on.
	 */
	private int startY;

	private OnRefreshListener refreshListener;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.refresh_header_layout, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// An UNSPECIFIED spec lets the header take its own wanted height, because it is not
		// attached yet and no parent sizes it.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(spec, spec);
		headHeight = headView.getMeasuredHeight();
		setHeaderPadding(-headHeight);
		// Added before any adapter is set, so it is always the first row of the list.
		addHeaderView(headView, null, false);
		// Sets the arrow and tip for DONE before the header is first drawn.
		updateHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Shows the header as refreshing and calls the listener, as if the user had pulled the list.
	 */
	public void startRefresh() {
		state = REFRESHING;
		// With recording off and the state REFRESHING, later moves of the same gesture change
		// nothing until a new ACTION_DOWN at the top.
		recording = false;
		setHeaderPadding(0);
		updateHeaderView();
		// Scrolls back to the first row so the fully shown header is visible even when the list
		// was scrolled down.
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Puts the header back in its normal state and hides it. A refresh that was running stamps the
	 * last-updated time.
	 */
	public void onRefreshComplete() {
		// Only a refresh that was running updates the time; a call while DONE or mid-pull just
		// resets and hides the header.
		if (state == REFRESHING) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
			lastUpdatedTextView.setText("最近更新：" + time);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
		}
		state = DONE;
		setHeaderPadding(-headHeight);
		updateHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it starts with row 0, the header, showing and no refresh
			// running.
			if (getFirstVisiblePosition() == 0 && state != REFRESHING) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began lower down starts recording once the list reaches the top,
			// taking that move as its start so the header does not jump.
			if (!recording && getFirstVisiblePosition() == 0 && state != REFRESHING) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// Half the finger's travel: with headHeight 100, a 150 px drag gives offset 75
				// (PULL_TO_REFRESH, padding -25), and a 200 px drag gives 100, which is
				// RELEASE_TO_REFRESH with the header fully shown.
				int offset = (y - startY) / RATIO;
				int newState;
				if (offset <= 0) {
					newState = DONE;
				} else if (offset >= headHeight) {
					newState = RELEASE_TO_REFRESH;
				} else {
					newState = PULL_TO_REFRESH;
				}
				// Keeps the list at its first row while the header is being pulled.
				if (newState != DONE) {
					setSelection(0);
				}
				// Offset is floored at 0, so dragging up never takes the padding below
				// -headHeight; past headHeight the padding goes positive and space opens above the
				// header.
				setHeaderPadding(Math.max(offset, 0) - headHeight);
				// updateHeaderView runs only when the state changes, not on every move.
				if (newState != state) {
					state = newState;
					updateHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// UP and CANCEL end the gesture alike: past the threshold a refresh starts, short of
			// it the header springs back, and REFRESHING is left as it is.
			if (state == RELEASE_TO_REFRESH) {
				startRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				setHeaderPadding(-headHeight);
				updateHeaderView();
			}
			recording = false;
			break;
		}
		// Super still gets every event, so ordinary scrolling and item clicks keep working
		// alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void setHeaderPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}

	/**
	 * DONE and PULL_TO_REFRESH share the default branch, with the arrow unrotated;
	 * RELEASE_TO_REFRESH turns it 180 degrees.
	 */
	private void updateHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	/**
	 * Called from startRefresh, both when a release passes the threshold and when code calls
	 * startRefresh directly.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
