/*
 * Shows a pull-to-refresh list of vehicle applications, with a filter panel for car model and
 * status. Each request started here runs on a NetThread worker that is given mHandler and an
 * integer code. handleMessage switches on that code to decide whether the reply replaces the list
 * (1, 11), refreshes it (2), appends a page (3) or confirms a cancellation (4). The field type
 * records whether paging follows the plain list (1) or the filtered one (3), and each mode keeps
 * its own start, length and loaded counters. Spinner listeners write the chosen filter values into
 * fields that getSearchAction reads when a search runs.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.MyApplyEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CommonUtil;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to XListView pull events for refresh and paging, and routes clicks on the back button,
 * filter panel buttons and empty-state view through one onClick switch.
 */
public class MyApplyOfCarActivity extends CarScheduleBaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private final String TAG = "MyApplyOfCarActivity";

	private XListView mListView;
	private LinearLayout button_back;
	private MyAdapter adapter;
	private LinearLayout button_select;
	private Spinner carModerSpinner;
	private Spinner carStatueSpinner;
	private Spinner reasonSpinner;
	private TextView button_search;
	private TextView button_cancel;

	/**
	 * Paging counters for the plain list. Pages are 9 rows, and getDataAction overwrites
	 * hasLoadingLength with the last requested length.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 9;
	private int hasLoadingLength = 0;

	/**
	 * The same counters for the filtered list, kept separate so a search does not change the plain
	 * list's position. getSearchAction updates searchHasLoadingLength.
	 */
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 9;
	private int searchHasLoadingLength = 0;
	
	private Context context;

	/**
	 * Set to 1 while the plain list is shown and to 3 after a search. onRefresh and onLoadMore
	 * only act on these two values.
	 */
	private int type = 1;
	/**
	 * Shared by reference with the current MyAdapter. The handler clears it through the adapter
	 * before replacing the reference, and load-more appends to it.
	 */
	private List<MyApplyEntity> datasList = new ArrayList<MyApplyEntity>();
	private List<Map<String, String>> carModeList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String,String>>();
	/**
	 * Filter values sent by getSearchAction. The starting value -1 is restored when a spinner
	 * returns to position 0 or the empty-state view is tapped.
	 */
	private String carModerValue = "-1";
	private String carStatueValue = "-1";
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout,selectLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapplyofcar);

		context = this;
		initView();
		
		// Menu loading is handed to the base class together with mHandler. The handler's
		// MSG_GET_DICT_* cases then fill the status and model spinners.
		getMenuAction(mHandler, false);
		// Requests the first page of 9 rows, answered as code 1. The loading view stays up until
		// that reply switches to the list or to the empty state.
		getDataAction(0, 9, 1);
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.myapplyOfCar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.myapplyOfCar_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.myapplyOfCar_leftLayout);
		mListView = (XListView) findViewById(R.id.myapplyOfCar_xListView1);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		button_select = (LinearLayout) findViewById(R.id.myapplyOfCar_btnselect);
		selectLayout = (RelativeLayout) findViewById(R.id.myapplyOfCar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.myapplyOfCar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.myapplyOfCar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.myapplyOfCar_reason);
		// The reason spinner is hidden and gets no listener or adapter here, so only model and
		// status feed the search.
		reasonSpinner.setVisibility(View.GONE);
		button_search = (TextView) findViewById(R.id.myapplyOfCar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.myapplyOfCar_btnCancel);
		

		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is the first entry of carModeList, which fillCarMenuDataList receives
				// along with a prompt label. That position maps to -1 instead of a lookup.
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
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The same rule as the model spinner applies here: position 0 puts the
						// status filter back to -1.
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

		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
	}

	// 请求网络线程
	private void getDataAction(int start, int length, int what) {
		// Builds the list URL with empty filter arguments and the given window, then starts the
		// request. The reply reaches mHandler under the given code. Example: the first call (0, 9,
		// 1) leaves hasLoadingLength at 9.
		String url = CommonUtil.buildCarScheduleUrl(
				Configs.URL_CAR_SCHEDUL_GET_MY_VEHC_APPLY_LIST, "", "", "", "",
				"", start, length);
		new NetThread.carDataThread(mHandler, url, what).start();
		hasLoadingLength = length;
	}

	// 请求网络线程
		private void getSearchAction(int start, int length, int what) {
			// Sends the same request as getDataAction, plus the current status and model values,
			// so the spinners must have set them before this runs. The reply arrives under the
			// given code.
			String url = CommonUtil.buildCarScheduleUrl(
					Configs.URL_CAR_SCHEDUL_GET_MY_VEHC_APPLY_LIST, "", "", carStatueValue, "",
					"", start, length, carModerValue);
			new NetThread.carDataThread(mHandler, url, what).start();
			searchHasLoadingLength = length;
		}
	
	// ListView数据适配器
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MyApplyEntity> dataList;

		/**
		 * Keeps the given list by reference. Clearing or appending to datasList in the handler
		 * therefore changes what this adapter shows until a new adapter is bound.
		 */
		public MyAdapter(Context context, List<MyApplyEntity> dataList) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// Both branches yield dataList.size(), so an empty list gives 0 rows.
			return dataList.size() != 0 ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse their holder, but the findViewById lookups below run on every
			// call, so the holder only saves creating a new object.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.myapplyofcar_listview_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.dateAndTime = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_dateAndTime);
			holder.carModer = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_carModel);
			holder.usefor = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_usefor);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_startTime);
			holder.endTime = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_endTime);
			holder.statue = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_statue);
			holder.button = (TextView) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_button);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_contentLayout);
			holder.aboveLayout = (RelativeLayout) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_aboveLayout);
			holder.belowLayout = (RelativeLayout) convertView
					.findViewById(R.id.myapplyOfCar_listview_item_belowLayout);

			// dataAndtime item
			String lastTime = dataList.get(position).getSCHEDULE_TIME();
			// SCHEDULE_TIME is split at spaces into date and time, and the date is split at dashes
			// into year, month and day. A value without a space or with fewer than three date
			// parts throws here.
			String[] date = lastTime.split(" "); // 把时间一分为二
			String[] dateitem = date[0].split("-"); // 把年月日拆分开
			int year = Integer.parseInt(dateitem[0]);
			int month = Integer.parseInt(dateitem[1]);
			int day = Integer.parseInt(dateitem[2]);
			// 获取当前时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int nowYear = calendar.get(Calendar.YEAR);
			int nowMonth = calendar.get(Calendar.MONTH) + 1; // 从零开始，所以+1
			int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
			// 设置item时间显示格式
			if (year == nowYear) {
				if (month == nowMonth) {
					if (day == nowDay) {
						holder.dateAndTime.setText("今天" + "\t" + date[1]);
					} else if (nowDay - day == 1) {
						holder.dateAndTime.setText("昨天" + "\t" + date[1]);
					} else {
						holder.dateAndTime.setText(date[0]);
					}
				} else {
					holder.dateAndTime.setText(date[0]);
				}
			} else {
				holder.dateAndTime.setText(date[0]);
			}

			// 设置开始结束用车时间
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss"); // 返回的时间格式为yyyy-MM-dd HH:mm:ss
			SimpleDateFormat dateFormat2 = new SimpleDateFormat(
					"yyyy年MM月dd日 HH时mm分ss秒");
			// 设置申请车型
			String moder = dataList.get(position).getV_MODEL();
			dataList.get(position).getVV_MODEL();
			holder.carModer.setText("申请车型" + "\t\t" + moder);
			// 设置申请事由
			String reason = dataList.get(position).getVA_REASON();
			holder.usefor.setText(reason);

			String startTime = dataList.get(position).getVA_USETIMEBEGIN();
			String endTime = dataList.get(position).getVA_USETIMEEND();
			try {
				// A null or empty time leaves only the label. A start time that does not match the
				// pattern throws ParseException, which is printed and skips the end time for that
				// row.
				if (startTime != null && !startTime.equals("")) {
					// 设置开始用车时间
					Date startDate = dateFormat.parse(startTime);// 将String
																	// starttime以dateFormat格式转换为date
					String week = CalendarUtil.getWeekOfDate(startDate); // 获取星期几
					// In yyyy年MM月dd日 HH时mm分ss秒, index 4 holds 年, so substring(5, 11) takes the six
					// characters MM月dd日.
					String newstartTime = dateFormat2.format(startDate); // 把时间转换为所需要的格式并返回给String
																			// newstarttime
					holder.startTime.setText("开始用车时间" + "\t"
							+ newstartTime.substring(5, 11) + "\t" + week + "\t"
							+ startTime.substring(11, 16));
				} else {
					holder.startTime.setText("开始用车时间" + "\t");
				}

				if (endTime != null && !endTime.equals("")) {
					// 设置结束用车时间
					Date endDate = dateFormat.parse(endTime);
					String week2 = CalendarUtil.getWeekOfDate(endDate); // 获取星期几
					String newendTime = dateFormat2.format(endDate);
					holder.endTime.setText("结束用车时间" + "\t"
							+ newendTime.substring(5, 11) + "\t" + week2 + "\t"
							+ endTime.substring(11, 16));
				} else {
					holder.endTime.setText("结束用车时间" + "\t");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 设置审批状态
			String statue = dataList.get(position).getSCHEDULE_NAME();
			holder.statue.setText(statue);
			final String vaid = dataList.get(position).getVA_ID();
			// 判断审批状态显示条目颜色
			if (statue != null && !statue.equals("")) {
				// There are three styles: 待审批, the finished group (已还车, 结束, 取消申请), and any other
				// non-empty status. A null or empty status applies none of them.
				if (statue.equals("待审批")) {
					holder.aboveLayout
							.setBackgroundResource(R.drawable.bg_above_normal);
					holder.belowLayout
							.setBackgroundResource(R.drawable.bg_below_normal);
					holder.startTime.setTextColor(Color.rgb(63, 94, 181));
					holder.endTime.setTextColor(Color.rgb(63, 94, 181));
				} else if (statue.equals("已还车") || statue.equals("结束")
						|| statue.equals("取消申请")) {
					holder.aboveLayout
							.setBackgroundResource(R.drawable.bg_above_press);
					holder.belowLayout
							.setBackgroundResource(R.drawable.bg_below_press);
					holder.startTime.setTextColor(Color.rgb(131, 148, 196));
					holder.endTime.setTextColor(Color.rgb(131, 148, 196));
				} else {
					holder.aboveLayout
							.setBackgroundResource(R.drawable.bg_above_def);
					holder.belowLayout
							.setBackgroundResource(R.drawable.bg_below_def);
					holder.startTime.setTextColor(Color.rgb(63, 130, 181));
					holder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}
			// 设置底部button
			if (statue != null && !statue.equals("")) {
				// Only 待审批 rows show the button, labelled 取消申请. Other non-empty statuses hide it.
				if (statue.equals("待审批")) {
					holder.button.setVisibility(View.VISIBLE);
					holder.button.setText("取消申请");
				} else {
					holder.button.setVisibility(View.GONE);
				}
			}

			// 取消申请
			if ("待审批".equals(statue)) {
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context)
								.setTitle("温馨提示")
								.setMessage("是否要取消申请用车？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 取消申请
												String url = Configs.url
														+ "VehcApply/Delete";
												List<NameValuePair> params = new ArrayList<NameValuePair>();
												// The row's VA_ID is sent as id, and the reply
												// arrives on the handler as what 4.
												params.add(new BasicNameValuePair(
														"id", String
																.valueOf(vaid)));
												new NetThread.OrderpostThread(
														mHandler, url, params,
														4).start();
											}
										});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				});
			}

			// 点击事件，查看用车申请详情
			final MyApplyEntity entity = dataList.get(position);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyApplyOfCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	private class ViewHolder {
		TextView dateAndTime;
		TextView carModer;
		TextView usefor;
		TextView startTime;
		TextView endTime;
		TextView statue;
		TextView button;
		LinearLayout itemLayout;
		RelativeLayout aboveLayout;
		RelativeLayout belowLayout;
	}

	/**
	 * Waits one second and then posts code 999, whose handler case only calls onLoad. It is
	 * started when onRefresh or onLoadMore throws, so the list's indicators still stop.
	 */
	private class myThread extends Thread {
		@Override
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

	/**
	 * Stops both the pull-down and pull-up indicators and stamps the refresh time. The refresh,
	 * load-more and 999 handler cases call this.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {
		try {
			// Restarts the active mode from row 0 with a 9-row window, answered as code 2. The
			// counters are zeroed first, and the request then sets the loaded length back to 9.
			switch (type) {
			case 1:
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2); // 请求网络数据--下拉刷新
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2); // 请求网络数据--下拉刷新
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				// Widens the requested length by 9 each time and starts from the last requested
				// length. Example for the plain list: after the first page hasLoadingLength is 9,
				// so the next call is (9, 18) and the one after is (18, 27).
				iDisplayLength += 9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 3:
				searchIDisplayLength += 9;
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myapplyOfCar_leftLayout:
			finish();
			break;
		case R.id.myapplyOfCar_btnselect:
			// Opens the filter panel only when it is hidden, and hides the list, empty and loading
			// views. A second tap does nothing.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.myapplyOfCar_btnCancel:
			// Closes the panel and returns to plain mode without a new request, so the list shows
			// whatever datasList already holds.
			type = 1;
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.myapplyOfCar_btnSearch:
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// A new search always starts from row 0 and is answered as code 11. Setting type to 3
			// makes later refresh and load-more use the same filters.
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 11); // 请求网络数据--筛选
			type = 3;
			break;
		case R.id.myapplyOfCar_noDataRelativeLayout:
			// Clears both filters, resets the spinners and plain-mode paging, and reloads the
			// first plain page as code 1.
			carModerValue = "-1";
			carStatueValue = "-1";
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(0);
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
		}
	}

	// Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DICT_SCHEDULE_PROGRESS:// 加载状态菜单
				try {
					// Fills the status list using 选择状态 as the prompt label and binds it through
					// SpinnerAdapter2. A null or empty reply leaves the spinner as it was.
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择状态", carStatueList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carStatueList);
						carStatueSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case MSG_GET_DICT_RECORD_CAR_TYPE:// 加载车型菜单
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择车型", carModeList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carModeList);
						carModerSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			// Rows come from the aaData array of the JSON reply. The old list is cleared and the
			// old adapter notified before the reference is replaced. Nine or more rows enable
			// pull-up loading; fewer disable it.
			case 1: // 加载後台主数据
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONArray jsonArray = new JSONObject(result).getJSONArray("aaData");
						Gson gson = new Gson();
						datasList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						Type listType = new TypeToken<List<MyApplyEntity>>() {}.getType();
						datasList = gson.fromJson(jsonArray.toString(), listType);
						// 数据显示到listView控件上
						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);// 实现上拉加载
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							// An empty aaData replaces the list with the empty-state view, which
							// the user can tap to reload.
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// A refresh keeps the list visible. An empty aaData leaves it cleared and shows a
			// failure toast, and a null or empty response only stops the indicators.
			case 2: // 加载後台数据（下拉刷新）
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONArray jsonArray = new JSONObject(result)
								.getJSONArray("aaData");
						Gson gson = new Gson();
						datasList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						Type listType = new TypeToken<List<MyApplyEntity>>() {
						}.getType();
						datasList = gson
								.fromJson(jsonArray.toString(), listType);
						// 数据显示到listView控件上
						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// The page is parsed into a separate list, so an empty page leaves datasList
			// untouched. A non-empty page is appended, a new adapter is bound, and the list
			// scrolls to the first new row: with 9 rows shown and 9 new ones, n is 18 - 9 = 9.
			case 3: // 加载後台数据（上拉加载）
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONArray jsonArray = new JSONObject(result)
								.getJSONArray("aaData");
						Gson gson = new Gson();
						List<MyApplyEntity> temp = new ArrayList<MyApplyEntity>();
						temp.clear();
						Type listType = new TypeToken<List<MyApplyEntity>>() {
						}.getType();
						temp = gson.fromJson(jsonArray.toString(), listType);
						// 数据显示到listView控件上
						if (temp.size() > 0) {
							datasList.addAll(temp);
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							int n = datasList.size() - temp.size();
							mListView.setSelection(n);
							onLoad();
						} else {
							onLoad();
							ToastUtil
									.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Handles the filtered request from the search button the same way as code 1.
			case 11: // 加载筛选结果
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("筛选结果", result);
						JSONArray jsonArray = new JSONObject(result).getJSONArray("aaData");
						Gson gson = new Gson();
						datasList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						Type listType = new TypeToken<List<MyApplyEntity>>() {}.getType();
						datasList = gson.fromJson(jsonArray.toString(), listType);
						// 数据显示到listView控件上
						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);// 实现上拉加载
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Code 1 in the reply opens the apply screen, and any other code shows the server's
			// message. A null or empty reply shows the missing-driver toast.
			case 10: // 判断有无驾驶员信息
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("Code");
						String message = jsonObject.getString("Message");
						switch (code) {
						case 1:
							Intent intent = new Intent();
							intent.setClass(MyApplyOfCarActivity.this, ApplyForCarActivity.class);
							startActivity(intent);
							break;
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
			// The result is read from operateResult. On code 1 the message is shown and the plain
			// list reloads from row 0 as code 1, without using the filters. Other codes do
			// nothing.
			case 4: // 取消申请
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject operatJson = new JSONObject(result).getJSONObject("operateResult");
						int code = operatJson.getInt("Code");
						String message = operatJson.getString("Message");
						switch (code) {
						case 1:
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							// 调用网络
							iDisplayStart = 0;
							iDisplayLength = 9;
							hasLoadingLength = 0;
							getDataAction(iDisplayStart, iDisplayLength, 1);
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 999:
				onLoad();
				break;
			}
		}
	};
	/**
	 * Feeds both filter spinners. Each row shows the map's key, while the spinner listeners read
	 * the value at the same position.
	 */
	private class SpinnerAdapter2 extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
		
		public SpinnerAdapter2(Context mContext, List<Map<String, String>> mData) {
			super();
			this.mContext = mContext;
			this.mData = mData;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData.size() != 0? mData.size() : 0;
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
			ViewHolder2 viewHolder;
			
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			viewHolder.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);
			
			Map<String, String> map = mData.get(position);
			viewHolder.textView.setText(map.get("key"));
			
			return convertView;
		}
	}
	
	private class ViewHolder2 {
		TextView textView;
	}

}
