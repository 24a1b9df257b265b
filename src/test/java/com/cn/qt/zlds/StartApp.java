/*
 * Builds the launcher activity under Robolectric with native rendering and reports the guide page
 * its ViewPager shows. It then walks the view tree to print visible texts and draws the decor view
 * into a bitmap saved as PNG.
 */
package com.cn.qt.zlds;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.qt.zlds.wxapi.WXEntryActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (excluded from the test run): starts the backend stand-in, opens the
 * launcher under Robolectric, prints the texts it shows and writes its picture to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		WXEntryActivity guide = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		View root = guide.getWindow().getDecorView();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// getCurrentItem() is zero-based, so the first page prints as "1 of N".
		System.out.println("[screen] guide page " + (pager.getCurrentItem() + 1) + " of "
				+ pager.getAdapter().getCount());
		printTexts(root);
		// The size comes from the decor view as laid out by setup(); a zero width or height would
		// make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	private static void printTexts(View v) {
		// isShown() is false when the view or any ancestor is not visible, so text on hidden pages
		// is skipped.
		if (v instanceof TextView && v.isShown())
			System.out.println("[screen] " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
