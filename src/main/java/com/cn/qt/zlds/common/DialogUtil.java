/*
 * Builds and immediately shows a bottom-anchored share sheet from the dialog_send layout, which
 * can be dismissed by touching outside it. The caller's single listener receives clicks from all
 * seven share-target views, so it has to tell them apart by view id. The cancel row only cancels
 * the dialog.
 */
package com.cn.qt.zlds.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.cn.qt.zlds.R;
import com.androidquery.AQuery;

public class DialogUtil {

	// Dialog bottom_dialog
	public Dialog createDialog(Context context,final View.OnClickListener listener) {

		// 引入窗口配置文件
		LayoutInflater inflater = LayoutInflater.from(context);
		// 创建对话框
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View shareLayout = inflater.inflate(R.layout.dialog_send, null);

		// 点击外部可取消
		dialog.setCanceledOnTouchOutside(true);
		// 去掉Dialog头部
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		dialog.setContentView(shareLayout);
		// 获得Window对象
		Window window = dialog.getWindow();
		// 设置显示方式
		window.setGravity(Gravity.BOTTOM);
		// 设置对话框大小
		window .setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		window .setWindowAnimations(R.style.mystyle);
		// The dialog is shown before its click handlers are attached; the handlers still work
		// because the views already exist in the inflated layout.
		dialog.show();
		LinearLayout shareCancel = (LinearLayout) shareLayout
				.findViewById(R.id.share_back);
		shareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		AQuery dialogAq = new AQuery(shareLayout);
		// AQuery wraps shareLayout, so its id lookups search the inflated sheet rather than an
		// activity.
		dialogAq.id(R.id.toWeiXinFriend).clicked(listener);
		dialogAq.id(R.id.toweiixnquanzi).clicked(listener);	
		dialogAq.id(R.id.toSinaWeibo).clicked(listener);
		dialogAq.id(R.id.toTxWeibo).clicked(listener);
		dialogAq.id(R.id.toQQzone).clicked(listener);
		dialogAq.id(R.id.toRR).clicked(listener);		
		dialogAq.id(R.id.toDb).clicked(listener);
		return null;
	}
}
