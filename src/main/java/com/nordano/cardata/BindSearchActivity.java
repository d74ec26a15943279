/*
 * Loads the candidate list once on start through NetThread, whose reply returns to mHandler on the
 * main thread and fills allValues. Every keystroke in the search box reruns filter, which rebuilds
 * showValues from allValues. The adapter displays showValues directly, and a tap returns the
 * tapped entry. status, read first in initView, picks both the screen's wording and which JSON key
 * is read from each row.
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择设备/车牌: lists the candidates from Configs.URL_NOBUND_CAR, filtered by the text typed, and
 * answers RESULT_OK with the picked one under "values". Extra "status": 0 picks a device IMEI,
 * 1 a plate. The reply is {code, info, aaData: [{imei, plateNo}, ...]}; code 200 is success.
 */
public class BindSearchActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout leftLayout;
	private TextView titleName;
	private EditText searchEdit;
	private ListView listView;
	private TextView emptyText;
	/**
	 * 0 means IMEI; any other value means plate, both for the wording and for the key read in
	 * handleMessage.
	 */
	private int status = 0;
	/** Every candidate from the server. */
	private List<String> allValues = new ArrayList<String>();
	/** The candidates that contain the search text, as shown. */
	private List<String> showValues = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindsearch);
		initView();
		getData();
	}

	private void initView() {
		// Read before the views are set up, because the title, the hint and the reply parsing all
		// branch on it.
		status = getIntent().getIntExtra("status", 0);
		leftLayout = (LinearLayout) findViewById(R.id.bindsearch_leftLayout);
		titleName = (TextView) findViewById(R.id.bindsearch_titlename);
		searchEdit = (EditText) findViewById(R.id.bindsearch_edit);
		listView = (ListView) findViewById(R.id.bindsearch_listview);
		emptyText = (TextView) findViewById(R.id.bindsearch_empty);
		leftLayout.setOnClickListener(this);
		if (status == 0) {
			titleName.setText("选择设备");
			searchEdit.setHint("请输入IMEI号");
		} else {
			titleName.setText("选择车牌");
			searchEdit.setHint("请输入车牌号");
		}
		// The adapter is bound to the showValues list object itself, so filter must clear and
		// refill that same list and then notify; assigning a new list would leave the adapter
		// showing the old one.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, showValues);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes the filtered showValues, not allValues, so the value returned
				// is the one the user saw.
				intent.putExtra("values", showValues.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs over the in-memory list on every keystroke; no new request is
				// sent.
				filter();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void getData() {
		// The what code 1 must match the check at the top of handleMessage, or the reply is
		// ignored.
		new NetThread.carDataThread(mHandler, Configs.URL_NOBUND_CAR, 1).start();
	}

	/** Shows the candidates containing the search text (case ignored). */
	private void filter() {
		// Both sides are upper-cased, so matching ignores case: "ab12" matches "AB123". An empty
		// key matches every value, since contains("") is true, so an empty box shows all.
		String key = searchEdit.getText().toString().trim().toUpperCase();
		showValues.clear();
		for (String value : allValues) {
			if (value.toUpperCase().contains(key)) {
				showValues.add(value);
			}
		}
		adapter.notifyDataSetChanged();
		// The empty text also appears when loading failed and allValues has nothing in it.
		emptyText.setVisibility(showValues.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the lists and views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			String result = (String) msg.obj;
			// NetThread sends "" after a network error or a non-200 HTTP status.
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showL(BindSearchActivity.this, "数据请求异常", true);
				// Still filters, so the list is refreshed and the empty text shows.
				filter();
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				// This is the server's own code inside the body, separate from the HTTP status;
				// any value other than 200 leaves allValues as it was.
				if (object.optInt("code") != 200) {
					ToastUtil.showL(BindSearchActivity.this, object.optString("info"), true);
				} else {
					JSONArray array = object.getJSONArray("aaData");
					// Cleared only once the reply is known to be good, so a failed reply cannot
					// wipe the list.
					allValues.clear();
					for (int i = 0; i < array.length(); i++) {
						String value = array.getJSONObject(i).optString(status == 0 ? "imei" : "plateNo");
						// Blank values and duplicates are skipped: two rows with the same plate
						// produce one entry.
						if (!TextUtils.isEmpty(value) && !allValues.contains(value)) {
							allValues.add(value);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showL(BindSearchActivity.this, "操作失败请重试！", true);
			}
			// Runs after every outcome, so the shown list always matches the current search text.
			filter();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindsearch_leftLayout:// 返回
			finish();
			break;
		default:
			break;
		}
	}
}
