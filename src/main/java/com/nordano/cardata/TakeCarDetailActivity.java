/*
 * Shows one vehicle application's details and its operation history, and lets the user take the
 * assigned car or cancel it. onCreate calls initView, which reads the application and vehicle ids
 * from the intent's entity. getDataAction then starts two network threads tagged 1 and 2, and
 * mHandler's matching cases fill the header views and the history list. The detail reply also
 * fills carModer, useModer, plates and statue, which the take-car dialog reads later. Dialog
 * actions post with tags 4 and 5; a success code reloads both requests.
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
import android.view.KeyEvent;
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
import com.nordano.bean.OperationEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TakeCarDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Log tag for the detail and history replies.
	 */
	private final String TAG="TakeCarDetailActivity";
	
	private TextView button_takeCar;
	private LinearLayout button_back;
	private TextView who;
	private TextView department;
	private TextView carType;
	private TextView car;
	private TextView licenseplate;
	private TextView reason;
	private TextView useTime;
	private TextView mUseVehcDesc;
	
	private RelativeLayout noDataLayout;
	private RelativeLayout loadingLayout;
	private ListView mListView;
	private Context context;
	/**
	 * Both ids start as "0" and are replaced in initView; VA_ID keys every request, while V_ID is
	 * sent only with the take-car post.
	 */
	private String VA_ID=String.valueOf(0);
	private String V_ID=String.valueOf(0);
	/**
	 * These four fields stay null until case 1 parses a detail reply; the take-car button is
	 * hidden until then, so the dialog reads them only after that.
	 */
	private String useModer;
	private String carModer;
	private String plates;
	private String statue;
	/**
	 * Case 2 replaces this reference with the list Gson builds, and each new adapter holds
	 * whichever list was current when it was made.
	 */
	private List<OperationEntity> operationData=new ArrayList<OperationEntity>();
	/**
	 * Created as a field while the activity is built, so it runs on the main thread; every view
	 * change for the replies happens here.
	 */
	private Handler mHandler=new Handler()
	{
		public void handleMessage(final Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Detail reply: reads the application's fields from aaData and shows them in the
				// list header.
				case 1:
					try 
					{
						final String result=(String)msg.obj;
						if (result!=null&&!result.equals("")) 
						{
							Log.e(TAG, "获取详情信息"+result);
							// optJSONObject returns null when aaData is absent, so the getString
							// calls below throw, and the catch block shows the no-data view.
							JSONObject jsonObject=new JSONObject(result).optJSONObject("aaData");
							String applent=jsonObject.getString("VA_CREATER");
							String departmentString=jsonObject.getString("CD_ID");
							carModer=jsonObject.getString("V_MODEL");
							useModer=jsonObject.getString("VV_MODEL");
							
							plates=jsonObject.getString("V_PLATES");
							String reasonString=jsonObject.getString("VA_REASON");
							String startTime=jsonObject.getString("VA_USETIMEBEGIN");
							String endTime=jsonObject.getString("VA_USETIMEEND");
							statue=jsonObject.getString("VA_PROCESSSTATUS");		
							String useVehcDesc=jsonObject.getString("VA_USECAPTION");
							
							if (!TextUtils.isEmpty(useVehcDesc)) {
								mUseVehcDesc.setText(useVehcDesc);
							}else {
								mUseVehcDesc.setText("");
							}
							Log.e("statue", "statue="+statue);
							who.setText(applent);
							carType.setText(carModer);
							car.setText(useModer);
							reason.setText(reasonString);
							useTime.setText(startTime+"\t到\t"+endTime);
							
							// An empty department shows "无" instead of a blank field.
							if (departmentString==null||departmentString.equals("")) {
								department.setText("无");
							}else {
								department.setText(departmentString);
							}
							if (useModer==null||useModer.equals("")) {
								car.setText("无");
							}else {
								car.setText(useModer);
								
							}
							// getString returns the text "null" for a JSON null, so both a null
							// and the text "null" show "无"; an empty string is shown as it is.
							if (plates!=null&&!plates.equals("null")) {
								licenseplate.setText(plates);
							}else {
								licenseplate.setText("无");
								
							}
							// The button becomes visible only when the status contains "已派车"; an
							// empty status leaves its visibility as it was.
							if (statue!=null&&!statue.equals("")) {
								if (statue.contains("已派车")) {
									button_takeCar.setText("领车");
									button_takeCar.setVisibility(View.VISIBLE);
								}else {
									button_takeCar.setVisibility(View.GONE);
								}
							}
							// On success the list and its header appear and the loading and
							// no-data views are hidden.
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							
						}else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							button_takeCar.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					
					} catch (Exception e) 
					{
						e.printStackTrace();
						// Any exception while reading the detail reply, including a missing key or
						// a missing aaData object, shows the no-data view, as an empty reply does.
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						button_takeCar.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
					break;
				// History reply: aaData must be an array; Gson maps each element to an
				// OperationEntity.
				case 2:
					try 
					{
						final String result=(String)msg.obj;
						if (result!=null&&!result.equals("")) 
						{
							Log.e(TAG, "获取操作记录"+result);
							JSONObject jsonObject=new JSONObject(result);
							JSONArray jsonArray=jsonObject.getJSONArray("aaData");
							Gson gson=new Gson();
							operationData.clear();
							operationData=gson.fromJson(jsonArray.toString(), new TypeToken<List<OperationEntity> >(){}.getType());
							// Each history reply builds a new adapter instead of refreshing the
							// old one.
							MyAdapter adapter=new MyAdapter(context, operationData);
							mListView.setAdapter(adapter);
						}
					
					} catch (Exception e)
					{
						// Like an empty reply, one that does not parse keeps the history shown.
						e.printStackTrace();
					}
					break;
				// Cases 3, 4 and 5 share one pattern: code 1 reloads details and history, any
				// other code only shows the server's message, and every path re-enables the button
				// and hides the loading view.
				case 3:
					try 
					{
						final String result=(String)msg.obj;
						if (result!=null&&!result.equals("")) 
						{
							Log.e(TAG, result);
							JSONObject jsonObject=new JSONObject(result);
							// A missing code or message throws and falls into the catch, which
							// shows the generic failure toast.
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							switch (code) {
							case 1:
								button_takeCar.setClickable(true);
								getDataAction();
								loadingLayout.setVisibility(View.GONE);
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
								break;
							default:
								button_takeCar.setClickable(true);
								loadingLayout.setVisibility(View.GONE);
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
								break;
							}
						}else 
						{
							button_takeCar.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						button_takeCar.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！",Toast.LENGTH_LONG).show();
					}
					break;
				// Reply to the take-car post started from the dialog's confirm button; these
				// toasts are short except the one in the catch.
				case 4:
					try 
					{
						final String result=(String)msg.obj;
						if (result!=null&&!result.equals("")) 
						{
							Log.e(TAG, result);
							JSONObject jsonObject=new JSONObject(result);
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							switch (code) {
							case 1:
								button_takeCar.setClickable(true);
								getDataAction();
								loadingLayout.setVisibility(View.GONE);
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								break;
							default:
								button_takeCar.setClickable(true);
								loadingLayout.setVisibility(View.GONE);
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								break;
							}
						}else 
						{
							button_takeCar.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					
					} catch (Exception e) 
					{
						e.printStackTrace();
						button_takeCar.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
					}
					break;
				// Reply to the cancel post started from the dialog's neutral button.
				case 5:
					try 
					{
						final String result=(String)msg.obj;
						if (result!=null&&!result.equals(""))
						{
							Log.e(TAG, result);
							JSONObject jsonObject=new JSONObject(result);
							int code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							switch (code) {
							case 1:
								button_takeCar.setClickable(true);
								getDataAction();
								loadingLayout.setVisibility(View.GONE);
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
								break;
							default:
								button_takeCar.setClickable(true);
								loadingLayout.setVisibility(View.GONE);
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
								break;
							}
						}else {
							button_takeCar.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
						}
					
					} catch (Exception e)
					{
						e.printStackTrace();
						button_takeCar.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！",Toast.LENGTH_LONG).show();
					}
					break;
					
					default:
							break;
			}
		};
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// initView must run before getDataAction because it sets VA_ID from the intent; otherwise
		// the requests would use "0".
		setContentView(R.layout.activity_takecardeatil);
		context=this;
		initView();
		getDataAction();
		// Only the loading view shows until the handler gets a reply.
		loadingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		button_takeCar.setVisibility(View.GONE);
	}

	private void initView()
	{
		// The starting intent must carry a SendCarEntity under "entity"; without one, the getVA_ID
		// call throws.
		SendCarEntity entity=(SendCarEntity)getIntent().getSerializableExtra("entity");
		VA_ID=entity.getVA_ID();
		V_ID=entity.getV_ID();
		loadingLayout=(RelativeLayout)findViewById(R.id.takecardetail_loadingRelativeLayout);
		noDataLayout=(RelativeLayout)findViewById(R.id.takecardetail_noDataRelativeLayout);
		button_back=(LinearLayout)findViewById(R.id.takecardetail_leftLayout);
		// The detail fields live in a header inflated without a parent and added to the list, so
		// they scroll with the history and show only while the list is visible.
		View view = LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);
		who=(TextView) view.findViewById(R.id.myapplyofcardetail_who);
		department=(TextView) view.findViewById(R.id.myapplyofcardetail_department);
		carType=(TextView) view.findViewById(R.id.myapplyofcardetail_carType);
		car=(TextView) view.findViewById(R.id.myapplyofcardetail_car);
		licenseplate=(TextView) view.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason=(TextView) view.findViewById(R.id.myapplyofcardetail_reason);
		useTime=(TextView) view.findViewById(R.id.myapplyofcardetail_time);
		mUseVehcDesc=(TextView) view.findViewById(R.id.myapplyofcardetail_useVehcDesc);
		mListView=(ListView) findViewById(R.id.takecardetail_listView1);
		mListView.addHeaderView(view);
		button_takeCar=(TextView) findViewById(R.id.takecardetail_takeCarButton);
		button_back.setOnClickListener(this);
		button_takeCar.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}
	/**
	 * Both requests start at once and their replies may arrive in either order; only the detail
	 * reply changes which views are visible.
	 */
	private void getDataAction()
	{
		String url=Configs.url+"api/business/VehcApply/GetApprovalListInfo?id="+VA_ID;
		new NetThread.carDataThread(mHandler, url, 1).start();
		String url2=Configs.url+"api/business/VehcApply/GetScheduleList?id="+VA_ID;
		new NetThread.carDataThread(mHandler, url2, 2).start();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets result 40 and finishes, as the back layout does; a held key's repeats are
		// ignored.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			setResult(40);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takecardetail_leftLayout:
			setResult(40);
			finish();
			break;
			
		// Tapping the no-data view retries both requests and resets the views to the loading
		// state, as onCreate does.
		case R.id.takecardetail_noDataRelativeLayout:
			getDataAction();
			loadingLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			button_takeCar.setVisibility(View.GONE);
			break;
			
		case R.id.takecardetail_takeCarButton:
			// The click acts only when the text is "领车", which case 1 sets when it makes the
			// button visible.
			if (button_takeCar.getText().toString().equals("领车")) 
			{
				// 确认并领取车辆
				if (useModer != null && !useModer.equals("")) {
					String msg = "申请车型:" + carModer + "派车车型:" + useModer
							+ "派车车牌号：";
				}
				
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_getcar, null);
				TextView mCarmoder = (TextView) view
						.findViewById(R.id.dialog_getcar_carmoder);
				TextView sendModer = (TextView) view
						.findViewById(R.id.dialog_getcar_sendModer);
				TextView chepai = (TextView) view
						.findViewById(R.id.dialog_getcar_chepaihao);
				TextView tishi = (TextView) view
						.findViewById(R.id.dialog_getcar_tishi);
				
				// An empty or null field leaves only its label, so the dialog keeps the same three
				// lines.
				if (carModer != null && !carModer.equals("")) {
					mCarmoder.setText("申请车型：" + carModer);
				} else {
					mCarmoder.setText("申请车型：");
				}
				if (useModer != null && !useModer.equals("")) {
					sendModer.setText("派车车型：" + useModer);
				} else{
					sendModer.setText("派车车型：");
				}
				if (plates != null && !plates.equals("")) {
					chepai.setText("车牌号：" + plates);
				} else {
					chepai.setText("车牌号：");
				}
				// The hint says the models match only when useModer is non-empty and equals
				// carModer; for example "SUV" and "SUV" match, while "SUV" and "" do not.
				if (useModer != null && !useModer.equals("")) {
					if (carModer.equals(useModer)) {
						tishi.setText("提示：申请车型和派车车型匹配！是否确认领车？");
					} else {
						tishi.setText("提示：申请车型和派车车型不匹配！是否确认领车？");
					}
				} else {
					tishi.setText("提示：申请车型和派车车型不匹配！是否确认领车？");
				}

				// Three choices: confirm posts id and vId to Recive with tag 4, the neutral button
				// posts only id to Cancel with tag 5, and the negative button just closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("温馨提示").setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog,	int which)
							{
								String url = Configs.url + "api/business/VehcApply/Recive";
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("id", VA_ID));
								params.add(new BasicNameValuePair("vId", V_ID));
								new NetThread.OrderpostThread(mHandler, url,
										params, 4).start();
								loadingLayout.setVisibility(View.VISIBLE);
								// Making the button unclickable blocks a second submission until
								// case 4 or 5 makes it clickable again.
								button_takeCar.setClickable(false);
							}
						});
				builder.setNeutralButton("取消领车",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								String url = Configs.url + "api/business/VehcApply/Cancel";
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("id", VA_ID));
								new NetThread.OrderpostThread(mHandler, url,
										params, 5).start();

								loadingLayout.setVisibility(View.VISIBLE);
								button_takeCar.setClickable(false);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();
			}
			
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Feeds the operation history rows to the list under the detail header; positions here do not
	 * count the header.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private List<OperationEntity> data;
		
		public MyAdapter(Context context,List<OperationEntity> data)
		{
			this.context=context;
			inflater=LayoutInflater.from(context);
			this.data=data;
		}
		@Override
		public int getCount() 
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			// The holder is attached to each new row, but the lookups below run again on every
			// call, so the holder saves no findViewById work.
			if (convertView==null) 
			{
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(viewHolder);
			}else 
			{
				viewHolder=(ViewHolder)convertView.getTag();
			} 
			viewHolder.operateion=(TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
			viewHolder.up=(ImageView)convertView.findViewById(R.id.applyofcardetail_listview_item_up);
			viewHolder.down=(ImageView)convertView.findViewById(R.id.applyofcardetail_listview_item_down);
			viewHolder.time=(TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_time);
			viewHolder.who=(TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_who);
	
			viewHolder.operateion.setText(data.get(position).getVAS_OPERTYPE());
			viewHolder.time.setText(data.get(position).getVAS_OPERATTIME());
			viewHolder.who.setText(data.get(position).getVAS_OPERATOR());
			// Arrows link rows into a timeline: with three entries, position 0 shows only down, 1
			// shows both and 2 shows only up; a single entry shows neither.
			if (data.size()>0) {
				if (data.size()==1) {
					viewHolder.up.setVisibility(View.GONE);
					viewHolder.down.setVisibility(View.GONE);
				}else  if (position==0) {
					viewHolder.up.setVisibility(View.GONE);
					viewHolder.down.setVisibility(View.VISIBLE);
				}else if (position==data.size()-1) 
				{
					viewHolder.up.setVisibility(View.VISIBLE);
					viewHolder.down.setVisibility(View.GONE);
				}else{
					viewHolder.up.setVisibility(View.VISIBLE);
					viewHolder.down.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}
	/**
	 * Holds one history row's three text fields and its two linking arrows.
	 */
	private class ViewHolder
	{
		TextView operateion,time,who;
		ImageView up,down;
	}
}
