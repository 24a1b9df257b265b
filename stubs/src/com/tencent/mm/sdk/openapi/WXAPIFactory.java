// A stand-in for the WeChat SDK's WXAPIFactory and the WeChat app: sendReq keeps the request and
// answers as WeChat does, by starting the app's wxapi.WXEntryActivity with the answer (ERR_OK; a sign-in
// carries a code that WeChat's sign-in server stand-in issued for this phone's account);
// handleIntent turns that intent back into a BaseResp for onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import backend.WeChatServer;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String KIND = "_wx_resp_kind";
	private static final String ERR_CODE = "_wx_resp_errCode";
	private static final String TRANSACTION = "_wx_resp_transaction";
	private static final String CODE = "_wx_resp_code";

	/** 这部手机上登录微信的账号 */
	private static final String OPEN_ID = "WeChat_user_10001";

	private static BaseReq lastReq;

	/**
	 * appId and checkSignature are ignored here, while the SDK checks WeChat's signature when
	 * checkSignature is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// This stub always returns true, while the SDK returns false when WeChat is not
				// installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				BaseResp resp;
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = WeChatServer.issueCode(OPEN_ID);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = req.transaction;
				context.startActivity(respIntent(context, resp));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Unlike the SDK, which passes WeChat's own requests to onReq, this stub never
				// calls onReq.
				if (intent == null || !intent.hasExtra(KIND))
					return false;
				BaseResp resp;
				if ("auth".equals(intent.getStringExtra(KIND))) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests: the last request sent to WeChat (null if none). */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	/**
	 * The intent WeChat answers with: the app's wxapi.WXEntryActivity carrying resp (a
	 * SendAuth.Resp or a SendMessageToWX.Resp). Tests may build other answers with it.
	 */
	public static Intent respIntent(Context context, BaseResp resp) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KIND, resp instanceof SendAuth.Resp ? "auth" : "send");
		intent.putExtra(ERR_CODE, resp.errCode);
		intent.putExtra(TRANSACTION, resp.transaction);
		if (resp instanceof SendAuth.Resp)
			intent.putExtra(CODE, ((SendAuth.Resp) resp).code);
		return intent;
	}
}
