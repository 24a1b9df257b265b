// A stand-in for ShareSDK's Platform: share() and authorize() always succeed and report
// onComplete to the listener from another thread, as the real service's callbacks come.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private ShareParams lastShare;
	private Thread callback;

	public Platform(String name) {
		this.name = name;
		// 每个平台一个固定的用户id
		this.db = new PlatformDb(name + "_user_10001");
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		lastShare = sp;
		report(ACTION_SHARE);
	}

	/** 授权登录: onComplete carries this platform, whose getDb().getUserId() is the account. */
	public void authorize() {
		report(ACTION_AUTHORIZING);
	}

	/** For tests: what this platform was last asked to share (null if nothing). */
	public ShareParams getLastShare() {
		return lastShare;
	}

	/** For tests: waits until the last callback has been delivered. */
	public void awaitCallback() throws InterruptedException {
		Thread t = callback;
		if (t != null)
			t.join();
	}

	private void report(final int action) {
		final PlatformActionListener l = listener;
		callback = new Thread() {
			@Override
			public void run() {
				if (l != null)
					l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		};
		callback.start();
	}

	public static class ShareParams {
		private String title, titleUrl, text, site, siteUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}
	}
}
