/*
 * Screen for requesting a vehicle: the user picks a model and a reason through CarMenuActivity,
 * picks start and end times in a calendar picker, types an optional note, then submits. The chosen
 * model and reason come back in onActivityResult, where the label goes to a TextView and the value
 * is kept in a field for the request. Submitting checks the four required choices in order, then
 * posts them on a NetThread with user, department and company ids from OrderData, hiding the
 * commit button's clicks while the loading layer shows. mHandler receives the reply, restores the
 * button and loading layer on every outcome, and closes the screen only when the server code is 1.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 申请用车
 */
public class ApplyForCarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to CustomCalendarUtil in showPickTime as the picker's parent layout.
	 */
	private RelativeLayout mParentLayout;// 父布局

	private Context context;
	private final String TAG = "ApplyForCarActivity";

	// UI
	private LinearLayout button_back, contentLayout;
	private RelativeLayout loadingLayout, noDataLayout;
	private Button button_commit;
	private EditText instrutionEditText;
	private RelativeLayout moderLayout, reasonLayout, startTimeLayout,
			endTimeLayout;
	private TextView carModer, carReason, startTime, endTime;

	// 数据
	private String moder = "";
	/**
	 * Together with moder, holds the value returned from CarMenuActivity rather than the shown
	 * label; an empty string means nothing has been chosen yet and blocks submission.
	 */
	private String reason = "";
	private List<String> moderTextsList = new ArrayList<String>();
	private List<String> moderValuesList = new ArrayList<String>();
	private List<String> reasonTextsList = new ArrayList<String>();
	private List<String> reasonValuesList = new ArrayList<String>();
	/**
	 * Kept in step with the note box by the TextWatcher below; if nothing is typed it stays empty
	 * and is sent as an empty VA_USECAPTION.
	 */
	private String instructionString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyforcar);

		context = this;
		initView();
	}

	private void initView() {

		mParentLayout = (RelativeLayout) findViewById(R.id.applyForCar_contentRelativeLayout);
		contentLayout = (LinearLayout) findViewById(R.id.applyForCar_contentLinearLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.applyForCar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.applyForCar_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.applyForCar_leftLayout);
		button_commit = (Button) findViewById(R.id.applyforcar_commitButton);
		instrutionEditText = (EditText) findViewById(R.id.applyforcar_whyEdit);
		moderLayout = (RelativeLayout) findViewById(R.id.applyForCar_carModerLayout);
		reasonLayout = (RelativeLayout) findViewById(R.id.applyForCar_carReasonLayout);
		startTimeLayout = (RelativeLayout) findViewById(R.id.applyForCar_startTimeLayout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.applyForCar_endTimeLayout);
		carModer = (TextView) findViewById(R.id.applyForCar_carModer);
		carReason = (TextView) findViewById(R.id.applyForCar_carreason);
		startTime = (TextView) findViewById(R.id.applyForCar_startTime);
		endTime = (TextView) findViewById(R.id.applyForCar_endTime);

		moderLayout.setOnClickListener(this);
		reasonLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		button_commit.setOnClickListener(this);
		button_back.setOnClickListener(this);

		// Only afterTextChanged does work, copying the whole text on each edit so
		// instructionString matches the box whenever commit is pressed.
		instrutionEditText.addTextChangedListener(new TextWatcher() {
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
				instructionString = s.toString();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 pairs with result code 10 and 2 with 20; any other combination leaves the
		// current selection untouched.
		if (requestCode == 1 && resultCode == 10) {// 车型
			// The key extra is the label shown on screen, while the value extra is what gets sent
			// to the server.
			String moderKey = data.getStringExtra("key");
			carModer.setText(moderKey);
			moder = data.getStringExtra("value");

		} else if (requestCode == 2 && resultCode == 20) {// 事由
			String reasonKey = data.getStringExtra("key");
			carReason.setText(reasonKey);
			reason = data.getStringExtra("value");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.applyForCar_leftLayout:
			finish();
			break;
		case R.id.applyForCar_carModerLayout:// 车型

			Intent moderIntent = new Intent();
			moderIntent.setClass(context, CarMenuActivity.class);
			// The same number goes into the extra and the request code, so onActivityResult can
			// tell model replies (1) from reason replies (2).
			moderIntent.putExtra("key", 1);
			startActivityForResult(moderIntent, 1);
			break;
		case R.id.applyForCar_carReasonLayout:// 事由

			Intent reasonIntent = new Intent();
			reasonIntent.setClass(context, CarMenuActivity.class);
			reasonIntent.putExtra("key", 2);
			startActivityForResult(reasonIntent, 2);
			break;
		case R.id.applyForCar_startTimeLayout:// 开始时间
			showPickTime(1);
			break;
		case R.id.applyForCar_endTimeLayout:// 结束时间
			// An end time can only be picked once a start time is shown, because showPickTime
			// compares the end against the start text; returning here skips the picker.
			String startTimeStr = startTime.getText().toString().trim();
			if (TextUtils.isEmpty(startTimeStr)) {
				ToastUtil.showLong(this, "请先选择开始时间");
				return;
			}
			showPickTime(2);
			break;
		case R.id.applyforcar_commitButton:// 提交
			String startTimeString = startTime.getText().toString();
			String endTimeString = endTime.getText().toString();
			// Checks run model, reason, start, end; the first empty one shows its toast and break
			// leaves the switch before any request is sent.
			if (moder == null || moder.equals("")) {
				Toast.makeText(context, "请选择用车车型", Toast.LENGTH_LONG).show();
				break;
			}
			if (reason == null || reason.equals("")) {
				Toast.makeText(context, "请选择用车事由", Toast.LENGTH_LONG).show();
				break;
			}
			if (startTimeString == null || startTimeString.equals("")) {
				Toast.makeText(context, "请选择用车开始时间", Toast.LENGTH_LONG).show();
				break;
			}
			if (endTimeString == null || endTimeString.equals("")) {
				Toast.makeText(context, "请选择用车结束时间", Toast.LENGTH_LONG).show();
				break;
			}

			String url = Configs.url + "api/business/VehcApply/Add";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VA_CREATER", String
					.valueOf(OrderData.uid)));
			// A department id of 0 is sent as a null CD_ID instead of the text 0; any other id is
			// sent as its decimal text.
			if (String.valueOf(OrderData.departmentID).equals("0")) {
				params.add(new BasicNameValuePair("CD_ID", null));
			} else {
				params.add(new BasicNameValuePair("CD_ID", String
						.valueOf(OrderData.departmentID)));
			}

			params.add(new BasicNameValuePair("RC_ID", String
					.valueOf(OrderData.companyID)));
			params.add(new BasicNameValuePair("V_MODEL", moder));
			params.add(new BasicNameValuePair("VA_REASON", reason));
			params.add(new BasicNameValuePair("VA_USETIMEBEGIN",
					startTimeString));
			params.add(new BasicNameValuePair("VA_USETIMEEND", endTimeString));
			params.add(new BasicNameValuePair("VA_USECAPTION",
					instructionString));
			// The 2 passed to OrderpostThread just below is the what code that mHandler's case 2
			// handles.
			Log.e(TAG, url);
			// 提交
			new NetThread.OrderpostThread(
					mHandler, url, params, 2).start();
			// With the loading layer shown and commit unclickable, a second tap cannot post the
			// request again; mHandler undoes both on every reply path.
			loadingLayout.setVisibility(View.VISIBLE);
			button_commit.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 选择时间
	 *
	 * @param type 1 开始时间，其他为结束时间
	 */
	private void showPickTime(final int type) {
		// A new picker is built on each call; the choice arrives in onSelectTime, where only
		// realTime is used.
		CustomCalendarUtil customCalendarUtil = new CustomCalendarUtil(context,
				mParentLayout);
		customCalendarUtil.setPickerCallBack(new PickerCallBack() {

			@Override
			public void onSelectTime(String showtime, String realTime) {
				if (type == 1) {
					startTime.setText(realTime);
				} else {
					// Both times get :00 appended before CalendarUtil.calculateDiffTime; a
					// positive difference is rejected with a toast and keeps the old end time, any
					// other result sets the new end time.
					String showTime = startTime.getText().toString() + ":00";
					long diffTime = CalendarUtil.calculateDiffTime(showTime,
							realTime + ":00");
					if (diffTime > 0) {
						ToastUtil.showLong(context, "请选择大于开始时间");
					} else {
						endTime.setText(realTime);
					}
				}
			}
		});
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so replies are handled
	 * on the main thread and may change views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 2:
				try {
					String result = (String) msg.obj;
					// A null or empty reply counts as failure: the form stays filled and open so
					// the user can retry.
					if (result == null || result.equals("")) {
						loadingLayout.setVisibility(View.GONE);
						button_commit.setClickable(true);
						Toast.makeText(context, "申请用车失败，请重试", Toast.LENGTH_LONG).show();
						break;
					}
					Log.e(TAG, result);
					// The reply must be JSON with an int code and a string message; if either is
					// missing an exception is thrown and the catch below shows the same retry
					// toast.
					final JSONObject object = new JSONObject(result);
					final int code = object.getInt("code");
					final String message = object.getString("message");
					switch (code) {
					// Code 1 is success: the server message is shown and the screen closes; any
					// other code shows the message and keeps the form for resubmission.
					case 1:
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						loadingLayout.setVisibility(View.GONE);
						button_commit.setClickable(true);
						finish();
						break;
					default:
						loadingLayout.setVisibility(View.GONE);
						button_commit.setClickable(true);
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					button_commit.setClickable(true);
					Toast.makeText(context, "申请用车失败，请重试", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only delegates to the base class; both the back layout and a code-1 reply end up here.
	 */
	@Override
	public void finish() {
		super.finish();
	}
}
