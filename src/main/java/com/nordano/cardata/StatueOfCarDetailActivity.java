/*
 * Shows the usage state of one car whose entity arrives in the intent's "entity" extra. onCreate
 * binds the views, starts a background request keyed by the car's id and shows the loading panel.
 * The network thread posts the reply to mHandler with what 1. The handler fills the text views
 * from the reply's "aaData" object and switches to the content panel, or to the no-data panel when
 * the reply is empty or cannot be read. Tapping the no-data panel shows loading again and repeats
 * the request, and the right button opens the realtime location screen for the same car.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.bean.CarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;

import org.json.JSONObject;

public class StatueOfCarDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "StatueOfCarDetail";
	private Context context;
	private LinearLayout button_back, button_right,contentLayout;
	private RelativeLayout loadingLayout, noDataLayout;
	private TextView licenseplate,carType,department,statue,who,reason,useTime;
	private LinearLayout departmentLayout,whoLayout,reasonLayout,useTimeLayout;
	/**
	 * Replaced in initView by the entity's V_ID; it is sent as the vId query parameter and as the
	 * vId extra to the location screen.
	 */
	private String carId = String.valueOf(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statueofcardetail);
		context = this;
		initView();
		getDataAction();
		// mHandler is built on the main thread with no looper given, so it handles the reply on
		// that thread only after onCreate returns, and these panel settings cannot overwrite the
		// result even though the request starts first.
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView() {
		Intent intent = getIntent();
		CarEntity carEntity=(CarEntity) intent.getSerializableExtra("entity");
		carId=carEntity.getV_ID();
        Log.e(TAG, "车辆ID"+carId);
		button_back = (LinearLayout) findViewById(R.id.statueofcarDetail_leftLayout);
		button_right=(LinearLayout) findViewById(R.id.statueofcarDetail_rightLayout);
		contentLayout=(LinearLayout) findViewById(R.id.statueofcarDetail_contentLinearLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.statueofcarDetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.statueofcarDetail_noDataRelativeLayout);
		licenseplate=(TextView) findViewById(R.id.statueofcarDetail_licenseplatetextView);
		carType=(TextView) findViewById(R.id.statueofcarDetail_carTypetextView);
		department=(TextView) findViewById(R.id.statueofcarDetail_departmenttextView);
		statue=(TextView) findViewById(R.id.statueofcarDetail_statuetextView);
		who=(TextView) findViewById(R.id.statueofcarDetail_whotextView);
		reason=(TextView) findViewById(R.id.statueofcarDetail_reasontextView);
		useTime=(TextView) findViewById(R.id.statueofcarDetail_useTimetextView);
		
		departmentLayout=(LinearLayout) findViewById(R.id.statueofcarDetail_departmentLayout);
		whoLayout=(LinearLayout) findViewById(R.id.statueofcarDetail_whotLayout);
		reasonLayout=(LinearLayout) findViewById(R.id.statueofcarDetail_reasonLayout);
		useTimeLayout=(LinearLayout) findViewById(R.id.statueofcarDetail_useTimeLayout);
		
		button_back.setOnClickListener(this);
		button_right.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}
    
	
	/**获取车辆详细信息
	 */
	private void getDataAction() {
		// Example: with carId "12" the request ends in GetVehcUseStateInfo?vId=12.
		String carDataUrl = Configs.url + "api/business/VehcApply/GetVehcUseStateInfo?vId=" + carId;
		// The 1 passed here comes back as msg.what and selects the only case in mHandler.
		new NetThread.carDataThread(mHandler, carDataUrl, 1).start();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.statueofcarDetail_leftLayout:
			finish();
			break;
		case R.id.statueofcarDetail_noDataRelativeLayout:
			// Returns to the same loading state as onCreate before asking again, so repeated taps
			// each start a new request.
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			getDataAction();
			break;
		case R.id.statueofcarDetail_rightLayout:
			        // The connectivity check guards only the location screen; the detail request
			        // itself is sent without it.
			        if(!NetWork.isNetStatue(getApplication())){
					    Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				} else {
					    intent=new Intent();
					    intent.putExtra("vId", carId);
					    intent.putExtra("type", 1);
					    intent.setClass(StatueOfCarDetailActivity.this, RealtimelocationActivity.class);
					    startActivity(intent);
				}
			break;
		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 获取车辆基本信息
				try {
					String obj = (String) msg.obj;
					// An empty or null reply shows the no-data panel, which has a click listener,
					// so the user can tap it to retry.
					if (obj == null || obj.equals("")) {
						loadingLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						return;
					}
					Log.e(TAG, obj);
					JSONObject jsonObjetc = new JSONObject(obj);
                    // getJSONObject and getString throw when a key is missing, so a reply lacking
                    // "aaData" or any field read below goes to the catch and shows the no-data
                    // panel.
                    JSONObject aaData = jsonObjetc.getJSONObject("aaData");
                    licenseplate.setText(aaData.getString("V_PLATES"));
                    carType.setText(aaData.getString("VM_ID"));
                    String V_STATUS_COPY=aaData.getString("V_STATUS");
                    Log.e(TAG, "车辆状态" + V_STATUS_COPY);
                    // For the idle status these four rows are hidden, but the TextViews under them
                    // are still filled below.
                    if(V_STATUS_COPY!=null&&V_STATUS_COPY.equals("空闲")){
                        departmentLayout.setVisibility(View.GONE);
                        whoLayout.setVisibility(View.GONE);
                        reasonLayout.setVisibility(View.GONE);
                        useTimeLayout.setVisibility(View.GONE);
                    }
                    String departmentCopy = aaData.getString("CD_ID");
                    // An empty department falls back to the placeholder text "无" instead of a
                    // blank row.
                    if(departmentCopy==null||departmentCopy.equals("")){
                        department.setText("无");
                    }else {
                        department.setText(departmentCopy);
                    }
                   
                    statue.setText(aaData.getString("V_STATUS"));
                    who.setText(aaData.getString("VA_CREATER"));
                    reason.setText(aaData.getString("VA_REASON"));
                    // Example: begin "08:00" and end "10:00" give "08:00\t到\t10:00", with tabs
                    // around the word between them.
                    useTime.setText(aaData.getString("VA_USETIMEBEGIN")+"\t"+"到"+"\t"+aaData.getString("VA_USETIMEEND"));
			        contentLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that does not parse shows the no-data panel too, so it can be retried.
					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}
