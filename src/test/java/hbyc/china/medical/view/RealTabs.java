/*
 * Four empty shadows, registered in robolectric.properties, replace Robolectric's own shadows for
 * TabActivity, ActivityGroup, TabHost and TabSpec. With no overrides they run Android's code
 * unchanged, which the tab switching in MainTabActivityTest relies on.
 */
package hbyc.china.medical.view;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec only record the tabs and start none;
 * these empty shadows (robolectric.properties) let Android's own code start each tab's activity, as a device does.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
