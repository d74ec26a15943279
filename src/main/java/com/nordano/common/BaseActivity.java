/*
 * Registers each activity on create and drops it on destroy, so ActivityCollector.finishAll
 * reaches every open screen built on this class.
 */
package com.nordano.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类：登记到ActivityCollector，以便一次关闭整个应用
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
