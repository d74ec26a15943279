/*
 * A vehicle-binding form that collects a device, a plate and a mileage, where the device starts
 * from the "imie" intent extra. The device and plate rows each open BindSearchActivity for a pick
 * (status 0 for the device, 1 for the plate), and the picked text comes back under "values". Every
 * returned result and every qualifying mileage edit calls commitShow, which recolours the next
 * button and records readiness in iscommit. The next button opens BindComfirmActivity with status
 * 1.
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;

/**
 * 绑定车辆 输入车牌
 */
public class BindLicenseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The activity takes no text input for the device and plate; the device comes from
	 * BindingActivity, and either is filled from BindSearchActivity results.
	 */
	private LinearLayout cars_leftLayout;
	private TextView cars_titlename;
	
	private RelativeLayout palteLayout;
	private RelativeLayout imieLicenLayout;
	private TextView paleText;
	private TextView imieText;
	private EditText lichengText;
	private Button bindlicenextBtn;
	private String imie;
	/**
	 * Mirrors the last commitShow verdict; the mileage watcher reads it so that typing more digits
	 * into an already-complete form skips recolouring.
	 */
	private boolean iscommit= false;
	//imie
	private static final int STRAT_INTENT=0x101;
	//palte
	private static final int STRAT_CODE=0x102;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindlicense);
		initView();
	}
	//初始化
	private void initView() {
		// A missing extra gives null, which the TextView shows as empty, so commitShow then treats
		// the device as not chosen.
		imie = getIntent().getStringExtra("imie");
		//设置标题
		cars_leftLayout = (LinearLayout) findViewById(R.id.cars_leftLayout);
		cars_titlename = (TextView) findViewById(R.id.cars_titlename);
		cars_titlename.setText("绑定车辆");
		cars_leftLayout.setOnClickListener(this);
		
		palteLayout = (RelativeLayout) this.findViewById(R.id.palteLayout);
		imieLicenLayout = (RelativeLayout) this.findViewById(R.id.imieLicenLayout);
		paleText = (TextView) this.findViewById(R.id.paleText);
		imieText = (TextView) this.findViewById(R.id.imieText);
		imieText.setText(imie);
		lichengText = (EditText) this.findViewById(R.id.lichengText);
		bindlicenextBtn = (Button)this.findViewById(R.id.bindlicenextBtn);
		
		bindlicenextBtn.setOnClickListener(this);
		palteLayout.setOnClickListener(this);
		imieLicenLayout.setOnClickListener(this);
		// Mileage is the only typed field, so this watcher is the only path besides
		// onActivityResult that updates the button state.
		lichengText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String lich = lichengText.getText().toString();
				// Re-evaluates the button only when the mileage field is empty or the button is
				// not in its ready state (a ready button already has a mileage).
				if(TextUtils.isEmpty(lich)||!iscommit){
					commitShow();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cars_leftLayout://返回
			finish();
			break;
		case R.id.imieLicenLayout://选择设备
			intent = new Intent(BindLicenseActivity.this,BindSearchActivity.class);
			// The request code STRAT_INTENT marks the reply as a device, so onActivityResult
			// writes it to imieText rather than paleText.
			intent.putExtra("status", 0);
			BindLicenseActivity.this.startActivityForResult(intent, STRAT_INTENT);
			break;
		case R.id.palteLayout:
			intent = new Intent(BindLicenseActivity.this,BindSearchActivity.class);
			// This status value and the request code STRAT_CODE route the reply into paleText.
			intent.putExtra("status", 1);
			BindLicenseActivity.this.startActivityForResult(intent, STRAT_CODE);
			
			break;
		case R.id.bindlicenextBtn://下一步
			// The chosen device, plate and mileage are not put into this intent; only status 1 is
			// passed on.
			intent = new Intent(BindLicenseActivity.this,BindComfirmActivity.class);
			intent.putExtra("status", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Only RESULT_OK replies are read, so a cancelled pick keeps the previous text; commitShow
		// below still runs for every result.
		if (requestCode==STRAT_INTENT) {
			if (resultCode==RESULT_OK) {
				String values = data.getStringExtra("values");
				imieText.setText(values);
			}
		}
		// A separate if rather than else-if, but the two request codes differ, so at most one
		// branch applies per result.
		if (requestCode==STRAT_CODE) {
			if (resultCode==RESULT_OK) {
				String values = data.getStringExtra("values");
				paleText.setText(values);
			}
		}
		//判断确定按钮 状态
		commitShow();
	}
	/**
	 * Ready state needs non-empty device, plate and mileage texts; any other combination sets
	 * the select_bg_meng colour and clears iscommit.
	 */
	private void commitShow() {
		// This local shadows the field and reads the displayed text, which may be a later pick
		// rather than the original intent extra.
		String imie = imieText.getText().toString();
		String pale = paleText.getText().toString();
		String lich = lichengText.getText().toString();
		if(!TextUtils.isEmpty(imie)&&!TextUtils.isEmpty(pale)&&!TextUtils.isEmpty(lich)){
			iscommit = true;
			bindlicenextBtn.setBackgroundColor(getResources().getColor(R.color.theme_maincolor));
		}else{
			iscommit = false;
			bindlicenextBtn.setBackgroundColor(getResources().getColor(R.color.select_bg_meng));
		}
	}

}
