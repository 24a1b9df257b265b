/*
 * Shows a screen that, for a logged-in user, waits five seconds after each resume and then runs a
 * chain of requests told apart by ajax id. Request 0 fetches an app list and fills up to seven
 * slots. Its success or failure always fires request 1, a red-packet check, whose result makes the
 * red image clickable. Clicking it sends request 2, the claim, and its result shows a dialog with
 * the amount and stores it in preferences. A logged-out user gets a dialog pointing to the login
 * screen instead.
 */
package com.cn.qt.zlds;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.common.AjaxUrl;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.Util;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundTabActivity extends AjaxActivity implements OnClickListener{

	protected static final String TAG = null;
	/**
	 * Starts empty, so initAppView binds nothing if the first list parse fails; a later failed
	 * parse leaves the previous list in place.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();
	private ImageView infoOperatingIV,infoOperatingIV2;
	private JSONArray jsonArray;
	/**
	 * The three id arrays are read in parallel by list position, so list entry i fills layout,
	 * icon and text slot i; with seven slots, entries past the seventh are never shown.
	 */
	private int[] appResourcesIds = {R.id.linear1,R.id.linear2,R.id.linear3,R.id.linear4,R.id.linear5,R.id.linear6,R.id.linear7};//应用、软件列布局资源id
	private int[] imgResourcesIds = {R.id.icon1,R.id.icon2,R.id.icon3,R.id.icon4,R.id.icon5,R.id.icon6,R.id.icon7};//应用、软件列图片资源id
	private int[] textResourcesIds = {R.id.text1,R.id.text2,R.id.text3,R.id.text4,R.id.text5,R.id.text6,R.id.text7};//应用、软件列文字资源id
	/**
	 * Set from the response to request 1 and sent with request 2; it stays null, or keeps an older
	 * value, when that response lacks the key.
	 */
	private String redUserId;
	private Button mback;
	private ImageView mtextLeft;
	private Handler handler = new Handler();// 用于延迟加载雷达应用
	private SharedPreferencesTool sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foundtab);
		// This "zlds" store is written only by showRedDialog; the claimed amount shown to the user
		// is kept separately in the "red" preferences.
		sharedPreferences = SharedPreferencesTool.getInstance(act, "zlds");
		initview();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The delayed fetch is posted again on every resume, and only for a logged-in user;
		// onDestroy removes any fetch still pending.
		if (Constance.user.isLogin()) {		
			handler.postDelayed(mtask,5000);
		} else {
			// Skips building the dialog while the activity is closing, since the dialog is bound
			// to this activity's window.
			if(isFinishing()){
				Log.e(TAG, "is finishing, will stop showing alert dialog.");
			} else {
				final Dialog dialog = new Dialog(act,R.style.dialog);
				dialog.setContentView(R.layout.dialog_find);
				dialog.show();
				ImageView img= (ImageView) dialog.findViewById(R.id.shut);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button login= (Button) dialog.findViewById(R.id.bt_login);
				login.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(act, LoginActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		aq.dismiss();
		// Removes a pending mtask so ajaxApp cannot run after the screen is destroyed.
		handler.removeCallbacks(mtask);
	}

	private void initview() {
		// Loads the user's head image with memory and file caching, a target width of 1024 and a
		// default placeholder; the callback replaces it with a copy rounded with radius 200.
		aq.id(R.id.imageView4).image(Constance.user.getHead(), true, true, 1024, R.drawable.index_nyphoto_default, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				iv.setImageBitmap(Util.getRoundedCornerBitmap(200, bm));
			}
		});	
		infoOperatingIV = (ImageView) findViewById(R.id.imageView2);
		// The linear interpolator makes the loaded animation run at a constant rate on imageView2.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		infoOperatingIV.startAnimation(operatingAnim);
		
		//返回
		mback = (Button) findViewById(R.id.btback);
		mback.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btback:
			finish();
			break;
		}
	}

	private Runnable mtask = new Runnable() {
		public void run() {
			ajaxApp();
		}
	};
	/**
	 * Request id 0, sent as a GET with the parameters built into the URL by AjaxUrl.work; its
	 * reply comes back to dataSuccess or dataError under the same id.
	 */
	private void ajaxApp() {
		String imei = Constance.getDeviceId(act);
		String url = "https://www.server.example/xfour" + getString(R.string.radar_app);// 链接
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		params.put("mobileType", "2");
		params.put("userId", Constance.user.getUserId());
		ajaxGet(0, AjaxUrl.work(url, params), null);
	}
	
	/**
	 * Request id 1, a POST; its login check is repeated here because it runs after the five-second
	 * delay and the list request.
	 */
	private void ajaxRed() {
		if (Constance.user.isLogin()) {
			String imei = Constance.getDeviceId(act);
			String url = "https://www.server.example/xfour" + getString(R.string.radar_red);// 链接
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			params.put("userId", Constance.user.getUserId());
			ajaxPost(1, url, params, null);
		} else {
			Intent intent = new Intent(act, LoginActivity.class);
			startActivity(intent);
			Toast.makeText(act, "请登录之后再用雷达哟", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Request id 2; it depends on redUserId from the reply to request 1, so it is reached only
	 * through the red image's click handler.
	 */
	private void getRed() {
		
		String imei = Constance.getDeviceId(act);
		String url = "https://www.server.example/xfour" + getString(R.string.reward_red);// 链接
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		params.put("userId", Constance.user.getUserId());
		params.put("redUserId", redUserId);
		ajaxPost(2, url, params, null);
		
	}

	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		switch (ajaxId) {
		case 0:
			// The red check is sent before parsing, so it still goes out when the list reply fails
			// to parse.
			ajaxRed();
			try {
				jsonArray = data.getJSONArray("list");
				listMap = Jsontool.jsonArray2List(jsonArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			initAppView();
			break;
		case 1:
			try {
				// A missing key is only logged; the image still becomes clickable below, and the
				// claim is then sent with the old redUserId.
				redUserId = data.getString("redUserId");
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			// One claim per tap: after the first tap the label changes and the image stops taking
			// clicks.
			aq.id(R.id.redimg).visible().clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getRed();
					aq.id(R.id.ling).text("已领取");
					aq.id(R.id.redimg).clickable(false);
				}
			});
			break;
		case 2:
			try {
				// The amount comes as a string; for example "3" gives 3, shows the prize dialog
				// and stores "3" under "hasred". A value that is not a number is caught and shows
				// nothing.
				int num = Integer.valueOf(data.getString("num"));
            	if (num>0) {
            		showRedDialog(num);
            		String mnum=String.valueOf(num);
            		SharedPreferences preferences=getSharedPreferences("red", MODE_PRIVATE);
                	SharedPreferences.Editor editor=preferences.edit();
                	editor.putString("hasred", mnum);
                	editor.commit();
				}else {
					// For zero or less, the last stored amount is shown again; with none stored,
					// the text is just the suffix.
					String mnum = getSharedPreferences("red", MODE_PRIVATE).getString("hasred", "");
					final Dialog dialog = new Dialog(act,R.style.dialog);
					dialog.setContentView(R.layout.dialog_foundtab_has_red);
					dialog.show();
					TextView red=(TextView) dialog.findViewById(R.id.foundtab_has_red_niu);
					red.setText(mnum+"牛");
					Button back=(Button) dialog.findViewById(R.id.foundtab_has_red_btn);
					back.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void dataError(int ajaxId, String result) {
		// A failed list request still moves on to the red check, just as a successful one does.
		switch (ajaxId) {
		case 0:
			ajaxRed();
			break;
		case 1:
			// When the check fails, the image is shown as already claimed, and clicking it only
			// shows the stored amount without sending a claim.
			aq.id(R.id.ling).text("已领取");
			aq.id(R.id.redimg).visible().clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String mnum = getSharedPreferences("red", MODE_PRIVATE).getString("hasred", "");
					final Dialog dialog = new Dialog(act,R.style.dialog);
					dialog.setContentView(R.layout.dialog_foundtab_has_red);
					dialog.show();
					TextView red=(TextView) dialog.findViewById(R.id.foundtab_has_red_niu);
					red.setText(mnum+"牛");
					Button back=(Button) dialog.findViewById(R.id.foundtab_has_red_btn);
					back.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
			});	
			break;

		default:
			break;
		}
	}
	
	private void initAppView() {
		// With ten entries, slots 0 to 6 are filled and the rest are ignored; with three, slots 3
		// to 6 keep their layout state.
		for (int i = 0; i < listMap.size(); i++) {
			if (i<7) {
				// The id is copied into a final local on each pass, so each slot's click opens its
				// own app.
				final String appId = listMap.get(i).get("appId").toString();
				aq.id(appResourcesIds[i]).visible().clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act, AppDetailsActivity.class);
						intent.putExtra("appId", appId);//传值
						startActivity(intent);
					}
				});
			    // The logo field is a path appended to the server base; it uses memory and file
			    // caching with no target width.
			    aq.id(imgResourcesIds[i]).image("http://www.server.example/xfour/" + listMap.get(i).get("logo").toString(), true, true, 0, R.drawable.index_nyphoto_default);	
				aq.id(textResourcesIds[i]).text(listMap.get(i).get("name").toString());
			}
		}
	}

	private void showRedDialog(int num) {
        if(isFinishing()){
        	Log.e(TAG, "is finishing, will stop showing alert dialog.");
        } else {
                final Dialog dialog = new Dialog(act,R.style.dialog);
                dialog.setContentView(R.layout.dialog_red);
                dialog.show();
                ImageView img= (ImageView) dialog.findViewById(R.id.red_log);
                ImageView shut= (ImageView) dialog.findViewById(R.id.shut);
                TextView redText= (TextView) dialog.findViewById(R.id.redText);
                TextView redText_tips1= (TextView) dialog.findViewById(R.id.redText_tips_1);
                TextView redText_tips2= (TextView) dialog.findViewById(R.id.redText_tips_2);
                TextView redText_tips3= (TextView) dialog.findViewById(R.id.redText_tips_3);
                // The amount is written to the "zlds" store before the texts are set; this only
                // happens when num is not zero.
                if (num==0) {
                	img.setBackgroundResource(R.drawable.hbdk_meizhong);
                	redText.setText("今天的红包给牛牛抢光了,明天早点来哟");
				} else {
					sharedPreferences.putInt("num", num);
					sharedPreferences.commit();
					img.setBackgroundResource(R.drawable.hbdk_zhong);					
					redText_tips1.setText("啦啦啦，你被");
					redText.setText(num+"");
					redText.setTextColor(Color.RED);
					redText_tips2.setText(Html.fromHtml("<font color=red>N</font>的红包砸中了,"));
					redText_tips3.setText("明天来还有更多哟！");
				}
                // Both the button and the close icon just dismiss the dialog; nothing else depends
                // on which one is pressed.
                Button btRed= (Button) dialog.findViewById(R.id.bt_red);
                btRed.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
                //取消
  			shut.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					dialog.dismiss();
  				}
  			});
        }
}
	
}
