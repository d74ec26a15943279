/*
 * Shows a pageable list of car dispatch records from the schedule distribute-list endpoint, with a
 * filter panel for car model, status, use reason and department. Each request runs on a
 * NetThread.carDataThread and its reply comes back to mHandler. The message code decides what
 * happens to the reply: it replaces the list (1, 2, 10), is appended to it (3), fills a filter
 * spinner, or only stops the pull indicators (999). The type field decides whether refresh and
 * load-more page through the unfiltered list (1) or the filtered search (3). Each mode keeps its
 * own start, length and loaded counters. Tapping a row opens SendCarManageDetailActivity, and a
 * result code of 30 from it reloads the first unfiltered page.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CommonUtil;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 调度管理  加载全部（所有公司）
 *
 */
public class SendCarManageActivity extends CarScheduleBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private final String TAG = "SendCarActivity";
	private Context context;
	/**
	 * Most screen changes below show exactly one of the loading layout, empty layout, filter panel
	 * or list, and hide the rest.
	 */
	private RelativeLayout loadingLayout, noDataLayout, selectLayout;
	private LinearLayout button_back, button_select;
	private TextView button_search, button_cancel, departmentTextView;

	private XListView mListView;
	private MyAdapter adapter;
	private Spinner carModerSpinner, carStatueSpinner, reasonSpinner;

	/**
	 * Unfiltered paging. iDisplayStart is only ever reset to 0. Load-more sends hasLoadingLength
	 * as the start and a length that grows by 9, so after the first page (0, 9) the next requests
	 * are (9, 18), then (18, 27).
	 */
	private int iDisplayStart = 0, iDisplayLength = 9, hasLoadingLength = 0;
	/**
	 * The same three counters for the filtered search, driven by getSearchAction.
	 */
	private int searchIDisplayStart = 0, searchIDisplayLength = 9, searchHasLoadingLength = 0;

	/**
	 * A value of 1 makes refresh and load-more call getDataAction, and 3 makes them call
	 * getSearchAction. Any other value makes both do nothing.
	 */
	private int type = 1;

	private List<SendCarEntity> datasList = new ArrayList<SendCarEntity>();

	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>(); // 车型列表 [ 车型key，车型value]
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();// 车辆状态列表
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();// 用车事由列表

	/**
	 * "-1" means no filter. Spinner position 0 maps back to it in the listeners.
	 */
	private String carModerValue = "-1";// 选择车型的值
	private String carStatueValue = "-1";// 选择状态的值
	private String reasonValue = "-1";// 选择原因的值
	/**
	 * companyId "-1" and departmentID "" are the unselected values. getSearchAction sends them,
	 * and onActivityResult restores them when the picker returns an empty id.
	 */
	private String companyId = "-1";
	private String departmentID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcarmanage);
		context = this;
		initView();
		// mHandler is passed in here. The handler's MSG_GET_DICT_* cases fill the three spinners
		// from the dictionary replies.
		getMenuAction(mHandler);
		// Message code 1 routes the reply to the initial-load case, which either replaces the list
		// or shows the empty layout.
		getDataAction(iDisplayStart, iDisplayLength, 1);// 加载数据
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.sendcarmanage_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.sendcarmanage_noDataRelativeLayout);

		button_back = (LinearLayout) findViewById(R.id.sendcarmanage_leftLayout);

		mListView = (XListView) findViewById(R.id.sendcarmanage_xListView1);
		// Pull-to-load starts enabled. The handler turns it off when a first page comes back with
		// fewer than 9 rows.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		button_select = (LinearLayout) findViewById(R.id.sendcarmanage_btnselect);
		selectLayout = (RelativeLayout) findViewById(R.id.sendcarmanage_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.sendcarmanage_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.sendcarmanage_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.sendcarmanage_reason);
		departmentTextView = (TextView) findViewById(R.id.sendcarmanage_departmentTextView);
		button_search = (TextView) findViewById(R.id.sendcarmanage_btnSearch);//查询
		button_cancel = (TextView) findViewById(R.id.sendcarmanage_btnCancel);//取消

		/** 选择车型的点击事件 */
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 stores "-1" (no filter). Any other position takes that map's "value"
				// entry, while SpinnerAdapter2 displays its "key" entry.
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "carModerValue=" + carModerValue);
				} else {
					carModerValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** 选择车辆状态的点击事件 */
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same mapping as the model spinner. This value is sent as processStatus in the
				// filtered search.
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "carStatueValue=" + carStatueValue);
				} else {
					carStatueValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** 选择用车事由的点击事件 */
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same mapping again. This value is sent as vaReason in the filtered search.
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "reasonValue=" + reasonValue);
				} else {
					reasonValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		button_back.setOnClickListener(this);
		// Tapping the empty-state layout clears every filter and reloads the first unfiltered
		// page.
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/***
	 * 加载全部（所有公司）
	 * 
	 * @param iDisplayStart
	 * @param iDisplayLength
	 * @param what
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength, int what) {
		// Unfiltered request: processStatus is fixed at 2, and no model, reason, company or
		// department is sent. The handler case matching `what` reads the reply string from
		// msg.obj.
		Map<String, String> params = new HashMap<String, String>();
		CommonUtil.addToParams(params, "iDisplayStart", iDisplayStart);
		CommonUtil.addToParams(params, "iDisplayLength", iDisplayLength);
		CommonUtil.addToParams(params, "processStatus", 2);
		final String url = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_DISTRIBUTE_LIST, params);
		new NetThread.carDataThread(mHandler, url, what).start();
		// Set when the request starts, before any reply arrives. The next load-more uses it as its
		// start offset.
		hasLoadingLength = iDisplayLength;
	}

	/***
	 * 按条件查询调度管理
	 * 
	 * @param iDisplayStart
	 * @param iDisplayLength
	 * @param what
	 */
	private void getSearchAction(int iDisplayStart, int iDisplayLength, int what) {
		Map<String, String> params = new HashMap<String, String>();
		// Values come from the spinner listeners and the department picker result. Unselected ones
		// still hold "-1", or "" for the department.
		CommonUtil.addToParams(params, "department", departmentID);
		CommonUtil.addToParams(params, "companyId", companyId);
		CommonUtil.addToParams(params, "processStatus", carStatueValue);
		CommonUtil.addToParams(params, "model", carModerValue);
		CommonUtil.addToParams(params, "vaReason", reasonValue);
		CommonUtil.addToParams(params, "iDisplayStart", iDisplayStart);
		CommonUtil.addToParams(params, "iDisplayLength", iDisplayLength);
		final String url = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_DISTRIBUTE_LIST, params);
		new NetThread.carDataThread(mHandler, url, what).start();
		// Plays the same role as hasLoadingLength, but for the filtered paging.
		searchHasLoadingLength = iDisplayLength;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendcarmanage_leftLayout:// 返回
			finish();
			break;
		case R.id.sendcarmanage_btnselect:// 选择
			// Only opens the panel when it is closed. Pressing again while it is open does
			// nothing.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.sendcarmanage_btnCancel:// 取消
			// Switches refresh and load-more back to unfiltered mode but sends no request, so the
			// list keeps the rows it last held.
			type = 1;
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.sendcarmanage_btnSearch:// 查询
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// A search always starts with the first 9 rows. Code 10 routes the reply to the filter
			// case, and type 3 makes later refresh and load-more repeat the filtered query.
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			type = 3;
			break;
		case R.id.sendcarmanage_noDataRelativeLayout://数据为空
			// Resets every filter value, the spinners and the unfiltered paging, then reloads page
			// one with code 1.
			carModerValue = "-1";
			carStatueValue = "-1";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			departmentTextView.setText("");
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(0);
			reasonSpinner.setSelection(0);
			type = 1;
			iDisplayStart = 0;
			iDisplayLength = 9;
			hasLoadingLength = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);
			break;
		case R.id.sendcarmanage_departmentTextView://选择部门
			Intent intent = new Intent();
			intent.setClass(this, DepartmentchoiceActivity.class);
			// onActivityResult matches request code 1 and reads company, department and name from
			// the result.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both pull indicators and stamps the refresh time. Each refresh and load-more reply path
	 * calls it, including the empty-reply branches.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {
		try {
			switch (type) {
			case 1:
				// Refresh restarts the current mode at (0, 9) with code 2, whose handler case
				// replaces the list.
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// If starting the request throws, myThread posts 999 one second later so the pull
			// indicator still closes.
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				// Grows the requested length by 9 and starts at the previously requested length,
				// e.g. after (0, 9) this sends (9, 18). Code 3 appends the reply.
				iDisplayLength += 9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 3:
				searchIDisplayLength += 9;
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
	 * Sleeps one second on its own thread, then sends what=999 to mHandler, whose case only calls
	 * onLoad.
	 */
	private class myThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				sleep(1000);
				Message message = new Message();
				message.what = 999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Created as an activity field, so it handles messages on the main thread and each case may
	 * update views. msg.obj carries the reply string from the network thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {// 定义一个Handler，用于处理下载线程与UI间通讯
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: // 加载数据
				try {
					String result = (String) msg.obj;
					// A null or empty reply is treated the same as no data.
					if (result == null || result.equals("")) {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						return;
					}
					Log.e(TAG, result);
					JSONObject jsonObject = new JSONObject(result);
					// Rows live in the aaData array, and Gson maps each element onto
					// SendCarEntity. Bad JSON or a missing aaData key lands in the catch, which
					// shows the empty layout.
					JSONArray jarray = jsonObject.getJSONArray("aaData");
					Gson gson = new Gson();
					// The old list is emptied and the current adapter notified before datasList
					// points at the new list, because that adapter still holds the old list
					// object.
					datasList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					datasList = gson.fromJson(jarray.toString(), new TypeToken<List<SendCarEntity>>() {
					}.getType());

					if (datasList.size() > 0) {
						// Each reply gets a new adapter over the freshly parsed list; the old
						// adapter is not updated.
						adapter = new MyAdapter(context, datasList);
						mListView.setAdapter(adapter);
						mListView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						// Nine rows is one full page. Fewer means nothing more to fetch, so
						// pull-to-load is switched off.
						if (datasList.size() >= 9) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 下拉刷新
				try {
					String result = (String) msg.obj;
					if (result == null || result.equals("")) {
						// On an empty reply, refresh only stops the indicators and leaves the rows
						// as they are.
						onLoad();
						return;
					}
					Log.e(TAG, result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarray = jsonObject.getJSONArray("aaData");
					Gson gson = new Gson();
					datasList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					datasList = gson.fromJson(jarray.toString(), new TypeToken<List<SendCarEntity>>() {
					}.getType());

					// The shown adapter's list was cleared above, so an empty array here leaves
					// the list blank and shows a retry toast.
					if (datasList.size() > 0) {
						adapter = new MyAdapter(context, datasList);
						mListView.setAdapter(adapter);
						onLoad();
					} else {
						onLoad();
						ToastUtil.showL(context, "数据刷新失败，请重试！", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3: // 上拉加载
				try {
					String result = (String) msg.obj;
					if (result == null || result.equals("")) {
						onLoad();
						return;
					}
					Log.e(TAG, result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarray = jsonObject.getJSONArray("aaData");
					Gson gson = new Gson();
					// Load-more parses into a separate list and appends it, so existing rows stay.
					List<SendCarEntity> newList = new ArrayList<SendCarEntity>();
					newList.clear();
					newList = gson.fromJson(jarray.toString(), new TypeToken<List<SendCarEntity>>() {
					}.getType());

					if (newList.size() > 0) {
						datasList.addAll(newList);
						adapter = new MyAdapter(context, datasList);
						mListView.setAdapter(adapter);
						// Scrolls to the first new row. With 9 old rows and 9 new ones, datasList
						// holds 18 and the selection is 9.
						int selection = datasList.size() - newList.size();
						mListView.setSelection(selection);
						onLoad();
					} else {
						onLoad();
						// An empty page ends paging with a toast only; pull-to-load stays enabled.
						ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_SCHEDULE_PROGRESS:// 状态列表
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						// fillCarMenuDataList takes the reply, a prompt label and the target list
						// and fills that list. The new adapter then shows each entry by its "key".
						fillCarMenuDataList(result, "选择状态", carStatueList);
						SpinnerAdapter2 spinnerAdapter2 = new SpinnerAdapter2(context, carStatueList);
						carStatueSpinner.setAdapter(spinnerAdapter2);
						// Preselects index 2. The status listener then stores that entry's value
						// instead of "-1", so a search filters by it unless the user changes it.
						carStatueSpinner.setSelection(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_RECORD_CAR_TYPE:// 车型列表
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择车型", carModeList);
						SpinnerAdapter2 spinnerAdapter2 = new SpinnerAdapter2(context, carModeList);
						carModerSpinner.setAdapter(spinnerAdapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_USE_REASON:// 车辆事由列表
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择用车事由", carReasonList);
						SpinnerAdapter2 spinnerAdapter2 = new SpinnerAdapter2(context, carReasonList);
						reasonSpinner.setAdapter(spinnerAdapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:// 筛选查询
				try {
					String result = (String) msg.obj;
					// Handles the filtered first page the same way case 1 handles the unfiltered
					// one, including the 9-row pull-to-load rule.
					if (result == null || result.equals("")) {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						return;
					}
					Log.e("筛选结果", result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarray = jsonObject.getJSONArray("aaData");
					Gson gson = new Gson();
					datasList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					datasList = gson.fromJson(jarray.toString(), new TypeToken<List<SendCarEntity>>() {
					}.getType());

					if (datasList.size() > 0) {
						adapter = new MyAdapter(context, datasList);
						mListView.setAdapter(adapter);
						mListView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						if (datasList.size() >= 9) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 999: // 异常加载
				// Posted by myThread after a failed refresh or load-more start; it only closes the
				// indicators.
				onLoad();
				break;
			}
		}
	};

	/**
	 * getView looks up every row view again on each call and stores the results here.
	 */
	private class ViewHolder {
		TextView dateAndTime, applicant, company, statue, startTime, endTime, carType;
		LinearLayout contentLayout;
		RelativeLayout aboveLayout, belowLayout;
	}

	/**
	 * listviwe适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * This is the list object passed in. The handler clears it before pointing datasList at a
		 * new one.
		 */
		private List<SendCarEntity> lists;
		private Context context;

		public MyAdapter(Context context, List<SendCarEntity> lists) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size() != 0 ? lists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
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
				convertView = inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.dateAndTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_dateAndTime);
			viewHolder.applicant = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_applicant);
			viewHolder.company = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_company);
			viewHolder.statue = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_statue);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_startTime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_endTime);
			viewHolder.carType = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_carType);
			viewHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			viewHolder.aboveLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			viewHolder.belowLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);
			final SendCarEntity entity = lists.get(position);
			// 时间的显示
			String lastTime = entity.getSCHEDULE_TIME();
			// SCHEDULE_TIME is expected as "yyyy-MM-dd HH:mm:ss": splitting at the space gives the
			// date and time, and splitting the date at '-' gives year, month and day. A null value
			// or one without a space or dashes throws here, outside any try.
			String[] date = lastTime.split(" ");
			String[] dateitem = date[0].split("-");
			int year = Integer.parseInt(dateitem[0]);
			int month = Integer.parseInt(dateitem[1]);
			int day = Integer.parseInt(dateitem[2]);
			/** 当前系统的年月日 */
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int nowYear = calendar.get(Calendar.YEAR);
			// Calendar months are 0-based, hence the +1 before comparing with the parsed month.
			int nowMonth = calendar.get(Calendar.MONTH) + 1;
			int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

			// The same day shows 今天 plus the time part, the previous day of the same month shows
			// 昨天, and anything else shows the date only. E.g. a row dated the last day of the
			// prior month, seen on the 1st, falls to the date-only branch.
			if (year == nowYear) {
				if (month == nowMonth) {
					if (day == nowDay) {
						viewHolder.dateAndTime.setText("今天\t" + date[1]);
					} else if ((nowDay - day) == 1) {
						viewHolder.dateAndTime.setText("昨天\t" + date[1]);
					} else {
						viewHolder.dateAndTime.setText(date[0]);
					}
				} else {
					viewHolder.dateAndTime.setText(date[0]);
				}
			} else {
				viewHolder.dateAndTime.setText(date[0]);
			}

			// 申请人
			viewHolder.applicant.setText("申请人\t\t" + entity.getVA_CREATER());
			viewHolder.company.setText(entity.getCD_ID());

			// 状态背景色
			String statueString = entity.getSCHEDULE_NAME();
			viewHolder.statue.setText(statueString);
			// A status containing 已审批 gets the normal backgrounds and time text in rgb(63, 94,
			// 181). Other non-empty statuses get the default backgrounds and rgb(63, 130, 181). A
			// null or empty status changes neither.
			if (statueString != null && !statueString.equals("")) {
				if (statueString.contains("已审批")) {// 已审批
					viewHolder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);
					viewHolder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					viewHolder.startTime.setTextColor(Color.rgb(63, 94, 181));
					viewHolder.endTime.setTextColor(Color.rgb(63, 94, 181));
				} else {
					viewHolder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					viewHolder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					viewHolder.startTime.setTextColor(Color.rgb(63, 130, 181));
					viewHolder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}

			// 开始/结束时间
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// df parses the server format. format renders Chinese date units, so substring(5, 11)
			// yields "MM月dd日", while substring(11, 16) of the raw string yields "HH:mm".
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			String startTime = entity.getVA_USETIMEBEGIN();
			String endTime = entity.getVA_USETIMEEND();
			// Start and end share one try, so a start time that fails to parse also leaves the
			// end-time text unset for this call.
			try {
				if (startTime == null || startTime.equals("")) {
					viewHolder.startTime.setText("开始用车时间\t");
				} else {
					Date startDate = df.parse(startTime);
					String week = CalendarUtil.getWeekOfDate(startDate);
					String newstartTime = format.format(startDate);
					viewHolder.startTime.setText("开始用车时间\t" + newstartTime.substring(5, 11) + "\t" + week + "\t"
							+ startTime.substring(11, 16));
				}
				if (endTime == null || endTime.equals("")) {
					viewHolder.endTime.setText("结束用车时间\t");
				} else {
					Date endDate = df.parse(endTime);
					String week2 = CalendarUtil.getWeekOfDate(endDate);
					String newendTime = format.format(endDate);
					viewHolder.endTime.setText("结束用车时间\t" + newendTime.substring(5, 11) + "\t" + week2 + "\t"
							+ endTime.substring(11, 16));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 车型，事由
			viewHolder.carType.setText("申请车型\t\t" + entity.getV_MODEL() + "\t\t" + entity.getVA_REASON());

			// Opens the detail screen with the row's entity, so SendCarEntity must be Serializable
			// or Parcelable. Request code 3 is matched in onActivityResult, where result 30
			// reloads the list.
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, SendCarManageDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 3);
				}
			});

			return convertView;
		}

	}
	/**
	 * Displays each map's "key" entry as the spinner text. The selection listeners index the same
	 * list and read its "value" entry.
	 */
	private class SpinnerAdapter2 extends BaseAdapter{
		private LayoutInflater inflater;
		private Context mContext;
		private List<Map<String,String>> mData = new ArrayList<Map<String,String>>();
		
		public SpinnerAdapter2(Context c,List<Map<String,String>> data){
			this.mContext = c;
			this.mData = data;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData.size() != 0 ? mData.size():0;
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
			ViewHolder2 viewHolder2 = null;
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2)convertView.getTag();
			}
			viewHolder2.textView = (TextView)convertView.findViewById(R.id.spinner_textView1);
			Map<String, String> map = mData.get(position);
			viewHolder2.textView.setText(map.get("key"));
			
			return convertView;
		}
		
	}
	private class ViewHolder2{
		TextView textView;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the detail screen returns 30, the first unfiltered page is reloaded, and refresh and
		// load-more page through the unfiltered list again. The paging fields are left as they are.
		if (requestCode==3 && resultCode==30) {
			Log.e(TAG, "requestCode==3 && resultCode==30");
			// 加载数据
			type = 1;
			getDataAction(0, 9, 1);
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			// data.getExtras() is read without a null check, so a RESULT_OK reply must carry
			// extras. Company id comes from "tag1", department id from "tag", and an empty id
			// resets that filter.
			Bundle bundle = data.getExtras();
			String company = bundle.getString("tag1");
			String department = bundle.getString("tag");
			if (!TextUtils.isEmpty(company)) {
				this.companyId = bundle.getString("tag1");
			} else {
				this.companyId = "-1";
			}
			if (!TextUtils.isEmpty(department)) {
				this.departmentID = bundle.getString("tag");
			} else {
				this.departmentID = "";
			}
			String departmentName = bundle.getString("name");
			// The name is shown even when both ids came back empty, in which case the filters stay
			// unselected.
			this.departmentTextView.setText(departmentName);
		}

	}
}
