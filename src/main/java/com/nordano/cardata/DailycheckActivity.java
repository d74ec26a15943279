/*
 * Shows a paged list of daily vehicle check records from a server, plus a plate search box whose
 * matches appear in a drop-down popup. Each request runs on a background NetThread.carDataThread,
 * which posts its result to handler under a message code. handler parses the reply, replaces
 * dailychecks and sets a new ChildAdapter, or fills the id/name suggestion lists. Picking a
 * suggestion sets store, which becomes the key filter for later list requests. Pull-to-refresh and
 * load-more change the paging fields first; when offline, myThread posts code 999 so the list
 * indicators still stop.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.Dailycheck;
import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailycheckActivity extends BaseActivity implements XListView.IXListViewListener {
	public static final String TAG = DailycheckActivity.class.getSimpleName();
	LinearLayout bt_back;
	EditText search;
	ImageView btn_query;
	XListView mListView;
	/**
	 * Message codes passed with each request and switched on in handler; GetVehcList (4) and 999
	 * share the same switch.
	 */
	private final int GetList = 1;
	private final int GET_NEXT = 2;
	private final int PULL = 3;
	List<Dailycheck> dailychecks = new ArrayList<Dailycheck>();
	/**
	 * Paging window sent with every list request; load-more keeps the start at 0 and grows the
	 * length, so the server returns 9, then 18, then 27 rows, and so on.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 9;
	private final int GetVehcList = 4;
	private PopupWindow popup;
	ListView listView;
	/**
	 * Suggestion ids and display names filled together in the GetVehcList branch, so index i in id
	 * always belongs to index i in name.
	 */
	List<String> id = new ArrayList<String>();
	List<String> name = new ArrayList<String>();
	View contatcview;
	String ids;
	/**
	 * Selected plate sent as the key parameter; an empty value means the list is unfiltered.
	 */
	String store = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initpop();
	}

	public void init() {
		setContentView(R.layout.daily_check);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this.onClickListener);
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(textWatcher);
		btn_query = (ImageView) findViewById(R.id.btn_query);
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Initial load uses the empty store and the first window of 9 rows.
		getDataAction(GetList);
	}

	public void getDataAction(int what) {
		// When offline nothing is sent, so no message reaches handler and the list stays as it
		// was.
		if (NetWork.isNetStatue(this.getApplication())) {
			// With store "" and the default paging the query ends in
			// key=&iDisplayStart=0&iDisplayLength=9.
			String url = Configs.url
					+ "api/business/DailyCheck/GetList?key=" + store
					+ "&iDisplayStart=" + iDisplayStart + "&iDisplayLength="
					+ iDisplayLength;

			// The thread posts its result back to handler, so JSON parsing and adapter changes
			// happen on the thread that created handler.
			new Thread(
					new NetThread.carDataThread(handler, url, what)).start();
		}
	}

	// 选项
	public void initpop() {
		contatcview = getLayoutInflater().inflate(R.layout.optins, null);
		listView = (ListView) contatcview.findViewById(R.id.list);
		// Full-width popup under the search box that lists vehicle matches from OptionsAdapter.
		popup = new PopupWindow(contatcview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		// A background drawable is set together with setOutsideTouchable so touches outside the
		// popup can close it.
		popup.setBackgroundDrawable(new BitmapDrawable());
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			search.setFocusable(true);
			// This local store shadows the field; the field is compared and updated through
			// DailycheckActivity.this.
			String store = search.getText().toString().trim();
			// Returns when the text equals the selected plate, which is what happens when a
			// suggestion click calls setText, so a selection does not start a new lookup.
			if (TextUtils.equals(DailycheckActivity.this.store, store)) {
				return;
			}
			try {
				// Lookups start only at three or more trimmed characters: "AB" does nothing, "ABC"
				// requests matching vehicles.
				if (store.length()> 2&&s.toString()!=null&&!DailycheckActivity.this.store.equals(s.toString())) {
					// 按车牌号获取车辆列表
					String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES
							+ "?plates=" + store;
					new Thread(
							new NetThread.carDataThread(handler, url,
									GetVehcList)).start();
				}
				// Clearing the box drops the filter and reloads with the current paging values,
				// which may be larger than 9 after load-more.
				if (store.length() == 0) {
					DailycheckActivity.this.store = "";
					getDataAction(GetList);
				}
			} catch (Exception e) {
				Log.w(TAG, "afterTextChanged: Exception >>" + e.getMessage());
			}
		}
	};
	
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Plain list load from init, a cleared search or a chosen suggestion; it does not call
			// onLoad, because no refresh indicator is running.
			case GetList:
				try {
					String result = msg.obj.toString();
					// An empty JSON array keeps the rows already shown.
					if (result == null || result.equals("[]")) {

					} else {
						JSONObject oj = new JSONObject(result);
						// The reply is an object whose aaData array holds the rows, which Gson
						// maps to Dailycheck objects.
						JSONArray jsonArray = oj.getJSONArray("aaData");

						Gson gson = new Gson();
						 dailychecks = gson
								.fromJson(jsonArray.toString(),
										new TypeToken<List<Dailycheck>>() {
										}.getType());
						ChildAdapter adapter = new ChildAdapter(
								getApplicationContext(), dailychecks);
						mListView.setAdapter(adapter);
						mListView.setPullLoadEnable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to onRefresh; onLoad runs after success, an empty reply and a parse error, so
			// the refresh indicator always stops.
			case GET_NEXT:
				try {
					String result = msg.obj.toString();
					if (result == null || result.equals("[]")) {
						onLoad();
					} else {
						JSONObject oj = new JSONObject(result);
						JSONArray jsonArray = oj.getJSONArray("aaData");
						Gson gson = new Gson();
						// Empties the previous list object before the reference is replaced by the
						// freshly parsed one.
						dailychecks.clear();
						dailychecks = gson
								.fromJson(jsonArray.toString(),
										new TypeToken<List<Dailycheck>>() {
										}.getType());
						ChildAdapter adapter = new ChildAdapter(
								getApplicationContext(), dailychecks);
						mListView.setAdapter(adapter);
						mListView.setPullLoadEnable(true);
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
				}
				break;
			// Reply to onLoadMore: the whole enlarged window is parsed and shown in a new adapter,
			// not appended to the old rows.
			case PULL:
				try {
					String result = msg.obj.toString();
					if (result == null || result.equals("[]")) {
						onLoad();
					} else {
						JSONObject oj = new JSONObject(result);
						JSONArray jsonArray = oj.getJSONArray("aaData");

						Gson gson = new Gson();
						dailychecks.clear();
						dailychecks = gson
								.fromJson(jsonArray.toString(),
										new TypeToken<List<Dailycheck>>() {
										}.getType());
						ChildAdapter adapter = new ChildAdapter(
								getApplicationContext(), dailychecks);
						mListView.setAdapter(adapter);
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
				}
				break;
			case GetVehcList:
				try {
					// Old suggestions are cleared first, so an empty reply leaves both lists empty
					// and the popup unchanged.
					id.clear();
					name.clear();
					if (msg.obj.equals("")) {
						break;
					}
					// Expects a bare array of objects with id and text fields; optString yields an
					// empty string when a field is absent.
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						id.add(jsonArray.getJSONObject(i).optString("id"));
						name.add(jsonArray.getJSONObject(i).optString("text"));
					}
					OptionsAdapter optionsAdapter = new OptionsAdapter(
							DailycheckActivity.this, name);
					listView.setAdapter(optionsAdapter);
					// The popup opens below the search box with the new names.
					popup.showAsDropDown(search);
					search.setFocusable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent by myThread when no network is available, only to stop the indicators.
			case 999:
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lists suggestion names; a row click also reads the id list at the same position, so it
	 * relies on id and name staying aligned.
	 */
	class OptionsAdapter extends BaseAdapter {
		private Context mcon;
		List<String> list;

		public OptionsAdapter(Context con, List<String> list) {
			this.mcon = con;
			this.list = list;
		}

		public int getCount() {
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.down, null);
				holder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
				holder.contatc = (TextView) convertView.findViewById(R.id.contentTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contatc.setText(list.get(position));
			holder.xx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					// store is set before setText, so the text watcher sees matching values and
					// returns without another lookup.
					store = list.get(position);
					ids = id.get(position);
					search.setText(list.get(position));
					// Reloads the list filtered by the chosen plate, keeping the current paging
					// window.
					getDataAction(GetList);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public LinearLayout xx;
			public TextView contatc;
		}
	}

	/**
	 * 加载数据
	 * 
	 */
	class ChildAdapter extends BaseAdapter {
		/**
		 * Rows shown; the handler passes the same object it has just stored in dailychecks.
		 */
		private List<Dailycheck> list;
		private LayoutInflater mInflater;
		private Context context;
		
		public ChildAdapter(Context context, List<Dailycheck> myList) {
			super();
			this.context = context;
			this.list = myList;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHold;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.daily_check_item,null);
				mViewHold = new ViewHolder();
				mViewHold.listview_item_layout = (LinearLayout) convertView.findViewById(R.id.listview_item_layout);
				mViewHold.car_plate = (TextView) convertView.findViewById(R.id.car_plate);
				mViewHold.car_state = (TextView) convertView.findViewById(R.id.car_state);
				mViewHold.models = (TextView) convertView.findViewById(R.id.models);
				mViewHold.department = (TextView) convertView.findViewById(R.id.department);
				mViewHold.attribute = (TextView) convertView.findViewById(R.id.attribute);
				mViewHold.car_mileage = (TextView) convertView.findViewById(R.id.car_mileage);
				mViewHold.check_name = (TextView) convertView.findViewById(R.id.check_name);
				mViewHold.check_time = (TextView) convertView.findViewById(R.id.check_time);
				mViewHold.check_report = (ImageView) convertView.findViewById(R.id.check_report);
				mViewHold.check_in = (ImageView) convertView.findViewById(R.id.check_in);
				convertView.setTag(mViewHold);
			} else {
				mViewHold = (ViewHolder) convertView.getTag();
			}
			// Each row shows plate, service status, model name, property, department, mileage,
			// creator and creation time of one check record.
			mViewHold.car_plate.setText(list.get(position).getV_PLATES());
			mViewHold.car_state.setText(list.get(position).getV_SERSTATUS());
			mViewHold.models.setText(list.get(position).getVL_NAME());
			mViewHold.attribute.setText(list.get(position).getVL_PROPERTY());
			mViewHold.department.setText(list.get(position).getD_DEPT());
			mViewHold.car_mileage.setText(list.get(position).getV_MILEAGE());
			mViewHold.check_name.setText(list.get(position).getDC_CREATER());
			mViewHold.check_time.setText(list.get(position).getDC_CREATETIME());

			mViewHold.check_report.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplication(), CheckrecordActivity.class);
					// The vehicle id is read from dailychecks and handed to the next screen
					// through the static OrderData.V_ID before it starts.
					OrderData.V_ID = dailychecks.get(position).getV_ID();
					startActivity(intent);
				}
			});

			mViewHold.check_in.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplication(), CheckregistrationActivity.class);
					// Same hand-off as the report button, but it opens the check registration
					// screen.
					OrderData.V_ID = dailychecks.get(position).getV_ID();
					startActivity(intent);
				}
			});

			return convertView;

		}

		class ViewHolder {
			public LinearLayout listview_item_layout;
			public TextView car_plate;
			public TextView car_state;
			public TextView models;
			public TextView department;
			public TextView attribute;
			public TextView car_mileage;
			public TextView check_name;
			public TextView check_time;
			public ImageView check_report;
			public ImageView check_in;
		}

	}

	/**
	 * Stops both the pull-down and load-more indicators and stamps the refresh time, whichever of
	 * the two was running.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {
		if (NetWork.isNetStatue(this.getApplication())) {
			// Refresh goes back to the first 9 rows; the reply arrives as GET_NEXT.
			iDisplayStart = 0;
			iDisplayLength = 9;
			getDataAction(GET_NEXT);
		} else {
			new myThread().start();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetWork.isNetStatue(this.getApplication())) {
			iDisplayStart = 0;
			// Load-more widens the window by 9 from row 0, e.g. 9 becomes 18, and the reply
			// arrives as PULL.
			iDisplayLength += 9;
			getDataAction(PULL);
		} else {
			// Offline, a delayed 999 message replaces the network reply so the load-more indicator
			// still stops.
			new myThread().start();
		}

	}

	/**
	 * Waits one second off the main thread, then posts code 999 to handler.
	 */
	private class myThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message message = new Message();
				// Message 999 stops the refresh and load-more indicators in handleMessage.
				message.what = 999;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
