/*
 * Shows a swipeable gallery of one app's images, with a row of dot indicators beneath it. onCreate
 * reads the app id from the launching intent and posts it to the image endpoint. The reply comes
 * back in success under request id 0, which parses data.list into dataListMap and builds one page
 * view and one dot for each entry before handing the views list to the pager. ImgListener then
 * moves the focused dot as the user changes pages, and tapping any image closes the screen.
 */
package com.cn.qt.zlds.appdetails;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.zlds.R;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.Jsontool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailsImgActivity extends AjaxActivity {
	private ViewPager img_vpager;
	private ImgAdapter adapter;
	private LayoutInflater layoutInflater;

	private String appId = "";
	/**
	 * Holds the parsed image entries; its size sets both the number of pages and the number of
	 * dots, and onPageSelected loops over it to reset indicator_imgs.
	 */
	public List<Map<String, Object>> dataListMap = new ArrayList<Map<String, Object>>();
	private List<View> views = new ArrayList<View>();
	/**
	 * One dot per entry, built in success; dot i belongs to page i.
	 */
	private ImageView[] indicator_imgs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img);
		img_vpager = (ViewPager) findViewById(R.id.img_vPager);

		appId = this.getIntent().getStringExtra("appId");
		ajaxImg(appId);
	}

	private void ajaxImg(String appId) {
		// The endpoint path comes from a string resource and is appended to the fixed server base.
		String url = "https://www.app-server.example/api" + getString(R.string.app_img_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", appId);
		// Request id 0 is what routes the reply to case 0 in success.
		ajaxPost(0, url, params, null);
	}

	private void initViews() {
		adapter = new ImgAdapter(views);
		img_vpager.setAdapter(adapter);
		img_vpager.setOnPageChangeListener(new ImgListener());
	}

	private class ImgAdapter extends PagerAdapter {

		private List<View> views;

		public ImgAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return (views != null) ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	private class ImgListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Resets every dot first and then focuses the selected one, so only one dot is
			// focused; moving to page 2 of 4 resets dots 0 to 3 and then marks dot 2.
			for (int i = 0; i < dataListMap.size(); i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			indicator_imgs[position].setBackgroundResource(R.drawable.page_indicator_focused);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void success(int ajaxId, String result) {
		switch (ajaxId) {
		case 0:
			try {
				// The reply must hold an object under data whose list field is a JSON array; a
				// missing key or malformed JSON throws JSONException and is passed to dataError.
				dataListMap = Jsontool.jsonArray2List(new JSONObject(result).getJSONObject("data").getString("list")
						.toString());
				View indicatorView = this.findViewById(R.id.indicator);
				indicator_imgs = new ImageView[dataListMap.size()];
				for (int i = 0; i < dataListMap.size(); i++) {
					layoutInflater = LayoutInflater.from(this);
					View view = layoutInflater.inflate(R.layout.guide_view, null);
					ImageView img = (ImageView) view.findViewById(R.id.img_guideView);
					// Each entry's appImage is a path appended to the server base, loaded with
					// memory and file caching, a target width of 200 and no fallback image.
					aq.id(img).image("http://www.app-server.example/api/" + dataListMap.get(i).get("appImage").toString(), true, true, 200, 0);
					ImageView imgView = new ImageView(this);
					// Each dot is 17 by 17 with margins of 7 left and right and 10 top and bottom,
					// all in raw pixels rather than dp.
					LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(17, 17);
					params_linear.setMargins(7, 10, 7, 10);
					imgView.setLayoutParams(params_linear);
					indicator_imgs[i] = imgView;
					// The first dot starts focused to match the pager's initial page 0.
					if (i == 0) {
						indicator_imgs[i].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						indicator_imgs[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					((ViewGroup) indicatorView).addView(indicator_imgs[i]);

					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					// Page views are appended in the same order as their dots, which keeps the two
					// indices aligned.
					views.add(view);
					initViews();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dataError(ajaxId, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

}
