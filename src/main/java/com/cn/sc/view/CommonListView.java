package com.cn.sc.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cn.qt.zlds.R;
import com.cn.sc.activity.DataConstructor;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.AsciiSorting;
import com.cn.sc.util.Logger;
import com.cn.sc.util.UUIDGenerator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分页封装控件
 */
public class CommonListView extends FrameLayout {

	/**
	 * Kept from the constructor so the AQuery instance, inflater and sound listener all use the
	 * same context.
	 */
	private Context context;
	private Logger log;
	private AQuery aq;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	/**
	 * The response handler reads this field, not the id of the request that made it, so a newer
	 * call relabels any reply still in flight.
	 */
	private int ajaxId = 0;// ajaxID,在dataCallback中接受，用于判别是否同一个页面请求的不同数据
	private boolean isPage = true;// 是否分页
	private boolean isRefresh = false;// 是否头部刷新底部加载

	private int method = 0;// POST和GET两种方法
	private String mUrl = "";// 数据请求路径
	private Map<String, String> mHeader = new HashMap<String, String>();
	/**
	 * The last call's parameters: each ajaxGet or ajaxPost replaces them, and a pull resends them
	 * with its page index.
	 */
	private Map<String, Object> mParamMap = new HashMap<String, Object>();// 页面请求参数
	private int mPageIndex = 1;// 页码
	private int mPageCount = 0;// 页数
	private String mPageIndexName = "";// 用于适应不同页面页码的不同命名
	private int mPageSize = 10;// 页面大小
	private String mPageSizeName = "";// 用于适应不同页面页面大小的不同命名

	private int mTotalNums = 0;// 总条数

	private DataConstructor mDataConstructor;// 数据回调接口

	private Handler handler = new Handler();
	private Runnable showRefreshing = new Runnable() {
		@Override
		public void run() {
			if (!mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.setRefreshing(true);
			}
		}
	};

