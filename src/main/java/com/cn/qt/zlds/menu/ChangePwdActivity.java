/*
 * Collects the old password and the new one typed twice, checks them in a fixed order, and posts
 * them with the device ID and user ID as request 0. The reply reaches success, which always shows
 * the server's desc text. On result "200" it saves the new password under "pwd" in the
 * "oneKeyLogin" preferences and closes the screen. The newpassword field carries the typed value
 * from the click to that callback.
 */
package com.cn.qt.zlds.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.SharedPreferencesTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends AjaxActivity implements View.OnClickListener{
	
	private ImageView mback,mtextLeft;
	private TextView mtitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		
		mback = (ImageView)findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView)findViewById(R.id.title);
		mtitle.setText("修改密码");
		
		initview();
	}

	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.change_pwd_btn).clicked(this);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.change_pwd_btn:
			//原密码
			String password = aq.id(R.id.menu_changePwd_oid).getEditText().getText().toString().trim();
			//新密码
			String newPassword = aq.id(R.id.menu_changePwd_new).getEditText().getText().toString().trim();
			// Kept in a field because success receives only the response string, not the
			// parameters that were sent.
			newpassword=newPassword;
			//重置密码
			String renewPwd = aq.id(R.id.menu_changePwd_renew).getEditText().getText().toString().trim();

			// Each check stops at the first failure with a toast and a break, so no request is
			// sent; trim() makes whitespace-only input count as empty.
			if(password == null || "".equals(password)) {
				Toast.makeText(act,"原密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else if(newPassword == null || "".equals(newPassword)) {
				Toast.makeText(act ,"新密码不能为空", Toast.LENGTH_SHORT).show();
				break;

			} else if(newPassword != null && "".equals(renewPwd)){
				Toast.makeText(act,"第2次输入新密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else if(!newPassword.equals(renewPwd)  ) {
				Toast.makeText(act ,"2次输入的新密码不相同,请检查后再输入", Toast.LENGTH_SHORT).show();
				break;
			}

			String url = "https://www.app-server.example/xfour" + getString(R.string.changePwd_url);

			String imei = Constance.getDeviceId(act);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			params.put("password", password );
			params.put("newPassword", newPassword);
			params.put("userId", Constance.user.getUserId());

			// The id 0 must match the case in success, which handles no other id.
			ajaxPost(0, url, params, null);

			break;
			
		case R.id.textLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	private String newpassword;
	private SharedPreferencesTool sharedPreferences;
	@Override
	public void success(int ajaxId, String result) {
		switch (ajaxId) {
		case 0:

			try {
				JSONObject data = new JSONObject(result);

				String desc = data.getString("desc");
				String code = data.getString("result");
				// Only a result of "200" counts as success; any other code just shows desc and
				// keeps the screen open.
				if(code == "200" || code.equals("200")) {
					Toast.makeText(act ,desc, Toast.LENGTH_SHORT).show();

					SharedPreferences sp=getSharedPreferences("oneKeyLogin", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("pwd", newpassword);
					editor.commit();
					finish();

				} else {
					Toast.makeText(act ,desc, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not JSON or lacks desc or result is only logged, and the screen
				// stays open.
				e.printStackTrace();
			}
			
			break;
		}
	}
}
