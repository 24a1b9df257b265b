// A stand-in for the SlidingMenu library's SlidingMenu: attachToActivity puts the activity's
// content and a hidden menu side by side in its window; showMenu shows the menu, a tap on the
// content (the view tagged "slidingmenu_content") hides it again. No sliding, only visibility.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout content;
	private final View shade;
	private View menu;
	private int behindOffset;
	private boolean showing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 菜单打开时盖在内容上, 点击即关闭菜单
		shade = new View(context);
		shade.setTag("slidingmenu_content");
		shade.setVisibility(View.GONE);
		shade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * setMode, setTouchModeAbove and setFadeDegree are ignored here, while the real SlidingMenu
	 * uses them for the menu's side, the touch area that opens it and the fade while sliding.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resId);
	}

	/** Moves the activity's content views into this menu and puts it in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		if (menu != null)
			removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		menu.setVisibility(showing ? View.VISIBLE : View.GONE);
		addView(menu, params);
	}

	public View getMenu() {
		return menu;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		showMenu(true);
	}

	/**
	 * animate is ignored and nothing slides: the menu only becomes visible over the content,
	 * whereas the real library slides the content aside and leaves the behind offset of it
	 * showing.
	 */
	public void showMenu(boolean animate) {
		if (showing)
			return;
		showing = true;
		shade.setVisibility(View.VISIBLE);
		if (menu != null)
			menu.setVisibility(View.VISIBLE);
		if (openedListener != null)
			openedListener.onOpened();
	}

	/** Hides the menu (a tap on the content does this). */
	public void showContent() {
		if (!showing)
			return;
		showing = false;
		shade.setVisibility(View.GONE);
		if (menu != null)
			menu.setVisibility(View.GONE);
		if (closedListener != null)
			closedListener.onClosed();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}
}
