/*
 * Shows one app's detail page. onCreate reads the appId extra, builds two ViewPager pages
 * (description and reviews), starts the paged review list and posts the detail request. Every
 * reply from ajaxPost arrives in success, keyed by the id passed with the request: 0 fills the
 * header, the action button and the description from dataMap and then asks for screenshots (2); 1
 * confirms a posted review and reloads the list; 3 confirms a state report and asks for the detail
 * again. dataMap is the state the click handlers share, so download, install and launch only work
 * after request 0 has succeeded. Posting a review and downloading both require the user to have a
 * bound mobile number.
 */
package com.cn.qt.zlds.appdetails;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.OtherLoginBindingActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.adapter.DetailsViewPagerAdapter;
import com.cn.qt.zlds.adapter.ReviewAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.DataUtil;
import com.cn.qt.zlds.service.DownLoadService;
import com.cn.qt.zlds.service.TaskListenerService;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.activity.AjaxData;
import com.cn.sc.activity.DataConstructor;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cn.sc.util.DateTool;
import com.cn.sc.util.ImageTool;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.Logger;
import com.cn.sc.util.ToastTool;
import com.cn.sc.view.CommonListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 应用详情页
 */
public class AppDetailsActivity extends AjaxActivity implements View.OnClickListener {

	// 服务器地址
	private static final String BASE_URL = "https://www.appstore.example/xfour";

	/**
	 * These progress views are static, so they outlive this activity instance; each new instance
	 * overwrites them in initProgressViews.
	 */
	static public TextView downloadText;
	public static ProgressBar downloadprogress;

	private ViewPager viewPager; // 对应的viewPager
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int textViewW = 0;// textView的宽度
	private View view1, view2;// 各个页卡
	private List<View> views;// Tab页面列表
	/**
	 * Set from the launching intent and used for the detail, review-list and review-post requests
	 * and for the screenshot viewer. The screenshot request itself takes appId from dataMap
	 * instead.
	 */
	private String appId = "";

	private ImageView imageView;

	private TextView mtitle;
	private ImageView mtextLeft;
	private TextView mtextRight;
	private ImageView mback;

	// 设置一个list用于存放数据
	public List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	// 获取应用详情的哈希表，存放数据的
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	// 获取应用图片的数组
	public List<Map<String, Object>> dataListMap = new ArrayList<Map<String, Object>>();

	// 评论的适配器
	private ReviewAdapter adapter;

	// 评论列表
	private CommonListView commonListView;

	// 内容显示为listview
	private ListView listView;

	/**
	 * A new dialog is built on every click of the review button; success case 1 dismisses
	 * whichever one was built last.
	 */
	private Dialog dialog;

	// 应用包信息
	PackageInfo packageInfo;
	private int width;

	/**
	 * Views are set up before the detail request, so every view a reply touches already exists
	 * when success runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appdetails);

		// 从上一页接收到传来的应用ID
		Intent intent = getIntent();
		// If the extra is absent this becomes null, replacing the empty default, and the null is
		// then sent as a request parameter.
		appId = intent.getStringExtra("appId");

		initview();

		ajaxGetDetail();
	}

	/**
	 * 显示进度条和完成度
	 */
	private void initProgressViews() {

		downloadprogress = (ProgressBar) findViewById(R.id.downloadprogress);
		downloadText = (TextView) findViewById(R.id.downloadText);
	}

	/**
	 * 初始化屏幕
	 */
	private void initview() {
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mback.setBackgroundResource(R.drawable.top_menu);

		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);

		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("应用详情");

		mtextRight = (TextView) findViewById(R.id.textRight);
		mtextRight.setVisibility(View.VISIBLE);
		mtextRight.setText("评论");
		mtextRight.setOnClickListener(this);

		// 获取宽度高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, captured once here.
		width = dm.widthPixels;

		// 监听关闭按钮
		aq.id(R.id.textLeft).clicked(this);

