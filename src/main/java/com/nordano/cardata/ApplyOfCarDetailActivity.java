/*
 * Shows one vehicle-use application. initView reads the application id and schedule value from the
 * ApplyEntity in the intent, and getDataAction then starts two NetThread requests, one for the
 * details (what 1) and one for the operation record (what 2). Both replies land in mHandler. The
 * details fill the list's header view and show the pass/overrule buttons only while the status
 * equals the pending-approval text; the record becomes MyAdapter rows. Pass posts request 3, and
 * overrule, after a dialog that asks for a reason, posts request 4. A success reply to either
 * reruns both fetches, and back by key or header button finishes with result code 20.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.nordano.bean.ApplyEntity;
import com.nordano.bean.OperationEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆:用车申请详情页面
 */
public class ApplyOfCarDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ApplyOfCarDetailAc";
	private Context context;
	private LinearLayout button_back;
	private RelativeLayout loadingLayout, noDataLayout;
	private LinearLayout buttonLayout;
	private Button button_pass, button_cancle;
	private TextView who, department, carType, car, licenseplate, reason, useTime, mUseVehcDesc;
	private ListView mListView;
	/**
	 * Id sent in every request; initView replaces this default with the entity's id before any
	 * request is built.
	 */
	private String VA_ID = String.valueOf(0);
	/**
	 * Schedule value from the entity, sent as the type parameter of the overrule request.
	 */
	private int type = 0;
	/**
	 * Status text from the last details reply; only the pending-approval value shows the action
	 * buttons.
	 */
	private String statue = null;
	/**
	 * Replaced, not refilled, by each parsed record reply, so each adapter keeps the list object
	 * it was built with.
	 */
	private List<OperationEntity> operationData = new ArrayList<OperationEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyofcardetail);
		context = this;
		// initView must run first: it sets VA_ID, which getDataAction puts into both URLs.
		initView();
		getDataAction();
		// Starts in the loading state; the reply for request 1 later switches to either the list
		// or the no-data view.
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
	}

	private void initView() {
		// The caller must pass a serializable ApplyEntity under "entity"; if it is absent the next
		// line throws on null.
		ApplyEntity entity = (ApplyEntity) getIntent().getSerializableExtra("entity");
		VA_ID = entity.getVA_ID();
		type = entity.getSCHEDULE();

		loadingLayout = (RelativeLayout) findViewById(R.id.applyofcardetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.applyofcardetail_noDataRelativeLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.applyofcardetail_buttonLayout);
		button_back = (LinearLayout) findViewById(R.id.applyofcardetail_leftLayout);
		button_pass = (Button) findViewById(R.id.applyofcardetail_pass);
		button_cancle = (Button) findViewById(R.id.applyofcardetail_cancle);
		// The header is inflated without a parent, so its TextViews must be found on this view
		// rather than through the activity's findViewById.
		View view = LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);
		who = (TextView) view.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView) view.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView) view.findViewById(R.id.myapplyofcardetail_carType);

		car = (TextView) view.findViewById(R.id.myapplyofcardetail_car);
		licenseplate = (TextView) view.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView) view.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView) view.findViewById(R.id.myapplyofcardetail_time);
		mUseVehcDesc = (TextView) view.findViewById(R.id.myapplyofcardetail_useVehcDesc);
		mListView = (ListView) findViewById(R.id.applyofcardetail_listView1);
		// The header is attached once here, so the details stay above the rows each time request 2
		// sets a new adapter.
		mListView.addHeaderView(view);
		button_back.setOnClickListener(this);
		button_pass.setOnClickListener(this);
		button_cancle.setOnClickListener(this);
		// Tapping the no-data view retries both fetches.
		noDataLayout.setOnClickListener(this);
	}

	private void getDataAction() {
		// The two requests run at the same time, so their replies can arrive in either order; the
		// what codes 1 and 2 tell them apart in mHandler.
		String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
		new NetThread.carDataThread(mHandler, url, 1).start();
		String url1 = Configs.url + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
		new NetThread.carDataThread(mHandler, url1, 2).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a held back key ends the screen, with the same result code
		// 20 that the header back button sets.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(20);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		String url;
		List<NameValuePair> params;
		switch (v.getId()) {
			case R.id.applyofcardetail_noDataRelativeLayout:
				getDataAction();
				break;
			case R.id.applyofcardetail_leftLayout:
				setResult(20);
				finish();
				break;
			case R.id.applyofcardetail_pass:
				// Pass stays disabled until its reply comes back; request 3 re-enables it on
				// failure and keeps it off on success.
				button_pass.setClickable(false);
				loadingLayout.setVisibility(View.VISIBLE);
				url = Configs.url + "api/business/VehcApply/Pass";
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
				new NetThread.OrderpostThread(mHandler, url, params, 3).start();
				break;
			case R.id.applyofcardetail_cancle:
				// This layout holds the reason EditText; the view is final so the positive
				// listener can read the text when it is clicked.
				final View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("温馨提示").setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText editText = (EditText) view.findViewById(R.id.dialog_view_editText1);
							String reasonString = editText.getText().toString();
							String url = Configs.url + "api/business/VehcApply/Overrule";
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
							params.add(new BasicNameValuePair("type", String.valueOf(type)));
							// The reason is sent as typed, even when it is empty.
							params.add(new BasicNameValuePair("reason", reasonString));
							new NetThread.OrderpostThread(mHandler, url, params, 4).start();
							// Overrule is disabled only once the user confirms and the post has
							// started.
							button_cancle.setClickable(false);
							loadingLayout.setVisibility(View.VISIBLE);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog; nothing is sent and no state changes.
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
				builder.create().show();
				break;
			default:
				break;
		}
	}

	/**
	 * Receives the four replies: msg.what names the request (1 details, 2 record, 3 pass, 4
	 * overrule) and msg.obj holds the response body as a String, which may be null or empty.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e(TAG, "获取详情信息" + result);
							JSONObject jsonObject = new JSONObject(result);
							// Every key read below is required. A missing key throws and the catch
							// block shows the no-data view, as for an empty body.
							jsonObject = jsonObject.getJSONObject("aaData");
							String applent = jsonObject.getString("VA_CREATER");
							// CD_ID is the field shown as the department.
							String departmentString = jsonObject.getString("CD_ID");
							String carModer = jsonObject.getString("V_MODEL");
							String useModer = jsonObject.getString("VV_MODEL");
							String plates = jsonObject.getString("V_PLATES");
							String reasonString = jsonObject.getString("VA_REASON");

							String startTime = jsonObject.getString("VA_USETIMEBEGIN");
							String endTime = jsonObject.getString("VA_USETIMEEND");

							statue = jsonObject.getString("VA_PROCESSSTATUS");

							String useVehcDesc = jsonObject.getString("VA_USECAPTION");

							who.setText(applent);
							carType.setText(carModer);
							car.setText(useModer);
							reason.setText(reasonString);

							// Example: a begin of "08:00" and an end of "10:00" show as "08:00",
							// tab, 到, tab, "10:00".
							useTime.setText(startTime + "\t到\t" + endTime);

							if (departmentString != null && !departmentString.equals("")) {
								department.setText(departmentString);
							} else {
								department.setText("无");
							}
							// Sets car again from the same value, so an empty model shows "无"
							// instead of a blank.
							if (useModer != null && !useModer.equals("")) {
								car.setText(useModer);
							} else {
								car.setText("无");
							}
							// Plates is compared with the text "null", not with empty, so the text
							// "null" shows "无" while an empty string shows blank.
							if (plates != null && !plates.equals("null")) {
								licenseplate.setText(plates);
							} else {
								licenseplate.setText("无");
							}

							// A non-pending status hides the buttons. An empty status leaves them
							// as they were, which is hidden since onCreate.
							if (statue != null && !statue.equals("")) {
								if (statue.equals("待审批")) {
									buttonLayout.setVisibility(View.VISIBLE);
								} else {
									buttonLayout.setVisibility(View.GONE);
								}
							}
							if (!TextUtils.isEmpty(useVehcDesc)) {
								mUseVehcDesc.setText(useVehcDesc);
							} else {
								mUseVehcDesc.setText("");
							}

							// The list is shown with its header even if the record reply has not
							// arrived yet, in which case only the header appears.
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
						} else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							buttonLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// Any JSON error ends in the same no-data state as an empty reply, and the
						// buttons are hidden so nothing can be acted on without details.
						e.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						buttonLayout.setVisibility(View.GONE);
					}
					break;
				case 2:
					try {
						String result = (String) msg.obj;
						// An empty body, or one that does not parse, keeps the previous adapter.
						// Unlike message 1, this case never shows the no-data view.
						if (result != null && !result.equals("")) {
							Log.e(TAG, "获取操作记录" + result);
							JSONObject jsonObject = new JSONObject(result);
							JSONArray array = jsonObject.getJSONArray("aaData");
							Gson gson = new Gson();
							// Clearing first also empties the list the old adapter still holds,
							// before the reference is replaced.
							operationData.clear();
							operationData = gson.fromJson(array.toString(), new TypeToken<List<OperationEntity>>() {
							}.getType());
							// A new adapter is built for each reply; the header from initView
							// stays attached.
							MyAdapter adapter = new MyAdapter(context, operationData);
							mListView.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e(TAG, result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							// Code 1 means success; any other code shows the server's message and
							// gives the button back for a retry.
							switch (code) {
								case 1:
									// Pass stays disabled and both fetches rerun, so the refreshed
									// status hides the buttons once the application is no longer
									// pending.
									button_pass.setClickable(false);
									getDataAction();
									// Only the overlay is hidden here; the refreshed details reply
									// then sets the list and no-data views.
									loadingLayout.setVisibility(View.GONE);
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
									break;

								default:
									button_pass.setClickable(true);
									loadingLayout.setVisibility(View.GONE);
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
									break;
							}
						} else {
							// An empty reply counts as a failed pass: the button comes back and a
							// fixed retry message is shown.
							button_pass.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, "通过失败，请重试。", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error or a missing code or message key is handled the same way
						// as an empty reply.
						button_pass.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "通过失败，请重试。", Toast.LENGTH_LONG).show();
					}
					break;
				case 4:
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e(TAG, result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							switch (code) {
								case 1:
									button_pass.setClickable(false);
									// On success both fetches rerun, as for pass, so the details
									// and buttons reflect the new status.
									getDataAction();
									loadingLayout.setVisibility(View.GONE);
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
									break;

								default:
									button_cancle.setClickable(true);
									loadingLayout.setVisibility(View.GONE);
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
									break;
							}
						} else {
							// An empty or unparsable reply re-enables overrule so the user can
							// open the dialog again.
							button_cancle.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, "驳回失败，请重试。", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						button_cancle.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "驳回失败，请重试。", Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Shows the operation record, one row per OperationEntity in list order, each with its
	 * operation type, time and operator.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<OperationEntity> data;

		public MyAdapter(Context context, List<OperationEntity> data) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			// Returns the list size, so an empty list gives no rows and leaves only the header.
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
			ViewHolder viewHolder;
			// Rows are recycled: a fresh row gets a new holder stored as its tag, and a recycled
			// row has its holder read back from that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.operateion = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
			viewHolder.up = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_up);
			viewHolder.down = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_down);
			viewHolder.time = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_time);
			viewHolder.who = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_who);
			viewHolder.operateion.setText(data.get(position).getVAS_OPERTYPE());
			viewHolder.time.setText(data.get(position).getVAS_OPERATTIME());
			viewHolder.who.setText(data.get(position).getVAS_OPERATOR());
			// Example with three rows: row 0 shows only the down image, row 2 only the up image,
			// and row 1 both; a single row shows neither.
			if (data.size() > 0) {
				if (data.size() == 1) {
					viewHolder.up.setVisibility(View.GONE);
					viewHolder.down.setVisibility(View.GONE);
				} else {
					if (position == 0) {
						viewHolder.up.setVisibility(View.GONE);
						viewHolder.down.setVisibility(View.VISIBLE);
					} else if (position == (data.size() - 1)) {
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
	 * Holds one row's views; getView stores it in the row's tag.
	 */
	private class ViewHolder {
		TextView operateion;
		ImageView up;
		ImageView down;
		TextView time;
		TextView who;
	}

}
