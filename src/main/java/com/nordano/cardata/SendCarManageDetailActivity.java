/*
 * Shows one vehicle application passed in as an intent extra, loads its details and its operation
 * history from two server endpoints, and lets a dispatcher either open dispatching or reject the
 * application. Each fetch runs on a NetThread and comes back to mHandler, which switches on the
 * message code: 1 fills the list header with details and decides whether the action buttons show,
 * 2 replaces the adapter with the history records, and 4 reports the rejection result. The
 * loading, list, button and no-data layouts are toggled together so that only the ones fitting the
 * current state are visible. Fetches repeat on every onResume, on a tap of the no-data layout and
 * after a successful rejection.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.OperationEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendCarManageDetailActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "SendCarManageDetailAc";
	private Context context;// activity上下文环境
	private SendCarEntity entity;// 实体类
	// 文本框
	private TextView who;// 申请人
	private TextView department;// 部门
	private TextView carType;// 车辆类型
	private TextView car;// 空调类型
	private TextView licenseplate;// 车牌号
	private TextView reason;// 事由
	private TextView useTime;// 使用时间;
	private TextView mUseVehcDesc; // 使用车辆描述
	// 返回按钮
	private LinearLayout button_back;
	// 调度按钮、退单按钮
	private Button button_sendcar, button_cancle;
	// 操作按钮的布局
	private LinearLayout buttonLayout;
	// 加载布局
	private RelativeLayout loadingLayout;
	// 无数据布局
	private RelativeLayout noDataLayout;
	// 列表
	private ListView mListView;
	/**
	 * Starts as "0" and is replaced by the entity's id in initView; every request URL and the
	 * rejection form use it.
	 */
	private String VA_ID = String.valueOf(0);// id用于刷新数据
	/**
	 * Schedule value of the entity, sent as the "type" parameter when rejecting.
	 */
	private int type = 0;

	/*---------------------------请求数据后得到的数据---------------------------*/
	private List<OperationEntity> operationData = new ArrayList<OperationEntity>();// 操作记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcarmanagedetail);
		context = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests go out before the visibility changes, but replies are handled by mHandler on
		// this main thread only after onResume returns, so the loading state set below is in place
		// before any reply is applied.
		getDataAction();
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The caller must pass a SendCarEntity under "entity"; without it the next line throws.
		entity = (SendCarEntity) getIntent().getSerializableExtra("entity");

		VA_ID = entity.getVA_ID();
		type = entity.getSCHEDULE();

		loadingLayout = (RelativeLayout) findViewById(R.id.sendcarmanagedetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.sendcarmanagedetail_noDataRelativeLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.sendcarmanagedetail_buttonLayout);

		button_back = (LinearLayout) findViewById(R.id.sendcarmanagedetail_leftLayout);

		button_sendcar = (Button) findViewById(R.id.sendcarmanagedetail_sendcar);
		button_cancle = (Button) findViewById(R.id.sendcarmanagedetail_cancle);

		mListView = (ListView) findViewById(R.id.sendcarmanagedetail_listView1);
		// Header holding the detail fields; added to the list, so it scrolls above the history
		// rows and is visible only while the list is.
		View view = LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);

		who = (TextView) view.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView) view.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView) view.findViewById(R.id.myapplyofcardetail_carType);
		car = (TextView) view.findViewById(R.id.myapplyofcardetail_car);
		licenseplate = (TextView) view.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView) view.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView) view.findViewById(R.id.myapplyofcardetail_time);
		mUseVehcDesc = (TextView) view.findViewById(R.id.myapplyofcardetail_useVehcDesc);

		mListView.addHeaderView(view);
		button_back.setOnClickListener(this);
		button_sendcar.setOnClickListener(this);
		button_cancle.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}

	/**
	 * 请求数据
	 */
	private void getDataAction() {
		// Two independent requests whose replies can arrive in either order, tagged 1 for details
		// and 2 for history.
		String urlStr = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
		new NetThread.carDataThread(mHandler, urlStr, 1).start();

		String urlStr1 = Configs.url + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
		new NetThread.carDataThread(mHandler, urlStr1, 2).start();
	}

	/**
	 * handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						String result = (String) msg.obj;
						// A null or empty reply shows the no-data layout, which can be tapped to
						// retry.
						if (result != null && !result.equals("")) {
							Log.e(TAG, "获取详情信息" + result);
							JSONObject jsonObject = new JSONObject(result);
							JSONObject aaData = jsonObject.getJSONObject("aaData");// 请求后的数据data

							String applent = aaData.getString("VA_CREATER");// 申请人
							String departmentString = aaData.getString("CD_ID");// 部门
							String carModer = aaData.getString("V_MODEL");// 车辆类型
							String useModer = aaData.getString("VV_MODEL");// 空调类型
							String plates = aaData.getString("V_PLATES");// 车牌号
							String reasonString = aaData.getString("VA_REASON");// 事由
							String startTime = aaData.getString("VA_USETIMEBEGIN");// 开始时间
							String endTime = aaData.getString("VA_USETIMEEND");// 结束时间
							String statue = aaData.getString("VA_PROCESSSTATUS");// 当前状态
							String useVehcDesc = aaData.getString("VA_USECAPTION");
							who.setText(applent);
							carType.setText(carModer);
							reason.setText(reasonString);
							useTime.setText((startTime) + "\t到\t" + (endTime));
							// org.json's getString turns a JSON null into the text "null", so that
							// text is checked alongside empty; a null CD_ID therefore shows the
							// fallback text instead of "null".
							if (!(departmentString == null || departmentString.equals("") || departmentString.equals("null"))) {
								department.setText(departmentString);
							} else {
								department.setText("无");
							}
							if (!(useModer == null || useModer.equals("") || useModer.equals("null"))) {
								car.setText(useModer);
							} else {
								car.setText("无");
							}
							// The plate falls back to empty text rather than the fallback used
							// above, and an empty plate passes through unchanged.
							if (!(plates == null) && !plates.equals("null")) {
								licenseplate.setText(plates);
							} else {
								licenseplate.setText("");
							}
							if (!TextUtils.isEmpty(useVehcDesc)) {
								mUseVehcDesc.setText(useVehcDesc);
							} else {
								mUseVehcDesc.setText("");
							}
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							// If the status is empty the button row keeps its previous visibility,
							// which after onResume or a retry is hidden; otherwise it shows only
							// when the status contains "已审批".
							if (!(statue == null) && !statue.equals("")) {// 说明数据有效
								if (statue.contains("已审批")) {// 已审批按钮才显示
									buttonLayout.setVisibility(View.VISIBLE);
								} else {
									buttonLayout.setVisibility(View.GONE);
								}
							}
							noDataLayout.setVisibility(View.GONE);
						} else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							buttonLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
						break;
					} catch (Exception e) {
						e.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						buttonLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						break;
					}
				case 2:
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e(TAG, "获取操作记录" + result);
							JSONObject jsonObject = new JSONObject(result);
							JSONArray data = jsonObject.getJSONArray("aaData");
							Gson gson = new Gson();
							// A new adapter is built over the parsed list on each reply, so the
							// list shows only the latest records.
							operationData.clear();
							operationData = gson.fromJson(data.toString(), new TypeToken<List<OperationEntity>>() {
							}.getType());
							MyAdapter adapter1 = new MyAdapter(context, operationData);
							mListView.setAdapter(adapter1);
						}
						break;
					} catch (Exception e) {
						// As for an empty reply, the records shown stay.
						e.printStackTrace();
						break;
					}
				case 4:
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e(TAG, result);
							JSONObject jsonObject = new JSONObject(result);
							// Code 1 means success: the cancel button stays disabled and both
							// fetches run again so status and history refresh; any other code, an
							// empty reply or an exception re-enables it so the user can try again,
							// showing the server message or a fixed retry text.
							int code = jsonObject.getInt("code");// 错误码
							String message = jsonObject.getString("message");// 提示信息
							switch (code) {
								case 1:// 操作成功
									button_cancle.setClickable(false);
									loadingLayout.setVisibility(View.GONE);
									getDataAction();
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
									break;
								default:
									button_cancle.setClickable(true);
									loadingLayout.setVisibility(View.GONE);
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
									break;
							}
						} else {
							button_cancle.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
						}
						break;
					} catch (Exception e) {
						e.printStackTrace();
						button_cancle.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
					}
			}
		}
	};

	/**
	 * 系统back key监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no key repeat returns result code 30 to the caller, the same as the on-screen
		// back layout.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(30);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sendcarmanagedetail_sendcar:// 调度
				Intent intent = new Intent();
				intent.setClass(context, SendCarActivity.class);
				// The dispatching screen gets the same entity; on return, onResume reloads this
				// screen.
				intent.putExtra("entity", entity);
				startActivity(intent);
				break;
			case R.id.sendcarmanagedetail_leftLayout:// 返回
				setResult(30);
				finish();
				break;
			case R.id.sendcarmanagedetail_cancle:// 退单
				final View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
				// Rejection asks for a reason in a dialog; nothing is sent until the positive
				// button is pressed, and the negative button only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("温馨提示").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText editText = (EditText) view.findViewById(R.id.dialog_view_editText1);
						String reasonString = editText.getText().toString();
						String urlString = Configs.url + "api/business/VehcApply/Overrule";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// id, type and reason go as form pairs; the reason is sent as typed, even
						// if empty.
						params.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
						params.add(new BasicNameValuePair("type", String.valueOf(type)));
						params.add(new BasicNameValuePair("reason", reasonString));
						new NetThread.OrderpostThread(mHandler, urlString, params, 4).start();
						// Stays disabled until a reply re-enables it, so repeated taps cannot post
						// the rejection again while one is pending.
						button_cancle.setClickable(false);
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
				break;
			case R.id.sendcarmanagedetail_noDataRelativeLayout:
				// Retry puts the screen in the same loading state as onResume, then fetches again.
				loadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				getDataAction();
				break;
		}
	}

	/**
	 * Supplies the history rows shown below the header, with arrows linking neighbouring
	 * operations.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<OperationEntity> data;
		private Context context;

		public MyAdapter(Context context, List<OperationEntity> data) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			// The count is the list size; an empty list gives zero rows.
			return data.size() != 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Views are looked up on every call, whether the row is new or recycled, and then
			// stored in the holder.
			viewHolder.operateion = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
			viewHolder.up = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_up);
			viewHolder.down = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_down);
			viewHolder.time = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_time);
			viewHolder.who = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_who);

			viewHolder.operateion.setText(data.get(position).getVAS_OPERTYPE());// 各项状态
			viewHolder.time.setText(data.get(position).getVAS_OPERATTIME());// 时间
			viewHolder.who.setText(data.get(position).getVAS_OPERATOR());// 谁
			// One record shows no arrows; otherwise the first row hides up, the last hides down
			// and middle rows show both, e.g. with three records row 0 shows down, row 1 both and
			// row 2 up.
			if (data.size() > 0) {
				if (data.size() == 1) {// 只有一项数据
					viewHolder.up.setVisibility(View.GONE);
					viewHolder.down.setVisibility(View.GONE);
				} else {
					if (position == 0) {
						viewHolder.up.setVisibility(View.GONE);
						viewHolder.down.setVisibility(View.VISIBLE);
					} else if (position == data.size() - 1) {
						viewHolder.up.setVisibility(View.VISIBLE);
						viewHolder.down.setVisibility(View.GONE);
					} else {
						viewHolder.up.setVisibility(View.VISIBLE);
						viewHolder.down.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Row view references, kept as the row's tag.
	 */
	private class ViewHolder {
		TextView operateion, who, time;
		ImageView up, down;
	}
}