		// 点击时变换页面
		aq.id(R.id.appdetails_tab1).clicked(this);
		// Both tab headers go to onClick, which only moves the pager; the page change listener
		// then restyles the tabs.
		aq.id(R.id.appdetails_tab2).clicked(this);

		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Pages are inflated without a parent. view1 later receives the description text and
		// screenshots; view2 holds the review list.
		view1 = inflater.inflate(R.layout.details_tab, null);
		view2 = inflater.inflate(R.layout.review_tab, null);
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new DetailsViewPagerAdapter(views));
		// The first page is selected before the listener is attached, so setTab never runs for it
		// and the first tab's look comes from the layout.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 初始化评论模块
		initPinLunView();

		// 初始化下载状态
		initProgressViews();
	}

	/**
	 * 请求服务器
	 */
	private void ajaxGetDetail() {
		// Sent with ajax id 0, so the reply lands in success case 0.
		String url = BASE_URL + getString(R.string.app_detail_url);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Constance.user.getUserId());
		params.put("appId", appId);

		ajaxPost(0, url, params, null);

	}

	/**
	 * aq提交数据给服务器
	 * 
	 * @param content评论内容
	 * @param rating评论打分
	 */
	private void ajaxCommit(String content, float rating) {
		// Sent with ajax id 1; state is always 2 and score is the RatingBar's float value, so half
		// stars pass through unchanged.
		String url = BASE_URL + getString(R.string.review_app_url);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("userId", Constance.user.getUserId());
		params.put("appId", appId);
		params.put("score", rating);
		params.put("content", content);
		params.put("state", 2);
		ajaxPost(1, url, params, null);
	}

	/**
	 * 请求应用图片
	 */
	private void ajaxImg(String appId) {
		// Sent with ajax id 2 and called from success case 0, so screenshots load only after the
		// detail has parsed.
		String url = BASE_URL + getString(R.string.app_img_url);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("appId", appId);

		ajaxPost(2, url, params, null);
	}

	/**
	 * 得到评论的文件
	 */
	private void initPinLunView() {

		commonListView = (CommonListView) view2.findViewById(R.id.listview);
		listView = commonListView.getListView();

		// The server reads the page number as "pageNo", starting at 1, and the page size as
		// "pageCount", 10 rows per page.
		commonListView.setPageIndex("pageNo", 1);// pageIndex即为当前请求的分页页码
		commonListView.setPageSize("pageCount", 10);// pageCount即为每页显示数量

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appId", appId);
		String url = BASE_URL
				+ getString(R.string.review_list_url);

		// This request goes through the list's own ajax handling, so its replies are handled by
		// the DataConstructor set below and not by this activity's success.
		commonListView.ajaxPost(0, url, map, null);

		commonListView.setDataConstructor(new DataConstructor() {

			@Override
			public void returnData(int ajaxId, String data,
					AjaxStatus status, boolean pullToRefreshOrLoadMore) {
				// True means the list starts over, so old rows are dropped and the adapter is
				// rebuilt below; false appends the next page to listMap.
				if (pullToRefreshOrLoadMore) {
					listMap.clear();
				}
				Logger.i(data);
				try {
					JSONObject pobj = new JSONObject(data);
					JSONObject pdata = pobj.getJSONObject("data");
					// A null pageData returns before any row is added or the adapter is touched,
					// so an empty page leaves the shown list as it is. A parse failure is only
					// logged and falls through to getListData.
					if (pdata.isNull("pageData")) {

						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				List<Map<String, Object>> mlistMap = AjaxData.getListData(data);

				listMap.addAll(mlistMap);
				// Checked after appending, so the toast appears only when no rows have been loaded
				// at all.
				if (listMap.size() == 0) {
					ToastTool.showShortMsg(act, "暂无数据");
				}
				// The adapter wraps listMap itself; on a later page it is kept and only notified
				// of the appended rows.
				if (pullToRefreshOrLoadMore || adapter == null) {
					adapter = new ReviewAdapter(act, listMap,
							R.layout.item_review);
					listView.setAdapter(adapter);
				}

				adapter.notifyDataSetChanged();

			}

		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.appdetails_tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.appdetails_tab2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.appdetails_download:
			// A missing or empty mobile number sends the user to the binding screen instead of
			// downloading.
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {
				Toast.makeText(act, "绑定手机号后才能下应用拿牛币哦！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent);
			} else {

				aq.id(R.id.showProgress).visible();// 显示进度条
				aq.id(R.id.appdetails_download).gone();// 隐藏按钮
				// 启动下载服务
				Intent intents = new Intent();
				// Requires dataMap filled by success case 0. downUrl is relative and gets the base
				// address plus "/" in front, like the logo and screenshot paths.
				intents.putExtra("url", BASE_URL + "/"
						+ dataMap.get("downUrl").toString());
				intents.putExtra("name", dataMap.get("name")
						.toString());
				intents.putExtra("appId", dataMap.get("appId").toString());
				intents.setClass(act, DownLoadService.class);
				startService(intents);

			}
			break;
		case R.id.textLeft:
			finish();
			break;
		case R.id.textRight:

			// Same binding check as the download button, here guarding review posting.
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {
				Toast.makeText(act, "请先绑定手机才能愉快玩耍哦",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent);
			} else {
				// 打开模态对话框
				dialog = new Dialog(act, R.style.dialog);
				dialog.setContentView(R.layout.dialog_app_detail);

				// 获取对话框上的编辑框组件
				final EditText editContent = (EditText) dialog
						.findViewById(R.id.editContent);
				// 获取对话框上的星星组件
				final RatingBar ratingBar = (RatingBar) dialog
						.findViewById(R.id.dialog_star);
				final TextView inputText = (TextView) dialog.findViewById(R.id.commit_text);

				// 设置监听星星组件
				ratingBar
						.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							@Override
							public void onRatingChanged(RatingBar ratingBar,
									float rating, boolean fromUser) {
								ratingBar.setRating(rating);

							}
						});

				editContent.addTextChangedListener(new TextWatcher() {
					private CharSequence temps;

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						temps=s;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// Remaining count is 140 minus the current length: 100 characters show 40
						// left. At exactly 140 the label shows 0 and a toast warns; above 140 the
						// label keeps its last text.
						if (temps.length() < 140) {
							inputText.setText("还可以输入"+(140-temps.length())+"字");
						}else if(temps.length()==140){
							inputText.setText("还可以输入"+(140-temps.length())+"字");
							Toast.makeText(act, "已经刚好满140个字了，亲不能再输入了哦", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// 点击对话框提交按钮
				final Button btCommit = (Button) dialog
						.findViewById(R.id.btCommit);
				// Submitting does not close the dialog; success case 1 dismisses it once the
				// server confirms.
				btCommit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						String content = editContent.getText().toString();
						float rating = ratingBar.getRating();
						ajaxCommit(content, rating);
					}
				});

				// 点击关闭按钮
				ImageView shut = (ImageView) dialog.findViewById(R.id.shut);
				shut.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cn.sc.activity.AjaxActivity#success(int, java.lang.String)
	 */
	@Override
	public void success(int ajaxId, String result) {

		// Each case matches the ajax id given to ajaxPost: 0 detail, 1 review post, 2 screenshots,
		// 3 state report.
		switch (ajaxId) {

		// 进入应用时的状态
		case 0:

			// 转换json数据格式
			JSONObject json1 = null;
			// If parsing fails json1 stays null; the getJSONObject call below then throws, the
			// generic catch takes it, and dataError runs instead of filling the page.
			try {
				json1 = new JSONObject(result);
				json1 = json1.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				dataMap = Jsontool.json2Map(json1.getJSONObject("appInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
				dataError(ajaxId, result);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				dataError(ajaxId, result);
				break;
			}

			// AQuery image call with memory and file caching on, a target width of 1024 and
			// app_detail_default as the fallback drawable.
			aq.id(R.id.appdetails_header)
					.image(BASE_URL + "/"
							+ dataMap.get("logo").toString(), true, true, 1024,
							R.drawable.app_detail_default);

			aq.id(R.id.appdetails_name).text(dataMap.get("name")
					.toString());

			String downloadCount = dataMap.get("downCount").toString();

			// 设置默认值
			if (!downloadCount.equals("") && downloadCount != null) {
				aq.id(R.id.appdetails_download_1).text("共"
						+ downloadCount + "人下载");
			} else {
				aq.id(R.id.appdetails_download_1).text("共" + "0"
						+ "人下载");
			}

			aq.id(R.id.appdetails_version).text("版本"
					+ dataMap.get("version").toString());
			aq.id(R.id.appdetails_relanguage).text("语言 ："
					+ dataMap.get("language").toString());
			// Server format for createTime; the label shows year/month/day. On a parse failure the
			// label keeps its layout text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(dataMap.get("createTime").toString());
				aq.id(R.id.appdetails_reupdate).text("更新 ： "
						+ DateTool.dateToString(date, "yyyy/MM/dd"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 更新奖励明细
			aq.id(R.id.rewardExplanation).text("前提条件: 从未安装 ,首次激活\n完成步骤:\n"
					+ dataMap.get("wdesc").toString());

			// An empty starRating shows 0 stars; otherwise the string is parsed, so "4.5" shows
			// four and a half stars.
			String star = dataMap.get("starRating").toString();
			if (star.equals(""))
				aq.id(R.id.appdetails_star).getRatingBar().setRating(0);
			else
				aq.id(R.id.appdetails_star).getRatingBar()
						.setRating(Float.valueOf(star)); // valueOf作为科学计数法形式做解析

			// For each state value, a completeState equal to it turns the button into "已赚取", which
			// routes clicks to this activity's onClick.
			final String completeState = dataMap.get("completeState").toString();
			final String packageName = dataMap.get("packageName").toString();
			// An empty state gives a plain download button labelled with the app size.
			if (!(dataMap.get("state").toString().equals(""))) {
				if (dataMap.get("state").toString().equals("1")) {

					if (completeState == "1" || completeState.equals("1")) {

						aq.id(R.id.appdetails_download).text("已赚取")
								.clicked(this);
					} else {

						// Whether the app is installed is decided by getPackageInfo;
						// NameNotFoundException means it is not.
						try {
							packageInfo = getPackageManager().getPackageInfo(
									packageName, 0);
						} catch (PackageManager.NameNotFoundException e) {
							packageInfo = null;
							e.printStackTrace();
						}
						// Installed: report state 2 with ajax id 3. Case 3 then requests the
						// detail again, so the button is rebuilt for the new state.
						if (packageInfo != null) {
							System.out.println("可以判定这个程序已安装，post状态2");
							String imei = Constance.getDeviceId(act);
							// 定义任务转换url
							String mUrl = BASE_URL
									+ getString(R.string.change_task_url);
							Map<String, Object> params3 = new HashMap<String, Object>();
							params3.put("appId", dataMap.get("appId")
									.toString());
							Log.i("11111", dataMap.get("appId").toString());
							params3.put("imei", imei);
							params3.put("userId", Constance.user.getUserId());
							params3.put("state", 2);
							ajaxPost(3, mUrl, params3, null);
						} else {
							System.out.println("没有安装，执行没有安装的操作！");
							// Not installed: the button opens the system installer on the already
							// downloaded apk.
							aq.id(R.id.appdetails_download).text("已下载")
									.clicked(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											/*
											 * 安装已下载的apk文件
											 */
											String fileName = Environment
													.getExternalStorageDirectory()
													+ "/pinke/"
													+ dataMap
															.get("downUrl")
															.toString()
															.substring(
																	dataMap.get(
																			"downUrl")
																			.toString()
																			.lastIndexOf(
																					"/") + 1);
											Intent inte = new Intent(
													Intent.ACTION_VIEW);
											// NEW_TASK lets the installer start in its own task;
											// the setAction call repeats the ACTION_VIEW from the
											// constructor.
											inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											inte.setAction(android.content.Intent.ACTION_VIEW);
											inte.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
											startActivity(inte);
										}
									});
						}
					}
				}
				if (dataMap.get("state").toString().equals("2")) {

					if (completeState == "2" || completeState.equals("2")) {

						aq.id(R.id.appdetails_download).text("已赚取")
								.clicked(this);
					} else {
						aq.id(R.id.appdetails_download).text("去激活")
								.clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// getLaunchIntentForPackage returns null when the package
										// has no launchable activity; in that case this branch
										// does nothing, while the state 3 branch shows a toast.
										Intent intent = getPackageManager()
												.getLaunchIntentForPackage(
														packageName);

										// TaskListenerService is started with the package name,
										// appId and device id, and only together with launching
										// the app.
										Intent i = new Intent(act,
												TaskListenerService.class);
										i.putExtra("packageName",
												packageName);
										i.putExtra("appId", dataMap
												.get("appId").toString());
										i.putExtra("imei",
												Constance.getDeviceId(act));

										if (intent != null && i != null) {
											startActivity(intent);
											startService(i);
										}
									}
								});
					}
				}
				if (dataMap.get("state").toString().equals("3")) {

					if (completeState == "3" || completeState.equals("3")) {

						aq.id(R.id.appdetails_download).text("已赚取")
								.clicked(this);
					} else {
						aq.id(R.id.appdetails_download).text("去试玩")
								.clicked(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Intent intent = getPackageManager()
												.getLaunchIntentForPackage(
														packageName);

										Intent i = new Intent(act,
												TaskListenerService.class);
										i.putExtra("packageName",
												packageName);
										i.putExtra("appId", dataMap
												.get("appId").toString());
										i.putExtra("imei",
												Constance.getDeviceId(act));

										if (intent != null && i != null) {
											startActivity(intent);
											startService(i);
										} else {
											ToastTool.showLongMsg(act, "找不到该应用");
										}
									}
								});
					}
				}
				if (dataMap.get("state").toString().equals("4")) {

					if (completeState == "4" || completeState.equals("4")) {

						aq.id(R.id.appdetails_download).text("已赚取")
								.clicked(this);
					} else {
						// With state 4 not completed the label changes but no click listener is
						// set here.
						aq.id(R.id.appdetails_download).text("已试玩");
					}
				}
			} else {
				aq.id(R.id.appdetails_download).clicked(this);
				aq.id(R.id.appdetails_download).text("下载"
						+ dataMap.get("size").toString());
			}

			// A separate AQuery bound to view1, because content and auto are views in the first
			// pager page, not in the activity layout.
			AQuery mAq = new AQuery(view1);
			mAq.id(R.id.content)
					.text(dataMap.get("content").toString());
			mAq.id(R.id.auto).text("作者 : "
					+ dataMap.get("appAuto").toString());

			ajaxImg(dataMap.get("appId").toString());

			break;

		// 点击评论之后的状态
		case 1:
			// The dialog is the one from the latest review-button click; this case only follows a
			// submit from it.
			dialog.dismiss();
			ToastTool.showShortMsg(act, DataUtil.getDesc(result));
			listMap.clear();
			// listMap is cleared first, then the page-1 review request is sent again and a new
			// DataConstructor replaces the old one.
			initPinLunView();

			break;

		// 获取图片
		case 2:

			try {
				JSONObject jsonObject = new JSONObject(result);
				// 得到data节点中的数据
				JSONObject mJSONObject = jsonObject.getJSONObject("data");
				// The list node is read as a string and turned into one map per screenshot by
				// Jsontool.
				String s = mJSONObject.getString("list").toString();
				dataListMap = Jsontool.jsonArray2List(s);

				LinearLayout linearLayout = (LinearLayout) view1
						.findViewById(R.id.img);
				// Removing old thumbnails keeps repeated replies from stacking images.
				linearLayout.removeAllViews();
				final int screenWidth = getWindowManager().getDefaultDisplay()
						.getWidth();

				for (int j = 0; j < dataListMap.size(); j++) {

					// 创建一个ImageView
					ImageView imageView = new ImageView(this);

					// 设置布局参数
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ll.setMargins(5, 5, 5, 5);
					ll.gravity = Gravity.CENTER;
					imageView.setLayoutParams(ll);

					// 添加监听事件
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							Intent intent = new Intent(act,
									AppDetailsImgActivity.class);
							// Every thumbnail opens the same viewer with this page's appId, not
							// the index of the tapped image.
							intent.putExtra("appId", appId);
							startActivity(intent);

						}
					});

					aq.id(imageView).image(
							BASE_URL + "/"
									+ dataListMap.get(j).get("appImage")
											.toString(), true, true, 1024, 0,
							new BitmapAjaxCallback() {
								@Override
								protected void callback(String url,
										ImageView iv, Bitmap bm,
										AjaxStatus status) {
									// Three thumbnails per row with 60 px taken off for margins:
									// on a 1080 px screen mw is 340, and a 480×800 bitmap scales
									// to 340×566 by integer division.
									int mw = (screenWidth - 60) / 3;
									if (bm != null)
										iv.setImageBitmap(ImageTool.zoomBitmap(bm,
											mw, (bm.getHeight() * mw)
													/ bm.getWidth()));
								}

							});

					// 将imageview添加到linearLayout
					linearLayout.addView(imageView);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 上报已安装：成功后重新获取详情
		case 3:
			// Only a "200" code triggers a new detail request; any other reply leaves the page
			// unchanged.
			if ("200".equals(DataUtil.getCode(result)))
				ajaxGetDetail();
			break;
		default:
			break;
		}
	}

	/**
	 * ViewPager的监听事件
	 * 
	 *         1. OnPageChangeListener
	 * 
	 *         2. 处理手指触碰ViewPager产生的事件的onPageSelected()
	 * 
	 *         3. 偏移量2倍+图片宽度
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once, when the listener is constructed, from the offset and bmpW values at that
		 * moment.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		public MyOnPageChangeListener() {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 处理手指触碰ViewPager产生的事件的onPageSelected()
		@Override
		public void onPageSelected(int arg0) {
			// Called both for swipes and for setCurrentItem calls from the tab headers.
			setTab(arg0);
		}

		private void setTab(int arg0) {
			// Each page shows one tab's alternate text view (tab11 or tab22) in place of its plain
			// one and moves the cursor under it; the other tab reverts to its plain view.
			switch (arg0) {
			// 现在到第一页
			case 0:
				aq.id(R.id.appdetails_tab1).getTextView().setVisibility(View.GONE);
				aq.id(R.id.appdetails_tab11).getTextView()
						.setVisibility(View.VISIBLE);
				aq.id(R.id.appdetails_tab2).getTextView().setVisibility(View.VISIBLE);
				aq.id(R.id.appdetails_tab22).getTextView()
						.setVisibility(View.GONE);

				aq.id(R.id.cursor).visible();
				aq.id(R.id.cursor2).gone();
				break;

			// 现在到第二页
			case 1:
				aq.id(R.id.appdetails_tab2).getTextView().setVisibility(View.GONE);
				aq.id(R.id.appdetails_tab22).getTextView()
						.setVisibility(View.VISIBLE);
				aq.id(R.id.appdetails_tab1).getTextView().setVisibility(View.VISIBLE);
				aq.id(R.id.appdetails_tab11).getTextView()
						.setVisibility(View.GONE);
				aq.id(R.id.cursor2).visible();
				aq.id(R.id.cursor).gone();

				break;
			}
		}
	}
}
