/*
 * Scratch-card view: a bitmap drawn over the view's area is made transparent along the finger's
 * path, revealing whatever lies behind. Touch events build a Path, and each onDraw burns that path
 * into the bitmap through mCanvas. The bitmap is then painted to the screen. refresh must run
 * before the first draw or touch, because it creates the path, paint, bitmap and canvas. count is
 * set from outside, and at 10 or more touches are refused.
 */
package com.cn.qt.zlds.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cn.qt.zlds.R;

public class GuaNiucaiView extends View{

	private Canvas mCanvas = null;
	private Path mPath = null;
	private Paint mPaint = null;

	private Bitmap bitmap = null;
	private int count;
	/**
	 * Last touch point, used as the control point of the next curve segment.
	 */
	int x = 0;
	int y = 0;
	private Context context;
	public GuaNiucaiView(Context context) {
		super(context);
		
	}
	public GuaNiucaiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GuaNiucaiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void refresh(Context context) {
		this.context = context;
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true); 				// 设置画笔的抗锯齿效果
		mPaint.setDither(true); 				// 设置抖动
		mPaint.setStyle(Paint.Style.STROKE); 	// 设置为空心
		mPaint.setStrokeWidth(40); 				// 设置空心的外框的宽度
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND); // 设置结合处的样子
		// DST_IN with alpha 0 keeps destination pixels only where the source is opaque. Under the
		// 40-pixel stroke it therefore clears the bitmap to transparent.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaint.setAlpha(0);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.gnc_6).copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 将线条和图片渲染到画板上
		mCanvas.drawPath(mPath, mPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This class never increments count, so only setCount changes the limit. Returning false
		// makes the view ignore the rest of the gesture.
		if(count>=10){
			Toast.makeText(context,"亲！今天不能刮了哟！", Toast.LENGTH_SHORT ).show(); 
			return false;
		}else{
			int action = event.getAction();
			int tx = (int) event.getX(); // 获取到水平坐标
			int ty = (int) event.getY(); // 获取到竖直坐标
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mPath.reset();
				x = tx;
				y = ty;
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// 控制手指移动的轨迹
				mPath.quadTo(x, y, tx, ty);
				x = tx;
				y = ty;
				postInvalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				mPath.reset();
				break;
			default:
				break;
			}
		}

		return true;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
