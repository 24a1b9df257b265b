/*
 * Gives GuaNiucaiView a fixed size. refresh(context, w, h) stores the size, calls the base refresh
 * and requests layout, and onMeasure then uses that size. Until both values are positive, the base
 * measuring applies.
 */
package com.cn.qt.zlds.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 刮刮卡：GuaNiucaiView的刮层，大小为 w x h
 */
public class GuaGuaKaView extends GuaNiucaiView {

	private int w = 0;
	private int h = 0;

	public GuaGuaKaView(Context context) {
		super(context);
	}

	public GuaGuaKaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuaGuaKaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 铺一层新的刮层
	 */
	public void refresh(Context context, int w, int h) {
		this.w = w;
		this.h = h;
		refresh(context);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (w > 0 && h > 0) {
			// resolveSize lets the parent's spec cap the size: w 300 under AT_MOST 200 gives 200,
			// and an EXACTLY spec always wins.
			setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
