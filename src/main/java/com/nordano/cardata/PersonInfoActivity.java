/*
 * Shows the logged-in account, name and department read from static OrderData fields, and routes
 * three buttons. Back finishes this screen, change password opens ChangePwdActivity, and exit
 * starts LoginActivity.
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout button_back;
	private RelativeLayout changePwd,departmentLayout;
	private Button exit;
	private TextView user,name,department;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		initView();
	}
	private void initView() {
		button_back=(LinearLayout) findViewById(R.id.personinfo_leftLayout);
		changePwd=(RelativeLayout) findViewById(R.id.personinfo_changepwd);
		exit=(Button) findViewById(R.id.personinfo_exit);
		user=(TextView) findViewById(R.id.personinfo_user);
		name=(TextView) findViewById(R.id.personinfo_name);
		department=(TextView) findViewById(R.id.personinfo_department);
		departmentLayout=(RelativeLayout) findViewById(R.id.personinfo_departmentRelativeLayout);
		// Each label is separated from its value by three tabs. The values are read once here, so
		// later changes to OrderData do not show until the screen is recreated.
		user.setText("账号"+"\t\t\t"+OrderData.loginAccount);
		name.setText("姓名"+"\t\t\t"+OrderData.name);
		// The whole department row is hidden when the value is null or empty, instead of showing
		// an empty label.
		if (OrderData.department!=null&&!OrderData.department.equals("")) {
			departmentLayout.setVisibility(View.VISIBLE);
			department.setText("部门"+"\t\t\t"+OrderData.department);
		}else {
			departmentLayout.setVisibility(View.GONE);
		}
		button_back.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personinfo_leftLayout:
			finish();
			break;
		case R.id.personinfo_changepwd:
			Intent intent=new Intent();
			intent.setClass(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.personinfo_exit:
			Intent exitintent=new Intent();
			exitintent.setClass(this, LoginActivity.class);
			startActivity(exitintent);
			break;
		default:
			break;
		}
	}

}
