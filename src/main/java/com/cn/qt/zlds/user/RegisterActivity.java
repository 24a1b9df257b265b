/*
 * Registration screen that validates the phone number, password, agreement box and captcha text
 * locally, then runs a chain of POST requests before opening ReceiveActivity. Every request goes
 * through ajaxPost with a numeric id, and success switches on that id. Id 3 loads the captcha
 * image, id 1 checks the mobile number, and id 4 posts number, device id and captcha text. Id 2 is
 * a number check run on focus loss that only reports errors. Fields are re-read when each response
 * arrives, so later requests send whatever the form holds at that moment, not what was validated.
 */
package com.cn.qt.zlds.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.SharedPreferencesTool;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AjaxActivity implements View.OnClickListener {

    private ImageView mback; //返回按钮图片
    private ImageView mtextLeft; //左边图片
    private TextView mtitle;//标题
    private EditText mregister_pwd; //密码
    private ToggleButton mcheckBox;//密码可见checkbox
    private SharedPreferencesTool sharedPreferences;
    /**
     * Starts true and is changed only by the register_read checkbox listener; a false value blocks
     * registration in onClick.
     */
    public boolean flag = true;//同意协议boolean
    private EditText val_code;//验证码
    private ImageView val_img;//验证图片
    /**
     * Password input; its masking follows mcheckBox, and its trimmed text is forwarded to
     * ReceiveActivity after step 4 succeeds.
     */
    private EditText register_passcode;
    private EditText register_phone;
    private TextView val_change;  //换图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mback = (ImageView) findViewById(R.id.back);
        mback.setVisibility(View.GONE);

        mtextLeft = (ImageView) findViewById(R.id.textLeft);
        mtextLeft.setVisibility(View.VISIBLE);

        mtitle = (TextView) findViewById(R.id.title);
        mtitle.setText("赚流大师注册");
        initview();
        // Fetches the first captcha image during creation, so one is already showing before the
        // first submit.
        initValImg();
    }

    /**
     * Asks for a captcha image keyed by the device id; the reply comes back to success as id 3,
     * which loads data.url into val_img. The val_change listener sends the same request to swap
     * the image.
     */
    public void initValImg() {
        String imeis = Constance.getDeviceId(act);
        String urls = "https://www.app.example/xfour" + getString(R.string.random_num_url);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("imei", imeis);
        ajaxPost(3, urls, param, null);
    }

    private void initview() {
        register_phone = (EditText) findViewById(R.id.register_phone);
        aq.id(R.id.textLeft).clicked(this);
        aq.id(R.id.register_reg).clicked(this);
        aq.id(R.id.register_agreement).clicked(this);
        CheckBox agreement = (CheckBox) findViewById(R.id.register_read);
        // Keeps flag in step with the checkbox on every toggle, in both directions.
        agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flag = true;
                } else {
                    flag = false;
                }

            }
        });
        register_passcode = (EditText) findViewById(R.id.register_passcode);
        mcheckBox = (ToggleButton) findViewById(R.id.login_checkBox);
        // Reads the toggle state after the click has flipped it: checked shows the password as
        // plain text, unchecked masks it again.
        mcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mcheckBox.isChecked()) {
                    register_passcode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    register_passcode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        val_code = (EditText) findViewById(R.id.val_code);
        val_change = (TextView) findViewById(R.id.val_change);
        // Same request as initValImg, so a tap replaces the picture, and the old captcha text no
        // longer matches.
        val_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imeis = Constance.getDeviceId(act);
                String urls = "https://www.app.example/xfour" + getString(R.string.random_num_url);
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("imei", imeis);
                ajaxPost(3, urls, param, null);
            }
        });
    }

    /**
     * When the phone field loses focus, posts the trimmed number as id 2. It is called only from
     * the fully validated register branch, so this check starts after the first valid submit. Each
     * later submit sets the listener again, replacing the previous one.
     */
    private void initdata() {
        //判断电话号码是否存在
        register_phone.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                //失去焦点的逻辑
                if (!hasFocus) {
                    String mobile = aq.id(R.id.register_phone).getEditText().getText().toString().trim();
                    String phoneurl = "https://www.app.example/xfour" + getString(R.string.checkMobile_url);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("mobile", mobile);
                    ajaxPost(2, phoneurl, param, null);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_agreement:
                Intent intent = new Intent(act, RegisterAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.register_reg:
                // Checks run in a fixed order, and the first failure shows its toast and stops:
                // empty phone, length not 11, empty password, length outside 6–16, agreement
                // unticked, empty captcha. For example, a 10-digit number stops at the second
                // check.
                String mobile = aq.id(R.id.register_phone).getEditText().getText().toString().trim();
                if (mobile == null || "".equals(mobile)) {
                    Toast.makeText(act, "手机号码为空，请输入手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    if (mobile.length() != 11) {
                        Toast.makeText(act, "手机号码输入不正确，请重新输入", Toast.LENGTH_SHORT).show();

                    } else {
                        String passcode = register_passcode.getText().toString().trim();
                        if ("".equals(passcode) || passcode == null) {
                            Toast.makeText(act, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
                        } else {
                            // Accepts 6 to 16 characters inclusive: a 6-character password passes,
                            // and a 17-character one fails.
                            if (passcode.length() > 16 || passcode.length() < 6) {
                                Toast.makeText(act, "密码输入不正确，请重新输入", Toast.LENGTH_SHORT).show();

                            } else {
                                if (flag) {
                                    String val_code_text = val_code.getText().toString().trim();
                                    if ("".equals(val_code_text) || val_code_text == null) {
                                        Toast.makeText(act, "验证码为空，请输入验证", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Id 1 starts the chain. Its success handler sends id 4,
                                        // which must succeed before the screen moves on.
                                        initdata();
                                        String phoneurl = "https://www.app.example/xfour" + getString(R.string.checkMobile_url);
                                        Map<String, Object> param = new HashMap<String, Object>();
                                        param.put("mobile", mobile);
                                        ajaxPost(1, phoneurl, param, null);
                                    }
                                } else {
                                    Toast.makeText(act, "同意协议才能注册", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }

                break;
            case R.id.textLeft:
                finish();
                break;
        }

    }


    @Override
    public void success(int ajaxId, String result) {

        // Ids 1 and 2 share one parser. A result of "200" means the number is accepted, and any
        // other value shows the server's desc.
        switch (ajaxId) {
            case 1:
            case 2: // 失去焦点时只查号码是否已注册
                try {
                    JSONObject data = new JSONObject(result);
                    String desc = data.getString("desc");
                    String code = data.getString("result");
                    String mobile = aq.id(R.id.register_phone).getEditText().getText().toString().trim();
                    if (code == "200" || code.equals("200")) {
                        // This break leaves the switch, so a focus-loss check that passes does
                        // nothing visible and never reaches the captcha step.
                        if (ajaxId == 2)
                            break;
                        // Captcha text and number are read again here, so edits made while request
                        // 1 was running are what id 4 sends.
                        String imei = Constance.getDeviceId(act);
                        String phoneurl = "https://www.app.example/xfour" + getString(R.string.check_code_send_url);
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("mobile", mobile);
                        param.put("imei", imei);
                        param.put("randomnum", val_code.getText().toString().trim());
                        ajaxPost(4, phoneurl, param, null);
                    } else {
                        Toast.makeText(act, desc, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    JSONObject data = new JSONObject(result);
                    String code = data.getString("result");
                    String desc = data.getString("desc");
                    if (code.equals("200") || code == "200") {
                        JSONObject data2 = data.getJSONObject("data");
                        String url = data2.get("url").toString().trim();
                        // The captcha image is loaded from the URL returned in data.url; a non-200
                        // result leaves the previous image in place.
                        aq.id(R.id.val_img).image(url);

                    } else {
                        Toast.makeText(act, "验证码请求失败，请重新请求！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    JSONObject data = new JSONObject(result);
                    String code = data.getString("result");
                    String desc = data.getString("desc");
                    String mobile = aq.id(R.id.register_phone).getEditText().getText().toString().trim();
                    // Passes the number, captcha text and password to ReceiveActivity. It then
                    // finishes this screen, so Back does not return to the form.
                    if (code.equals("200") || code == "200") {
                        JSONObject data2 = data.getJSONObject("data");
                        Intent intent = new Intent(act, ReceiveActivity.class);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("val_code", val_code.getText().toString().trim());
                        intent.putExtra("register_passcode", register_passcode.getText().toString().trim());
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(act, desc, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Matches 11-digit numbers starting 13x, 15x other than 154, or 180 and 185–189, then eight
     * digits. For example, 15012345678 passes and 15412345678 fails. The local flag shadows the
     * agreement field, which stays unchanged.
     */
    public boolean isMobile(String mobile) {
        boolean flag = true;
        // 验证手机号
        String check = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(mobile);
        flag = matcher.matches();
        return flag;
    }

}
