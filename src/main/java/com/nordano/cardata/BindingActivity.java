/*
 * A device-selection step in vehicle binding: the device row opens BindSearchActivity with status
 * 0, and a non-empty "values" reply is shown and recolours the next button. The next button
 * branches on the "status" extra that launched this screen. Status 0 goes to BindComfirmActivity
 * with status 0, and any other status goes to BindLicenseActivity carrying the displayed device
 * text as "imie".
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;

/**
 * 绑定车辆 
 */
public class BindingActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout cars_leftLayout;
	private LinearLayout cars_rightLayout;
	private TextView cars_titlename;
	/**
	 * Read once in initView with a default of 0, so a launch without the extra takes the
	 * direct-confirm path.
	 */
	private int status= 0;
	
	private RelativeLayout imieLayout;
	private TextView imieText;
	private Button bindingnextBtn;
	private static final int STRAT_INTENT=0x101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		initView();
	}
	//初始化
	private void initView() {
		status = getIntent().getIntExtra("status", 0);
		//设置标题
		cars_leftLayout = (LinearLayout) findViewById(R.id.cars_leftLayout);
		cars_rightLayout = (LinearLayout) findViewById(R.id.cars_rightLayout);
		cars_titlename = (TextView) findViewById(R.id.cars_titlename);
		cars_titlename.setText("设备信息");
		cars_leftLayout.setOnClickListener(this);
		cars_rightLayout.setOnClickListener(this);
		// The right header gets a listener but is hidden, and onClick has no case for it.
		cars_rightLayout.setVisibility(View.GONE);
		
		imieLayout = (RelativeLayout) this.findViewById(R.id.imieLayout);
		imieLayout.setOnClickListener(this);
		
		imieText = (TextView) this.findViewById(R.id.imieText);
		bindingnextBtn = (Button)this.findViewById(R.id.bindingnextBtn);
		bindingnextBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cars_leftLayout://返回
			finish();
			break;
		case R.id.imieLayout://选择设备
			intent = new Intent(BindingActivity.this,BindSearchActivity.class);
			intent.putExtra("status", 0);
			BindingActivity.this.startActivityForResult(intent, STRAT_INTENT);
			break;
		case R.id.bindingnextBtn://下一步
			// Only the non-zero branch uses this value; it is empty if no device was picked, and
			// BindLicenseActivity then shows an empty device.
			String imie = imieText.getText().toString();
			if(status==0){//绑定
				intent = new Intent(BindingActivity.this,BindComfirmActivity.class);
				intent.putExtra("status", 0);
				startActivity(intent);
			}else{
				intent = new Intent(BindingActivity.this,BindLicenseActivity.class);
				intent.putExtra("imie", imie);
				startActivity(intent);	
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if (requestCode==STRAT_INTENT) {
			if (resultCode==RESULT_OK) {
				String values = data.getStringExtra("values");
				// An empty reply is ignored so an earlier choice and the button colour stay;
				// nothing in this class reverts the colour.
				if(!TextUtils.isEmpty(values)){		
					imieText.setText(values);
					bindingnextBtn.setBackgroundColor(getResources().getColor(R.color.theme_maincolor));
				}
			}
		}
	}

}
