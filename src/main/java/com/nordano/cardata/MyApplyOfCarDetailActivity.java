/*
 * Shows one vehicle application in detail and lets the applicant act on it. onCreate reads the
 * application and vehicle ids from the launching entity. getDataAction then starts two background
 * requests, and their replies come back to mHandler. Message 1 carries the detail fields: they
 * fill the list header and choose the action button. Message 2 carries the operation records,
 * which go to MyAdapter. The action button posts a cancel, collect, cancel-collection or return
 * request, and its reply arrives as message 3, where a success code reloads both requests. The
 * status string saved from message 1 is the shared state that onClick reads to pick the request.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.MyApplyEntity;
import com.nordano.bean.OperationEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplyOfCarDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "MyApplyOfCarDetailAc";
	private LinearLayout button_back;
	private TextView button_giveBack, who, carType, car, licenseplate, reason,
			department, useTime, mUseVehcDesc;
	private ListView mListView;
	private RelativeLayout loadingLayout, noDataLayout;
	/**
	 * Both ids stay "0" until initView copies them from the intent entity, and they are sent as
	 * strings in URLs and form fields.
	 */
	private String VA_ID =  String.valueOf(0);
	private String V_ID =  String.valueOf(0);
	/**
	 * Holds the process status from the last detail reply. onClick compares it against three exact
	 * values, and it stays null until message 1 has parsed.
	 */
	private String statue;
	private List<OperationEntity> operationData = new ArrayList<OperationEntity>();
	/**
	 * useModer is the dispatched model and carModer the requested one. Both are set by message 1
	 * and used in the collect dialog text.
	 */
	private String useModer,carModer;

	private Context context;

	/**
	 * Created as a field while the activity is built on the main thread, so it binds to the main
	 * looper and every view update below runs on the UI thread. msg.what says which request
	 * replied, and msg.obj holds the raw reply text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// A null or empty reply counts as no data and falls through to the empty
					// state.
					if (result != null && !result.equals("")) {
						Log.e(TAG, "获取详情信息" + result);
						JSONObject json = new JSONObject(result);
						// Each field is read with getString, which throws if its key is absent, so
						// one missing key sends the whole reply to the catch below.
						JSONObject data = json.getJSONObject("aaData");
						String applent = data.getString("VA_CREATER");
						String departmentString = data.getString("CD_ID");
						carModer = data.getString("V_MODEL");
						useModer = data.getString("VV_MODEL");
						String plates = data.getString("V_PLATES");
						String reasonString = data.getString("VA_REASON");
						String startTime = data.getString("VA_USETIMEBEGIN");
						String endTime = data.getString("VA_USETIMEEND");
						statue = data.getString("VA_PROCESSSTATUS");
						String useVehcDesc=data.getString("VA_USECAPTION");
						who.setText(applent);
						carType.setText(carModer);
						car.setText(useModer);
						reason.setText(reasonString);
						useTime.setText(startTime + "\t到\t" + endTime);
						if (departmentString != null
								&& !departmentString.equals("")) {
							department.setText(departmentString);
						} else {
							department.setText("无");
						}

						// Sets the dispatched-model view again, this time substituting "无" when
						// the value is empty.
						if (useModer != null && !useModer.equals("")) {
							car.setText(useModer);
						} else {
							car.setText("无");
						}
						// The plate is tested against the text "null", which is what org.json's
						// getString returns for a JSON null. An empty plate string is therefore
						// shown as it is.
						if (plates != null && !plates.equals("null")) {
							licenseplate.setText(plates);
						} else {
							licenseplate.setText("无");
						}
						if (!TextUtils.isEmpty(useVehcDesc)) {
							mUseVehcDesc.setText(useVehcDesc);
						} else {
							mUseVehcDesc.setText("");
						}
						// On success the list (header plus records) becomes visible, and both the
						// loading and empty overlays are hidden.
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
						// The action button shows the step its onClick takes from this state (none from
						// any other); the listener also makes it clickable again after an action's reload.
						String action = statue.equals("待审批") ? "取消申请" : statue.equals("已派车") ? "领车" : statue.equals("已领车") ? "还车" : null;
						button_giveBack.setText(action);
						button_giveBack.setVisibility(action == null ? View.GONE : View.VISIBLE);
						button_giveBack.setOnClickListener(MyApplyOfCarDetailActivity.this);

					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						button_giveBack.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, including a missing key, shows the empty state, as an
					// empty reply does.
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					button_giveBack.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}

				break;
			case 2:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, "获取操作记录" + result);
						JSONObject json = new JSONObject(result);
						// Records must be a JSON array under aaData. Gson maps each element's keys
						// onto OperationEntity fields by name.
						JSONArray array = json.getJSONArray("aaData");
						Gson gson = new Gson();
						// The old list is emptied, the field is then replaced by the newly parsed
						// list, and a new adapter is attached on every reply.
						operationData.clear();
						operationData = gson.fromJson(array.toString(),
								new TypeToken<List<OperationEntity>>() {
								}.getType());
						MyAdapter mAdapter = new MyAdapter(context,
								operationData);
						mListView.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// As for an empty reply, the records shown stay.
				}
				break;
			case 3:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject json = new JSONObject(result);
						// Action replies carry a numeric code and a message that is shown to the
						// user verbatim. Code 1 is success, and every other code takes the failure
						// branch.
						int code = json.getInt("code");
						String message = json.getString("message");
						switch (code) {
						case 1:
							// The button stays disabled while the reload runs. The loading overlay
							// is hidden right after the reload starts, so the reload shows no
							// spinner.
							button_giveBack.setClickable(false);
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
							break;

						default:
							// On failure the button is re-enabled so the user can retry the same
							// action.
							button_giveBack.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
							break;
						}

					} else {
						// A null or empty reply gets a generic retry toast instead of a server
						// message.
						button_giveBack.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_giveBack.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapplyofcardetail);
		// context must be assigned before initView, which inflates the header with it.
		context = this;
		initView();
		getDataAction();
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		button_giveBack.setVisibility(View.GONE);
	}

	private void initView() {
		// The intent must carry a MyApplyEntity under "entity". Its two ids drive every request
		// this screen makes.
		MyApplyEntity myApplyEntity = (MyApplyEntity) getIntent()
				.getSerializableExtra("entity");
		VA_ID = myApplyEntity.getVA_ID();
		V_ID = myApplyEntity.getV_ID();
		loadingLayout = (RelativeLayout) findViewById(R.id.myapplyofcardetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.myapplyofcardetail_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.myapplyofcardetail_leftLayout);
		// The detail fields live in a header added to the list, so they are visible only while
		// mListView is.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.myapplyforcar_listview_headview, null);
		who = (TextView) headView.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_carType);
		car = (TextView) headView.findViewById(R.id.myapplyofcardetail_car);
		licenseplate = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView) headView.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView) headView.findViewById(R.id.myapplyofcardetail_time);
		mUseVehcDesc=(TextView) headView.findViewById(R.id.myapplyofcardetail_useVehcDesc);
		mListView = (ListView) findViewById(R.id.myapplyofcardetail_listView1);
		mListView.addHeaderView(headView);
		button_giveBack = (TextView) findViewById(R.id.myapplyofcardetail_giveback);
		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}

	/**
	 * Starts two network threads with no ordering between them. Their replies can arrive in either
	 * order, and each is handled independently by its what code, 1 or 2.
	 */
	private void getDataAction() {
		// 获取申请信息
		Log.e(TAG, "申请id" + VA_ID);
		String url1 = Configs.url
				+ "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
		Log.e(TAG, "详情url" + url1);
		new NetThread.carDataThread(mHandler, url1, 1).start();
		// 获取操作记录
		String url2 = Configs.url + "api/business/VehcApply/GetScheduleList?id="
				+ VA_ID;
		Log.e(TAG, "操作url" + url2);
		new NetThread.carDataThread(mHandler, url2, 2).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the empty-state overlay retries both fetches and puts the screen back into its
		// loading state.
		case R.id.myapplyofcardetail_noDataRelativeLayout:
			getDataAction();
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			button_giveBack.setVisibility(View.GONE);
			break;
		case R.id.myapplyofcardetail_leftLayout:
			finish();
			break;
		case R.id.myapplyofcardetail_giveback:
			// Each branch posts to the endpoint for the current status and asks for the reply as
			// message 3. It then shows the loading overlay and disables the button until that
			// reply arrives.
			if (statue.equals("待审批")) {
				Log.e(TAG, "取消点击事件");
				String url = Configs.url + "api/business/VehcApply/Delete";
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
				new NetThread.OrderpostThread(mHandler, url, pairs, 3).start();
				loadingLayout.setVisibility(View.VISIBLE);
				button_giveBack.setClickable(false);
			} else if (statue.equals("已派车")) {
				Log.e(TAG, "领车点击事件");
				// Both models appear in the dialog only when a dispatched model exists. For
				// example, requested A and dispatched B give "申请车型A派车车型B是否要领车？".
				String models = "";
				if (useModer != null && !useModer.equals("")) {
					models = "申请车型" + carModer + "派车车型" + useModer;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage(models+"是否要领车？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String url = Configs.url
												+ "api/business/VehcApply/Recive";
										List<NameValuePair> pairs = new ArrayList<NameValuePair>();
										pairs.add(new BasicNameValuePair("id",
												String.valueOf(VA_ID)));
										pairs.add(new BasicNameValuePair("vId",
												String.valueOf(V_ID)));
										new NetThread.OrderpostThread(mHandler,
												url, pairs, 3).start();
										loadingLayout
												.setVisibility(View.VISIBLE);
										button_giveBack.setClickable(false);
									}
								});
				// Cancels the collection. Unlike collect, it sends only the application id.
				builder.setNeutralButton("取消领车",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String url = Configs.url
										+ "api/business/VehcApply/Cancel";
								List<NameValuePair> pairs = new ArrayList<NameValuePair>();
								pairs.add(new BasicNameValuePair("id",
										String.valueOf(VA_ID)));
								new NetThread.OrderpostThread(mHandler, url,
										pairs, 3).start();
								loadingLayout.setVisibility(View.VISIBLE);
								button_giveBack.setClickable(false);
							}
						});
				// Only dismisses the dialog, and no request is sent.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();

			} else if (statue.equals("已领车")) {
				Log.e(TAG, "还车点击事件");
				String url = Configs.url + "api/business/VehcApply/Return";
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
				pairs.add(new BasicNameValuePair("vId", String.valueOf(V_ID)));
				new NetThread.OrderpostThread(mHandler, url, pairs, 3).start();
				loadingLayout.setVisibility(View.VISIBLE);
				button_giveBack.setClickable(false);
			}

			break;
		}

	}

	/**
	 * Lists the operation records in the order the server returned them, with arrow images linking
	 * neighbouring rows.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<OperationEntity> data = new ArrayList<OperationEntity>();

		public MyAdapter(Context context, List<OperationEntity> data) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			// Equals the list size, so an empty list shows no rows under the header.
			return data.size() != 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder, but the child views are still looked up again
			// on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcardetail_listview_item,
						null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.operateion = (TextView) convertView
					.findViewById(R.id.applyofcardetail_listview_item_operate);
			holder.up = (ImageView) convertView
					.findViewById(R.id.applyofcardetail_listview_item_up);
			holder.down = (ImageView) convertView
					.findViewById(R.id.applyofcardetail_listview_item_down);
			holder.time = (TextView) convertView
					.findViewById(R.id.applyofcardetail_listview_item_time);
			holder.who = (TextView) convertView
					.findViewById(R.id.applyofcardetail_listview_item_who);
			holder.operateion.setText(data.get(position).getVAS_OPERTYPE());
			holder.time.setText(data.get(position).getVAS_OPERATTIME());
			holder.who.setText(data.get(position).getVAS_OPERATOR());
			// A single record shows no arrows. Otherwise the first row hides the up arrow, the
			// last row hides the down arrow, and middle rows show both. For example, three records
			// show down, then up and down, then up.
			if (data.size() > 0) {
				if (data.size() == 1) {
					holder.up.setVisibility(View.GONE);
					holder.down.setVisibility(View.GONE);
				} else {
					if (position == 0) {
						holder.up.setVisibility(View.GONE);
						holder.down.setVisibility(View.VISIBLE);
					} else if (position == data.size() - 1) {
						holder.up.setVisibility(View.VISIBLE);
						holder.down.setVisibility(View.GONE);
					} else {
						holder.up.setVisibility(View.VISIBLE);
						holder.down.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView operateion, time, who;
			ImageView up, down;
		}

	}
}
