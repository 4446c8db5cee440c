package com.galderel.taobao.activitys.android.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side shadows (listed in robolectric.properties) that let the real TabHost run, so that a
 * tab whose content is an Intent really starts its activity inside the TabActivity, as on a device.
 */
public class RealTabHostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** getParent() falls back to the parent that LocalActivityManager gave the real activity. */
	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends EmbeddedActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
