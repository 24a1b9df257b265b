/*
 * Runs the app's main tab screen, with four child activities in tabs, a left sliding menu and a
 * share sheet. onCreate builds the tabs, wires the menu through initView, then starts ShareSDK and
 * registers the WeChat API that shareWeixin later needs. On resume and on menu open, the menu is
 * filled from the shared Constance.user: avatar, nickname or mobile, unread-message badge,
 * experience icon and balance total. onClick handles both the menu rows and the share buttons.
 * ShareSDK results come back through onCancel, onComplete and onError, which post codes to
 * mhandler so the toasts are shown on the thread that created the activity.
 */
package com.cn.qt.zlds;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.Util;
import com.cn.qt.zlds.menu.AboutOursActivity;
import com.cn.qt.zlds.menu.IncomeAndPayActivity;
import com.cn.qt.zlds.menu.MenuPersonalActivity;
import com.cn.qt.zlds.menu.MessageCenterActivity;
import com.cn.qt.zlds.menu.MySettingActivity;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.sc.activity.BaseTabActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cn.sc.util.ToastTool;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * Acts as the click listener for menu rows, share buttons and the title-bar back button, and as
 * the listener for ShareSDK share results.
 */
public class IndexTabActivity extends BaseTabActivity implements
		OnClickListener, PlatformActionListener {

	private SlidingMenu slidingMenu;

	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static IndexTabActivity indexTabActivity;

	/**
	 * Static so other classes can switch tabs through handler or changeCurrentTab; it is only
	 * valid after onCreate has assigned it.
	 */
	public static TabHost tabHost;

	/**
	 * Holds the tag of the last selected tab, which onResume restores. The starting value is not
	 * one of the four tags setupTab adds, so it matches a tab only after onTabChanged has run.
	 */
	public static String mTabId = "首页";

	private AQuery aq = new AQuery(this);

	/**
	 * Parsed from the user data in the menu's open callback and read by initData to pick the level
	 * icon.
	 */
	private int experience = 0;

	/**
	 * Lets other code change tabs by sending a message: what 0 selects index 4 and what 1 selects
	 * index 3. Any other value is ignored.
	 */
	public static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tabHost.setCurrentTab(4);
				break;
			case 1:
				tabHost.setCurrentTab(3);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indextab);
		indexTabActivity = this;
		tabHost = getTabHost();
		setupTab();
		tabHost.setOnTabChangedListener(this);
		// Any extras on the launching intent open the tab at index 1 instead of the default.
		if (getIntent().getExtras() != null) {
			tabHost.setCurrentTab(1);
		}
		initView();
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		// 设置超时时间
		ShareSDK.setConnTimeout(20000);
		/** 调用读取超时方法 **/
		ShareSDK.setReadTimeout(20000);
		/** 在Activity 里初始化 **/
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The WeChat API must be registered here before shareWeixin sends requests through api.
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Each label doubles as the tab's tag, which is what onTabChanged stores and onResume
	 * restores.
	 */
	private void setupTab() {
		addTab("赚流", R.id.tab1, new Intent(this, ZLTabActivity.class));
		addTab("兑流", R.id.tab2, new Intent(this, DLTabActivity.class));
		addTab("发现", R.id.tab3, new Intent(this, FoundTabActivity.class));
		addTab("我", R.id.tab4, new Intent(this, MyTabActivity.class));
	}

	@Override
	public void onTabChanged(String tabId) {
		mTabId = tabId;
	}

	/**
	 * Static shortcut around tabHost, so it only works once onCreate has run.
	 */
	public static void changeCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reselects the remembered tab on every resume. An empty tag is reset to the default
		// instead.
		if (!"".equals(mTabId))
			tabHost.setCurrentTabByTag(mTabId);
		else {
			mTabId = "首页";
		}

		// A non-empty mobile number counts as logged in for filling the menu header. Otherwise the
		// header is reset to placeholders.
		if (Constance.user.getMobile() != null
				&& !"".equals(Constance.user.getMobile())) {
			// Loads the avatar with memory and file caching, a target width of 399 and the default
			// drawable as fallback. The custom callback sets the bitmap itself, passed through
			// Util.getRoundedCornerBitmap.
			aq.id(R.id.indexTab_myPhoto).image(Constance.user.getHead(), true,
					true, 399, R.drawable.index_nyphoto_default,
					new BitmapAjaxCallback() {

						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							iv.setImageBitmap(Util.getRoundedCornerBitmap(200,
									bm));
						}
					});
			// Shows the nickname when it is non-empty, otherwise the mobile number.
			if (Constance.user.getNick() != ""
					&& !Constance.user.getNick().equals("")) {
				aq.id(R.id.indexTab_myPhone).text(
						Constance.user.getNick() + "");
			} else {
				aq.id(R.id.indexTab_myPhone).text(
						Constance.user.getMobile() + "");
			}
			// The badge is hidden only when the count is null or "0".
			String msgCount = Constance.user.getmsgNum();
			if (msgCount != null && !msgCount.equals("0")) {
				aq.id(R.id.redPoint_layout).visible();
				aq.id(R.id.menu_msgNum).text(Constance.user.getmsgNum());
			} else {
				aq.id(R.id.redPoint_layout).gone();
			}
		} else {
			aq.id(R.id.indexTab_myPhoto).image(
					R.drawable.index_nyphoto_default);
			aq.id(R.id.indexTab_myProgression).text("用户等级 0牛");
			aq.id(R.id.indexTab_myPhone).text("");
		}

	}

	/**
	 * Connects the title-bar buttons and builds the sliding menu. setMenu must run before the
	 * findViewById calls on slidingMenu below, because those views come from the slide_menu
	 * layout.
	 */
	private void initView() {
		ImageView leftView = (ImageView) findViewById(R.id.back);
		leftView.setOnClickListener(this);

		ImageView rightView = (ImageView) findViewById(R.id.imgRight);
		rightView.setOnClickListener(this);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slide_menu);
		// 退出登录
		RelativeLayout relativeLayout = (RelativeLayout) slidingMenu
				.findViewById(R.id.index_exit);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空用户数据
				Constance.user.loginOut();
				// Logging out also clears the "oneKeyLogin" preferences. finish() then removes
				// this screen, so Back from the login screen does not return to it.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"oneKeyLogin", MODE_PRIVATE);
				sharedPreferences.edit().clear().commit();

				Intent intent = new Intent(IndexTabActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ImageView mMyPhoto = (ImageView) slidingMenu
				.findViewById(R.id.indexTab_myPhoto);
		mMyPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar opens the personal page when logged in and the login screen
				// otherwise.
				if (Constance.user.isLogin()) {
					Intent intent = new Intent(IndexTabActivity.this,
							MenuPersonalActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(IndexTabActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		// 监听 滑块关闭回调
		slidingMenu.setOnClosedListener(new OnClosedListener() {
			@Override
			public void onClosed() {
				// Refreshes the badge on close. It is shown only when the count is non-null, not
				// "0" and not empty.
				String msgCount = Constance.user.getmsgNum();
				RelativeLayout relativeLayout = (RelativeLayout) slidingMenu
						.findViewById(R.id.redPoint_layout);
				TextView msgNum;
				if (msgCount != null && !msgCount.equals("0")) {
					if (!msgCount.equals("")) {
						relativeLayout.setVisibility(View.VISIBLE);
						msgNum = (TextView) slidingMenu
								.findViewById(R.id.menu_msgNum);
						msgNum.setText(Constance.user.getmsgNum());
					} else {
						relativeLayout.setVisibility(View.GONE);
					}
				} else {
					relativeLayout.setVisibility(View.GONE);
				}
			}
		});
		// 监听 滑块打开回调
		slidingMenu.setOnOpenedListener(new OnOpenedListener() {
			@Override
			public void onOpened() {
				// Same badge rule as onClosed, then refreshes the balance total and the experience
				// level.
				String msgCount = Constance.user.getmsgNum();
				RelativeLayout relativeLayout = (RelativeLayout) slidingMenu
						.findViewById(R.id.redPoint_layout);
				TextView msgNum;
				if (msgCount != null && !msgCount.equals("0")) {
					if (!msgCount.equals("")) {
						relativeLayout.setVisibility(View.VISIBLE);
						msgNum = (TextView) slidingMenu
								.findViewById(R.id.menu_msgNum);
						msgNum.setText(Constance.user.getmsgNum());
					} else {
						relativeLayout.setVisibility(View.GONE);
					}
				} else {
					relativeLayout.setVisibility(View.GONE);
				}
				String bandrNum = Constance.user.getBandrNum();
				String bandrCount = Constance.user.getBandrCount();
				// An empty string counts as 0, while any other text must parse as a number or
				// Double.valueOf throws. Example: "10.5" and "2.256" sum to 12.756, which
				// vidDouble turns into 12.76.
				double mbandrNum = 0, mbandrCount = 0;
				if (bandrNum.equals("")) {
					mbandrNum = 0;
				} else {
					mbandrNum = Double.valueOf(bandrNum);
				}
				if (bandrCount.equals("")) {
					mbandrCount = 0;
				} else {
					mbandrCount = Double.valueOf(bandrCount);
				}

				// The experience text and icon are updated only when a value is present. When it
				// is empty the field is zeroed but the icon keeps its last state.
				if (Constance.user.getExperience().equals("")) {
					experience = 0;
				} else {
					experience = Integer.valueOf(Constance.user.getExperience());
					aq.id(R.id.experience).text(experience + "经验");// 经验
					initData();
				}
				aq.id(R.id.indexTab_myProgression).text(
						"总额 ：  "+vidDouble(mbandrNum + mbandrCount) + "");// 总额
			}

		});

		// All five menu rows are routed to this activity's onClick.
		aq.id(R.id.menu_layout_1).clicked(this);
		aq.id(R.id.menu_layout_2).clicked(this);
		aq.id(R.id.menu_layout_3).clicked(this);
		aq.id(R.id.menu_layout_4).clicked(this);
		aq.id(R.id.menu_layout_5).clicked(this);
	}

	/**
	 * Maps experience to one of seven icons, with lower values getting higher-numbered drawables.
	 * Example: 1500 falls in [1000, 5000) and gets wddj_icon4. A negative value matches no branch
	 * and leaves the icon unchanged.
	 */
	private void initData() {
		AQuery mAq = new AQuery(slidingMenu);

		if (experience == 0) {
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon7);
		} else if (experience > 0 && experience < 200) {
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon6);
		} else if (experience >= 200 && experience < 1000) {
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon5);
		} else if (experience >= 1000 && experience < 5000) {
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon4);
		} else if (experience >= 5000 && experience < 25000) {
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon3);
		} else if (experience >= 25000 && experience < 125000) {
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon2);
		} else if(experience >= 125000){
			mAq.id(R.id.menu_experience_icon).background(R.drawable.wddj_icon1);
		}
	}

	/**
	 * This one text is shared to every platform, including WeChat.
	 */
	String text = "注册即送全国流量；参与活动,完成任务，流量hight翻；雷达扫射、红包秒送，即刻领取流量红包；"
			+ "移动、电信、联通三大运营商全国流量充不停，价格实惠，即充即用！"
			+ "下载安装地址:http://www.share-host.example:8080/NiuWap/wechat_downZlds.action";

	@Override
	public void onClick(final View v) {
		// Built on every click, menu rows included. Only the Tencent Weibo, QZone and both Yixin
		// cases use it: Sina Weibo gets its own text-only params and WeChat goes through api.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("赚流大师分享");
		sp.setTitleUrl("share-host.example");
		sp.setText(text);
		sp.setSite("赚流大师");
		sp.setSiteUrl("share-host.example");
		switch (v.getId()) {
		// 微信好友
		case R.id.toWeiXinFriend:
			// The scene constant decides whether WeChat posts to a chat or to the timeline.
			shareWeixin(text, SendMessageToWX.Req.WXSceneSession);
			break;
		// 微信圈子
		case R.id.toweiixnquanzi:
			shareWeixin(text, SendMessageToWX.Req.WXSceneTimeline);
			break;
		// 新浪微博
		case R.id.toSinaWeibo:
			SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
			shareParams.setText(text);
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(this);
			weibo.share(shareParams);
			break;
		// 腾讯微博
		case R.id.toTxWeibo:
			Platform tencentWeibo = ShareSDK.getPlatform(TencentWeibo.NAME);
			tencentWeibo.setPlatformActionListener(this);
			tencentWeibo.share(sp);
			break;
		// qq空间
		case R.id.toQQzone:
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(this);
			qzone.share(sp);
			break;
		// 易信好友
		case R.id.toRR:
			Platform yixinplat = ShareSDK.getPlatform(Yixin.NAME);
			yixinplat.setPlatformActionListener(this);
			yixinplat.share(sp);
			break;
		// 易信人脉圈
		case R.id.toDb:
			Platform yixinMomentsplat = ShareSDK.getPlatform(YixinMoments.NAME);
			yixinMomentsplat.setPlatformActionListener(this);
			yixinMomentsplat.share(sp);
			break;
		// The message center needs a bound mobile number. Without one the user is sent to the
		// binding screen with a toast.
		case R.id.menu_layout_1:
			if (Constance.user.getMobile() != null
					&& !"".equals(Constance.user.getMobile())) {
				Intent intent = new Intent(IndexTabActivity.this,
						MessageCenterActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(IndexTabActivity.this, "请先绑定手机才能愉快玩耍哦",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IndexTabActivity.this,
						OtherLoginBindingActivity.class);
				startActivity(intent);
			}
			break;
		// Opens the share sheet as a bottom dialog that closes on an outside tap. Its buttons
		// route back into this same onClick. Picking a platform does not close the dialog; only
		// share_back does.
		case R.id.menu_layout_2:
			LayoutInflater inflater = LayoutInflater
					.from(IndexTabActivity.this);
			final Dialog dialog = new Dialog(IndexTabActivity.this,
					R.style.dialog);
			View shareLayout = inflater.inflate(R.layout.menu_sharefriend, null);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(shareLayout);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.mystyle);
			dialog.show();
			LinearLayout shareCancel = (LinearLayout) shareLayout
					.findViewById(R.id.share_back);
			shareCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			AQuery dialogAq = new AQuery(shareLayout);
			dialogAq.id(R.id.toWeiXinFriend).clicked(this);
			dialogAq.id(R.id.toweiixnquanzi).clicked(this);
			dialogAq.id(R.id.toSinaWeibo).clicked(this);
			dialogAq.id(R.id.toTxWeibo).clicked(this);
			dialogAq.id(R.id.toQQzone).clicked(this);
			dialogAq.id(R.id.toRR).clicked(this);
			dialogAq.id(R.id.toDb).clicked(this);
			break;
		case R.id.menu_layout_3:
			if (Constance.user.getMobile() != null
					&& !"".equals(Constance.user.getMobile())) {
				Intent intent = new Intent(IndexTabActivity.this,
						IncomeAndPayActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(IndexTabActivity.this, "请先绑定手机才能愉快玩耍哦",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IndexTabActivity.this,
						OtherLoginBindingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.menu_layout_4:
			Intent intent = new Intent(IndexTabActivity.this,
					MySettingActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_layout_5:
			Intent intent1 = new Intent(IndexTabActivity.this,
					AboutOursActivity.class);
			startActivity(intent1);
			break;
		// The back button toggles the sliding menu open or closed.
		case R.id.back:
			if (!slidingMenu.isMenuShowing()) {
				slidingMenu.showMenu();
			} else {
				slidingMenu.showContent();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 双精度取小数点后两位
	 * */
	private double vidDouble(double a) {
		// Rounds half up at two decimals by scaling by 100, rounding to an int and dividing by
		// 100.0. Example: 12.756 becomes 1276 and then 12.76.
		int e = (int) Math.round(a * 100);
		return e / 100.0;
	}

	/**
	 * The three ShareSDK callbacks only post a code in arg1 (1 cancel, 2 success, 3 failure).
	 * mhandler turns that code into a toast on its own thread.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 1;
		mhandler.sendMessage(msg);

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 2;
		mhandler.sendMessage(msg);

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 3;
		mhandler.sendMessage(msg);

	}

	/**
	 * Created and registered in onCreate, and used by shareWeixin.
	 */
	private IWXAPI api;

	/**
	 * Shows the toast for each share-result code. Any other arg1 value is ignored.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// 取消
			case 1: {
				ToastTool.showLongMsg(getApplicationContext(), "取消分享");
				break;
			}
			// 成功
			case 2: {
				ToastTool.showLongMsg(getApplicationContext(), "分享成功");
				break;
			}
			//失败
			case 3: {
				ToastTool.showLongMsg(getApplicationContext(), "分享失敗");
				break;
			}
			}
		}
	};

	/**
	 * 分享文本到微信
	 * */
	private void shareWeixin(String text, int scene) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		// WeChat needs the text both in the text object and as the message description.
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "text" type followed by the current millisecond time gives each request its own
		// transaction id.
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = scene;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * A null type gives the bare timestamp. Two calls within the same millisecond return the same
	 * value.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	

}
