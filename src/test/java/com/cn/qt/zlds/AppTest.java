/*
 * Base class for the app's Robolectric tests. Every test starts with the backend reset and no user
 * signed in. It ends only once every request it caused has been answered, and then the backend's
 * plain-request log must be empty. Replies come from worker threads and are posted to the main
 * looper, so the helpers idle that looper while they poll. The UI helpers drive screens the way a
 * user does and follow started activities by their intents.
 */
package com.cn.qt.zlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.androidquery.callback.AbstractAjaxCallback;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.user.LoginActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the backend stand-in (stubs/), reset before each test. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/** org.apache.http comes whole from httpclient (pom.xml), not partly from android-all. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaves the org.apache.http classes uninstrumented, so they load as they are on the
			// test classpath.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	/** The seeded demo user. */
	protected static final String MOBILE = "13800000000", PASSWORD = "123456";

	@Before
	public void startBackend() {
		Backend.start();
		Backend.reset();
		// Every test starts signed out; tests that need a user call signIn.
		Constance.user.loginOut();
		IndexTabActivity.mTabId = "首页"; // static: a test's last tab would open the next test's tabs
	}

	/**
	 * Lets every request still on its way land in this test, not in the next one, and the requests their replies
	 * start: AQuery's worker posts a reply before its task counts as done, and a request counts once it is queued.
	 */
	protected static void drainReplies() throws Exception {
		// One pass may not be enough: idling delivers replies whose handlers queue new requests,
		// so the loop repeats until idling leaves nothing in flight.
		do {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return inFlight() == 0;
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
		} while (inFlight() > 0);
	}

	private static long inFlight() {
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "fetchExe");
		// In-flight count is tasks queued minus tasks finished. Before the first request the pool
		// field is null, which counts as zero in flight.
		return requests == null ? 0 : requests.getTaskCount() - requests.getCompletedTaskCount();
	}

	/** After every test, with all its replies landed: passwords, codes, device ids, accounts and app packages went over HTTPS only. */
	@After
	public void noPlainHttp() throws Exception {
		drainReplies();
		assertEquals("[]", Backend.plainRequests().toString());
	}

	/** Replies come back on the main looper from worker threads: idle it until cond holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// 200 polls spaced 50 ms apart bound the wait at about 10 s. The final assert checks cond
		// once more, so a success that arrives late still passes.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out waiting", cond.call());
	}

	/** Lets the replies to a screen's opening requests land (1 s), so none overwrites what a test does next. */
	protected static void settle() throws Exception {
		// Unlike waitFor, this has no condition: it always idles twenty times with a 50 ms sleep
		// between each.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A hidden view fails the test by its resource name instead of being clicked unseen.
		assertTrue("not shown: " + a.getResources().getResourceEntryName(id), v.isShown());
		v.performClick();
		// Runs whatever the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start a screen of that class and returns its intent. */
	protected static Intent waitForStart(final Activity a, final Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(a).getNextStartedActivity();
				// getNextStartedActivity removes each intent as it reads it, so intents for other
				// screens skipped here are gone for later waits.
				while (i != null && !screen.getName().equals(i.getComponent().getClassName()))
					i = shadowOf(a).getNextStartedActivity();
				found[0] = i;
				return i != null;
			}
		});
		return found[0];
	}

	/** Signs the demo user in through the login screen, as a person does. */
	protected static void signIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText(MOBILE);
		((TextView) login.findViewById(R.id.login_pwd)).setText(PASSWORD);
		click(login, R.id.login_login);
		// Only waits for the start; the index screen itself is not built here.
		waitForStart(login, IndexTabActivity.class);
	}

	/** Signs in a user without a phone: taps QQ登录 on the login screen (ShareSDK answers off the main thread); returns the opened tabs. */
	protected static IndexTabActivity qqSignIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_qq);
		return Robolectric.buildActivity(IndexTabActivity.class,
				waitForStart(login, IndexTabActivity.class)).setup().get();
	}
}
