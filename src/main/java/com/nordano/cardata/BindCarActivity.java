/*
 * Offers bind and unbind choices that both open BindingActivity, with the int extra "status" set
 * to 1 for bind and 0 for unbind. The back layout just finishes the screen.
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nordano.common.BaseActivity;

public class BindCarActivity  extends BaseActivity implements View.OnClickListener{
	LinearLayout carsBindLeftLayout;
	Button unBindCarText;
	Button bindCarText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcar);
		initView();
	}

	private void initView() {
		carsBindLeftLayout = (LinearLayout) findViewById(R.id.cars_bind_leftLayout);
		carsBindLeftLayout.setOnClickListener(this);
		
		unBindCarText = (Button) findViewById(R.id.unBindCarText);
		bindCarText = (Button) findViewById(R.id.bindCarText);
		unBindCarText.setOnClickListener(this);
		bindCarText.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The intent is built on every click, back included, but only the two bind buttons start
		// it.
		Intent intent=new Intent(BindCarActivity.this,BindingActivity.class);
		switch (v.getId()) {
		case R.id.bindCarText:
			intent.putExtra("status", 1);
			startActivity(intent);
			break;
		case R.id.cars_bind_leftLayout:
			finish();
			break;
		case R.id.unBindCarText:
			// Status 0 selects unbind mode in the next screen.
			intent.putExtra("status", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
