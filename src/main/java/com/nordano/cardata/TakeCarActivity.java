/*
 * Shows a paged list of car-dispatch confirmation records fetched from the server, with a filter
 * panel of three spinners and a department chooser. Every request is a background network thread
 * that reports back through mHandler, keyed by msg.what: 1 for a first load, 2 for a refresh, 3
 * for load-more, 10 for a search, and the dictionary codes fill the spinners. The `type` field
 * chooses which set of paging counters refresh and load-more use, the default counters or the
 * search counters. Both request methods send the same query built from the current filter fields.
 * Tapping a row opens the detail screen, and a result code of 40 from it reloads the list.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.nordano.widget.XListView.IXListViewListener;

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

@SuppressLint("HandlerLeak")
public class TakeCarActivity extends CarScheduleBaseActivity implements OnClickListener, IXListViewListener{
	private final String TAG = TakeCarActivity.class.getSimpleName();
	
	private MyAdapter adapter;
	private int iDisplayStart=0;
	/**
	 * Page size and the running request length; onLoadMore adds 9 to this on every call.
	 */
	private int iDisplayLength=9;
	/**
	 * Start offset for the next load-more, set to the length of the last request when that request
	 * is sent. Example: the first load sends (0, 9) and stores 9. The next load-more sends (9, 18)
	 * and stores 18. The one after sends (18, 27).
	 */
	private int hasLoadingLength=0;
	
	private int searchIDisplayStart=0;
	/**
	 * Same paging scheme as above, kept separately for search mode so both modes can be paged
	 * independently.
	 */
	private int searchIDisplayLength=9;
	private int searchHasLoadingLength=0;
	
	/**
	 * Only 1 (default list) and 3 (search) are handled; any other value makes onRefresh and
	 * onLoadMore do nothing.
	 */
	private int type=1;	// 默认请求派车确认的列表，刷新和加载更多使用
	
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private LinearLayout button_back,button_select;
	private TextView button_search,button_cancel,departmentTextView;
	private XListView mListView;
	private RelativeLayout selectLayout;
	private Spinner carModerSpinner,carStatueSpinner,reasonSpinner;
	
	private List<SendCarEntity> datasList=new ArrayList<SendCarEntity>();
	private List<Map<String, String>> carModeList=new ArrayList<Map<String, String>>();	// 车型列表
	private List<Map<String, String>> carStatueList=new ArrayList<Map<String, String>>();// 用车状态列表
	private List<Map<String, String>> carReasonList=new ArrayList<Map<String, String>>();// 用车事由列表
	/**
	 * Filter values sent as query parameters; "-1" and an empty department mean no filter. The
	 * status filter starts at "3" until a spinner selection replaces it.
	 */
	private String carModerValue="-1";
	private String carStatueValue="3";
	private String reasonValue="-1";
	private String companyId="-1";
	private String departmentID="";
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takecar);
		context=this;
		initView();
		// 获取车型、用车状态、用车事由列表
		getMenuAction(mHandler);
		// 获取派车确认的列表
		loadingLayout.setVisibility(View.VISIBLE);
		// The list and the no-data view stay hidden until the what=1 response in mHandler decides
		// which one to show.
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		getDataAction(0,9,1);
	}
	
	// 初始化view控件
	private void initView(){
		loadingLayout=(RelativeLayout)findViewById(R.id.takecar_loadingRelativeLayout);
		noDataLayout=(RelativeLayout)findViewById(R.id.takecar_noDataRelativeLayout);
		button_back=(LinearLayout)findViewById(R.id.takecar_leftLayout);
		mListView=(XListView)findViewById(R.id.takecar_xListView1);
		// 使能ListView下拉到底部自动加载
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		button_select=(LinearLayout)findViewById(R.id.takecar_btnselect);
		selectLayout=(RelativeLayout)findViewById(R.id.takecar_selectRelativeLayout);
		carModerSpinner=(Spinner)findViewById(R.id.takecar_carModel);
		carStatueSpinner=(Spinner)findViewById(R.id.takecar_carStatue);
		reasonSpinner=(Spinner)findViewById(R.id.takecar_reason);
		departmentTextView=(TextView)findViewById(R.id.takecar_departmentTextView);
		button_search=(TextView)findViewById(R.id.takecar_btnSearch);
		button_cancel=(TextView)findViewById(R.id.takecar_btnCancel);
		
		// Spinner selections only update the filter fields; no request is sent until the search
		// button is tapped.
		carModerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 获取车型的键值对
				if (position!=0) {
					// "key" is the label SpinnerAdapter2 displays and "value" is what gets sent;
					// position 0 maps back to "-1", meaning no filter.
					String key=carModeList.get(position).get("key");
					carModerValue=carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				}else {
					carModerValue="-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		carStatueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 获取用车状态的键值对
				if (position!=0) {
					String key=carStatueList.get(position).get("key");
					carStatueValue=carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carStatueValue="+carStatueValue);
				}else {
					carStatueValue="-1";
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		reasonSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 获取用车事由的键值对
				if (position!=0) {
					String key=carReasonList.get(position).get("key");
					reasonValue=carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"reasonValue="+reasonValue);
				}else {
					reasonValue="-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);
	}
	
	// 获取派车确认的列表
	private void getDataAction(int start,int length,int what){
		// Sends the current filters plus the paging window to the confirmation-list URL on a new
		// thread. The reply reaches mHandler under the given `what`, so the caller picks how the
		// reply is handled.
		Map<String, String> params=new HashMap<String, String>();
		CommonUtil.addToParams(params, "department", departmentID);
		CommonUtil.addToParams(params, "companyId", companyId);
		CommonUtil.addToParams(params, "processStatus", carStatueValue);
		CommonUtil.addToParams(params, "model", carModerValue);
		CommonUtil.addToParams(params, "vaReason", reasonValue);
		CommonUtil.addToParams(params, "iDisplayStart", start);
		CommonUtil.addToParams(params, "iDisplayLength", length);
		String url=CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST, params);
		new NetThread.carDataThread(mHandler, url, what).start();
		// Stored when the request is sent, not when it succeeds, so a failed load-more still moves
		// the next start offset forward.
		hasLoadingLength=length;
	}
	
	// 查询
	private void getSearchAction(int start,int length,int what){
		// Builds exactly the same query as getDataAction; the only difference is that it records
		// its length in the search counter.
		Map<String, String> params=new HashMap<String, String>();
		CommonUtil.addToParams(params, "department", departmentID);
		CommonUtil.addToParams(params, "companyId", companyId);
		CommonUtil.addToParams(params, "processStatus", carStatueValue);
		CommonUtil.addToParams(params, "model", carModerValue);
		CommonUtil.addToParams(params, "vaReason", reasonValue);
		CommonUtil.addToParams(params, "iDisplayStart", start);
		CommonUtil.addToParams(params, "iDisplayLength", length);
		String url=CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST, params);
		new NetThread.carDataThread(mHandler, url, what).start();
		searchHasLoadingLength=length;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takecar_leftLayout:
			// back
			TakeCarActivity.this.finish();
			break;
			
		case R.id.takecar_btnselect:
			// Show select detail
			if (selectLayout.getVisibility()==View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
			
		// Tapping the no-data view acts as a full retry: all filters, the spinners and the
		// department label are reset to their startup values, the mode goes back to the default
		// list, and the first page is requested with what=1.
		case R.id.takecar_noDataRelativeLayout:
			// reload
			// 重置车型、用车状态、用车事由
			carModerValue="-1";
			carStatueValue="3";
			reasonValue="-1";
			companyId="-1";
			departmentID="";
			departmentTextView.setText("");
			// These positions mirror the reset values: 0 for model and reason, and 3 for status,
			// matching the default selection set when the status dictionary loads.
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(3);
			reasonSpinner.setSelection(0);
			
			type=1;
			iDisplayStart=0;
			iDisplayLength=9;
			hasLoadingLength=0;

			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);
			break;
			
		case R.id.takecar_btnCancel:
			// 请求状态为1时，刷新、加载更多使用的是派车确认列表
			type=1;
			// Only hides the panel and shows the list. The filters chosen so far stay in the
			// fields, but refresh and load-more go back to the default counters.
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
			
		case R.id.takecar_btnSearch:
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// The search counters restart at the first page; the reply comes back as what=10.
			// Setting type after the request starts is fine because the reply is handled later on
			// the main thread.
			searchIDisplayStart=0;
			searchIDisplayLength=9;
			searchHasLoadingLength=0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength,10);// 请求状态码统一为10
			// 当请求状态为3时，刷新、加载更多使用的都是查询列表
			type=3;
			break;
		// Request code 1 is matched in onActivityResult to read back the chosen company and
		// department.
		case R.id.takecar_departmentTextView:
			Intent intent=new Intent();
			intent.setClass(TakeCarActivity.this, DepartmentchoiceActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread and is the only place list data and visibility are changed after a
	 * network reply. A null or empty reply and a parse exception are handled the same way inside
	 * each case.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				/*用户第一次进入，获取数据并显示列表*/
				try {
					// A first load or a reload. The rows come from the "aaData" array in the JSON
					// reply. An empty result, a blank reply or any exception all show the no-data
					// view, which doubles as the retry button.
					String result=(String) msg.obj;
					if (result!=null&&!result.equals("")) {
						JSONArray array=new JSONObject(result).getJSONArray("aaData");
						Gson gson=new Gson();
						// The current adapter holds this same list object, so it is emptied and
						// the adapter notified before the field is pointed at the newly parsed
						// list.
						datasList.clear();
						if (adapter!=null) adapter.notifyDataSetChanged();
						datasList=gson.fromJson(array.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						if (datasList.size()>0) {
							adapter=new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// A reply with a full page of 9 rows suggests more rows may follow, so
							// load-more is enabled only in that case.
							if (datasList.size()>=9) {
								mListView.setPullLoadEnable(true);
							}else {
								mListView.setPullLoadEnable(false);
							}
						}else {
							// 无数据，显示刷新视图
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
				
			case 2:
				/*刷新*/
				try {
					// A refresh keeps the current visibility and load-more setting. Every branch
					// calls onLoad so the pull-to-refresh header is always closed.
					String result=(String) msg.obj;
					if (result!=null&&!result.equals("")) {
						JSONArray array=new JSONObject(result).getJSONArray("aaData");
						Gson gson=new Gson();
						datasList.clear();
						if (adapter!=null) adapter.notifyDataSetChanged();
						datasList=gson.fromJson(array.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						if (datasList.size()>0) {
							adapter=new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						}else {
							// An empty refresh keeps the previous adapter, emptied and notified
							// above, on screen and only shows the retry toast.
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
				
			case 3:
				/*加载更多*/
				try {
					// Load-more replies arrive here in both modes. New rows are appended to
					// datasList and the adapter is rebuilt around the grown list.
					String result = (String) msg.obj;
					if (result != null&&!result.equals("")) {
						JSONArray array = new JSONObject(result).getJSONArray("aaData");
						Gson gson = new Gson();
						List<SendCarEntity> list=new ArrayList<SendCarEntity>();
						list.clear();
						list = gson.fromJson(array.toString(),new TypeToken<List<SendCarEntity>>() {}.getType());
						if (list.size() > 0) {
							datasList.addAll(list);
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							// Scrolls to the first new row: with 9 old rows and 9 new rows, idx =
							// 18 - 9 = 9.
							int idx = datasList.size() - list.size();
							mListView.setSelection(idx);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context,"数据已全部加载，暂无新数据！",true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.showL(context, "数据加载失败！", true);
				}
				break;
			
			case 10:
				/*查询：此时mListView中刷新、加载更多使用的都是查询列表*/
				try {
					// A search reply, handled the same way as the first load but sent from the
					// search button.
					String result=(String) msg.obj;
					if (result!=null&&!result.equals("")) {
						JSONArray array=new JSONObject(result).getJSONArray("aaData");
						Gson gson=new Gson();
						datasList.clear();
						if (adapter!=null) adapter.notifyDataSetChanged();
						datasList=gson.fromJson(array.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());
						if (datasList.size()>0) {
							adapter=new MyAdapter(context, datasList);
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
				
			case MSG_GET_DICT_SCHEDULE_PROGRESS:
				try {
					String result=(String) msg.obj;
					if (result!=null&&!result.equals("")) {
						// The prompt text passed here fills the list before the adapter is built;
						// position 3 is then selected as the default status.
						fillCarMenuDataList(result, "选择状态", carStatueList);
						SpinnerAdapter2 adapter=new SpinnerAdapter2(context, carStatueList);
						carStatueSpinner.setAdapter(adapter);
						// 默认选中position为3的状态
						carStatueSpinner.setSelection(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case MSG_GET_DICT_RECORD_CAR_TYPE:
				try {
					String result=(String) msg.obj;
					if (result!=null&&!result.equals("")) {
						fillCarMenuDataList(result, "选择车型", carModeList);
						SpinnerAdapter2 adapter=new SpinnerAdapter2(context, carModeList);
						carModerSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case MSG_GET_DICT_USE_REASON:
				try {
					String result=(String) msg.obj;
					if (result!=null&&!result.equals("")) {
						fillCarMenuDataList(result, "选择用车事由", carReasonList);
						SpinnerAdapter2 adapter=new SpinnerAdapter2(context, carReasonList);
						reasonSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Sent by myThread one second after onRefresh or onLoadMore throws, so the header or
			// footer indicator still closes.
			case 999:
				onLoad();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Closes whichever indicator is active, header or footer, and stamps the refresh-time label
	 * with the current time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	
	/**
	 * Starts again from the first 9 rows of whichever list is active; the reply is handled as
	 * what=2.
	 */
	@Override
	public void onRefresh() {
		try {
			switch (type) {
			case 1:
				iDisplayStart=0;
				iDisplayLength=9;
				hasLoadingLength=0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;

			case 3:
				searchIDisplayStart=0;
				searchIDisplayLength=9;
				searchHasLoadingLength=0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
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
	 * Requests from the previous length onward with a length 9 larger. Both modes reply as what=3,
	 * so case 3 appends rows for either list.
	 */
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				iDisplayLength+=9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;

			case 3:
				searchIDisplayLength+=9;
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a return from the detail screen, reloads the first page of the default list with
		// what=1. This sets hasLoadingLength to 9 but leaves type and iDisplayLength as they were.
		if (requestCode==4&&resultCode==40) {
			// 从详情界面返回后刷新列表
			Log.e(TAG, "requestCode==4 && resultCode==40");
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			getDataAction(0, 9, 1);
		}else if (requestCode==1&&resultCode==Activity.RESULT_OK) {
			// With RESULT_OK this reads "tag1" as the company id and "tag" as the department id. A
			// missing or empty value falls back to the no-filter default, and the label shows
			// "name".
			Bundle bundle=data.getExtras();
			String tag1=bundle.getString("tag1");
			String tag=bundle.getString("tag");
			if (!TextUtils.isEmpty(tag1)) {
				companyId=bundle.getString("tag1");
			}else {
				companyId="-1";
			}
			if (!TextUtils.isEmpty(tag)) {
				departmentID=bundle.getString("tag");
			}else {
				departmentID="";
			}
			String name=bundle.getString("name");
			departmentTextView.setText(name);
		}
	}
	
	private class myThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				// The one-second delay comes before posting 999, so the indicator closes only
				// after the pull gesture has had time to show.
				Thread.sleep(1000);
				Message message=new Message();
				message.what=999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	// ListView适配器
	private class MyAdapter extends BaseAdapter{
		/**
		 * The adapter keeps the list reference it is given rather than a copy, so clearing or
		 * appending to datasList changes what it shows.
		 */
		private Context context;
		private LayoutInflater inflater;
		private List<SendCarEntity> lists;
		
		public MyAdapter(Context context,List<SendCarEntity> lists){
			this.context=context;
			inflater=LayoutInflater.from(context);
			this.lists=lists;
		}
		
		@Override
		public int getCount() {
			// Returns the list size either way; an empty list gives 0 rows.
			return lists.size()!=0?lists.size():0;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Child views are looked up again on every call, even when a recycled row with a holder is
		 * passed in, so the holder saves no lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			viewHolder.dateAndTime=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_dateAndTime);
			viewHolder.applicant=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_applicant);
			viewHolder.company=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_company);
			viewHolder.statue=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_statue);
			viewHolder.startTime=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_startTime);
			viewHolder.endTime=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_endTime);
			viewHolder.carType=(TextView)convertView.findViewById(R.id.applyOfCar_listview_item_carType);
			viewHolder.contentLayout=(LinearLayout)convertView.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			viewHolder.aboveLayout=(RelativeLayout)convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			viewHolder.belowLayout=(RelativeLayout)convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);
			
			final SendCarEntity entity=lists.get(position);
			
			// SCHEDULE_TIME is split on the space into a date and a time, and the date is split on
			// "-" into year, month and day. A value without that shape throws from split indexing
			// or parseInt.
			String lastTime=entity.getSCHEDULE_TIME();
			String[] date=lastTime.split(" ");
			String[] dateitem=date[0].split("-");
			int year=Integer.parseInt(dateitem[0]);
			int month=Integer.parseInt(dateitem[1]);
			int day=Integer.parseInt(dateitem[2]);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(new Date());
			int nowYear=calendar.get(Calendar.YEAR);
			int nowMonth=calendar.get(Calendar.MONTH)+1;
			int nowDay=calendar.get(Calendar.DAY_OF_MONTH);
			// Only the same year and month can give 今天 or 昨天 together with the time. Example:
			// record day 14 and today day 15 gives nowDay-day = 1, so 昨天. A previous-month date is
			// not on the same month, so it shows the bare date.
			if (year==nowYear) {
				if (month==nowMonth) {
					if (day==nowDay) {
						viewHolder.dateAndTime.setText("今天"+"\t"+date[1]);// 今天
					}else if (nowDay-day==1) {
						viewHolder.dateAndTime.setText("昨天"+"\t"+date[1]);// 昨天
					}else {
						viewHolder.dateAndTime.setText(date[0]);
					}
				}else {
					viewHolder.dateAndTime.setText(date[0]);
				}
			}else {
				viewHolder.dateAndTime.setText(date[0]);
			}
			viewHolder.applicant.setText("申请人"+"\t\t"+entity.getVA_CREATER());
			viewHolder.company.setText(entity.getCD_ID());
			String statueString=entity.getSCHEDULE_NAME();
			viewHolder.statue.setText(statueString);
			
			// 当状态为已派车时，为深蓝色，其余为浅蓝色
			if (statueString!=null&&!statueString.equals("")) {
				// There is no else branch for a null or empty status, so a recycled row keeps the
				// background and colours of the row it last showed.
				if (statueString.contains("已派车")) {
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
			
			// df parses the server timestamps and df2 reformats them. In df2's output, "yyyy年"
			// takes indices 0 to 4, so substring(5, 11) is "MM月dd日". In the raw string,
			// substring(11, 16) is the "HH:mm" part.
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat df2=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			String startTime=entity.getVA_USETIMEBEGIN();
			String endTime=entity.getVA_USETIMEEND();
			String weekString="";
			String newstartTime="";
			String newendTime="";
			// A ParseException on the start time skips the end-time text as well, since both are
			// inside one try block.
			try {
				// 开始用车时间
				if (startTime!=null&&!startTime.equals("")) {
					Date startDate=df.parse(startTime);
					weekString=CalendarUtil.getWeekOfDate(startDate);
					newstartTime=df2.format(startDate);
					viewHolder.startTime.setText("开始用车时间"+"\t"+newstartTime.substring(5, 11)+"\t"+weekString+"\t"+startTime.substring(11, 16));
				}else {
					viewHolder.startTime.setText("开始用车时间"+"\t");
				}
				
				// 结束用车时间
				if (endTime!=null&&!endTime.equals("")) {
					Date endDate=df.parse(endTime);
					weekString=CalendarUtil.getWeekOfDate(endDate);
					newendTime=df2.format(endDate);
					viewHolder.endTime.setText("结束用车时间"+"\t"+newendTime.substring(5, 11)+"\t"+weekString+"\t"+endTime.substring(11, 16));
				}else {
					viewHolder.endTime.setText("结束用车时间"+"\t");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			viewHolder.carType.setText("派车:"+"\t\t"+entity.getVV_MODEL()+"\t\t"+entity.getVA_REASON());
			final String carType=lists.get(position).getV_MODEL();
			final String view_vModel=lists.get(position).getVV_MODEL();
			final String view_vaID=lists.get(position).getVA_ID();
			
			// SendCarEntity must be Serializable or Parcelable for putExtra to accept it. Request
			// code 4 is what onActivityResult checks, together with result code 40, to reload the
			// list.
			viewHolder.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, TakeCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 4);
				}
			});
			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView dateAndTime,carType;
		TextView applicant,company,statue,startTime,endTime;
		LinearLayout contentLayout;
		RelativeLayout aboveLayout,belowLayout;
	}
	
	// Spinner适配器
	private class SpinnerAdapter2 extends BaseAdapter{
		/**
		 * The empty list is replaced by the constructor's argument, and the dictionary list is
		 * then shared with the handler that filled it.
		 */
		private List<Map<String, String>> mData=new ArrayList<Map<String, String>>();
		private Context mContext;
		private LayoutInflater inflater;
		
		public SpinnerAdapter2(Context context,List<Map<String, String>> data) {
			mContext=context;
			mData=data;
			inflater=LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mData.size()!=0?mData.size():0;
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
			ViewHolder2 viewHolder=null;
			if (convertView==null) {
				viewHolder=new ViewHolder2();
				convertView=inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder2) convertView.getTag();
			}
			viewHolder.textView=(TextView) convertView.findViewById(R.id.spinner_textView1);
			Map<String, String> map=mData.get(position);
			// Only the "key" label is shown; BaseAdapter's drop-down view falls back to this
			// getView, so the open list shows the same text.
			viewHolder.textView.setText(map.get("key"));
			return convertView;
		}
	}
	
	private class ViewHolder2{
		TextView textView;
	}
	
}
