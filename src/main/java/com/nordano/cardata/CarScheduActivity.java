/*
 * Shows the vehicle-dispatch menu screen, where six menu rows start hidden and each one is shown,
 * with its label, only when an entry of the shared OrderData.menuList contains the matching name.
 * Clicking a visible row checks network state through NetWork.isNetStatue, then either opens the
 * matching screen or shows a disconnected toast. The apply-for-car title button instead starts a
 * NetThread.carDataThread request tagged what=1. Its reply reaches mHandler, where a JSON code of
 * 1 opens the application form and any other code shows the server's message. initView must run
 * after setContentView so findViewById can resolve the layout views.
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

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.widget.ToastUtil;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CarScheduActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Tag used when logging the raw server reply in mHandler.
	 */
	private final String TAG = "CarScheduActivity";
	/**
	 * Kept as the activity itself so the handler can show toasts with it.
	 */
	private Context context;
	
	private LinearLayout button_back;
	private TextView button_applyforcar;
	/**
	 * The six menu rows are the click targets that onClick dispatches on; initView decides which
	 * of them become visible.
	 */
	private RelativeLayout carStatue;
	private RelativeLayout applyOfManage;
	private RelativeLayout sendCar;
	private RelativeLayout giveBackCar;
	private RelativeLayout MyApplys;
	private RelativeLayout takeCar;


	/**
	 * Each label receives the whole menu-list entry text, not just the substring that matched it.
	 */
	private TextView carStatueTextView;
	private TextView applyOfManageTextView;
	private TextView sendCarTextView;
	private TextView giveBackCarTextView;
	private TextView myApplysTextView;
	private TextView takeCarTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carschedu);
		context = this;
		// initView depends on the layout set just above; calling it earlier would make every
		// findViewById return null.
		initView();
	}

	private void initView(){
		button_back = findViewById(R.id.carschedu_leftLayout);// 返回按钮
		button_applyforcar = findViewById(R.id.carschedu_titleUsecar);// 申请用车

		carStatue = findViewById(R.id.carschedu_menu1);
		applyOfManage = findViewById(R.id.carschedu_menu2);
		sendCar = findViewById(R.id.carschedu_menu3);
		giveBackCar = findViewById(R.id.carschedu_menu4);
		MyApplys = findViewById(R.id.carschedu_menu5);
		takeCar = findViewById(R.id.carschedu_menu6);

		// 菜单默认隐藏
		carStatue.setVisibility(View.GONE);
		applyOfManage.setVisibility(View.GONE);
		sendCar.setVisibility(View.GONE);
		giveBackCar.setVisibility(View.GONE);
		MyApplys.setVisibility(View.GONE);
		takeCar.setVisibility(View.GONE);

		carStatueTextView = findViewById(R.id.carschedu_textView1);
		applyOfManageTextView = findViewById(R.id.carschedu_textView2);
		sendCarTextView = findViewById(R.id.carschedu_textView3);
		giveBackCarTextView = findViewById(R.id.carschedu_textView4);
		myApplysTextView = findViewById(R.id.carschedu_textView5);
		takeCarTextView = findViewById(R.id.carschedu_textView6);



		// 通过menuList控制菜单的显示
		for (int i = 0; i < OrderData.menuList.size(); i++) {
			// Matching uses substring containment in else-if order, so one entry shows at most one
			// row; an entry containing two of the names shows only the earlier one in this chain.
			// A duplicate entry just repeats the same setText. An empty list leaves every row
			// GONE, because this loop only ever sets VISIBLE.
			String menuName = OrderData.menuList.get(i);
			if (menuName.contains("车辆调度管理")) {
				carStatueTextView.setText(menuName);
				carStatue.setVisibility(View.VISIBLE);
			}
			else if (menuName.contains("我的用车申请"))
			{
				myApplysTextView.setText(menuName);
				MyApplys.setVisibility(View.VISIBLE);
			} else if (menuName.contains("车辆调度审批")) {
				applyOfManageTextView.setText(menuName);
				applyOfManage.setVisibility(View.VISIBLE);
			} else if (menuName.contains("派车管理")) {
				sendCarTextView.setText(menuName);
				sendCar.setVisibility(View.VISIBLE);
			} else if (menuName.contains("还车确认")) {
				giveBackCarTextView.setText(menuName);
				giveBackCar.setVisibility(View.VISIBLE);
			} else if (menuName.contains("领车确认")) {
				takeCarTextView.setText(menuName);
				takeCar.setVisibility(View.VISIBLE);
			}
		}

		// Listeners are attached to all rows, including hidden ones; a GONE row cannot be clicked,
		// so only rows shown by the loop above react.
		button_back.setOnClickListener(this);
		carStatue.setOnClickListener(this);
		applyOfManage.setOnClickListener(this);
		sendCar.setOnClickListener(this);
		giveBackCar.setOnClickListener(this);
		takeCar.setOnClickListener(this);
		MyApplys.setOnClickListener(this);
		button_applyforcar.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.carschedu_menu1:
				// Network state is checked at click time rather than at startup, so a connection
				// that is lost later is still caught before navigating.
				if (NetWork.isNetStatue(this.getApplication())) {
					intent = new Intent();
					intent.setClass(CarScheduActivity.this, StatueOfCarActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.carschedu_menu2:
				if (NetWork.isNetStatue(this.getApplication())) {
					intent = new Intent();
					intent.setClass(CarScheduActivity.this, ApplyOfCarActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.carschedu_menu3:
				if (NetWork.isNetStatue(this.getApplication())) {
					intent = new Intent();
					intent.setClass(CarScheduActivity.this, SendCarManageActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.carschedu_menu4:
				if (NetWork.isNetStatue(this.getApplication())) {
					intent = new Intent();
					intent.setClass(CarScheduActivity.this, GiveBackCarActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.carschedu_menu5:
				if (NetWork.isNetStatue(this.getApplication())) {
					intent = new Intent();
					intent.setClass(CarScheduActivity.this, MyApplyOfCarActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.carschedu_menu6:
				if (NetWork.isNetStatue(this.getApplication())) {
					intent = new Intent();
					intent.setClass(CarScheduActivity.this, TakeCarActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
				}
				break;



			case R.id.carschedu_leftLayout:// 返回
				CarScheduActivity.this.finish();
				break;
			case R.id.carschedu_titleUsecar:// 申请用车
				// The request runs on its own thread and posts its result to mHandler with what=1;
				// nothing opens until that reply is handled.
				String url = Configs.URL_CAR_SCHEDUL_IS_BIND_DRIVER;
				new NetThread.carDataThread(mHandler, url, 1).start();
				break;
			
		}
	}

	/**
	 * Created with the no-argument constructor on the activity's thread, so handleMessage runs on
	 * that looper and can touch views and start activities directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					try {
						// msg.obj is expected to be a String; any other type throws
						// ClassCastException, which the catch below turns into the retry toast.
						String result = (String) msg.obj;
						// A null or empty reply is treated as the user having no linked driver, so
						// that specific hint is shown instead of a generic error.
						if(result != null && !result.equals("")){
							Log.e(TAG, result);
							JSONObject jsonObject = new JSONObject(result);
							// getInt and getString throw JSONException when "code" or "message" is
							// missing, which also ends in the retry toast.
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							
							// Only code 1 opens ApplyForCarActivity; 9, -1 and every other value
							// share the default branch, e.g. code 9 just shows the server's
							// message text.
							switch(code){
								case 1:
									Intent intent = new Intent();
									intent.setClass(CarScheduActivity.this, ApplyForCarActivity.class);
									startActivity(intent);
									break;
								case 9:
								case -1:
								default:
									ToastUtil.showL(context, message, true);
									break;
							}
						}else{
							ToastUtil.showL(context, "当前用户没有关联驾驶员信息,请联系管理员完善用户信息或者驾驶员信息！", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showL(context, "操作失败请重试！", true);
					}
				break;
			}
		}
	};
}
