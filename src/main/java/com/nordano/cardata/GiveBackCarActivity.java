/*
 * Shows a paged, pull-to-refresh list of car-return records and lets the user filter it by car
 * model, usage status, usage reason and department. Each request goes through getDataAction or
 * getSearchAction, which build the same list URL from the current filter fields and start a
 * NetThread whose reply comes back to mHandler tagged with the what code the caller passed.
 * mHandler decides by that code whether to replace the list, refresh it, append a page, fill a
 * filter spinner or only stop the refresh indicator. The field type (1 plain, 3 filtered) decides
 * which pair of paging counters onRefresh and onLoadMore move. Tapping a row opens
 * GiveBackCarDetailActivity, and a result code of 40 from it reloads the first page.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveBackCarActivity extends CarScheduleBaseActivity implements View.OnClickListener,XListView.IXListViewListener {

	private final String TAG = "GiveBackCarActivity";//类标识
	private Context context;//上下文

	//初始化控件
	private LinearLayout button_back,button_select;
	private XListView mListView;
	private Spinner carStatueSpinner,carModerSpinner,reasonSpinner;
	private TextView departmentTextView,button_search,button_cancel;
	private RelativeLayout selectLayout,noDataLayout,loadingLayout;

	//定义控件对应参数
	private int iDisplayStart = 0;//开始位置（普通列表）
	/**
	 * Grows by 9 on each load-more and is sent as the request length; reset to 9 by refresh and by
	 * the no-data retry.
	 */
	private int iDisplayLength = 9;//请求长度（普通列表）
	/**
	 * Set by getDataAction to the length it just requested, and used by onLoadMore as the start
	 * offset of the next request.
	 */
	private int hasLoadingLength = 0;//已加载到长度（普通列表）

	private int searchIDisplayStart = 0;//开始位置（筛选列表）
	private int searchIDisplayLength = 9;//请求长度（筛选列表）
	private int searchHasLoadingLength = 0;//已加载到长度（筛选列表）
	/**
	 * Only 1 and 3 are read by onRefresh and onLoadMore; any other value makes both do nothing.
	 */
	private int type = 1;//1为普通列表，3为筛选结果列表

	/**
	 * Replaced by a fresh Gson list on every full load; MyAdapter holds the same list object, so
	 * appends in case 3 reach the adapter through it.
	 */
	private List<SendCarEntity> datasList = new ArrayList<SendCarEntity>();//列表数据集合

	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();//车型
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();//用车状态
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();//用车事由
	/**
	 * The three filter values below are sent in every list URL; each spinner listener writes its
	 * field from the "value" entry of the chosen row, or "-1" when the placeholder row 0 is
	 * chosen.
	 */
	private String carModerValue = "-1";//车型默认值
	private String carStatueValue = "4";//用车状态默认值
	private String reasonValue = "-1";//用车事由默认值

	/**
	 * Overwritten from the department picker result in onActivityResult; an empty "tag1" extra
	 * puts it back to "-1".
	 */
	private String companyId = "-1";//公司Id（默认为无）
	private String departmentID = "";//部门Id（默认为无）

	private MyAdapter adapter;//列表适配器
	//定义handler类对象
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the code given to getDataAction/getSearchAction (1 first page, 2
			// refresh, 3 next page, 10 filtered first page), a dictionary code from getMenuAction,
			// or 999 from myThread.
			switch (msg.what) {
			// Full replace of the list: shows the list on data, the no-data layout on an empty
			// reply, an empty "aaData" array or any parse exception.
			case 1:
				try {
					String response = (String) msg.obj;
					if (response!=null && !response.equals("")) {
						Log.e(TAG, response);
						JSONObject jsonObject = new JSONObject(response);//整个list集合
						// The reply must be a JSON object with an "aaData" array; a missing key
						// throws JSONException and lands in the catch below.
						JSONArray jsonArray = jsonObject.getJSONArray("aaData");//得到数据list
						Gson gson = new Gson();
						// Clearing and notifying before the reassignment empties the adapter that
						// still points at the old list, so the view never draws stale rows while
						// the new adapter is built.
						datasList.clear();//清空list里原有的内容
						if (adapter!=null) adapter.notifyDataSetChanged();
						datasList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						if (datasList.size()>0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// A full page of 9 rows is taken as a sign that more may exist; a
							// shorter page turns pull-up loading off, e.g. 5 rows disables it.
							if (datasList.size()>=9) {
								mListView.setPullLoadEnable(true);
							}else {
								mListView.setPullLoadEnable(false);
							}
						}else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}else {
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
			// Pull-down refresh reply for either list type; it never toggles the loading or
			// no-data layouts, only stops the XListView indicators through onLoad.
			case 2: 
				try {
					String response = (String)msg.obj;
					if (response!=null && !response.equals("")) {
						Log.e(TAG, response);
						JSONObject jsonObject = new JSONObject(response);//整个list集合
						JSONArray jsonArray = jsonObject.getJSONArray("aaData");//得到数据list
						Gson gson = new Gson();
						datasList.clear();//清空list里原有的内容
						if (adapter!=null) adapter.notifyDataSetChanged();
						datasList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						// On refresh, an empty result keeps the current adapter, emptied and
						// notified above, on screen and only shows a toast.
						if (datasList.size()>0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						}else { 
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					}else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.showL(context, "数据刷新失败，请重试！", true);
				}
				break;
			// Next-page reply: new rows are appended to datasList rather than replacing it, and
			// the list keeps the earlier rows.
			case 3:
				try {
					String response = (String)msg.obj;
					if (response!=null && !response.equals("")) {
						Log.e(TAG, response);
						JSONObject jsonObject = new JSONObject(response);//整个list集合
						JSONArray jsonArray = jsonObject.getJSONArray("aaData");//得到数据list
						Gson gson = new Gson();
						List<SendCarEntity> newList = new ArrayList<SendCarEntity>();
						newList.clear();//清空list里原有的内容
						newList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						if (newList.size()>0) {
							datasList.addAll(newList);
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							// Scrolls to the first appended row, e.g. 9 old rows plus 9 new ones
							// gives 18 - 9 = 9, the first new entry.
							int position = datasList.size()-newList.size();
							mListView.setSelection(position);
							onLoad();
						}else { 
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					}else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.showL(context, "数据加载失败！", true);
				}
				break;
			// The status spinner is filled from the reply with a "选择状态" header passed to
			// fillCarMenuDataList, then preselected so the status filter starts non-empty.
			case MSG_GET_DICT_SCHEDULE_PROGRESS: 
				try {
					String response = (String)msg.obj;
					if (response!=null && !response.equals("")) {
						fillCarMenuDataList(response, "选择状态", carStatueList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carStatueList);
						carStatueSpinner.setAdapter(adapter);
						// Selecting row 4 fires the status listener, which sets carStatueValue
						// from that row's "value"; the list must have at least 5 rows or this
						// throws into the catch.
						carStatueSpinner.setSelection(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The model and reason dictionaries are handled the same way but stay on row 0, so
			// their listeners keep the value at "-1".
			case MSG_GET_DICT_RECORD_CAR_TYPE: 
				try {
					String response = (String)msg.obj;
					if (response!=null && !response.equals("")) {
						fillCarMenuDataList(response, "选择车型", carModeList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carModeList);
						carModerSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_USE_REASON: 
				try {
					String response = (String)msg.obj;
					if (response!=null && !response.equals("")) {
						fillCarMenuDataList(response, "选择用车事由", carReasonList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carReasonList);
						reasonSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reply to the Search button; handled exactly like case 1, but reached while type is
			// 3, so later refresh and load-more use the search counters.
			case 10: 
				try {
					String response = (String)msg.obj;
					if (response!=null && !response.equals("")) {
						Log.e("筛选结果", response);
						JSONObject jsonObject = new JSONObject(response);//整个list集合
						JSONArray jsonArray = jsonObject.getJSONArray("aaData");//得到数据list
						Gson gson = new Gson();
						datasList.clear();//清空list里原有的内容
						if (adapter!=null) adapter.notifyDataSetChanged();
						datasList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						if (datasList.size()>0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if (datasList.size()>=9) {
								mListView.setPullLoadEnable(true);
							}else {
								mListView.setPullLoadEnable(false);
							}
						}else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}else {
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
			// Sent by myThread one second after onRefresh or onLoadMore threw, so the pull
			// indicators are still stopped.
			case 999:
				onLoad();
				break;
			default:
				break;
			}
		}

	};
	//重写onCreate()方法
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_givebackcar);
		context = this;//上下文等于本界面
		initView();//初始化控件
		// Filter dictionaries and the first list page are requested in parallel; neither waits for
		// the other, so the first page uses the field defaults rather than the spinner choices.
		getMenuAction(mHandler);//得到筛选列表的数据
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		// Same as the initial state: start 0, length 9, handled as a full replace (what 1).
		getDataAction(0, 9,1);//得到车辆调度列表
	}

	//初始化控件
	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.givebackcar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.givebackcar_noDataRelativeLayout);
		//返回按钮
		button_back = (LinearLayout) findViewById(R.id.givebackcar_leftLayout);
		//列表控件
		mListView = (XListView) findViewById(R.id.givebackcar_xListView1);
		// Enabled before the first reply; case 1 later turns it off if fewer than 9 rows arrive.
		mListView.setPullLoadEnable(true);//允许上拉操作
		//注册下拉刷新、及上拉加载更多
		mListView.setXListViewListener(this);
		//筛选按钮
		button_select = (LinearLayout) findViewById(R.id.givebackcar_btnselect);
		//筛选部分控件
		selectLayout = (RelativeLayout) findViewById(R.id.givebackcar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.givebackcar_carModel);//车型
		carStatueSpinner = (Spinner) findViewById(R.id.givebackcar_carStatue);//用车状态
		reasonSpinner = (Spinner) findViewById(R.id.givebackcar_reason);//用车事由
		departmentTextView = (TextView) findViewById(R.id.givebackcar_departmentTextView);//部门文本
		button_search = (TextView) findViewById(R.id.givebackcar_btnSearch);//查询按钮
		button_cancel = (TextView) findViewById(R.id.givebackcar_btnCancel);//取消按钮

		//为车型选择框添加监听事件
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Row 0 is the placeholder header row; any other row stores its "value" as the
				// model filter, used only on the next request.
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				}else {
					carModerValue = "-1";
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//为用车状态选择框添加监听事件
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the field default "4", picking the header row here sets "-1", so the
				// status filter can be cleared by the user.
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carStatueValue="+carStatueValue);
				}else {
					carStatueValue = "-1";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//为用车事由选择框添加监听事件
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Same rule as the other spinners: row 0 clears the reason filter to "-1".
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"reasonValue="+reasonValue);
				}else {
					reasonValue = "-1";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//注册事件监听
		button_back.setOnClickListener(this);
		// The no-data layout acts as a retry button that resets all filters and reloads (see the
		// onClick case below).
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);
	}

	//获取列表数据
	private void getDataAction(int Display_Start, int Display_Length,int what){
		// Both list methods build the same URL from the current filter fields, so the only
		// difference between plain and filtered requests is which counters they update and the
		// what code.
		String url = CommonUtil.buildCarScheduleUrl(
				Configs.URL_CAR_SCHEDUL_GET_RETURN_CONFIRM_LIST, departmentID, companyId, 
				carStatueValue, carModerValue, reasonValue, Display_Start, Display_Length);//URL带有参数
		//创建网络请求线程
		new NetThread.carDataThread(mHandler, url, what).start();//开启线程
		// Trace: onCreate asks (0, 9) and leaves this at 9; the first load-more then asks (9, 18)
		// and leaves it at 18; the next asks (18, 27).
		hasLoadingLength = Display_Length;//已加载到长度
	}

	/*获取筛选查询数据*/
	private void getSearchAction(int Display_Start, int Display_Length,int what){
		String url = CommonUtil.buildCarScheduleUrl(
				Configs.URL_CAR_SCHEDUL_GET_RETURN_CONFIRM_LIST, departmentID, companyId, 
				carStatueValue, carModerValue, reasonValue, Display_Start, Display_Length);//URL带有参数
		//创建网络请求线程
		new NetThread.carDataThread(mHandler, url, what).start();//开启线程
		// Same bookkeeping as hasLoadingLength, kept separately so plain and filtered paging do
		// not disturb each other.
		searchHasLoadingLength = Display_Length;//已加载到长度
	}

	//为控件注册监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.givebackcar_leftLayout:

			finish();

			break;
		// Restores every filter to its field default, including departmentID and the visible
		// department text, then reloads page one as a plain list.
		case R.id.givebackcar_noDataRelativeLayout:
			//初始化参数
			carModerValue = "-1";
			carStatueValue = "4";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			departmentTextView.setText("");
			carModerSpinner.setSelection(0);
			// Index 4 is the default status "4" that case 7 preselects, so the listener keeps it.
			carStatueSpinner.setSelection(4);
			reasonSpinner.setSelection(0);
			type = 1;//普通列表
			//初始化要传参的值
			iDisplayStart = 0;
			iDisplayLength = 9;
			hasLoadingLength = 0;
			//设置控件可见
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);

			getDataAction(0, 9,1);

			break;
		case R.id.givebackcar_btnselect:
			//如果筛选布局是隐藏的，则显示它。反之，是显示的。则不变。
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				//设置筛选布局可见，列表不可见
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;

		case R.id.givebackcar_departmentTextView://部门文本框
			// Request code 1 is matched in onActivityResult, which copies the chosen company,
			// department and name back into the filter.
			Intent intent = new Intent();
			intent.setClass(this, DepartmentchoiceActivity.class);
			startActivityForResult(intent, 1);//Activity带有回调跳转Activity

			break;
		case R.id.givebackcar_btnCancel:
			// Returns to plain mode and shows the list again without a new request, so rows from
			// an earlier search stay on screen until the next refresh.
			type = 1;
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.givebackcar_btnSearch:
			// Starts a filtered first page with the spinner values and department chosen so far.
			selectLayout.setVisibility(View.GONE);
			//隐藏列表，显示正在加载中
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			//初始化要传参的值
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;//翻页断点

			getSearchAction(searchIDisplayStart,searchIDisplayLength,10);

			// Set right after starting the request; the reply is handled later on the main thread,
			// so type is already 3 when case 10 runs.
			type = 3;//筛选结果列表

			break;
		default:
			break;
		}
	}
	//数据集合适配器
	private class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context context;
		private List<SendCarEntity> lists;

		public MyAdapter(Context context,List<SendCarEntity> lists){
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size()!=0 ? lists.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The holder is reused with the recycled row, but its views are looked up again below
			// on every call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.dateAndTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_dateAndTime);
			viewHolder.applicant = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_applicant);
			viewHolder.company = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_company);
			viewHolder.statue = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_statue);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_startTime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_endTime);
			viewHolder.carType = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_carType);
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			//为状态设置不同的背景颜色
			viewHolder.aboveLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			viewHolder.belowLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);

			final SendCarEntity entity = lists.get(position);//每个item的实体类

			// SCHEDULE_TIME is expected as "yyyy-MM-dd HH:mm:ss"; a value without a space makes
			// date[1] throw, and a missing date part makes parseInt throw.
			String lastTime = entity.getSCHEDULE_TIME();
			String[] date = lastTime.split(" ");
			//日期格式 yyyy-MM-dd
			String[] dateitem = date[0].split("-");
			int year = Integer.parseInt(dateitem[0]);//调度日期的年份
			int month = Integer.parseInt(dateitem[1]);//调度日期的月份
			int day = Integer.parseInt(dateitem[2]);//调度日期的日期号码
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new java.util.Date());
			int nowYear = calendar.get(Calendar.YEAR);
			int nowMonth = calendar.get(Calendar.MONTH)+1;
			int nowDay = calendar.get(Calendar.DATE);//获得月份的日期号

			// Same day shows "今天" plus the time; in the same month one day earlier shows "昨天" plus
			// the time; anything else shows only the date part.
			if (year==nowYear) {
				if (month==nowMonth) {
					if (day==nowDay) {
						viewHolder.dateAndTime.setText("今天"+"\t"+date[1]);
					}else {
						// Only a day difference of exactly 1 inside one month counts as yesterday,
						// e.g. today the 10th and scheduled the 9th gives "昨天"; the last day of
						// the previous month falls to the date-only branch.
						if (nowDay-day == 1) {
							viewHolder.dateAndTime.setText("昨天"+"\t"+date[1]);
						}else {
							viewHolder.dateAndTime.setText(date[0]);	
						}
					}
				}else {
					viewHolder.dateAndTime.setText(date[0]);	
				}
			}else {
				viewHolder.dateAndTime.setText(date[0]);
			}

			viewHolder.applicant.setText("申请人"+"\t\t"+entity.getVA_CREATER());
			viewHolder.company.setText(entity.getCD_ID());
			String statueString = entity.getSCHEDULE_NAME();
			viewHolder.statue.setText(statueString);
			// "已领车" uses the normal backgrounds with text color (63, 94, 181); any other non-empty
			// status uses the def backgrounds with (63, 130, 181).
			if (statueString!=null && !statueString.equals("")) {
				if (statueString.equals("已领车")) {
					viewHolder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);
					viewHolder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					viewHolder.startTime.setTextColor(Color.rgb(63, 94, 181));
					viewHolder.endTime.setTextColor(Color.rgb(63, 94, 181));
				}else {
					viewHolder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					viewHolder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					viewHolder.startTime.setTextColor(Color.rgb(63, 130, 181));
					viewHolder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}

			// Both times are parsed with the first pattern and reformatted with the second only to
			// cut out the month and day with Chinese unit characters.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			String startTime = entity.getVA_USETIMEBEGIN();
			String endTime = entity.getVA_USETIMEEND();
			try {

				if (startTime!=null && !startTime.equals("")) {
					Date startDate = dateFormat.parse(startTime);
					String week = CalendarUtil.getWeekOfDate(startDate);
					String newstartTime = dateFormat2.format(startDate);

					// In the second format, characters 5 to 10 are "MM月dd日"; in the raw string,
					// characters 11 to 15 are "HH:mm", so the text reads like label, "MM月dd日",
					// weekday from CalendarUtil, "HH:mm".
					viewHolder.startTime.setText("开始用车时间"+'\t'+
							newstartTime.substring(5, 11)+'\t'+week+'\t'+startTime.substring(11, 16));
				}else {
					viewHolder.startTime.setText("开始用车时间"+'\t');
				}
				if (endTime!=null && !endTime.equals("")) {
					Date endDate = dateFormat.parse(endTime);
					String week2 = CalendarUtil.getWeekOfDate(endDate);
					String newendTime = dateFormat2.format(endDate);

					viewHolder.endTime.setText("结束用车时间"+'\t'+
							newendTime.substring(5, 11)+'\t'+week2+'\t'+endTime.substring(11, 16));
				}else {
					viewHolder.endTime.setText("结束用车时间"+'\t');
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			viewHolder.carType.setText("派车:"+"\t\t"+entity.getVV_MODEL()+"\t\t"+entity.getVA_REASON());

			final String vaId = lists.get(position).getVA_ID();//得到每个item的用车id
			final String Car_Type = lists.get(position).getV_MODEL();//车辆型号
			final String car_Type_ID = lists.get(position).getVV_MODEL();

			// Passes the whole entity as an extra, so SendCarEntity must be Serializable or
			// Parcelable; request code 4 lets onActivityResult reload after a return with code 40.
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, GiveBackCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 4);
				}
			});

			return convertView;
		}

	}
	private class ViewHolder {

		//内容布局
		LinearLayout contentLayout;
		//状态
		TextView statue;
		//公司名称
		TextView company;
		//发布时间
		TextView dateAndTime;
		//申请人
		TextView applicant;
		//开始用车时间
		TextView startTime;
		//结束用车时间
		TextView endTime;
		//派车车型及用车事由
		TextView carType;
		//背景布局
		RelativeLayout aboveLayout,belowLayout;

	}

	/**
	 * Spinner adapter over the key/value maps from the dictionary replies; it shows each map's
	 * "key" while the spinner listeners read "value".
	 */
	private class SpinnerAdapter2 extends BaseAdapter{

		private Context mContext; 
		private LayoutInflater inflater;
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

		public SpinnerAdapter2(Context context,List<Map<String, String>> data){
			mContext = context;
			mData = data;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns the list size either way; only the dropdown rows come from getView, and the
			// spinner's separate dropdown view is left to BaseAdapter's default.
			return mData.size()!=0 ? mData.size() : 0;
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
			}else {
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

	//延时后停止刷新和加载
	private class myThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				// The one-second pause lets the pull gesture finish before case 999 stops the
				// indicators.
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}
	//停止刷新，并加载时间
	private void onLoad() {
		// Stops both header and footer indicators, so it fits every reply type, and stamps the
		// header with GetSystem.GetNowTime().
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	//下拉刷新
	@Override
	public void onRefresh() {
		// Refresh always asks for the first 9 rows with what 2, whichever list mode is active.
		try {
			switch (type) {
			case 1:
				iDisplayStart = 0;	
				iDisplayLength = 9;
				// Reset to 0 here, but getDataAction immediately sets it to 9, the length
				// requested.
				hasLoadingLength = 0;

				getDataAction(iDisplayStart, iDisplayLength,2);
				break;
			case 3:

				searchIDisplayStart = 0;	
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;

				getSearchAction(searchIDisplayStart,searchIDisplayLength,2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();//开启延时线程
		}
	}
	//上拉加载更多
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				//请求长度增加9
				iDisplayLength+=9;

				getDataAction(hasLoadingLength, iDisplayLength,3);
				break;
			case 3:

				// Filtered mode follows the same pattern with its own counters, e.g. (9, 18) after
				// the first search page.
				searchIDisplayLength+=9;

				getSearchAction(searchHasLoadingLength,searchIDisplayLength,3);

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();//开启延时线程
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Return from the detail screen with result code 40 reloads page one with the current
		// filter fields but leaves type and the paging lengths as they are.
		if (requestCode==4 && resultCode==40) {
			Log.e(TAG, "requestCode==4 && resultCode==40");
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);

			getDataAction(0, 9, 1);
		}else if (requestCode==1 && resultCode==RESULT_OK) {
			// Result from DepartmentchoiceActivity: "tag1" holds the company id, "tag" the
			// department id and "name" the label; empty ids fall back to "-1" and "".
			Bundle bundle = data.getExtras();
			String tag1 = bundle.getString("tag1");
			String tag = bundle.getString("tag");

			if (!TextUtils.isEmpty(tag1)) {
				companyId = bundle.getString("tag1");
			}else {
				companyId = "-1";
			}
			if (!TextUtils.isEmpty(tag)) {
				departmentID = bundle.getString("tag");
			}else {
				departmentID = "";
			}
			String name = bundle.getString("name");
			departmentTextView.setText(name);
		}
	}
}
