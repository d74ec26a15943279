/*
 * Lets the user pick a start and end time with a calendar picker and choose a vehicle by typing
 * part of its plate, then opens TracklistActivity with those values. Typing into the plate field
 * starts a network thread, and its reply comes back through the handler. The handler fills
 * parallel id and name lists and shows the names in a drop-down popup. Picking a row stores the
 * vehicle's id and plate in mVId and mVPlates. The text watcher and the query button both compare
 * the field's text against mVPlates.
 */
package com.nordano.cardata;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HistoryrouteActivity extends BaseActivity{

	private final static String TAG = HistoryrouteActivity.class.getSimpleName();

	EditText starttime, endtime, plate_number;
	Button bt_query;
	LinearLayout bt_back;

	private Activity mActivity;
	private Context mContext;
	private LinearLayout mParentLayout;

	/**
	 * Message code shared by the lookup thread and the handler to mark a vehicle-list reply.
	 */
	private final int GetVehcList = 1;

	View contatcview;
	ListView listView;
	private PopupWindow popup;

	/**
	 * mVIdList and mNameList are parallel, so index i in each describes the same vehicle; the
	 * adapter shows names and the row click reads the id at that same position.
	 */
	List<String> mVIdList = new ArrayList<String>();
	List<String> mNameList = new ArrayList<String>();
	private OptionsAdapter optionsAdapter = null;

	/**
	 * Both are set only by a row click and stay empty until one is made; an empty mVId blocks the
	 * query.
	 */
	String mVId = "";
	String mVPlates = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;

		init();
		initpop();
	}

	public void init() {
		setContentView(R.layout.history_route);
		mParentLayout = (LinearLayout) findViewById(R.id.parentLayout);

		starttime = (EditText) findViewById(R.id.starttime);
		endtime = (EditText) findViewById(R.id.endtime);
		plate_number = (EditText) findViewById(R.id.plate_number);

		plate_number.addTextChangedListener(textWatcher);

		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		bt_query = (Button) findViewById(R.id.bt_query);
		bt_query.setOnClickListener(onClickListener);

		// Returning true consumes every touch, so the EditText never gets its own touch handling
		// and the text comes only from the picker, which opens on ACTION_UP.
		starttime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int type = 1;
						showPickTime(type);
						break;
					default:
						break;
				}
				return true;
			}
		});

		endtime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						String startTimeStr = starttime.getText().toString().trim();
						// The end picker refuses to open until a start time exists, because
						// choosing an end time needs a start to compare against.
						if (TextUtils.isEmpty(startTimeStr)) {
							ToastUtil.showLong(mContext, "请先选择开始时间");
						} else {
							int type = 2;
							showPickTime(type);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	public void initpop() {
		contatcview = getLayoutInflater().inflate(R.layout.optins, null);
		listView = (ListView) contatcview.findViewById(R.id.list);
		popup = new PopupWindow(contatcview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside-touchable together with a non-null background drawable lets a tap outside the
		// popup dismiss it.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void showPickTime(final int type) {
		CustomCalendarUtil customCalendarUtil = new CustomCalendarUtil(mContext, mParentLayout);
		customCalendarUtil.setPickerCallBack(new PickerCallBack() {
			@Override
			public void onSelectTime(String showtime, String realTime) {
				// The picker's realTime gets ":00" appended before it is shown and later sent as
				// an extra.
				String time = realTime + ":00";

				if (type == 1) {
					starttime.setText(time);
					starttime.setSelection(time.length());
				} else {
					String start = starttime.getText().toString();
					// When calculateDiffTime(start, end) returns a positive value, the end time is
					// rejected with a toast and the end field keeps its old value.
					long diffTime = CalendarUtil.calculateDiffTime(start, time);

					if (diffTime > 0) {
						ToastUtil.showLong(mContext, "请选择大于开始时间");
					} else {
						endtime.setText(time);
						endtime.setSelection(time.length());
					}
				}
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count){

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after){

		}

		@Override
		public void afterTextChanged(Editable s){
			// This early return is why a chosen suggestion does not trigger a new lookup: the row
			// click sets mVPlates before it writes the same text into the field.
			plate_number.setFocusable(true);
			String currentText = plate_number.getText().toString().trim();
			// Text set from a chosen suggestion must not trigger a new lookup
			if (TextUtils.equals(currentText, mVPlates)) {
				Log.i(TAG, "afterTextChanged: EditText's current text is equals mVPlates, return.");
				return;
			}

			try {
				// A lookup runs only when the trimmed text has more than two characters, so "AB"
				// sends nothing and "ABC" does. Each change past that starts its own thread, and
				// every reply replaces the list.
				if (currentText.length() > 2 && s.toString() != null && !mVPlates.equals(s.toString())) {
					String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + currentText;
					new Thread(new NetThread.carDataThread(handler, url, GetVehcList)).start();
				}
			}catch (Exception e){
				Log.w(TAG, "afterTextChanged: Exception>>"+e.getMessage());
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_back:
					finish();
					break;
				case R.id.bt_query:
					// The query needs both times and a plate picked from the list (mVId), still shown
					// unedited, before TracklistActivity is opened.
					if (TextUtils.isEmpty(starttime.getText().toString())) {
						Toast.makeText(HistoryrouteActivity.this, "请填写开始时间", Toast.LENGTH_LONG).show();
						return;
					}

					if (TextUtils.isEmpty(endtime.getText().toString())) {
						Toast.makeText(HistoryrouteActivity.this, "请填写结束时间", Toast.LENGTH_LONG).show();
						return;
					}

					// Editing the plate after choosing a row makes the text differ from mVPlates,
					// so the query is refused until a row is chosen again.
					if (TextUtils.isEmpty(mVId) || !TextUtils.equals(plate_number.getText().toString().trim(), mVPlates)) {
						Toast.makeText(HistoryrouteActivity.this, "请选择车牌号", Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent();
					intent.setClass(getApplication(), TracklistActivity.class);
					Bundle bundle = new Bundle();
					// TracklistActivity receives the selected vehicle id under the key "mIdList",
					// together with both times and the plate text.
					bundle.putString("mIdList", mVId);
					bundle.putString("mIdList", mVId);
					bundle.putString("starttime", starttime.getText().toString());
					bundle.putString("endtime", endtime.getText().toString());
					bundle.putString("plate_number", plate_number.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GetVehcList:
					try {
						// Both lists are cleared and the old adapter is notified before parsing.
						// This keeps stale rows from the earlier reply out of view, even when this
						// reply is empty or fails to parse.
						mVIdList.clear();
						mNameList.clear();
						if (optionsAdapter != null) optionsAdapter.notifyDataSetChanged();
						if (msg.obj.equals("")) {
							return;
						}
						// Each array element supplies "id" and "text"; optString yields an empty
						// string for a missing key, so the two lists stay the same length.
						JSONArray jsonArray = new JSONArray(msg.obj.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							mVIdList.add(jsonArray.getJSONObject(i).optString("id"));
							mNameList.add(jsonArray.getJSONObject(i).optString("text"));
						}
						// The adapter wraps mNameList itself rather than a copy, so later clears
						// in this handler change what it shows.
						optionsAdapter = new OptionsAdapter(HistoryrouteActivity.this, mNameList);
						listView.setAdapter(optionsAdapter);
						popup.showAsDropDown(plate_number);
						plate_number.setFocusable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	class OptionsAdapter extends BaseAdapter {
		private Context mcon;
		List<String> list;

		public OptionsAdapter(Context con, List<String> list) {
            mcon = con;
            this.list = list;
        }

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle; otherwise the tag's
			// holder is reused, so the row's views are looked up once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.down, null);
				holder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
				holder.contatc = (TextView) convertView
						.findViewById(R.id.contentTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contatc.setText(list.get(position));
			// The listener is set again on every bind because recycled rows must take the position
			// they are showing now.
			holder.xx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popup.dismiss();
					// mVPlates must be set before setText below, because setText runs the text
					// watcher at once, and the watcher's equality check is what stops a new
					// lookup.
					mVPlates = list.get(position);
					Log.i(TAG, "点击的地址" + mVPlates);

					mVId = mVIdList.get(position);
					plate_number.setText(list.get(position));
				}


			});
			return convertView;
		}

		private class ViewHolder {
			public LinearLayout xx;
			public TextView contatc;
		}
	}
}
