/*
 * A picker that loads either vehicle models (key 1) or trip reasons (key 2) from a dictionary URL
 * and returns the tapped entry to its caller. onCreate reads the key, starts a
 * NetThread.carDataThread with mHandler, and shows the loading view. The handler parses the JSON
 * reply into a pair of parallel text/value lists headed by a placeholder prompt, then sets the
 * list adapter and switches to the content or no-data view. Tapping any row but the first sets
 * result code 10 or 20 with "key" and "value" extras and finishes.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//用车事由和车辆类型选择
public class CarMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private final String TAG="CarMenuActivity";
	private LinearLayout contentLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private LinearLayout button_back;
	private ListView mListView;
	/**
	 * 1 selects models and 2 selects reasons; any other value makes getMuneData return without a
	 * request, so the loading view stays up.
	 */
	private int key;

	private Context context;

	/**
	 * Each text list is index-aligned with its value list, with index 0 holding the prompt and
	 * value "0", so a list row position indexes both lists directly.
	 */
	private List<String> moderTextsList = new ArrayList<String>();
	private List<String> moderValuesList = new ArrayList<String>();
	private List<String> reasonTextsList = new ArrayList<String>();	
	private List<String> reasonValuesList = new ArrayList<String>();

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what == 1 is handled; other message codes are ignored and leave the loading
			// view showing.
			case 1:
				try {
					String result = (String)msg.obj;
					// This break leaves the outer switch, skipping parsing and the content-view
					// toggle below.
					if(result==null||result.equals("")){
						contentLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						break;
					}					
					Log.e(TAG, result);

					JSONObject jobj = new JSONObject(result);
					// Expects {"aaData":[{"itemText":..,"itemValue":..}]}; a missing key throws,
					// and the catch shows the no-data view, as for an empty response.
					JSONArray aaData = jobj.getJSONArray("aaData");
					String key_text=null;
					String key_value=null;
					switch (key) {
					case 1: //车型

						// Cleared before refilling so a repeated reply does not duplicate rows;
						// for example, three aaData items give four entries, and positions 1 to 3
						// map to aaData 0 to 2.
						moderTextsList.clear();
						moderValuesList.clear();
						moderTextsList.add("请选择用车车型");
						moderValuesList.add("0");
						for(int i=0;i<aaData.length();i++){
							JSONObject jsonObject = aaData.getJSONObject(i);
							key_text = jsonObject.getString("itemText");
							key_value = jsonObject.getString("itemValue");
							moderTextsList.add(key_text);
							moderValuesList.add(key_value);
						}

						MyAdapter adapter1 = new MyAdapter(context,moderTextsList);
						mListView.setAdapter(adapter1);
						break;
					case 2: //事由

						reasonTextsList.clear();
						reasonValuesList.clear();
						reasonTextsList.add("请选择用车事由");
						reasonValuesList.add("0");
						for(int i=0;i<aaData.length();i++){
							JSONObject jsonObject = aaData.getJSONObject(i);
							key_text = jsonObject.getString("itemText");
							key_value = jsonObject.getString("itemValue");
							reasonTextsList.add(key_text);
							reasonValuesList.add(key_value);
						}

						MyAdapter adapter2 = new MyAdapter(context,reasonTextsList);
						mListView.setAdapter(adapter2);

						break;

					default:
						break;
					}
					

					// Reached only after the adapter is set for key 1 or 2, since getMuneData
					// sends no request for other keys.
					contentLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carmenu);
		context=this;
		initView();
		getMuneData();
		// These run after the thread starts, but the reply is handled on the main thread only
		// after onCreate returns, so the loading state cannot overwrite a result.
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView(){
		key=getIntent().getIntExtra("key", 0);
		contentLayout = (LinearLayout)findViewById(R.id.carmenu_contentLinearLayout);
		loadingLayout = (RelativeLayout)findViewById(R.id.carmenu_loadingRelativeLayout);
		noDataLayout = (RelativeLayout)findViewById(R.id.carmenu_noDataRelativeLayout);
		button_back = (LinearLayout)findViewById(R.id.carmenu_leftLayout);
		mListView = (ListView)findViewById(R.id.carmenu_listView1);

		mListView.setOnItemClickListener(this);		
		button_back.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=null;

		// Position 0 is the prompt row, so tapping it neither sets a result nor closes the picker.
		if(position==0){
			return;
		}
		intent = new Intent();
		Log.e(TAG, "key:"+key);
		switch (key) {
		case 1://车型
			intent.putExtra("key", moderTextsList.get(position));
			intent.putExtra("value", moderValuesList.get(position));
			Log.e(TAG, "carkey:"+moderTextsList.get(position));
			Log.e(TAG, "carvalue:"+moderValuesList.get(position));
			// The custom codes 10 and 20, not RESULT_OK, tell the caller which kind of entry came
			// back.
			setResult(10, intent);
			finish();
			break;
		case 2://事由
			intent.putExtra("key", reasonTextsList.get(position));
			intent.putExtra("value", reasonValuesList.get(position));

			Log.e(TAG, "reasonkey:"+reasonTextsList.get(position));
			Log.e(TAG, "reasonvalue:"+reasonValuesList.get(position));
			setResult(20, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carmenu_leftLayout:
			finish();
			break;
		default:
			break;
		}
	}

	private void getMuneData(){
		// The dictType value is chosen by key; unknown keys return before any request.
		String url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY+"?dictType=";
		switch (key) {
		case 1:
			url += "登记车型";
			break;
		case 2:
			url += "用车事由";
			break;

		default:
			return;
		}
		// The handler acts only on message code 1.
		new NetThread.carDataThread(mHandler, url, 1).start();
	}

	private class ViewHolder {
		View   lineView; //分割线
		RelativeLayout itemLayout; //整个item
		TextView textView;  //item文字
	}

	private class MyAdapter extends BaseAdapter {

		private Context context ;
		private List<String> datas;
		private LayoutInflater inflater;

		public MyAdapter(Context context,List<String> datas){
			this.context=context;
			inflater=LayoutInflater.from(context);
			this.datas=datas;
		}

		@Override
		public int getCount() {
			return datas.size()==0?0:datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.carmenu_listview_item, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Child views are looked up on every call, even for recycled rows, so the holder is
			// refreshed each time.
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.carmenu_listview_item_layout);
			viewHolder.lineView = convertView.findViewById(R.id.carmenu_listview_item_line);
			viewHolder.textView = (TextView)convertView.findViewById(R.id.carmenu_listview_item_textview);
			// Both branches set the background and the divider because recycled rows may carry the
			// other style; row 0 is drawn as the non-selectable prompt.
			if(position==0){
				viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_carchoice_def);
				viewHolder.lineView.setVisibility(View.GONE);
			}else{
				viewHolder.itemLayout.setBackgroundResource(R.drawable.carmenu_item_selector);
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
			
			viewHolder.textView.setText(datas.get(position));
			return convertView;
		}

	}


}
