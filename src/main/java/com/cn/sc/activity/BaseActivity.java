/*
 * Base screen that gives subclasses an AQuery tied to this activity and a self reference.
 */
package com.cn.sc.activity;

import android.app.Activity;

import com.androidquery.AQuery;

public class BaseActivity extends Activity {

	protected AQuery aq = new AQuery(this);
	protected Activity act = this;

}
