/*
 * Hosts the two task lists as tabs under a "My tasks" title: unfinished first, finished second,
 * with a "line" divider tab between them. An indicator image half the screen wide is pinned left
 * or right to mark the active content tab. The selected tab tag is kept in the static mTabId, so
 * onResume reopens the last tab chosen, even in a new instance.
 */
package com.cn.qt.zlds.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.sc.activity.BaseTabActivity;

public class MyTabTaskActivity extends BaseTabActivity implements View.OnClickListener{
    public TabHost tabHost;
    /**
     * Static, so the last chosen tab tag is shared across instances; it starts on the unfinished
     * tab.
     */
    public static String mTabId = "未完成任务";
    private RelativeLayout.LayoutParams params;
    private ImageView img;
    /**
     * Fallback only; initView overwrites it with the real screen width in pixels.
     */
    private int width = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
    }

    private void initView() {
        ImageView leftView = (ImageView) this.findViewById(R.id.back);
        leftView.setImageResource(R.drawable.top_menu);
        leftView.setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("我的任务");
        width = this.getResources().getDisplayMetrics().widthPixels;
        img = (ImageView) findViewById(R.id.navi);

        // Half width because there are two content tabs; e.g. a 1080-pixel screen gives a
        // 540-pixel indicator, starting at the left under the first tab.
        params = new RelativeLayout.LayoutParams(width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        img.setLayoutParams(params);

        tabHost = getTabHost();
        setupTab();
        // The listener is attached after the tabs are added.
        tabHost.setOnTabChangedListener(this);
    }

	private void setupTab() {
        addTab("未完成任务", R.id.tab1, new Intent(this,UnfinishTaskActivity.class));
        // The "line" tab has no intent, and onTabChanged leaves the indicator where it is for this
        // tag.
        addTab("line",R.id.tab_1_5);
        addTab("已完成任务", R.id.tab2,new Intent(this,FinishTaskActivity.class));
    }

    @Override
    public void onTabChanged(String tabId) {
    	super.onTabChanged(tabId);
        mTabId = tabId;
        if (tabId.equals("已完成任务")) {
            params = new RelativeLayout.LayoutParams(width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            img.setLayoutParams(params);
        } else if (tabId.equals("未完成任务")) {
            params = new RelativeLayout.LayoutParams(width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            img.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any non-empty tag is restored; an empty one is reset to the default without switching
        // tabs.
        if (!("").equals(mTabId)) {
            tabHost.setCurrentTabByTag(mTabId);
        } else {
            mTabId = "未完成任务";
        }

    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back:
			// 返回键
			this.finish();
			break;

		default:
			break;
		}
    }
}
