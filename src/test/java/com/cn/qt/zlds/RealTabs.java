/*
 * Robolectric shadows that hand TabActivity, TabHost and TabSpec back to the framework's own code
 * and patch two calls, so tab screens start inside IndexTabActivity as they would on a device. The
 * three empty shadows carry only their @Implements annotation, so they replace no method and the
 * real code runs. RealParent supplies an embedded screen's parent, and NoSandbox answers a check
 * ActivityThread makes before launching.
 */
package com.cn.qt.zlds;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric fakes TabActivity and TabHost, and its ActivityThread cannot start a tab's screen:
 * these shadows (robolectric.properties) let the framework's own tab code run, as on a device.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * With no superclass and no methods, this shadow leaves every TabSpec call to the framework.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric answers getParent() with a field only tests set: a tab's screen gets its TabActivity. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// The framework sets mParent when an embedded screen is attached through a
			// LocalActivityManager, so a tab screen sees its TabActivity here.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** ActivityThread asks the package manager whether a screen is an SDK sandbox one: it is not. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false keeps ActivityThread on the ordinary activity path for every intent.
			return false;
		}
	}
}
