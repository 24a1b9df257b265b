/*
 * Binds a phone number to a third-party login through three chained server calls. The send-code
 * button checks the number, starts a 60-second TimeCount and posts request 0 with the number and
 * device id. The login button posts request 1 with the number, the code and the user id. When
 * request 1 succeeds, success calls bandLogin, which posts request 2 with the number saved in
 * bindMobile. A successful request 2 copies the returned profile into Constance.user, marks the
 * user logged in and closes the screen.
 */
package com.cn.qt.zlds;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录绑定手机号
 */
public class OtherLoginBindingActivity extends AjaxActivity{
    /**
     * Written on every login click, before request 1 is sent, and read later by bandLogin. The
     * number that gets bound is therefore the one typed when the code was checked.
     */
    private String bindMobile;
    /**
     * Created in initView, which onCreate always runs, so it exists by the time onDestroy cancels
     * it.
     */
    private CountDownTimer time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherlogin_bd);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so the timer no longer changes the button after the
        // screen is gone.
        time.cancel();
    }

    private void initView() {
        ImageView mcancel=(ImageView) findViewById(R.id.zltab_login_back_activity);
        mcancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        /**
         * 短信验证
         */
        class TimeCount extends CountDownTimer {
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {//计时完毕时触发
                Button code=(Button) findViewById(R.id.other_login_time_activity);
                code.setClickable(true);
                code.setText("点击重新验证");
            }

            @Override
            public void onTick(long millisUntilFinished) {//计时过程显示
                Button code=(Button) findViewById(R.id.other_login_time_activity);
                code.setClickable(false);
                // Integer division drops the fraction: 59,990 ms left shows as 59.
                code.setText(millisUntilFinished / 1000 + "秒重新发送");
            }
        }
         // 60,000 ms in total, with a tick every 1,000 ms.
         time = new TimeCount(60000, 1000);
        //点击发送验证码
        Button code=(Button) findViewById(R.id.other_login_time_activity);
        code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               EditText other_editText=(EditText) findViewById(R.id.other_editText_activity);
               String mobile=other_editText.getText().toString().trim();
               // Only the length is checked: exactly 11 characters after trimming. The timer and
               // the request start only when it passes.
               if(mobile.length()!=11){
                   ToastTool.showLongMsg(act, "输入电话号码有误,请重新输入!");
               }else{

               //触发计时
               time.start();

               //发送验证码
               String imei=Constance.getDeviceId(act);//获取手机唯一标示
               String url="https://www.service.example/xfour"+getString(R.string.check_code_send_url);
               Map<String, Object> param = new HashMap<String, Object>();
               param.put("mobile", mobile);
               param.put("imei", imei);
               // Id 0 routes the reply to case 0 of success.
               ajaxPost(0, url,param,null);
               }
            }
        });

        //短信验证码校验
        Button login=(Button) findViewById(R.id.other_login_activity);
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String imei=Constance.getDeviceId(act);//获取手机唯一标示
                EditText other_editText=(EditText) findViewById(R.id.other_editText_activity);
                EditText other_code=(EditText) findViewById(R.id.other_code_activity);
                String otherCode=other_code.getText().toString().trim();
                String mobile=other_editText.getText().toString().trim();
                // Saved before the emptiness checks, so even an empty entry replaces the previous
                // value. The request below still goes out only when both fields are filled.
                bindMobile=mobile;
                // The number is checked before the code, and each empty field gets its own short
                // toast.
                if(mobile!=null&&!mobile.equals("")){
                    if(otherCode!=null&&!otherCode.equals("")){
                        String url="https://www.service.example/xfour"+getString(R.string.check_code_confirm_url);
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("mobile", mobile);
                        param.put("imei", imei);
                        param.put("userId", Constance.user.getUserId());
                        param.put("code", otherCode);
                        // Id 1 routes the reply to case 1 of success.
                        ajaxPost(1, url,param,null);
                    }else{
                        Toast.makeText(act, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(act, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private void bandLogin(){
        //第三方登录绑定
        String imei=Constance.getDeviceId(act);//获取手机唯一标示
        String url="https://www.service.example/xfour"+getString(R.string.other_login);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", bindMobile);
        param.put("imei", imei);
        param.put("type", Constance.loginType);
        param.put("userId", Constance.user.getId());
        // Id 2 routes the reply to case 2 of success.
        ajaxPost(2,url,param,null);
    }
    @Override
    public void success(int ajaxId, String result) {
        switch (ajaxId) {
            case 0://发送短信验证码
                try {
                    JSONObject json=new JSONObject(result);
                    String desc=json.getString("desc");
                    String code=json.getString("result");
                    // On success the user is told to wait for the SMS. On failure the server's
                    // desc is shown and the screen closes.
                    if(code=="200"||code.equals("200")){
                        ToastTool.showLongMsg(act, "获取验证码成功,请留意短信");
                    }else{
                        ToastTool.showLongMsg(act, desc);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1://校验短信验证码
                try {
                    JSONObject checkNum=new JSONObject(result);
                    String desc=checkNum.getString("desc");
                    String code=checkNum.getString("result");
                    if(code=="200"||code.equals("200")){
                        ToastTool.showLongMsg(act, "验证码校验成功！");
                        // The binding call runs only after the code has been accepted. A failed
                        // check leaves the screen open for another try.
                        bandLogin();
                    }else{
                        ToastTool.showLongMsg(act, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2://第三方登录绑定
                try {
                    JSONObject login=new JSONObject(result);
                    String desc=login.getString("desc");
                    String code=login.getString("result");
                    // data is read only in the "200" branch below.
                    JSONObject data=login.optJSONObject("data");
                    if(code=="200"||code.equals("200")){
                        Constance.user.setLogin(true);
                        // Each get throws JSONException when its key is missing. The catch below
                        // only prints it, so fields set before that point stay set, the login flag
                        // stays true and the screen stays open.
                        Constance.user.setMobile(data.get("mobile").toString());//手机号码
                        Constance.user.setUserId(data.get("userId").toString());//用户id

                        Constance.user.setBandrCount(data.get("bandrCount").toString());//牛币
                        // The returned head value is appended to a fixed base address to form the
                        // avatar URL.
                        Constance.user.setHead("http://www.service.example/xfour/"+data.get("head").toString());//头像
                        Constance.user.setNick(data.get("nick").toString());//昵称
                        Constance.user.setSex(data.get("sex").toString());//性别
                        Constance.user.setAge(data.get("age").toString());//年龄
                        Constance.user.setExperience(data.get("experience").toString());//经验值

                        Constance.user.setBandrNum(data.get("bandrNum").toString());//充值牛币
                        ToastTool.showLongMsg(act, "绑定成功");
                        finish();
                    }else{
                        ToastTool.showLongMsg(act, desc);
                    }
                } catch (JSONException e) {
                    // A malformed reply gives no toast; the screen stays as it is.
                    e.printStackTrace();
                }
                break;
        }
    }
}
