/*
 * Profile screen. onCreate fills the head image, mobile, nick, age, sex and a level icon from
 * Constance.user. The save button posts the edited nick, sex and age. success shows the server's
 * desc and, on result "200", copies the returned nick, sex and age back into Constance.user. It
 * overrides success rather than dataSuccess, so it parses the raw reply itself.
 */
package com.cn.qt.zlds.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class MenuPersonalActivity extends AjaxActivity implements View.OnClickListener {

	private ImageView mback, mtextLeft;
	private TextView mtitle;

	/** 经验下限，和侧滑菜单的等级图标一致 */
	private static final int[] LEVELS = { 1, 200, 1000, 5000, 25000, 125000 };
	private static final int[] ICONS = { R.drawable.wddj_icon7, R.drawable.wddj_icon6,
			R.drawable.wddj_icon5, R.drawable.wddj_icon4, R.drawable.wddj_icon3,
			R.drawable.wddj_icon2, R.drawable.wddj_icon1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_personal);

		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("个人资料");

		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.personal_rank).clicked(this);
		aq.id(R.id.personal_save).clicked(this);

		aq.id(R.id.personal_head).image(Constance.user.getHead(), true, true, 0,
				R.drawable.index_nyphoto_default);
		aq.id(R.id.personal_mobile).text(Constance.user.getMobile());
		aq.id(R.id.personal_nick).text(Constance.user.getNick());
		aq.id(R.id.personal_age).text(Constance.user.getAge());
		// Sex is matched by these exact texts; any other value leaves neither button checked. On
		// save, the checked button's label is sent back as the sex.
		if ("男".equals(Constance.user.getSex())) {
			((RadioButton) findViewById(R.id.personal_sex_man)).setChecked(true);
		} else if ("女".equals(Constance.user.getSex())) {
			((RadioButton) findViewById(R.id.personal_sex_woman)).setChecked(true);
		}

		int experience = 0;
		// Empty experience counts as 0; any other non-number string makes Integer.valueOf throw
		// here.
		if (!Constance.user.getExperience().equals("")) {
			experience = Integer.valueOf(Constance.user.getExperience());
		}
		int level = 0;
		// The loop never breaks, so the last bound reached wins. For example, 1200 passes 1, 200
		// and 1000, giving level 3 and ICONS[3]. 0 gives ICONS[0], and 125000 or more gives the
		// last icon.
		for (int i = 0; i < LEVELS.length; i++) {
			if (experience >= LEVELS[i]) {
				level = i + 1;
			}
		}
		aq.id(R.id.personal_level_icon).background(ICONS[level]);
		aq.id(R.id.personal_experience).text(experience + "经验");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		case R.id.personal_rank:
			startActivity(new Intent(act, MenuMyRankActivity.class));
			break;
		case R.id.personal_save:
			String sex = "";
			RadioGroup group = (RadioGroup) findViewById(R.id.personal_sex);
			// -1 means no button is checked, so an empty sex is sent.
			if (group.getCheckedRadioButtonId() != -1) {
				sex = ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getText().toString();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", Constance.user.getUserId());
			params.put("imei", Constance.getDeviceId(act));
			params.put("nick", aq.id(R.id.personal_nick).getText().toString().trim());
			params.put("sex", sex);
			params.put("age", aq.id(R.id.personal_age).getText().toString().trim());
			// The reply comes back through this class's success override.
			ajaxPost(0, "https://www.server.example/xfour" + getString(R.string.user_update_url), params, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void success(int ajaxId, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The toast comes before the result check, so the server's desc is shown for failures
			// too; a missing desc shows an empty toast.
			ToastTool.showShortMsg(act, json.optString("desc"));
			// A missing "result" or data field throws, and the exception is only printed;
			// Constance.user is then left as it was.
			if (json.getString("result").equals("200")) {
				JSONObject data = json.getJSONObject("data");
				Constance.user.setNick(data.getString("nick"));
				Constance.user.setSex(data.getString("sex"));
				Constance.user.setAge(data.getString("age"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
