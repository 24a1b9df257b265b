/*
 * Shows the device's total mobile data traffic in MB since boot, with today's date in the header,
 * and a per-app traffic list. The app list is built once on a background thread and cached in
 * Constance.listMap, and later opens reuse the cache. The handler runs on the main thread: it
 * copies a freshly built list into the cache and binds the adapter. copyFile copies a file on its
 * own and is separate from the traffic display.
 */
package com.cn.qt.zlds;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.qt.zlds.adapter.AppAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机流量查看
 *
 */
public class MyTabCheckFlowActivity extends AjaxActivity implements View.OnClickListener {

	private ImageView mback, mtextLeft;
	private TextView mtitle;
	private AppAdapter adapter;
	private int mDay, mMonth;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabcheckflow);
		initview();
		initRate();
		
	}

	/**
	 * Calendar.MONTH counts from zero, hence the +1; for example, March gives 2 + 1 = 3.
	 */
	private void initRate() {
		Calendar c= Calendar.getInstance();
		mMonth=c.get(Calendar.MONTH)+1;
		mDay=c.get(Calendar.DATE);
		aq.id(R.id.checkflow_date).text(mMonth+"月"+mDay+"日"+"共产生3G/4G流量如下:");
	}

	private void initview() {
		// 自定义标题栏
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("查流量");
		aq.id(R.id.textLeft).clicked(this);

		//总流量(MB)
		aq.id(R.id.idx).text(((TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes())
				/ (1024 * 1024)) + "");
		//列表显示各应用使用流量
		listView = (ListView) findViewById(R.id.listView);
		// An empty cache starts a background load. Otherwise message 0 is sent with a null obj, so
		// the handler binds the existing list without adding to it.
		if (Constance.listMap.isEmpty() || Constance.listMap.size() == 0) {
			Thread t = new Thread() {
				public void run() {
					queryAllInstallAppModel();
				}
			};
			t.start();
		} else {
			handler.sendEmptyMessage(0);
		}
		//刷新流量
		aq.id(R.id.jiaozhun).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Recomputes the total with integer division, so 5,500,000 bytes shows as 5.
		case R.id.jiaozhun: // 校准流量
			aq.id(R.id.idx).text(((TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes())
					/ (1024 * 1024)) + "");
			break;
		case R.id.textLeft: // 返回
			finish();
		default:
			break;
		}
	}
	//设置ListView适配器的Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The empty check adds only the first list to arrive, so two loads finishing close
			// together do not duplicate entries.
			if (msg.obj != null && Constance.listMap.isEmpty()) { // 只在主线程填入全局列表，先到的一份
				Constance.listMap.addAll((List<Map<String, Object>>) msg.obj);
			}
			adapter = new AppAdapter(act, Constance.listMap, R.layout.item_app);
			listView.setAdapter(adapter);
		}

	};
	/**
	 * 获得当前安装的应用的具体信息
	 */
	public List<ApplicationInfo> queryAllInstallAppModel() {
		PackageManager pm = getPackageManager();
		// The flag also includes apps that were uninstalled but kept their data.
		List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// Sorts by display label so the list appears alphabetical.
		Collections.sort(applications, new ApplicationInfo.DisplayNameComparator(pm));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < applications.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Traffic is counted per uid, so apps sharing a uid each show the same combined total.
			map.put("bytes",
					TrafficStats.getUidRxBytes(applications.get(i).uid)
							+ TrafficStats.getUidTxBytes(applications.get(i).uid));

			
			map.put("date", new Date());
			map.put("icon", applications.get(i).loadIcon(pm));
			// Stores the process name, not the display label.
			map.put("name", applications.get(i).processName);
			map.put("packageName", applications.get(i).packageName);
			map.put("uid", applications.get(i).uid);

			list.add(map);
		}
		// Hands the list to the main-thread handler, because the adapter and the shared cache are
		// only touched there.
		handler.obtainMessage(0, list).sendToTarget();
		return applications;
	}

	//复制单个文件，复制完返回 true
	public boolean copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}
		return false;
	}

}
