/*
 * Shows a pageable, pull-to-refresh list of vehicles and their use status, fetched from one server
 * endpoint in three modes: unfiltered, by typed keyword, and by spinner and department filters.
 * Each request runs on a NetThread.carDataThread that posts the response string to mHandler under
 * a what code. The handler parses the JSON aaData array with Gson into datas and rebuilds
 * MyAdapter. The field type remembers the active mode, so onRefresh and onLoadMore re-issue the
 * matching request, and each mode keeps its own start, length and loaded-length counters. The
 * filter spinners are filled from menu responses requested through getMenuAction, and the
 * department comes back from DepartmentchoiceActivity.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.nordano.bean.CarEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 车辆使用状态
 */
public class StatueOfCarActivity extends CarScheduleBaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	
	private final String TAG = StatueOfCarActivity.class.getSimpleName();
	
	private LinearLayout button_back,button_select,contentLayout;
	/**
	 * The handler and onClick switch these between the loading, no-data, list and filter-panel
	 * states by toggling their visibility.
	 */
	private RelativeLayout loadingLayout,noDataLayout,selectLayout;
	private XListView mListView;
	private MyAdapter adapter;
	private Context context;
	private Spinner carModerSpinner,carStatueSpinner,reasonSpinner;
	private TextView departmentTextView;
	private EditText editText;
	private TextView button_search,button_cancel;
	
	/**
	 * Paging for the unfiltered list: iDisplayStart is sent as the start offset, iDisplayLength
	 * grows by 29 on each load-more, and hasLoadingLength holds the length of the last request,
	 * which becomes the next load-more start.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 29;
	private int hasLoadingLength = 0;
	
	/**
	 * The same three counters for keyword search, plus the current keyword, which refresh and
	 * load-more reuse.
	 */
	private int editIDisplayStart = 0;
	private int editIDisplayLength = 29;
	private int editHasLoadingLength = 0;
	private String editSearch = "";
	
	/**
	 * The same counters for the filter search built by getSearchAction.
	 */
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 29;
	private int searchHasLoadingLength = 0;
	
	/**
	 * Active mode: 1 is the unfiltered list, 2 is keyword search and 3 is filter search; onRefresh
	 * and onLoadMore switch on it to pick the request.
	 */
	private int type = 1;//默认为1，刷新
	/**
	 * When false, clearing the search box does not reload the unfiltered list. The search button
	 * and the no-data tap set it false before calling editText.setText("") for that reason, and
	 * result cases 1 and 10 set it back to true.
	 */
	private boolean isRefrush = true;
	
	/**
	 * Rows shown by the list; full loads replace this reference with the freshly parsed list, and
	 * load-more appends to it.
	 */
	private List<CarEntity> datas = new ArrayList<CarEntity>();
	/**
	 * Spinner entries as maps with a display key and a request value; the list index matches the
	 * spinner position the listeners receive.
	 */
	private List<Map<String, String>> carModeList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String,String>>();
	
	/**
	 * Filter values sent by getSearchAction; "-1", and an empty department, are the not-set
	 * values.
	 */
	private String carModerValue = "-1";//车辆型号，默认为-1
	private String carStatueValue = "-1";//车辆状态，默认为-1
	private String reasonValue = "-1";//用车事由，默认为-1
	
	private String companyId = "-1";//公司ID，默认为-1
	private String departmentID = "";//部门ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statueofcar);
		context = this;
		
		// initView binds every view the handler and listeners use, so it runs before any request
		// is started.
		initView();
		
		// Requests the first unfiltered page with what 1, then the three filter menus. mHandler
		// was created on the main thread, so responses are handled only after onCreate returns,
		// and the loading state set below is still in time.
		getDataAction(iDisplayStart, iDisplayLength, 1);
		getMenuAction(mHandler);//获取筛选菜单数据
		
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}	
	
	/**
	 * Binds the views and wires the listeners; load-more starts enabled, and each full-load result
	 * later turns it on or off by page size.
	 */
	private void initView(){
		button_back = (LinearLayout) findViewById(R.id.statueofcar_leftLayout);
		button_select = (LinearLayout) findViewById(R.id.statueofcar_btnselect);
		
		loadingLayout = (RelativeLayout) findViewById(R.id.statueofcar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.statueofcar_noDataRelativeLayout);
		contentLayout = (LinearLayout) findViewById(R.id.statueofcar_contentLayout);
		
		mListView = (XListView) findViewById(R.id.statueofcar_xListView1);
		mListView.setPullLoadEnable(true);//开启加载更多
		mListView.setXListViewListener(this);
		
		selectLayout = (RelativeLayout) findViewById(R.id.statueofcar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.statueofcar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.statueofcar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.statueofcar_reason);
		departmentTextView = (TextView) findViewById(R.id.statueofcar_departmentTextView);
		button_search = (TextView) findViewById(R.id.statueofcar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.statueofcar_btnCancel);
		
		editText = (EditText) findViewById(R.id.statueofcar_search);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text starts a fresh keyword search from offset 0 with what 4 on
				// every edit; an empty box returns to the unfiltered list only while isRefrush is
				// true.
				editSearch = s.toString();
				if (!TextUtils.isEmpty(editSearch)) {
					type = 2;//搜索
					editIDisplayStart = 0;
					editIDisplayLength = 29;
					editHasLoadingLength = 0;
					getEditSearchAction(editSearch, editIDisplayStart, editIDisplayLength, 4);
				} else {
					if (isRefrush) {
						type = 1;
						iDisplayStart = 0;
						iDisplayLength = 29;
						hasLoadingLength = 0;
						getDataAction(iDisplayStart, iDisplayLength, 1);
					}
				}
			}
		});
		
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is taken as no choice and resets the filter to "-1". Any other
				// position reads the value stored at that index, which getSearchAction sends on
				// the next search.
				if (position!=0) {
					String carModerKey = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner","key="+carModerKey+"carModerValue="+carModerValue);
				} else {
					carModerValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position!=0) {
					String carStatueKey = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner","key="+carStatueKey+"carStatueValue="+carStatueValue);
				} else {
					carStatueValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position!=0) {
					String carReasonKey = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner","key="+carReasonKey+"reasonValue="+reasonValue);
				} else {
					reasonValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
		
		// All clickable controls share onClick, which dispatches on the view id.
		button_back.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);
		
	}
	
	/***
	 * 获取车辆使用状态
	 * @param iDisplayStart
	 * @param iDisplayLength
	 * @param what
	 */
	private void getDataAction(int iDisplayStart,int iDisplayLength,int what){
		// Builds the request with empty strings in the five other slots, so only the paging window
		// is set.
		String url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_VEHC_USE_STATE, "", "", "", "", "",iDisplayStart ,iDisplayLength);
		new NetThread.carDataThread(mHandler, url,what).start();
		// Records the requested length as the start of the next load-more; for example, the first
		// page 0/29 leaves 29, so load-more asks for start 29 with length 58.
		hasLoadingLength = iDisplayLength;
	}
	
	/**
	 * Keyword search against the same endpoint, passing the text as the key parameter. The result
	 * goes to mHandler under the given what: 4 for a new search, or 2 and 3 from refresh and
	 * load-more.
	 */
	private void getEditSearchAction(String key,int iDisplayStart,int iDisplayLength,int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("iDisplayStart", String.valueOf(iDisplayStart));
		map.put("iDisplayLength", String.valueOf(iDisplayLength));
		
		String url = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_VEHC_USE_STATE, map);
		new NetThread.carDataThread(mHandler, url,what).start();
		editHasLoadingLength = iDisplayLength;
	}
	
	/**
	 * Filter search sending department, company, status, model and reason alongside the paging
	 * window; defaults of "-1" or empty are sent as they are.
	 */
	private void getSearchAction(int iDisplayStart,int iDisplayLength,int what){
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("department", departmentID);//部门ID
    	map.put("rentCompanyId", companyId);//公司ID，默认-1
    	map.put("status", carStatueValue);//车辆状态，默认-1
    	map.put("model", carModerValue);//车辆型号，默认-1
    	map.put("vaReason", reasonValue);//用车事由，默认-1
    	map.put("iDisplayStart", String.valueOf(iDisplayStart));
		map.put("iDisplayLength", String.valueOf(iDisplayLength));
    	
        String url = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_VEHC_USE_STATE, map);
        new NetThread.carDataThread(mHandler, url, what).start();
        searchHasLoadingLength = iDisplayLength;
    }
	
	
	
	// 利用Handler从子线程更新UI
	private Handler mHandler = new Handler() {
		
		// Dispatches on the what code given to carDataThread, with msg.obj carrying the response
		// text. Cases 1, 4 and 10 replace the list, 2 replaces it after a pull-refresh, 3 appends
		// after load-more, the dictionary cases fill the spinners, and 999 only stops the
		// indicators.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://加载车辆最新状态列表数据
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						Log.e(TAG, result);
						// A fresh unfiltered result re-enables reloading when the search box is
						// emptied.
						isRefrush = true;
						JSONObject object = new JSONObject(result);
						// The total is read but not kept. JSONObject.getInt throws if it is
						// missing or not numeric, which lands in the catch and leaves the views as
						// they were.
						object.getInt("iTotalRecords");
						JSONArray array = object.getJSONArray("aaData");
						Gson gson = new Gson();
						// Clearing empties the list the current adapter still holds before the
						// reference is swapped for the parsed one.
						datas.clear();
						datas = gson.fromJson(array.toString(),new TypeToken<List<CarEntity>>() {}.getType());
						Log.e(TAG, "数据长度:"+datas.size());
						if (datas.size()>0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							contentLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							
							//判断数据长度是否达到加载更多的长度
							if (datas.size()>=29) {
								mListView.setPullLoadEnable(true);//开启加载更多
							} else {
								mListView.setPullLoadEnable(false);//关闭加载更多
							}
						} else {
							mListView.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						// A null or empty response shows the no-data view, which the user can tap
						// to retry.
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			case 2://刷新车辆最新状态列表数据
				// Shared by refresh in all three modes; onLoad stops the pull header on each
				// non-throwing path, including an empty response.
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						Log.e(TAG, "刷新"+result);
						JSONObject object = new JSONObject(result);
						object.getInt("iTotalRecords");
						JSONArray array = object.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(array.toString(),new TypeToken<List<CarEntity>>() {}.getType());
						if (datas.size()>0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							
							//判断数据长度是否达到加载更多的长度
							if (datas.size()>=29) {
								mListView.setPullLoadEnable(true);//开启加载更多
							} else {
								mListView.setPullLoadEnable(false);//关闭加载更多
							}
							onLoad();
						} else {
							// The clear above may have emptied the list the shown adapter holds.
							adapter.notifyDataSetChanged();
							onLoad();
							ToastUtil.showL(context, "没有数据，请重试！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 3://加载更多车辆最新状态列表数据
				// Shared by load-more in all three modes; new rows are appended to datas and a new
				// adapter is set over the whole list.
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						Log.e(TAG, "加载更多"+result);
						JSONObject object = new JSONObject(result);
						object.getInt("iTotalRecords");
						JSONArray array = object.getJSONArray("aaData");
						Gson gson = new Gson();
						List<CarEntity> subDatas = new ArrayList<CarEntity>();
						subDatas.clear();
						subDatas = gson.fromJson(array.toString(),new TypeToken<List<CarEntity>>() {}.getType());
						if (subDatas.size()>0) {
							datas.addAll(subDatas);
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							
							// Scrolls to the first appended row; for example, 29 existing rows
							// plus 29 new ones gives 58 - 29 = 29.
							int position = datas.size()-subDatas.size();
							mListView.setSelection(position);
							onLoad();
						} else {
							// An empty page keeps the list as it is and only tells the user
							// everything is loaded.
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					} else {
						onLoad();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			case 4://搜索车辆使用状态
				// Keyword results replace the list without touching isRefrush. An empty result
				// only shows a toast, with no new adapter set, so the previous rows stay on
				// screen; a null response is ignored.
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						Log.e("车辆搜索结果", "result="+result);
						JSONObject object = new JSONObject(result);
						object.getInt("iTotalRecords");
						JSONArray array = object.getJSONArray("aaData");
						Gson gson = new Gson();
						datas = gson.fromJson(array.toString(),new TypeToken<List<CarEntity>>() {}.getType());
						Log.e(TAG, "数据长度:"+datas.size());
						if (datas.size()>0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							contentLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							
							//判断数据长度是否达到加载更多的长度
							if (datas.size()>=29) {
								mListView.setPullLoadEnable(true);//开启加载更多
							} else {
								mListView.setPullLoadEnable(false);//关闭加载更多
							}
						} else {
							ToastUtil.showL(context, "没有数据，请重试！", true);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 6://加载部门列表数据
				try {
					// A department list response is only logged; the department choice comes from
					// DepartmentchoiceActivity instead.
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						Log.e("部门查询结果", "result="+result);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case MSG_GET_DICT_SCHEDULE_PROGRESS://加载状态数据
				// Each of the three dictionary responses requested by getMenuAction fills its list
				// through fillCarMenuDataList with a placeholder label, then gives the matching
				// spinner a new SpinnerAdapter2 over that list.
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						fillCarMenuDataList(result, "选择状态", carStatueList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carStatueList);
						carStatueSpinner.setAdapter(adapter);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case MSG_GET_DICT_RECORD_CAR_TYPE://加载车型下拉列表数据
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						fillCarMenuDataList(result, "选择车型", carModeList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carModeList);
						carModerSpinner.setAdapter(adapter);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case MSG_GET_DICT_USE_REASON://加载用车事由下拉列表数据
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						fillCarMenuDataList(result, "选择用车事由", carReasonList);
						SpinnerAdapter2 adapter = new SpinnerAdapter2(context,carReasonList);
						reasonSpinner.setAdapter(adapter);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 10://加载筛选结果数据
				// Filter results. Unlike case 1, an empty or null result hides the whole content
				// layout, not just the list, and shows the no-data view.
				try {
					String result = (String) msg.obj;
					if (null != result && !result.equals("")) {
						isRefrush = true;
						Log.e("车辆筛选结果", "result="+result);
						JSONObject object = new JSONObject(result);
						object.getInt("iTotalRecords");
						JSONArray array = object.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(array.toString(),new TypeToken<List<CarEntity>>() {}.getType());
						Log.e(TAG, "数据长度:"+datas.size());
						if (datas.size()>0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							contentLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							
							//判断数据长度是否达到加载更多的长度
							if (datas.size()>=29) {
								mListView.setPullLoadEnable(true);//开启加载更多
							} else {
								mListView.setPullLoadEnable(false);//关闭加载更多
							}
						} else {
							contentLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
					} else {
						contentLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 999:
				// Posted by myThread after refresh or load-more throws, so the header and footer
				// indicators still stop.
				onLoad();
				break;
				
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.statueofcar_leftLayout://返回
			finish();
			break;
			
		case R.id.statueofcar_departmentTextView://选择部门
			// Request code 1 is matched in onActivityResult, which stores the chosen company and
			// department for the next filter search.
			Intent intent = new Intent();
			intent.setClass(this, DepartmentchoiceActivity.class);
			startActivityForResult(intent, 1);
			
			break;
			
		case R.id.statueofcar_btnselect://筛选
			// Opens the filter panel only when it is hidden, and hides the content, no-data and
			// loading views so the panel stands alone.
			if (selectLayout.getVisibility()==View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		
		case R.id.statueofcar_btnCancel://取消
			// Cancel switches back to mode 1 without a request, so the list keeps whatever the
			// last load put there.
			type = 1;
			isRefrush = true;
			selectLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			break;
		
		case R.id.statueofcar_btnSearch://查询
			// isRefrush is cleared before blanking the text so the TextWatcher does not also send
			// an unfiltered reload. The filter request then runs with what 10, and type 3 makes
			// refresh and load-more use the filters.
			isRefrush = false;
			editText.setText("");
			selectLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			
			searchIDisplayStart = 0;
			searchIDisplayLength = 29;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			type = 3;
			break;
			
		case R.id.statueofcar_noDataRelativeLayout://空
			// Resets every filter and spinner to its default and reloads the unfiltered first
			// page. isRefrush is false while the text is cleared, so only the explicit request
			// below is sent.
			isRefrush = false;
			editText.setText("");
			
			carModerValue = "-1";//车辆型号，默认为-1
			carStatueValue = "-1";//车辆状态，默认为-1
			reasonValue = "-1";//用车事由，默认为-1
			
			companyId = "-1";//公司ID，默认为-1
			departmentID = "";//部门ID
			
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(0);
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

		default:
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
        case 1:  
            // Takes the company id from extra tag1 and the department id from tag, falling back to
            // "-1" and empty, and shows the name extra. No search runs here; the values wait for
            // the search button.
            if(resultCode==RESULT_OK){
            	Log.e("车辆使用状态", "requestCode==1 && resultCode==-1");
            	
                Bundle b=data.getExtras();
                
                String companyText = String.valueOf(b.getInt("tag1"));
                String departmentText = b.getString("tag");
                
                if (!TextUtils.isEmpty(companyText)) {
                	companyId = b.getString("tag1");//公司ID
				} else {
					companyId = "-1";
				}
                if (!TextUtils.isEmpty(departmentText)) {
                	departmentID = b.getString("tag");//部门ID
				} else {
					departmentID = "";
				}
                
                String fullName = b.getString("name");
                
                departmentTextView.setText(fullName);
                
                Log.e("车辆使用状态", "companyId=="+companyId);
                Log.e("车辆使用状态", "departmentID=="+departmentID);
                
            }
            break;  
        default:  
            break;  
        }  
    } 
	
	//加载完毕，停止刷新 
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
				iDisplayStart = 0;
				iDisplayLength = 29;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
				
			case 2:
				editIDisplayStart = 0;
				editIDisplayLength = 29;
				editHasLoadingLength = 0;
				getEditSearchAction(editSearch, editIDisplayStart, editIDisplayLength, 2);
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
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				iDisplayLength += 29;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
				
			case 2:
				editIDisplayLength += 29;
				getEditSearchAction(editSearch, editHasLoadingLength, editIDisplayLength, 3);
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
	 * Waits one second off the main thread, then posts what 999 so the handler calls onLoad on the
	 * main thread.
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
	
	
	/***
	 * 车辆最新状态列表适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter{

		/**
		 * Keeps the list it was given by reference, so changes to that list appear on the next
		 * redraw.
		 */
		private Context context;
		private LayoutInflater inflater;
		private List<CarEntity> data;

		public MyAdapter(Context context,List<CarEntity> data){
			this.context = context;
			this.inflater=LayoutInflater.from(context);
			this.data=data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's holder from its tag, but looks the views up again on every
			// call.
			final ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.statueofcar_listview_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.statueofcar_listview_itemLayout);
			holder.layout_department = (LinearLayout) convertView.findViewById(R.id.statueofcar_listview_item_textView3Layout);
			
			holder.licenseplate = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView1);
			holder.carType = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView2);
			holder.department = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView3);
			holder.statue = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView4);
			
			holder.licenseplate.setText("车牌："+data.get(position).getV_PLATES());
			holder.carType.setText("车型："+data.get(position).getVM_ID());
			
			// Hides the department line when CD_ID is null or empty, and shows it again when a
			// recycled row is bound to an entry that has one.
			String departmentString = data.get(position).getCD_ID();
			if (departmentString!=null && !departmentString.equals("")) {
				holder.department.setText("部门："+departmentString);
				holder.layout_department.setVisibility(View.VISIBLE);
			} else {
				holder.layout_department.setVisibility(View.GONE);
			}
			holder.statue.setText(data.get(position).getV_STATUS());
			
			// Captured per row, so the click opens the detail screen for this position's entity,
			// passed as the "entity" extra.
			final CarEntity entity = data.get(position);
			
			/**点击车辆状态跳转到车辆详情*/
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,StatueOfCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}
	
	/***
	 *状态
	 *
	 */
	private class SpinnerAdapter2 extends BaseAdapter{
		
		/**
		 * Shows each map's key in the spinner; the listeners read the value at the same position.
		 */
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();	
		private Context mContext;
		private LayoutInflater inflater;
		
		public SpinnerAdapter2(Context context,List<Map<String, String>> data) {
			mContext = context;
			this.mData = data;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns the list size, which is 0 for an empty list.
			return mData.size() != 0 ? mData.size(): 0;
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
	/**
	 * Holder for the one text view of item_spiner, shared by both spinner adapters.
	 */
	private class ViewHolder2{
		TextView textView;
	}
	
	/***
	 *状态
	 *
	 */
	private class SpinnerAdapter extends BaseAdapter{
		
		/**
		 * Works like SpinnerAdapter2 but over plain strings, which are shown as they are.
		 */
		private List<String> mData = new ArrayList<String>();	
		private Context mContext;
		private LayoutInflater inflater;
		
		public SpinnerAdapter(Context context,List<String> data) {
			mContext = context;
			this.mData = data;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData.size() != 0 ? mData.size(): 0;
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
			
			viewHolder.textView.setText(mData.get(position));
			
			return convertView;
		}
		
	}
	
	/**车辆最新状态列表视图*/
	private class ViewHolder{
		/**
		 * Views of one status row, kept in the row's tag by MyAdapter.
		 */
		LinearLayout itemLayout,layout_department;
		TextView licenseplate,carType,department,statue;
	}
	
}
