/*
 * Shows the app's swipeable guide and also acts as the entry point for WeChat SDK callbacks, so it
 * drives every login path out of the guide. The button on the last guide page either logs in with
 * a mobile and password saved earlier or opens LoginActivity. A WeChat auth response has its code
 * exchanged for an openid, which then goes to the server's third-party login; ShareSDK platform
 * callbacks reach that same login through a second handler. Each server reply comes back to
 * success keyed by an ajax id, fills the shared Constance.user, and opens IndexTabActivity.
 */
package com.cn.qt.zlds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.qt.zlds.IndexTabActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.adapter.ViewPagerAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.SharedPreferencesTool;
import com.cn.sc.util.ToastTool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处为应用引导页
 * 此处也为微信登陆中转页
 */
public class WXEntryActivity extends AjaxActivity implements View.OnClickListener,
        IWXAPIEventHandler, Handler.Callback, PlatformActionListener {

    /**
     * Holds the guide pages; handler messages 0 and 2 jump it to index 4, which is the final page
     * when all five pages were built.
     */
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    /**
     * Filled only by initView and handed once to the adapter.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private int currIndex = 0;
    /**
     * Preference store named after the app; it holds the firstStart flag that decides how many
     * guide pages to build.
     */
    private SharedPreferencesTool sharedPreferences;
    /**
     * Created and registered in onCreate and reused in onNewIntent, so every incoming intent goes
     * through the same instance.
     */
    private IWXAPI api;

    /**
     * Read by initOneKeyLogin and kept so success case 2 saves the exact values that were sent to
     * the server.
     */
    private String mobile = "";
    private String password = "";

    /**
     * Set from SendAuth.Resp just before message 0 is sent, and read by that message to build the
     * token request.
     */
    private String code;

    /**
     * Five images: indices 0 to 3 become plain pages and index 4 becomes the final page with the
     * button, so the array length sets the page count.
     */
    private int resourcesIds[] = new int[]{
            R.drawable.guide_1, R.drawable.guide_2,
            R.drawable.guide_3, R.drawable.guide_4,
            R.drawable.guide_5,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent runs before initView, but onResp only posts handler messages. Those run
        // after onCreate returns, so viewPager is already assigned when they touch it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideview);
        // Opened before initView, which reads and writes firstStart through it.
        sharedPreferences = SharedPreferencesTool.getInstance(act, getString(R.string.app_name));
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        initView();
        ShareSDK.initSDK(this);
        // Connection and read timeouts are 20000 ms each, that is 20 seconds.
        ShareSDK.setConnTimeout(20000);
        ShareSDK.setReadTimeout(20000);

    }

    private void initView() {
        // The flag is cleared and committed at once, so the full guide shows a single time even if
        // the user leaves before pressing the button.
        if (sharedPreferences.getBoolean("firstStart", true)) {
            sharedPreferences.putBoolean("firstStart", false);
            sharedPreferences.commit();
            for (int i = 0; i < resourcesIds.length; i++) {
                LayoutInflater mLi = LayoutInflater.from(this);
                View view = null;
                ImageView img;
                // With five resources the loop builds four guide_view pages (i = 0 to 3) and one
                // guide_view05 page (i = 4); any extra resource would add a null view.
                if (i < 4) {
                    // 装载四张引导页
                    view = mLi.inflate(R.layout.guide_view, null);
                    img = (ImageView) view.findViewById(R.id.img_guideView);
                    img.setBackgroundResource(resourcesIds[i]);
                } else if (i == 4) {
                    //引导界面最后页
                    view = mLi.inflate(R.layout.guide_view05, null);
                    img = (ImageView) view.findViewById(R.id.guideView);
                    img.setBackgroundResource(resourcesIds[i]);
                    Button inBtn = (Button) view.findViewById(R.id.guide_05_btn);
                    // The button is the only way onward: onClick sends it to initOneKeyLogin.
                    inBtn.setOnClickListener(this);
                }
                views.add(view);
            }
        } else {
            // On later launches only the final page is built, so the user lands straight on the
            // button.
            LayoutInflater mLi = LayoutInflater.from(this);
            View view = mLi.inflate(R.layout.guide_view05, null);
            ImageView img = (ImageView) view.findViewById(R.id.guideView);
            img.setBackgroundResource(R.drawable.guide_5);
            Button inBtn = (Button) view.findViewById(R.id.guide_05_btn);
            inBtn.setOnClickListener(this);
            views.add(view);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(vpAdapter);
        // The adapter gets the finished list, so every page exists before the pager first lays
        // out.
        vpAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as not handled; the real message work lives in the two
        // anonymous handlers below.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the guide button is handled; clicks from other views fall through.
        switch (v.getId()) {
            case R.id.guide_05_btn:
                initOneKeyLogin();
                break;
        }
    }

    private void initOneKeyLogin() {
        // This local shadows the field and reads a separate "oneKeyLogin" store, not the app-named
        // one.
        SharedPreferences sharedPreferences = getSharedPreferences("oneKeyLogin", Activity.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");
        password = sharedPreferences.getString("pwd", "");
        // Both values must be non-empty. For example, a saved mobile with an empty pwd goes to
        // LoginActivity.
        if (!"".equals(mobile) && !"".equals(password)) {
            //获得手机串码
            String imei = Constance.getDeviceId(act);
            String url = "https://server.example/xfour" + getString(R.string.login_url);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", mobile);
            params.put("password", password);
            params.put("imei", imei);
            // Ajax id 2 sends the reply to success case 2.
            ajaxPost(2, url, params, null);
        } else {
            Intent intent = new Intent(act, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The fade transition is set both before and after finish, so the change into
            // LoginActivity and the close of this screen both fade.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }


    }


    @Override
    public void onReq(BaseReq arg0) {

    }


    @Override
    public void onResp(BaseResp resp) {
        // The response type picks the path: auth results feed the login chain, share results show
        // a toast and open the main screen, and anything else just opens the main screen.
        if (resp instanceof SendAuth.Resp) {
            int errCode = ((SendAuth.Resp) resp).errCode;
            switch (errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastTool.showLongMsg(act, "拒绝授权登陆");
                    // Denial and cancel both post message 2, which only moves the pager to the
                    // last page so the user can try again.
                    handler.sendEmptyMessage(2);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastTool.showLongMsg(act, "取消授权登陆");
                    handler.sendEmptyMessage(2);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The code is stored before message 0 is posted, because the handler reads the
                    // field rather than a message argument.
                    code = ((SendAuth.Resp) resp).code;
                    handler.sendEmptyMessage(0);
                    break;
                // Other auth error codes do nothing, so the user stays on the guide.
                default:
                    break;
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            int errCode = ((SendMessageToWX.Resp) resp).errCode;
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastTool.showLongMsg(act, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastTool.showLongMsg(act, "取消分享");
                    break;
                default:
                    ToastTool.showLongMsg(act, "分享失败");
                    break;
            }
            // The main screen opens whatever the share result was, and this activity is not
            // finished.
            Intent intent = new Intent(act, IndexTabActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(act, IndexTabActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Message 0 exchanges the code for an openid, 1 sends a type 2 third-party login (ajax id 0),
     * 2 moves to the last page, and 3 sends a type 3 login (ajax id 1).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    viewPager.setCurrentItem(4);
                    // The request carries the app id, the secret, the auth code and grant_type
                    // authorization_code; the reply is parsed as a JSONObject.
                    String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + "YOUR_WECHAT_APP_ID"
                            + "&secret="
                            + "YOUR_WECHAT_APP_SECRET"
                            + "&code="
                            + code
                            + "&grant_type=authorization_code";
                    aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            // A null reply or one without openid shows a toast and ends the chain
                            // here, so no server login is tried.
                            if (object == null || !object.has("openid")) { // 没有回复，或者code换不到openid
                                ToastTool.showLongMsg(act, "授权失败");
                                return;
                            }
                            try {
                                // The openid is kept on the shared Constance.user, where message 1
                                // reads it as the keyword.
                                Constance.user.setOpenId(object.getString("openid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The next step is posted as message 1 instead of being called
                            // directly, so it runs as a separate handler message.
                            WXEntryActivity.this.handler.sendEmptyMessage(1);
                        }
                    });
                    break;
                case 1:
                    String imei = Constance.getDeviceId(act);
                    String mUrl = "https://server.example/xfour" + getString(R.string.third_login_url);
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Type 2 marks this WeChat path; its reply is parsed in success case 0.
                    params.put("type", 2);
                    params.put("keyword", Constance.user.getOpenId());
                    params.put("imei", imei);
                    params.put("channelId", "FBD3906B-F7F0-4167-90C0-C1A485D96DCD");
                    ajaxPost(0, mUrl, params, null);
                    break;
                case 2:
                    viewPager.setCurrentItem(4);
                    break;

                case 3:

                    String mimei = Constance.getDeviceId(act);
                    String thirdLoginUrl = "https://server.example/xfour" + getString(R.string.third_login_url);
                    Map<String, Object> param = new HashMap<String, Object>();
                    // Same request as the WeChat path, except type 3 and ajax id 1, so the reply
                    // goes to success case 1.
                    param.put("type", 3);
                    param.put("keyword", Constance.user.getOpenId());
                    param.put("imei", mimei);
                    param.put("channelId", "FBD3906B-F7F0-4167-90C0-C1A485D96DCD");
                    ajaxPost(1, thirdLoginUrl, param, null);
                    break;
            }
        }
    };
    /**
     * Switches on arg1, not what: 1 comes from onError, 2 from onComplete and 3 from onCancel.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {
                    ToastTool.showLongMsg(act, "授权失败");
                }
                break;
                case 2: {
                    String mimei = Constance.getDeviceId(act);
                    String url = "https://server.example/xfour" + getString(R.string.third_login_url);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("type", 3);
                    param.put("keyword", Constance.user.getOpenId());
                    param.put("imei", mimei);
                    param.put("channelId", "FBD3906B-F7F0-4167-90C0-C1A485D96DCD");
                    // This repeats handler message 3: a type 3 login with the openid that
                    // onComplete stored.
                    ajaxPost(1, url, param, null);
                }
                break;
                case 3: {
                    ToastTool.showLongMsg(act, "授权取消");
                }
                break;
            }
        }
    };

    @Override
    public void success(int ajaxId, String result) {
        // The ajax id picks the parser: 0 and 1 read data.customer from the third-party logins,
        // and 2 reads data from the password login.
        switch (ajaxId) {
            case 0: {
                try {
                    JSONObject data = new JSONObject(result);
                    // A missing data or customer key throws here and goes to dataError. A missing
                    // field later on also throws, but the fields set before it stay on
                    // Constance.user.
                    data = data.getJSONObject("data").getJSONObject("customer");
                    Constance.user.setMobile(data.get("mobile").toString());
                    Constance.user.setId(data.get("id").toString());
                    Constance.user.setUserId(data.get("userId").toString());
                    Constance.user.setBandrCount(data.get("bandrCount").toString());
                    Constance.user.setHead("http://server.example/xfour/" + data.get("head").toString());
                    Constance.user.setNick(data.get("nick").toString());
                    Constance.user.setSex(data.get("sex").toString());
                    Constance.user.setAge(data.get("age").toString());
                    Constance.user.setExperience(data.get("experience").toString());
                    Constance.user.setBandrNum(data.get("bandrNum").toString());
                    // Login is marked true only after every field has parsed, so a partial parse
                    // never sets it.
                    Constance.user.setLogin(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataError(ajaxId, result); // 登录被拒（回复里没有customer）：提示desc，不进主界面
                    break;
                }
                // Unlike case 2, this activity stays open after the main screen starts.
                Intent intent = new Intent(act, IndexTabActivity.class);
                startActivity(intent);
            }
            break;
            case 1: {
                try {
                    JSONObject data = new JSONObject(result);
                    data = data.getJSONObject("data").getJSONObject("customer");
                    Constance.user.setMobile(data.get("mobile").toString());
                    Constance.user.setId(data.get("id").toString());
                    Constance.user.setUserId(data.get("userId").toString());
                    Constance.user.setBandrCount(data.get("bandrCount").toString());
                    Constance.user.setHead("http://server.example/xfour/" + data.get("head").toString());
                    Constance.user.setNick(data.get("nick").toString());
                    Constance.user.setSex(data.get("sex").toString());
                    Constance.user.setAge(data.get("age").toString());
                    Constance.user.setExperience(data.get("experience").toString());
                    Constance.user.setBandrNum(data.get("bandrNum").toString());
                    Constance.user.setLogin(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataError(ajaxId, result); // 登录被拒（回复里没有customer）：提示desc，不进主界面
                    break;
                }
                Intent intent = new Intent(act, IndexTabActivity.class);
                startActivity(intent);

            }
            break;
            case 2: {
                try {
                    JSONObject data = new JSONObject(result);
                    // The server reports status as the string in result; "200" means success.
                    String code = data.getString("result");
                    String desc = data.getString("desc");
                    //获得服务返回值，确认登录成功
                    if (code.equals("200") || code == "200") {
                        ToastTool.showShortMsg(act, "登录成功");
                    } else {
                        // On failure the server's desc is shown and LoginActivity opens; break
                        // leaves this activity running beneath it.
                        Toast.makeText(act, desc, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(act, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    }
                    // On success the fields come straight from data, not data.customer, and no id
                    // is set. The saved mobile and password are kept alongside them.
                    data = data.getJSONObject("data");
                    Constance.user.setLogin(true);
                    Constance.user.setMobile(mobile);
                    Constance.user.setPassword(password);
                    Constance.user.setUserId(data.get("userId").toString());
                    Constance.user.setBandrCount(data.get("bandrCount").toString());
                    Constance.user.setHead("http://server.example/xfour/" + data.get("head").toString());
                    Constance.user.setNick(data.get("nick").toString());
                    Constance.user.setSex(data.get("sex").toString());
                    Constance.user.setAge(data.get("age").toString());
                    Constance.user.setExperience(data.get("experience").toString());
                    Constance.user.setBandrNum(data.get("bandrNum").toString());
                    // The credentials are also copied to static Constance fields, separate from
                    // Constance.user.
                    Constance.mobile = mobile;
                    Constance.password = password;
                    Intent intent = new Intent(act, IndexTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (JSONException e) {
                    // A parse error here is only logged, so the user stays on the guide with no
                    // message.
                    e.printStackTrace();
                }

            }
            break;
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A fresh Message carries the result code in arg1 to mhandler.
        Message msg = new Message();
        msg.arg1 = 3;
        mhandler.sendMessage(msg);
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> result) {
        // The openid comes from the platform's stored user id and is set before the message is
        // sent, because mhandler case 2 reads it from Constance.user.
        Constance.user.setOpenId(platform.getDb().getUserId());
        Message msg = new Message();
        msg.arg1 = 2;
        mhandler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The throwable is dropped; mhandler case 1 only shows a toast.
        Message msg = new Message();
        msg.arg1 = 1;
        mhandler.sendMessage(msg);
    }
}
