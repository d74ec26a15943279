/*
 * Shows the daily check records of the vehicle in OrderData.V_ID for a chosen date range, and
 * opens a record's details when it is tapped. init fills the two time fields, start at the first
 * of the current month at 00:00 and end at now, and then runs timequery, which the query button
 * also calls. timequery sends only the date halves of both fields to a background request. The
 * reply comes back through handler, which replaces checks and sets a new adapter over it. Tapping
 * a time field opens a picker through showPickTime, which writes the choice back into that field.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.DailyChecks;
import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CommonUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Describe：查询检查记录
 */
public class CheckrecordActivity extends BaseActivity {
	private static final String TAG = "CheckrecordActivity";
	LinearLayout bt_back;
	ListView mListView;
	EditText start_time;
	EditText end_time;
	Button bt_query;
	/**
	 * Message code passed to the request thread and matched in handler's switch, so the two must
	 * stay equal.
	 */
	private final int DailyCheck = 1;
	/**
	 * Latest parsed records. The item click listener reads positions from this list, and those
	 * positions match the rows only because handler gives the adapter this same list.
	 */
	List<DailyChecks> checks = new ArrayList<DailyChecks>();
	private Context mContext;
	private LinearLayout mParentLayout;//时间选择器的父布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		init();
	}

	public void init() {
		setContentView(R.layout.check_record);

		//初始化父布局
		mParentLayout = (LinearLayout) findViewById(R.id.parentLayout);

		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);

		start_time = (EditText) findViewById(R.id.start_time);
		end_time = (EditText) findViewById(R.id.end_time);

		bt_query = (Button) findViewById(R.id.bt_query);
		bt_query.setOnClickListener(onClickListener);

		mListView = (ListView) findViewById(R.id.listview);
		// Rows are looked up by position. The record's DC_PROJECT and DC_ID go to
		// CheckrecorddetailsActivity under the same keys, and that screen reads them back.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()

		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplication(), CheckrecorddetailsActivity.class);
				intent.putExtra("DC_PROJECT", checks.get(position).getDC_PROJECT()
				);
				intent.putExtra("DC_ID", checks.get(position).getDC_ID()
				);
				startActivity(intent);
			}
		});

		// Both fields hold text in the "yyyy-MM-dd HH:mm" form. timequery relies on the space
		// between date and time to split them.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat ym = new SimpleDateFormat("yyyy-MM");

		Date curDate = new Date(System.currentTimeMillis());
		end_time.setText(sdf.format(curDate));
		// The start field defaults to the first day of the current month at 00:00.
		start_time.setText(ym.format(curDate) + "-01 00:00");
		start_time.setSelection(start_time.length());
		// Returning true consumes every touch, so the field's own touch handling, such as cursor
		// placement, does not run. The picker opens once, when the finger lifts.
		start_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					showPickTime(1);
				}
				return true;
			}
		});
		// The end picker opens only when the start field is not empty, because a picked end is
		// checked against the start text.
		end_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					String startTimeStr = start_time.getText().toString().trim();
					if (TextUtils.isEmpty(startTimeStr)) {
						ToastUtil.showLong(mContext, "请先选择开始时间");
					} else {
						showPickTime(2);
					}
				}
				return true;
			}
		});

		//查询本月至今
		timequery();
	}


	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_back:
					finish();

					break;
				case R.id.bt_query://查询
					timequery();

					break;

				default:
					break;
			}
		}
	};

	/**
	 * Each field is split on spaces and only the part before the first space is sent, so the time
	 * of day is dropped and the server gets dates only. An empty field yields an empty string as
	 * that part. The request runs on a new thread, and its reply arrives later through handler
	 * with what set to DailyCheck.
	 */
	public void timequery() {
		//获取开始时间和结束时间
		String[] startDate = start_time.getText().toString().split(" ");
		String[] endDate = end_time.getText().toString().split(" ");
		//请求参数
		Map<String, String> params = new HashMap<>();
		//车辆id
		CommonUtil.addToParams(params, "vId", OrderData.V_ID);
		//起始日期
		CommonUtil.addToParams(params, "startFromTime", startDate[0]);
		//结束日期
		CommonUtil.addToParams(params, "startToTime", endDate[0]);
		String url = Configs.url + "api/business/DailyCheck/GetRecord";
		//拼接URL
		url = CommonUtil.buildGetUrl(url, params);
		//用子线程请求数据
		new Thread(new NetThread.GetDataThread(handler, url, DailyCheck)).start();
	}

	//请求返回
	Handler handler = new Handler() {
		// The handler is created on the main thread while the activity is built, so handleMessage
		// runs there and may update the list view directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DailyCheck:
					try {
						//返回的结果
						String result = msg.obj.toString();
						System.out.println(result);
						// A reply of exactly "[]" leaves the list and adapter as they were. Any
						// other reply must be an object whose "aaData" is an array, which Gson
						// turns into DailyChecks.
						if (result != null && !result.equals("[]")) {

							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject.getJSONArray("aaData");
							Gson gson = new Gson();
							// checks is replaced rather than filled, so the adapter built next and
							// the click listener both see the new list.
							checks = gson.fromJson(jsonArray.toString(), new TypeToken<List<DailyChecks>>() {
							}.getType());

							ChildAdapter adapter = new ChildAdapter(getApplicationContext(), checks);
							mListView.setAdapter(adapter);


						}
					} catch (Exception e) {
						// Any parse failure, such as a missing "aaData", is logged and leaves the
						// previous rows on screen.
						Log.w(TAG, "handleMessage: Exception", e);
					}
					break;
				default:
					break;
			}
		}
	};

	//ListView的适配器
	class ChildAdapter extends BaseAdapter {
		private Context context;
		private List<DailyChecks> list;

		private LayoutInflater mInflater;

		public ChildAdapter(Context context, List<DailyChecks> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(this.context);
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

		/**
		 * A new row is inflated once and its two text views are cached in its tag. A recycled row
		 * reuses them, and both texts are set on every call, so no values from an earlier record
		 * remain.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHold = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.check_record_list, null); //找到子项布局文件,填充在contertView类中
				mViewHold = new ViewHolder();
				mViewHold.name = (TextView) convertView.findViewById(R.id.name);
				mViewHold.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(mViewHold); //作为索引
			} else {
				mViewHold = (ViewHolder) convertView.getTag(); //复用已有的ViewHolder
			}

			mViewHold.name.setText(list.get(position).getDC_CREATER());
			mViewHold.time.setText(list.get(position).getDC_CHECKDATE());

			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public TextView time;

		}
	}

	/**
	 * type 1 writes to the start field; any other value writes to the end field after a check. A
	 * new picker is built on each call, with mParentLayout as its parent layout.
	 */
	private void showPickTime(final int type){
		CustomCalendarUtil customCalendarUtil = new CustomCalendarUtil(mContext, mParentLayout);
		customCalendarUtil.setPickerCallBack(new PickerCallBack() {
			@Override
			public void onSelectTime(String showtime, String realTime) {
				if (type == 1) {
					start_time.setText(realTime);
					start_time.setSelection(realTime.length());
				} else {
					//校验时间
					String start = start_time.getText().toString()+":00";
					// ":00" is appended to both the start text and the picked time, so both carry
					// seconds before calculateDiffTime compares them.
					String end = realTime+":00";
					long diffTime = CalendarUtil.calculateDiffTime(start, end);
					// A positive difference rejects the pick with a toast and leaves the end field
					// unchanged. Zero or a negative value is accepted, so an end equal to the
					// start passes.
					if (diffTime > 0) {
						ToastUtil.showLong(mContext, "请选择大于开始时间");
					} else {
						end_time.setText(realTime);
						end_time.setSelection(realTime.length());
					}
				}
			}
		});
	}
}
