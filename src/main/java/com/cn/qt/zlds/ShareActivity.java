/*
 * Shows a fixed promotional text and shares it to several platforms. onCreate sets up ShareSDK
 * with 20-second connect and read timeouts and registers a WeChat API client. Each WeChat button
 * builds a text request and sends it through that client. The other buttons pass ShareParams to a
 * ShareSDK Platform, with this activity as listener. Each listener callback posts a Message whose
 * arg1 is 1, 2 or 3, and handler turns it into a cancel, success or failure toast.
 */
package com.cn.qt.zlds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.ToastTool;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 分享页面
 *
 */
public class ShareActivity extends AjaxActivity implements OnClickListener, PlatformActionListener {
	private ImageView mback,mtextLeft;
	private TextView mtitle;
	private String num;
	private IWXAPI api;
	/**
	 * Shown in the content view and used as the shared body for every platform.
	 */
	String text = "哇喔！赚流大师送我一张流量刮刮卡，刮到超值流量大礼包，参加活动完成任务还能赚流量、赚RMB，还在等什么呢，赶快去体验吧！下载地址:http://www.service.example:8080/NiuWap/wechat_downZlds.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_send);
		num=getIntent().getStringExtra("ggblowCardNum");
		initView();
		// Must run before any share click, since every Platform comes from ShareSDK.getPlatform.
		// The timeouts are in milliseconds: 20000 is 20 seconds.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		// The client is created and registered here, so shareWeixin can call sendReq on it.
		api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID" ,true);
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	private void initView() {
		mback=(ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mback.setBackgroundResource(R.drawable.top_menu);
		mtextLeft=(ImageView) findViewById(R.id.textLeft);
		mtextLeft.setOnClickListener(this);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle=(TextView) findViewById(R.id.title);
		mtitle.setText("应用详情");
		
		aq.id(R.id.content).text(text);

		aq.id(R.id.toWeiXinFriend).clicked(this);
		aq.id(R.id.toweiixnquanzi).clicked(this);
		aq.id(R.id.toSinaWeibo).clicked(this);
		aq.id(R.id.toTxWeibo).clicked(this);
		aq.id(R.id.toQQzone).clicked(this);
		aq.id(R.id.toRR).clicked(this);
		aq.id(R.id.toDb).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// Built on every click, even the back button. It is used by the Tencent Weibo, QZone and
		// both Yixin cases. The Sina case builds its own text-only params, and the WeChat cases
		// pass the text directly.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("赚流大师分享");
		sp.setTitleUrl("service.example");
		sp.setText(text);
		sp.setSite("赚流大师");
		sp.setSiteUrl("service.example");
		switch (v.getId()) {
		case R.id.toWeiXinFriend:
			// WXSceneSession sends to a single chat; WXSceneTimeline below posts to the user's
			// moments.
			shareWeixin(text,SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.toweiixnquanzi:
			shareWeixin(text,SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.toSinaWeibo:
			// Sina Weibo receives only the text, without the title or site fields set on sp.
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setText(text);
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(this);
			weibo.share(shareParams);
			break;
		case R.id.toTxWeibo:
			Platform tencentWeibo = ShareSDK.getPlatform(TencentWeibo.NAME);
			tencentWeibo.setPlatformActionListener(this);
			tencentWeibo.share(sp);
			break;
		case R.id.toQQzone:
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(this);
			qzone.share(sp);
			break;
		// As the code stands, the toRR button shares through Yixin.NAME and toDb through
		// YixinMoments.NAME.
		case R.id.toRR:
			Platform yixinplat = ShareSDK.getPlatform(Yixin.NAME);
			yixinplat.setPlatformActionListener(this);
			yixinplat.share(sp);
			break;
		case R.id.toDb:
			Platform yixinMomentsplat = ShareSDK.getPlatform(YixinMoments.NAME);
			yixinMomentsplat.setPlatformActionListener(this);
			yixinMomentsplat.share(sp);
			break;
		case R.id.textLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		Message msg = new Message();
		msg.arg1 = 1;
		// The listener never toasts directly. It hands arg1 = 1 to handler, which shows the toast
		// on the thread that created it, whatever thread the callback arrives on.
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Message msg = new Message();
		msg.arg1 = 3;
		handler.sendMessage(msg);
	}

	/**
	 * 分享至微信
	 */
	private void shareWeixin(String text,int scene){
		// 初始化一个WXTextObject对象，填写分享的文本内容
		WXTextObject textObj = new WXTextObject();
		// The same string is used as the text object and as the message description.
		textObj.text = text;
		
		// 用WXTextObject对象初始化一个WXMediaMessage对象，填写描述
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// For "text" this is "text" followed by the current millisecond count, so two quick shares
		// still get different transaction values.
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = scene;
		
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}
	private String buildTransaction(final String type) {
		// The ternary binds before the concatenation: a null type yields only the millisecond
		// count, otherwise the type is prefixed.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  
				+ System.currentTimeMillis();
	}

	/**
	 * Created when the activity is constructed, so it runs on that thread's looper. Codes 1, 2 and
	 * 3 come from the listener callbacks; any other arg1 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1: {
				// 取消
				ToastTool.showLongMsg(act, "取消分享");
			}
				break;
			case 2: {
				// 成功
				ToastTool.showLongMsg(act, "分享成功");
			}
				break;
			case 3: {
				// 失败
				ToastTool.showLongMsg(act, "分享失敗");
			}
				break;
			}
		}
	};
}
