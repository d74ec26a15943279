/*
 * Lists idle vehicles for the vehicle application passed in the launching intent, and lets the
 * user dispatch one of them to that application. Each network request starts a NetThread with
 * mHandler and a numeric code, and handleMessage switches on msg.what using those same codes: 1
 * initial load, 2 refresh, 3 load more, 10 filtered search, 4 dispatch result, 8 and 9 the two
 * spinner dictionaries. The field type decides whether pull-to-refresh and load-more page through
 * the plain list (1) or the filtered search (3). datas holds the rows shown by MyAdapter; each
 * list response either replaces or extends it, and then a new adapter is set.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.CarEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;
import com.nordano.widget.XListView.IXListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as click listener for the header, filter and empty-state views and as XListView's
 * refresh and load-more listener.
 */
public class SendCarActivity extends BaseActivity implements OnClickListener,
		IXListViewListener {
	private final String TAG = "StatueOfCarActivity";
	private Context context;
	// ListView
	private XListView mListView;
	// adapter
	private MyAdapter adapter;
	// 标题栏左侧图片
	private LinearLayout button_back;
	// 标题栏右侧
	private LinearLayout button_select;
	// 获取的数据是否为空的界面
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private int iDisplayStart = 0;
	/**
	 * Page size is 29; onLoadMore adds 29 per call, so after two load-mores this is 87.
	 */
	private int iDisplayLength = 29;
	// 实际进行了加载的数据的条数
	private int hasLoadingLength = 0;
	// 筛选分页
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 29;
	/**
	 * Set by getSearchAction to the length it requested; load-more in search mode uses it as the
	 * next start offset.
	 */
	private int searchHasLoadingLength = 0;
	private RelativeLayout selectLayout;
	/**
	 * 1 means the unfiltered list and 3 means the filtered search; onRefresh and onLoadMore ignore
	 * any other value.
	 */
	private int type = 1;
	/**
	 * Taken from the launching entity in initView and posted as "id" when a vehicle is dispatched.
	 */
	private String VA_ID = String.valueOf(0);

	/**
	 * The application being served; its creator is shown in the confirm dialog.
	 */
	private SendCarEntity sendCarEntity;

	// 起始界面的筛选
	/**
	 * 筛选列表
	 */
	private Spinner carModerSpinner, reasonSpinner;
	private TextView departmentTextView;
	private TextView button_search, button_cancel;

	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();
	/**
	 * "-1" means no filter chosen; the spinner listeners write "-1" whenever the placeholder at
	 * position 0 is selected.
	 */
	private String carModerValue = "-1", reasonValue = "-1";
	/**
	 * "-1" and "" mean no company or department chosen; onActivityResult and the empty-state reset
	 * restore these values.
	 */
	private String companyId = "-1";
	private String departmentID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcar);
		context = SendCarActivity.this;
		// initView must run first because the handler cases touch the views and the spinners it
		// looks up.
		initView();
		getMenuAction();
		// The response comes back later through mHandler on the main thread, so the visibility set
		// below is already in place when case 1 runs.
		getDataAction(0, 29, 1);
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView() {
		// The launching intent must carry a SendCarEntity under "entity"; initView reads VA_ID
		// from it straight away.
		sendCarEntity = (SendCarEntity)getIntent().getSerializableExtra("entity");
		VA_ID = sendCarEntity.getVA_ID();
		button_back = (LinearLayout) findViewById(R.id.sendcar_leftLayout);

		button_select = (LinearLayout) findViewById(R.id.sendcar_btnselect);

		loadingLayout = (RelativeLayout) findViewById(R.id.sendcar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.sendcar_noDataRelativeLayout);
		// ListView
		mListView = (XListView) findViewById(R.id.sendcar_xListView1);
		// Case 1, 10 and the other list handlers turn this off when a page returns fewer than 29
		// rows.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		selectLayout = (RelativeLayout) findViewById(R.id.sendcar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.sendcar_carModel);
		reasonSpinner = (Spinner) findViewById(R.id.sendcar_reason);
		// INVISIBLE keeps the spinner's space in the layout; reasonValue still goes into every
		// search URL.
		reasonSpinner.setVisibility(View.INVISIBLE);
		departmentTextView = (TextView) findViewById(R.id.sendcar_departmentTextView);
		button_search = (TextView) findViewById(R.id.sendcar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.sendcar_btnCancel);

		carModerSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Position 0 is the placeholder row added by case 8 with value "-1"; any
						// other position copies that entry's "value", e.g. position 2 picks the
						// second dictionary item.
						if (pos != 0) {
							String key = carModeList.get(pos).get("key");
							carModerValue = carModeList.get(pos).get("value");
							Log.e("carModerSpinner", "key=" + key
									+ "carModerValue=" + carModerValue);
						} else {
							carModerValue = "-1";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		reasonSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Same mapping as the car model spinner, over carReasonList built by case
						// 9.
						if (pos != 0) {
							String key = carReasonList.get(pos).get("key");
							reasonValue = carReasonList.get(pos).get("value");
							Log.e("carModerSpinner", "key=" + key
									+ "reasonValue=" + reasonValue);
						} else {
							reasonValue = "-1";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);
	}

	/**
	 * The method code picks the handler branch: 1 for the first load, 2 for refresh, 3 for load
	 * more.
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength, int method) {
		String url = Configs.url + "api/business/VehcApply/GetIdleVehcList?" + "iDisplayStart="
				+ iDisplayStart + "&iDisplayLength=" + iDisplayLength;
		new NetThread.carDataThread(mHandler, url, method).start();
		// Records the requested length, not the number of rows returned; after getDataAction(0,
		// 29, 1) it is 29, which onLoadMore then uses as the next start.
		hasLoadingLength = iDisplayLength;

	}

	/**
	 * Two independent threads; their results may arrive in either order, and each one fills only
	 * its own spinner list.
	 */
	private void getMenuAction() {
		String url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY
				+ "?dictType=登记车型";
		new NetThread.carDataThread(mHandler, url, 8).start();
		String url2  = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY
				+ "?dictType=用车事由";
		new NetThread.carDataThread(mHandler, url2, 9).start();
	}

	/**
	 * Builds the filtered URL from the current department, company, car model and reason
	 * selections, so those fields must be set before this call.
	 */
	private void getSearchAction(int iDisplayStart, int iDisplayLength,
			int method) {
		String url = Configs.url + "api/business/VehcApply/GetIdleVehcList";
		String searchUrl = CommonUtil.buildCarScheduleUrl(url, departmentID, companyId,
				"", carModerValue, reasonValue, iDisplayStart,
				iDisplayLength);
		new NetThread.carDataThread(mHandler, searchUrl, method)
				.start();
		searchHasLoadingLength = iDisplayLength;
	}

	/**
	 * Created in a field initializer while the activity is constructed, so messages are handled on
	 * the main thread and may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Result of a filtered search; handled the same way as the first unfiltered load in
			// case 1.
			case 10:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("筛选结果", result);
						JSONObject obj = new JSONObject(result);
						// The value is not used, but getInt throws when the key is missing, which
						// sends the response to the catch and shows the empty-state view.
						obj.getInt("iTotalRecords");
						JSONArray aaData = obj.getJSONArray("aaData");
						Gson gson = new Gson();
						// MyAdapter holds this same list object, so clearing and notifying empties
						// the rows on screen before datas is pointed at the new list.
						datas.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						Type type = new TypeToken<List<CarEntity>>() {
						}.getType();
						datas = gson.fromJson(aaData.toString(), type);
						Log.e(TAG, "数据长度:" + datas.size());
						if (datas.size() > 0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// A full page of 29 rows means more may exist, so pull-to-load stays
							// enabled; 12 rows, for example, disables it.
							if (datas.size() >= 29) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;

			// First unfiltered page: on success the list becomes visible; on an empty, null or
			// malformed response the empty-state view is shown instead.
			case 1:
				// 成功获取数据
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject obj = new JSONObject(result);
						obj.getInt("iTotalRecords");
						JSONArray aaData = obj.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						Type type = new TypeToken<List<CarEntity>>() {
						}.getType();
						datas = gson.fromJson(aaData.toString(), type);
						Log.e(TAG, "数据长度:" + datas.size());
						if (datas.size() > 0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if (datas.size() >= 29) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Refresh replaces the rows but leaves the list visible; with an empty result the old
			// rows are already cleared, so the list ends up empty and a toast asks the user to
			// retry.
			case 2:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, "刷新" + result);
						JSONObject obj = new JSONObject(result);
						obj.getInt("iTotalRecords");
						JSONArray aaData = obj.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						Type type = new TypeToken<List<CarEntity>>() {
						}.getType();
						datas = gson.fromJson(aaData.toString(), type);
						if (datas.size() > 0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							// onLoad runs on every path of this case so the pull-down header
							// always stops spinning.
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					onLoad();
				}
				break;
			// Load more appends to the existing rows instead of replacing them; an empty page only
			// shows an "all loaded" toast.
			case 3:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, "加载更多" + result);
						JSONObject obj = new JSONObject(result);
						obj.getInt("iTotalRecords");
						JSONArray aaData = obj.getJSONArray("aaData");
						Gson gson = new Gson();
						Type type = new TypeToken<List<CarEntity>>() {
						}.getType();
						List<CarEntity> subDatas = gson.fromJson(aaData.toString(), type);
						if (subDatas.size() > 0) {
							// With 29 rows already shown and 15 returned, datas grows to 44 and a
							// new adapter is set over the whole list.
							datas.addAll(subDatas);
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							onLoad();
						} else {
							onLoad();
							ToastUtil
									.showL(context, "数据已全部加载，暂无新数据！",
											true);
						}
					} else {
						onLoad();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					onLoad();
				}
				break;
			// Dispatch result: the server answers with code and message, and the loading view
			// shown by the confirm button is hidden on every path.
			case 4:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						String message = obj.getString("message");
						switch (code) {
						// Code 1 is success: paging is reset, a refresh is requested, the server
						// message is shown, and the screen moves to CarScheduActivity.
						case 1:
							loadingLayout.setVisibility(View.GONE);
							iDisplayStart = 0;
							iDisplayLength = 29;
							hasLoadingLength = 0;
							getDataAction(iDisplayStart, iDisplayLength, 2);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
							{
								Intent intent = new Intent();
								intent.setClass(SendCarActivity.this,
										CarScheduActivity.class);
								startActivity(intent);
								// finish closes this screen, so back navigation from
								// CarScheduActivity does not return here.
								finish();
							}
							break;
						default:
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
							break;
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "派车失败，请重试！", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "派车失败，请重试！", Toast.LENGTH_LONG)
							.show();
				}
				break;

			// Sent by myThread one second after onRefresh or onLoadMore threw, so the pull
			// indicators still stop.
			case 999:
				onLoad();
				break;
			// Car model dictionary; a malformed response leaves the spinner with whatever adapter
			// it had.
			case 8:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("登记车型", "result=" + result);
						JSONObject object = new JSONObject(result);
						JSONArray aaData = object.getJSONArray("aaData");
						carModeList.clear();
						// The placeholder must stay at index 0 because the spinner listener treats
						// position 0 as "no filter".
						Map<String, String> map0 = new HashMap<String, String>();
						map0.put("key", "选择车型");
						map0.put("value", "-1");
						carModeList.add(map0);
						for (int i = 0; i < aaData.length(); i++) {
							JSONObject obj = aaData.getJSONObject(i);
							String D_TEXT = obj.getString("itemText");
							String D_VALUE = obj.getString("itemValue");
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", D_TEXT);
							map.put("value", D_VALUE);
							carModeList.add(map);
						}
						// The adapter keeps a reference to carModeList itself, so the listener's
						// carModeList.get(pos) reads the same entry the spinner shows.
						SpinnerAdapter2 adapter1 = new SpinnerAdapter2(context,carModeList);
						carModerSpinner.setAdapter(adapter1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// Reason dictionary, built the same way as case 8 with its own placeholder at index 0.
			case 9:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("用车事由", "result=" + result);
						JSONObject object = new JSONObject(result);
						JSONArray aaData = object.getJSONArray("aaData");
						carReasonList.clear();
						Map<String, String> map0 = new HashMap<String, String>();
						map0.put("key", "选择用车事由");
						map0.put("value", "-1");
						carReasonList.add(map0);
						for (int i = 0; i < aaData.length(); i++) {
							JSONObject obj = aaData.getJSONObject(i);
							String D_TEXT = obj.getString("itemText");
							String D_VALUE = obj.getString("itemValue");
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", D_TEXT);
							map.put("value", D_VALUE);
							carReasonList.add(map);
						}
						SpinnerAdapter2 adapter2 = new SpinnerAdapter2(context,carReasonList);
						reasonSpinner.setAdapter(adapter2);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows the "key" text of each map in the spinners; the list is shared with the activity, not
	 * copied.
	 */
	private class SpinnerAdapter2 extends BaseAdapter {
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
		private Context mContext;
		private LayoutInflater inflater;

		public SpinnerAdapter2(Context c, List<Map<String, String>> data) {
			super();
			mContext = c;
			mData = data;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns the list size, which is 0 for an empty list.
			return mData.size() != 0 ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = null;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// The text view is looked up on every call, so the holder stored in the tag is reused
			// only as a container.
			holder.textView = (TextView) convertView
					.findViewById(R.id.spinner_textView1);
			Map<String, String> map = mData.get(position);
			holder.textView.setText(map.get("key"));
			return convertView;
		}
	}

	private class ViewHolder2 {
		TextView textView;
	}

	/**
	 * Row views of MyAdapter, looked up again on each getView call.
	 */
	private class ViewHolder {
		TextView licenseplate;
		TextView carType;
		TextView department;
		TextView button_send;
	}

	/**
	 * The rows on screen; handler cases 1, 2 and 10 replace it and case 3 appends to it.
	 */
	private List<CarEntity> datas = new ArrayList<CarEntity>();

	/**
	 * Handles two results: request 2 with result code 20 reloads the list, and request 1 returns
	 * the department choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == 20) {
			Log.e(TAG, "requestCode==2 && resultCode==20");
			// Loads only 9 rows, so hasLoadingLength becomes 9 and the next load-more starts at
			// offset 9.
			getDataAction(0, 9, 1);
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			// The department chooser returns "tag1" as company id, "tag" as department id and
			// "name" for display.
			Bundle bundle = data.getExtras();
			String tag1 = bundle.getString("tag1");
			String tag = bundle.getString("tag");
			// An empty or missing id falls back to "-1", and an empty department to "", the same
			// values meaning no selection.
			if (!TextUtils.isEmpty(tag1))
				companyId = bundle.getString("tag1");
			else {
				companyId = "-1";
			}
			if (!TextUtils.isEmpty(tag))
				departmentID = bundle.getString("tag");
			else {
				departmentID = "";
			}

			String name = bundle.getString("name");
			departmentTextView.setText(name);
		}
	}

	/**
	 * Vehicle rows; each row's send button opens a confirm dialog for dispatching that vehicle.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<CarEntity> data = new ArrayList<CarEntity>();

		public MyAdapter(Context c, List<CarEntity> datas) {
			super();
			context = c;
			inflater = LayoutInflater.from(context);
			// Keeps the caller's list, so changes to datas made before a notify show up in this
			// adapter.
			data = datas;
		}

		@Override
		public int getCount() {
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sendcar_listview_item,
						null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.licenseplate = (TextView) convertView
					.findViewById(R.id.sendcar_listview_item_licenseplate);
			holder.carType = (TextView) convertView
					.findViewById(R.id.sendcar_listview_item_cartype);
			holder.department = (TextView) convertView
					.findViewById(R.id.sendcar_listview_item_department);
			holder.button_send = (TextView) convertView
					.findViewById(R.id.sendcar_listview_item_buttonsend);
			final CarEntity entity = data.get(position);
			final String vid = entity.getV_ID();
			holder.licenseplate.setText("车牌：" + entity.getV_PLATES());
			holder.carType.setText("车型：" + entity.getVM_ID());

			// The department line is hidden when CD_ID is null or empty; its text is set either
			// way.
			String department = entity.getCD_ID();
			if (department == null || department.equals("")) {
				holder.department.setVisibility(View.GONE);
			} else {
				holder.department.setVisibility(View.VISIBLE);
			}
			holder.department.setText("部门：" + entity.getCD_ID());

			// entity and vid are final so the click and dialog callbacks capture the vehicle of
			// this row position.
			holder.button_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.dialog_sendcarview, null);
					TextView chepai = (TextView) view
							.findViewById(R.id.dialog_sendcarview_chepai);
					TextView who = (TextView) view
							.findViewById(R.id.dialog_sendcarview_who);
					chepai.setText(entity.getV_PLATES());
					// Shows who created the application, taken from the launching entity.
					who.setText(sendCarEntity.getVA_CREATER());
					Builder builder = new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setView(view)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											// Confirm posts the application id and vehicle id; the
											// reply arrives as handler case 4.
											String orderUrl = Configs.url
													+ "api/business/VehcApply/Distribute";
											List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
											postDatas.add(new BasicNameValuePair(
													"id",
													String.valueOf(VA_ID)));
											postDatas.add(new BasicNameValuePair(
													"vId", String.valueOf(vid)));
											new NetThread.OrderpostThread(
													mHandler, orderUrl,
													postDatas, 4)
													.start();
											// Stays visible until case 4 hides it on success,
											// failure or exception.
											loadingLayout
													.setVisibility(View.VISIBLE);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// The dialog button closes the dialog by itself; no
										// request is sent.
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {

										}
									});
					builder.create().show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Stops both pull indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	/**
	 * Restarts paging from offset 0 for whichever mode type selects; the response goes to case 2,
	 * which replaces the rows.
	 */
	@Override
	public void onRefresh() {
		try {
			switch (type) {
			case 1:
				iDisplayStart = 0;
				iDisplayLength = 29;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 29;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If starting the request fails, myThread sends message 999 a second later so onLoad
			// still clears the indicators.
			new Thread(new myThread()).start();
		}
	}

	/**
	 * Example in plain mode: after the first load, iDisplayLength becomes 58 and the request asks
	 * for start 29, length 58; hasLoadingLength then becomes 58 for the next call.
	 */
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				iDisplayLength += 29;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 3:
				searchIDisplayLength += 29;
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}

	/**
	 * Dispatches clicks for back, the filter icon, the empty-state view, the filter panel's
	 * buttons and the department field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendcar_leftLayout:
			finish();
			break;
		// 点击筛选图标
		case R.id.sendcar_btnselect:
			// Opens the filter panel only when it is hidden; a second tap while it is open does
			// nothing.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		// Tapping the empty state clears every filter and the spinner selections, returns to the
		// unfiltered mode, and reloads the first page through case 1.
		case R.id.sendcar_noDataRelativeLayout:
			carModerValue = "-1";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			carModerSpinner.setSelection(0);
			reasonSpinner.setSelection(0);
			departmentTextView.setText("");

			type = 1;
			iDisplayStart = 0;
			iDisplayLength = 29;
			hasLoadingLength = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);
			break;
		// Leaves the filter panel without reloading; type goes back to 1 so later refresh and
		// load-more use unfiltered paging.
		case R.id.sendcar_btnCancel:
			type = 1;
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		// Starts a filtered search from offset 0 with the current selections; the result goes to
		// case 10 and type 3 makes later refresh and load-more stay filtered.
		case R.id.sendcar_btnSearch:
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			searchIDisplayStart = 0;
			searchIDisplayLength = 29;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			type = 3;
			break;
		// Request code 1 links this launch to the department branch of onActivityResult.
		case R.id.sendcar_departmentTextView:
			Intent intent = new Intent();
			intent.setClass(context, DepartmentchoiceActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Waits one second, then sends 999 so the handler calls onLoad on the main thread.
	 */
	private class myThread extends Thread {
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = 999;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
