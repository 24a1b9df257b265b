/*
 * Shows the user agreement: on creation it sets up the title bar and posts one request, and the
 * reply's content field is written into agreement_content. Tapping textLeft closes the screen.
 */
package com.cn.qt.zlds.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.sc.activity.AjaxActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterAgreementActivity extends AjaxActivity implements View.OnClickListener {
    private ImageView mback; //返回按钮图片
    private ImageView mtextLeft; //左边图片
    private TextView mtitle;//标题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initview();
        initdata();
    }

    private void initview() {
        mback = (ImageView)findViewById(R.id.back);
        mback.setVisibility(View.GONE);

        mtextLeft = (ImageView)findViewById(R.id.textLeft);
        mtextLeft.setVisibility(View.VISIBLE);

        mtitle = (TextView)findViewById(R.id.title);
        mtitle.setText("赚流大师用户使用协议");
    }

    private void initdata() {
        aq.id(R.id.textLeft).clicked(this);
        String url = "https://www.app.example/xfour"+getString(R.string.agreement_url);
        Map<String,Object> params = new HashMap<String, Object>();
        // Sends an empty parameter map under id 0; the parsed reply arrives in dataSuccess.
        ajaxPost(0, url, params, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textLeft:
                finish();
                break;
        }

    }


    @Override
    public void dataSuccess(int ajaxId, JSONObject data) {
        // optString does not throw when content is absent, so a reply without it leaves the text
        // view with no agreement shown.
        String content = data.optString("content");
        aq.id(R.id.agreement_content).text(content);


    }
}
