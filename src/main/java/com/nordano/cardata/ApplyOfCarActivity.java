/*
 * Shows a paged list of car-use applications fetched from the server, with a filter panel (car
 * model, status, reason spinners and a department picker), pull-to-refresh and load-more. Each
 * request method builds the list URL through CommonUtil.buildCarScheduleUrl and starts
 * NetThread.carDataThread with a message code. The reply comes back to mHandler under that code.
 * The handler parses the "aaData" array with Gson into ApplyEntity objects, binds a fresh
 * MyAdapter and switches between the loading, list and no-data layouts. The filter fields are
 * written by the spinner listeners and onActivityResult and read by the request methods, while
 * type decides which request family refresh and load-more repeat.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.ApplyEntity;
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

/**
 * The activity is its own pull-list listener and click listener, so initView wires onRefresh,
 * onLoadMore and onClick below directly.
 */
public class ApplyOfCarActivity extends CarScheduleBaseActivity implements XListView.IXListViewListener,View.OnClickListener{

	private final String TAG = ApplyOfCarActivity.class.getSimpleName();
	/**
	 * Holds the activity itself; the adapters and toasts created inside the handler use it.
	 */
	private Context context;
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private LinearLayout button_back;//返回
	private LinearLayout button_select;//筛选按钮
	private XListView mListView;
	private RelativeLayout selectLayout;//筛选面板
	private Spinner carModerSpinner;//车型
	private Spinner carStatueSpinner;//车辆状态
	private Spinner reasonSpinner;//用车事由
	private TextView departmentTextView;//所属部门
	private TextView button_search;//搜索按钮
	private TextView button_cancel;//取消按钮
	private EditText editText;
	
	
	/**
	 * Paging state for the plain list (type 1): iDisplayLength grows by 9 on each load-more, and
	 * hasLoadingLength stores the length of the last request so it becomes the next start offset.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 9;
	private int hasLoadingLength = 0;
	/**
	 * The same paging trio for the type 2 family, which is driven by getEditSearchAction.
	 */
	private int editIDisplayStart = 0;
	private int editIDisplayLength = 9;
	private int editHasLoadingLength = 0;
	private String editSearch = "";
	/**
	 * Paging trio for the filter search (type 3), reset to page one each time the search button is
	 * pressed.
	 */
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 9;
	private int searchHasLoadingLength = 0;
	/**
	 * Chooses which request family onRefresh and onLoadMore repeat. The search button sets it to
	 * 3, and cancel or the no-data reload sets it back to 1.
	 */
	private int type = 1;//1:getData,2:getEditSearch,3:getSearch
	/**
	 * Reassigned to the Gson result on every full reply and appended to on load-more, so the
	 * current adapter and this field may point at different lists.
	 */
	private List<ApplyEntity> datasList = new ArrayList<ApplyEntity>();
	private MyAdapter adapter;
	/**
	 * Spinner backing lists filled by fillCarMenuDataList. Each map carries a "key" label and a
	 * "value" code, and the list index must match the spinner position.
	 */
	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();
	/**
	 * Filter values put straight into the list URL. "-1" means no filter for model, status, reason
	 * and company, and an empty department ID means no department.
	 */
	private String  carModerValue = "-1";
	/**
	 * Used until the status spinner's listener runs, which then overwrites it with the selected
	 * entry's value.
	 */
	private String  carStatueValue = "1";
	private String  reasonValue = "-1";
	private String companyId = "-1";
	private String departmentID = "";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyofcar);
		context = this;
		initView();
		
		// getMenuAction is handed mHandler, and the handler fills the three spinners when messages
		// with the MSG_GET_DICT_* codes arrive.
		getMenuAction(mHandler);
		// First page, offset 0 and length 9, answered under code 1.
		getDataAction(iDisplayStart,iDisplayLength,1);
		// Loading stays visible until case 1 swaps it for the list or the no-data layout.
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		
	}

	
	private void initView() {
		
		loadingLayout = (RelativeLayout) findViewById(R.id.applyOfCar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.applyOfCar_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.applyOfCar_leftLayout);
		button_select = (LinearLayout) findViewById(R.id.applyOfCar_btnselect);
		mListView = (XListView) findViewById(R.id.applyOfCar_xListView1);//搜索结果列表
		// Load-more starts enabled; cases 1 and 10 reset it from the row count of each reply.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		
		selectLayout = (RelativeLayout) findViewById(R.id.applyOfCar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.applyOfCar_carModel);//车型
		carStatueSpinner = (Spinner) findViewById(R.id.applyOfCar_carStatue);//车辆状态
		reasonSpinner = (Spinner) findViewById(R.id.applyOfCar_reason);//用车事由
		departmentTextView = (TextView) findViewById(R.id.applyOfCar_departmentTextView);//所属部门
		button_search = (TextView) findViewById(R.id.applyOfCar_btnSearch);//搜索按钮
		button_cancel = (TextView) findViewById(R.id.applyOfCar_btnCancel);//取消按钮
		
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 is treated as no filter and maps to "-1". Any other position reads
				// "value" from the same index of carModeList, so this list and the spinner's
				// adapter must stay the same list in the same order.
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				}else {
					carModerValue = "-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 also maps to "-1" here, not to the field's starting "1". The no-data
				// reload selects index 1, so after it the listener takes entry 1's value.
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carStatueValue="+carStatueValue);
				}else {
					carStatueValue = "-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"reasonValue="+reasonValue);
				}else {
					reasonValue = "-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// The no-data layout is clickable and acts as a retry that also resets every filter.
		button_back.setOnClickListener(this);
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
	
	
	/**
	 * Sends the list URL with every current filter. For example, the first call is (0, 9), which
	 * sets hasLoadingLength to 9. The next load-more calls (9, 18) and records 18, and the one
	 * after calls (18, 27).
	 */
	private void getDataAction(int iDisplayStart,int iDisplayLength,int what) {
		String url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_APPROVAL_LIST,departmentID,companyId, carStatueValue, carModerValue, reasonValue, iDisplayStart, iDisplayLength);
		new NetThread.carDataThread(mHandler,url,what).start();
		hasLoadingLength = iDisplayLength;
	}

	/**
	 * Sends the list URL with every filter at its no-filter value: an empty department and "-1"
	 * for company, status, model and reason.
	 */
	private void getEditSearchAction(String text,int iDisplayStart,int iDisplayLength,int what){
		String url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_APPROVAL_LIST,"","-1", "-1", "-1", "-1", iDisplayStart, iDisplayLength);
		new NetThread.carDataThread(mHandler,url,what).start();
		editHasLoadingLength = iDisplayLength;
	}
	/**
	 * Builds the same URL as getDataAction but records into searchHasLoadingLength, so
	 * filter-search paging leaves the type 1 counters alone.
	 */
	private void getSearchAction(int iDisplayStart,int iDisplayLength,int what) {
		String url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_APPROVAL_LIST,departmentID,companyId, carStatueValue, carModerValue, reasonValue, iDisplayStart, iDisplayLength);
		new NetThread.carDataThread(mHandler,url,what).start();
		searchHasLoadingLength = iDisplayLength;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.applyOfCar_leftLayout://返回
				finish();
				break;
			case R.id.applyOfCar_noDataRelativeLayout://重载刷新
				// Restores every filter default and the type 1 paging, then reloads page one under
				// code 1.
				carModerValue = "-1";
				carStatueValue = "1";
				reasonValue = "-1";
				companyId = "-1";
				departmentID = "";
				carModerSpinner.setSelection(0);
				// Index 1 is the status spinner's default selection; see the handler's status
				// dictionary case.
				carStatueSpinner.setSelection(1);
				reasonSpinner.setSelection(0);
				departmentTextView.setText("");
				type = 1;
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				loadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				selectLayout.setVisibility(View.GONE);
				getDataAction(iDisplayStart,iDisplayLength,1);
				break;
			case R.id.applyOfCar_btnselect://筛选
				// Opening the panel hides the other three layouts; a second tap while it is open
				// does nothing.
				if (selectLayout.getVisibility() == View.GONE) {
					selectLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.applyOfCar_btnCancel://取消
				// Returns to type 1 without a request, so the list shows whatever rows it already
				// holds.
				type = 1;
				selectLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			case R.id.applyOfCar_btnSearch://搜索
				selectLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				// A new filter search always starts from page one and is answered under code 10.
				// type is set to 3 so later refresh and load-more repeat this family.
				searchIDisplayStart = 0; 
				searchIDisplayLength = 9; 
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart,searchIDisplayLength,10);
				type = 3;
				break;
			case R.id.applyOfCar_departmentTextView://所属部门
				Intent intent = new Intent();
				intent.setClass(ApplyOfCarActivity.this,DepartmentchoiceActivity.class);
				// Request code 1 is matched in onActivityResult to read back the chosen company
				// and department.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main looper and every case below
	 * runs on the UI thread. NetThread delivers the raw response string in msg.obj under the code
	 * it was given. Each list case expects a JSON object with an "aaData" array.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Full load. A null or empty reply, a parse failure or an empty array all end on the
			// no-data layout.
			case 1:// 数据加载结果
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject json = new JSONObject(result);
						JSONArray jsonArray = json.getJSONArray("aaData");
						Gson gson = new Gson();
						// Each reply replaces the list wholesale, and a new adapter is built on it.
						// The old adapter shares the list cleared here, so it is notified first.
						datasList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						datasList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ApplyEntity>>() {
						}.getType());
						if (datasList.size()>0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							//数据不少于9条时显示“加载更多”按钮
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						}else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {// 数据为空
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
			// Refresh reply. It rebinds the rows and stops the indicators but leaves the layout
			// visibility and the load-more switch unchanged. On an empty array the view stays
			// bound to the cleared list, so it shows no rows, and a toast asks for a retry.
			case 2:// 数据刷新结果
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject json = new JSONObject(result);
						JSONArray jsonArray = json.getJSONArray("aaData");
						Gson gson = new Gson();
						datasList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						datasList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ApplyEntity>>() {
						}.getType());
						if (datasList.size()>0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						}else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					} else {// 数据为空
						ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showL(context, "数据刷新失败，请重试！", true);
					onLoad();
				}
				break;
				// Load-more reply. New rows are appended to datasList, and the whole list is
				// rebound through a new adapter.
				case 3:// 加载更多结果
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e(TAG, result);
							JSONObject json = new JSONObject(result);
							JSONArray jsonArray = json.getJSONArray("aaData");
							Gson gson = new Gson();
							//将获取到即将新添加的数据放在list集合里
							List<ApplyEntity> newList = new ArrayList<ApplyEntity>();
							newList.clear();
							newList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ApplyEntity>>() {
							}.getType());
							if (newList.size()>0) {
								//在服务器返回的数据非空的情况下，将数据按原来列表排序原则添加到datasList集合里
								datasList.addAll(newList);
								adapter = new MyAdapter(context, datasList);
								mListView.setAdapter(adapter);
								//使加载数据完成后，能直接显示在当前界面而不需要通过拉动滑动条查看新加载的项目
								int selectionNum = datasList.size() - newList.size();
								mListView.setSelection(selectionNum);
								onLoad();
							}else {
								onLoad();
								// An empty page means the server has no more rows; only the
								// indicators stop.
								ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
							}
						} else {// 数据为空
							ToastUtil.showL(context, "数据加载失败，请重试！", true);
							onLoad();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showL(context, "数据加载失败，请重试！", true);
						onLoad();
					}
					break;
			case 4:// 搜索结果
					try {
						String result = (String) msg.obj;
						if (result != null && !result.equals("")) {
							Log.e("搜索结果", "result="+result);
							JSONObject json = new JSONObject(result);
							JSONArray jsonArray = json.getJSONArray("aaData");
							Gson gson = new Gson();
							datasList.clear();
							datasList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ApplyEntity>>() {
							}.getType());
							if (datasList.size()>0) {
								adapter = new MyAdapter(context, datasList);
								mListView.setAdapter(adapter);
								//数据不少于9条时显示“加载更多”按钮
								if (datasList.size() >= 9) {
									mListView.setPullLoadEnable(true);
								} else {
									mListView.setPullLoadEnable(false);
								}
							}else {
								ToastUtil.showL(context, "没有数据，请重试！", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
					// fillCarMenuDataList, an inherited method, parses the dictionary reply into
					// the given list with the hint text. The adapter built here wraps that same
					// list, which the spinner listener indexes.
					case MSG_GET_DICT_SCHEDULE_PROGRESS:// 获取车辆状态下拉菜单数据
						try {
							String result = (String) msg.obj;
							if (result != null && !result.equals("")) {
								fillCarMenuDataList(result,"选择状态", carStatueList);
								SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carStatueList);
								carStatueSpinner.setAdapter(adapter);
								// Selecting index 1 also triggers the listener, which copies entry
								// 1's value into carStatueValue.
								carStatueSpinner.setSelection(1);//默认选中待审批
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				case MSG_GET_DICT_RECORD_CAR_TYPE:// 获取车型下拉菜单数据
						try {
							String result = (String) msg.obj;
							if (result != null && !result.equals("")) {
								fillCarMenuDataList(result,"选择车型", carModeList);
								SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carModeList);
								carModerSpinner.setAdapter(adapter);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				case MSG_GET_DICT_USE_REASON:// 获取用车事由下拉菜单数据
						try {
							String result = (String) msg.obj;
							if (result != null && !result.equals("")) {
								fillCarMenuDataList(result,"选择用车事由", carReasonList);
								SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carReasonList);
								reasonSpinner.setAdapter(adapter);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				// Filter search reply, handled like case 1: it replaces the rows, sets load-more
				// from the count of 9, and shows no-data on an empty or failed reply.
				case 10:// 筛选结果
						try {
							String result = (String) msg.obj;
							if (result != null && !result.equals("")) {
								Log.e("筛选结果", "result="+result);
								JSONObject json = new JSONObject(result);
								JSONArray jsonArray = json.getJSONArray("aaData");
								Gson gson = new Gson();
								datasList.clear();
								if (adapter != null) adapter.notifyDataSetChanged();
								datasList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ApplyEntity>>() {
								}.getType());
								if (datasList.size()>0) {
									adapter = new MyAdapter(context, datasList);
									mListView.setAdapter(adapter);
									mListView.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.GONE);
									//数据不少于9条时显示“加载更多”按钮
									if (datasList.size() >= 9) {
										mListView.setPullLoadEnable(true);
									} else {
										mListView.setPullLoadEnable(false);
									}
								}else {
									loadingLayout.setVisibility(View.GONE);
									mListView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else {// 数据为空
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
				// Posted by myThread when starting a refresh or load-more request throws, so the
				// indicators still stop.
				case 999:// 结束刷新/加载状态
					onLoad();
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Ends both pull indicators and stamps the header with the string from GetSystem.GetNowTime.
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
			case 1://getData刷新，重新刷新"车辆申请列表"
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart,iDisplayLength,2);
				break;
			case 2://getEditSearch刷新，重新刷新"搜索结果列表"
				editIDisplayStart = 0;
				editIDisplayLength = 9;
				editHasLoadingLength = 0;
				getEditSearchAction(editSearch,editIDisplayStart,editIDisplayLength,2);
				break;
			case 3://getSearch刷新，重新刷新"搜索条件结果列表"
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
			// If building or starting the request throws, the fallback thread stops the indicators
			// through message 999 about a second later.
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1://getData加载更多"车辆申请列表"
				iDisplayLength += 9;
				getDataAction(hasLoadingLength,iDisplayLength,3);
				break;
			case 2://getEditSearch加载更多"搜索结果列表"
				editIDisplayLength += 9;
				getEditSearchAction(editSearch,editHasLoadingLength,editIDisplayLength,3);
				break;
			case 3://getSearch加载更多"搜索条件结果列表"
				searchIDisplayLength += 9;
				getSearchAction(searchHasLoadingLength,searchIDisplayLength,3);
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
	 * Sleeps for one second on its own thread, then sends message 999 to mHandler. If it is
	 * interrupted, nothing is sent.
	 */
	private class myThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * getView looks up every field again on each call, so the holder only carries the row views
	 * between those lookups.
	 */
	private class ViewHolder{
		TextView dateAndTime;//时间
		TextView applicant;//申请人
		TextView company;//所属公司
		TextView statue;//车辆状态
		TextView startTime;//用车开始时间
		TextView endTime;//用车结束时间
		TextView carType;//申请车型
		
		RelativeLayout aboveLayout;
		RelativeLayout belowLayout;
		LinearLayout contentLayout;
	}
	
	/**
	 * Keeps a reference to the list it was built with. The handler builds a new adapter for every
	 * reply rather than notifying this one.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		private List<ApplyEntity> lists;
		
		public MyAdapter(Context context,List<ApplyEntity> lists) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.lists = lists;
		}
		@Override
		public int getCount() {
			// Both branches yield the list size, including 0 for an empty list.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.dateAndTime = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_dateAndTime);
			viewHolder.applicant = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_applicant);
			viewHolder.company = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_company);
			viewHolder.statue = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_statue);
			viewHolder.startTime = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_startTime);
			viewHolder.endTime = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_endTime);
			viewHolder.carType = (TextView)convertView.findViewById(R.id.applyOfCar_listview_item_carType);
			viewHolder.aboveLayout = (RelativeLayout)convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			viewHolder.belowLayout = (RelativeLayout)convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			
			final ApplyEntity entity = lists.get(position);
			entity.getVA_ID();
			// SCHEDULE_TIME must hold a date and a time separated by a space, with the date as
			// year-month-day joined by "-". Otherwise the split or parseInt throws out of getView.
			String lastTime = entity.getSCHEDULE_TIME();
					String[] date = lastTime.split(" ");
					String[] dateitem = date[0].split("-");
					int year = Integer.parseInt(dateitem[0]);//年
					int month = Integer.parseInt(dateitem[1]);//月
					int day = Integer.parseInt(dateitem[2]);//日
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					int nowYear = calendar.get(Calendar.YEAR);//获取当前年
					int nowMonth = calendar.get(Calendar.MONTH)+1;//月
					int nowDay = calendar.get(Calendar.DAY_OF_MONTH);//日
					
					// A row is labelled today or yesterday only within the current year and month.
					// For example, day 9 against today's day 10 shows 昨天 followed by the time
					// part. Other dates show only the date part.
					if (year == nowYear) {//同年
						if (month == nowMonth) {//同月
							if (day == nowDay) {//同天
								viewHolder.dateAndTime.setText("今天"+"\t"+date[1]);
							}else if (nowDay-day == 1) {
								viewHolder.dateAndTime.setText("昨天"+"\t"+date[1]);
							}else {
								viewHolder.dateAndTime.setText(date[0]);
							}
						}else {
							viewHolder.dateAndTime.setText(date[0]);
						}
					}else {
						viewHolder.dateAndTime.setText(date[0]);//时间
					}
					
			viewHolder.applicant.setText("申请人\t\t"+entity.getVA_CREATER());//申请人
			// The company line shows the CD_ID field as it is.
			viewHolder.company.setText(entity.getCD_ID());//所属公司
			
			String statueString = entity.getSCHEDULE_NAME();
			viewHolder.statue.setText(statueString);
			// 待审批 rows get the normal backgrounds and rgb(63, 94, 181) time text. Any other
			// non-empty status gets the default backgrounds and rgb(63, 130, 181). A null or empty
			// status sets neither.
			if (statueString != null && !statueString.equals("")) {
				if (statueString.equals("待审批")) {//待审批状态的UI
					viewHolder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);
					viewHolder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					viewHolder.startTime.setTextColor(Color.rgb(63, 94, 181));
					viewHolder.endTime.setTextColor(Color.rgb(63, 94, 181));
				}else {//除待审批外，其他状态的UI
					viewHolder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					viewHolder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					viewHolder.startTime.setTextColor(Color.rgb(63, 130, 181));
					viewHolder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}
			// The first format parses the server time; the second produces the Chinese date text
			// that is then cut down.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat2=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			String startTime = entity.getVA_USETIMEBEGIN();//用车开始时间
			String endTime = entity.getVA_USETIMEEND();//用车结束时间
			try {
				if (startTime != null && !startTime.equals("")) {
					Date startDate = dateFormat.parse(startTime);//开始时间
					String week = CalendarUtil.getWeekOfDate(startDate);//星期
					String newstartTime = dateFormat2.format(startDate);
					// In "yyyy年MM月dd日 HH时mm分ss秒", characters 5 to 10 are "MM月dd日", for example
					// "03月07日". Characters 11 to 15 of the server string "yyyy-MM-dd HH:mm:ss" are
					// "HH:mm".
					viewHolder.startTime.setText("开始用车时间\t"+newstartTime.substring(5, 11)+"\t"+week+"\t"+startTime.substring(11, 16));
				}else {
					viewHolder.startTime.setText("开始用车时间\t");//开始用车时间
				}
				if (endTime != null && !endTime.equals("")) {
					Date endDate = dateFormat.parse(endTime);//结束时间
					String week = CalendarUtil.getWeekOfDate(endDate);//星期
					String newendTime = dateFormat2.format(endDate);
					viewHolder.endTime.setText("结束用车时间\t"+newendTime.substring(5, 11)+"\t"+week+"\t"+endTime.substring(11, 16));
				}else {
					viewHolder.endTime.setText("结束用车时间\t");//结束用车时间
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.carType.setText("申请车型\t\t"+entity.getV_MODEL()+"\t\t"+entity.getVA_REASON());//申请车型
			// Opens the detail screen with this row's entity under request code 2. Result code 20
			// from that screen triggers a reload in onActivityResult.
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, ApplyOfCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 2);
				}
			});
			return convertView;
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen reports a change with 20. The first page is reloaded under code 1 with
		// the current filters, and loading is shown until the reply.
		if (requestCode == 2 && resultCode == 20) {//申请审核界面状态改变，刷新父界面
			Log.e("ApplyOfCarActivity", "requestCode==2 && resultCode==20");
			getDataAction(0,9,1);
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
		}else if (requestCode == 1 && resultCode == RESULT_OK) {
			// With RESULT_OK, the department screen is expected to return extras.
			Bundle bundle = data.getExtras();
			// companyId comes from the string extra "tag1" and departmentID from the string extra
			// "tag". Both are used by the next load or filter search.
			String tag1 = bundle.getString("tag1");
			String tag = bundle.getString("tag");
			// An empty "tag1" falls back to company "-1", and an empty "tag" to no department.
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
			// Shows the returned "name" in the department field.
			String name = bundle.getString("name");
			departmentTextView.setText(name);
		}
	}
	
	
	
	/**
	 * Shows the "key" label of each map. It wraps the same list the spinner listener reads "value"
	 * from, so positions line up; the constructor replaces the initial empty list.
	 */
	private class SpinnerAdapter2 extends BaseAdapter{
		
		private Context mContext;
		private  List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
		private LayoutInflater inflater;

		
		public SpinnerAdapter2(Context mContext, List<Map<String, String>> datas) {
			this.mContext = mContext;
			this.mData = datas;
			inflater = LayoutInflater.from(mContext);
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
			ViewHolder2 viewHolder2;
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(viewHolder2);
			}else {
				viewHolder2 = (ViewHolder2)convertView.getTag();
			}
			viewHolder2.textView = (TextView)convertView.findViewById(R.id.spinner_textView1);
			Map<String, String> map = mData.get(position);
			viewHolder2.textView.setText(map.get("key"));
			return convertView;
		}
		
	}
	
	/**
	 * Carries the single label view of a spinner row between getView calls.
	 */
	private class ViewHolder2{
		TextView textView;
	}
}