	public CommonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CommonListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Runs in every constructor; the Handler binds to the creating thread's looper, so the view
	 * must be built on the UI thread.
	 */
	private void initView() {
		aq = new AQuery(context);
		View v = LayoutInflater.from(context).inflate(
				R.layout.common_listview_pull_refresh, null);
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Logger.e("顶部");
						// A pull-down always restarts at page 1; isRefresh is passed to returnData
						// so the receiver can tell a reset from a next page.
						mPageIndex = 1;
						mParamMap.put(mPageIndexName, mPageIndex);
						isRefresh = true;
						if (method == 0) {
							ajaxGet(ajaxId, mUrl, mParamMap, mHeader);
						} else {
							ajaxPost(ajaxId, mUrl, mParamMap, mHeader);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Logger.e("底部");
						isRefresh = false;
						// Incremented before the request; if the page turns out to be past
						// total_pages, dataCallback drops the reply.
						mPageIndex++;
						mParamMap.put(mPageIndexName, mPageIndex);
						if (method == 0) {
							ajaxGet(ajaxId, mUrl, mParamMap, mHeader);
						} else {
							ajaxPost(ajaxId, mUrl, mParamMap, mHeader);
						}
					}

				});
		mPullRefreshListView.setMode(Mode.BOTH);
		// The refreshing header shows 500 ms later, once the view is laid out, unless the reply has
		// landed by then (dataCallback removes it); the check avoids re-entering a pull's refreshing.
		handler.postDelayed(showRefreshing, 500);
		listView = mPullRefreshListView.getRefreshableView();
		addView(v);
	}

	public void refresh() {
		// The request below goes out at once; only the indicator waits 500 ms, and not past the reply.
		handler.postDelayed(showRefreshing, 500);
		Logger.e("顶部");
		mPageIndex = 1;
		mParamMap.put(mPageIndexName, mPageIndex);
		isRefresh = true;
		if (method == 0) {
			ajaxGet(ajaxId, mUrl, mParamMap, mHeader);
		} else {
			ajaxPost(ajaxId, mUrl, mParamMap, mHeader);
		}
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 刷新状态加上声音
	 */
	public void setSound() {
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(context);
		soundListener.addSoundEvent(State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(State.REFRESHING, R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);
	}

	/**
	 * 设置请求页码
	 * 
	 * @param pageIndexName
	 *            请求页码的命名
	 * @param pageIndex
	 *            页码
	 */
	public void setPageIndex(String pageIndexName, int pageIndex) {
		this.mPageIndexName = pageIndexName;
		this.mPageIndex = pageIndex;
	}

	/**
	 * 设置请求页面大小
	 * 
	 * @param pageSizeName
	 *            请求页面大小的命名
	 * @param pageSize
	 *            页面大小
	 */
	public void setPageSize(String pageSizeName, int pageSize) {
		this.mPageSizeName = pageSizeName;
		this.mPageSize = pageSize;
	}

	/**
	 * 是否分页，默认为分页
	 * 
	 * @param isPage
	 */
	public void setIsPage(boolean isPage) {
		this.isPage = isPage;
		// This overrides the Mode.BOTH set in initView.
		mPullRefreshListView.setMode(isPage ? Mode.BOTH
				: Mode.PULL_FROM_START);
	}

	public void setDataConstructor(DataConstructor dataConstructor) {
		this.mDataConstructor = dataConstructor;
	}

	/**
	 * 获取数据
	 * 
	 * @param ajaxId
	 *            AjaxId
	 * @param url
	 *            地址
	 * @param paramMap
	 *            参数
	 * @param headers
	 *            头部信息
	 */
	public void ajaxGet(int ajaxId, String url,
			Map<String, Object> paramMap, Map<String, String> headers) {
		this.ajaxId = ajaxId;
		this.mUrl = url;
		mParamMap = paramMap;
		String resultUrl = url + "?";
		// Every value must be non-null because toString() is called on it.
		Set<String> paramkey = mParamMap.keySet();
		Iterator<String> paramIterator = paramkey.iterator();
		while (paramIterator.hasNext()) {
			if (paramIterator.hasNext()) {
				String key = paramIterator.next();
				String value = Uri.encode(mParamMap.get(key).toString());
				resultUrl += key + "=" + value + "&";
			} else {
				String key = paramIterator.next();
				String value = Uri.encode(mParamMap.get(key).toString());
				resultUrl += key + "=" + value;
			}
		}
		Logger.i(resultUrl);
		AjaxCallback<String> cb = new AjaxCallback<String>();
		// AQuery finds dataCallback by name through a weak reference, so that method must stay
		// public with this exact signature.
		cb.url(resultUrl).type(String.class).weakHandler(this, "dataCallback");
		if (headers != null) {
			for (String key : headers.keySet()) {
				String value = headers.get(key).toString();
				cb.header(key, value);
			}
		}
		aq.ajax(cb);
	}

	/**
	 * 获取数据
	 * 
	 * @param ajaxId
	 *            AjaxId
	 * @param url
	 *            地址
	 * @param paramMap
	 *            参数
	 * @param headers
	 *            头部信息
	 */
	public void ajaxPost(int ajaxId, String url,
			Map<String, Object> paramMap, Map<String, String> headers) {
		this.ajaxId = ajaxId;
		this.mUrl = url;
		// 为当前页面添加公用参数
		paramMap.put(mPageIndexName, mPageIndex);
		paramMap.put(mPageSizeName, mPageSize);
		paramMap.put("signId", "YOUR_SIGN_ID");
		UUIDGenerator uuid = new UUIDGenerator();
		paramMap.put("uuid", uuid.generate().toString());
		paramMap.remove("sign");// 下拉、上拉时重发的参数里带着上次的sign
		AsciiSorting ascii = new AsciiSorting();
		// The signature is computed before "sign" is put, so this call's sign value is not part of
		// its own input.
		String end = ascii.asciiSorting(paramMap);
		paramMap.put("sign", end);
		// 打印在控制台
		Logger.i(url + ":params:" + paramMap.toString());
		// 更新最新的公用参数
		mParamMap = paramMap;
		AjaxCallback<String> cb = new AjaxCallback<String>();
		cb.url(url).params(mParamMap).type(String.class)
				.weakHandler(this, "dataCallback");
		if (headers != null) {
			for (String key : headers.keySet()) {
				String value = headers.get(key).toString();
				cb.header(key, value);
			}
		}
		aq.ajax(cb);

	}

	public void dataCallback(String url, String json, AjaxStatus status) {
		// Called first so the spinner stops (or never starts) on null, error and non-200 replies too.
		handler.removeCallbacks(showRefreshing);
		mPullRefreshListView.onRefreshComplete();
		if (json == null) {
			Logger.e(url + ":" + "返回数据为null");
		} else {
			if (status.getCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jobject = jsonObject.getJSONObject("data");
					mPageCount = jobject.getInt("total_pages");
					// Only pages within range reach the receiver; with total_pages 3, a request
					// for page 4 is silently ignored. Page 1 always does, so the receiver also learns of an
					// empty list (total_pages 0). mDataConstructor must be set before any reply arrives.
					if (mPageCount >= mPageIndex || mPageIndex == 1)
						mDataConstructor.returnData(ajaxId, json, status,
								isRefresh);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
