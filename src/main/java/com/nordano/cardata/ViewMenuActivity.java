/*
 * Android screen that shows a fleet summary: four header counts, three line charts with grids, and
 * a three-bar event chart whose period is picked from a spinner. onCreate calls init, which binds
 * every view and then calls getCarData. getCarData starts two network threads that post their
 * replies to mHandler. A what 1 reply fills the header texts. A what 2 reply builds the scaled
 * chart arrays, the spinner entries and the event rows, then adds all charts. Selecting a spinner
 * entry rebuilds only the bar chart from the matching eventCounts row.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.nordano.bean.Information;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ViewMenuActivity extends BaseActivity {

	private final String TAG = "ViewMenuActivity";

	private Context context;
	/**
	 * Static, so they are shared by every instance of this screen and replaced wholesale by each
	 * what 2 reply; they hold the scaled values drawn by the three line charts.
	 */
	private static int TOTALMILEAGE[], VEHCTRACKCOUNT[], CUMULATIVEOIL[];
	/**
	 * Period labels, index-aligned with the three arrays above and passed to each line chart.
	 */
	private static String time[];
	private List<Information> Informations = new ArrayList<Information>();
	private TextView carCount, carRuningCount, carParkingCount, offLineCount;
	private TextView button_back;
	Spinner spinner;
	/**
	 * Label order must match the order of the three values in each eventCounts row: drag racing, idling,
	 * speeding.
	 */
	private static String[] type = { "飙车", "怠速", "超速" };
	Information information;

	HorizontalScrollView hsv1, hsv2, hsv3;
	LinearLayout hsv4;
	LinearLayout lay1, lay2, lay3, lay4;
	LinearLayout lays1, lays2, lays3, lays4;
	List<Score> list;
	ActionBar.LayoutParams lpp1, lpp2, lpp3, lpp4;
	ActionBar.LayoutParams lpps1, lpps2, lpps3, lpps4;
	HomeColumnar eventChart;
	ArrayAdapter<String> timeAdapter;
	/**
	 * Backs the spinner adapter directly, so the adapter shows exactly what the what 2 loop
	 * appended.
	 */
	List<String> times = new ArrayList<String>();
	/**
	 * One row per period holding drag-racing, idling and speeding counts, each already divided by
	 * 10.
	 */
	List<Integer[]> eventCounts = new ArrayList<Integer[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		init();
	}

	public void init() {
		setContentView(R.layout.activity_viewmenu);
		ViewUtils.inject(this);
		button_back = (TextView) findViewById(R.id.viewmenu_back);
		carCount = (TextView) findViewById(R.id.viewmenu_headview_carCount);
		carRuningCount = (TextView) findViewById(R.id.viewmenu_headview_runingCount);
		carParkingCount = (TextView) findViewById(R.id.viewmenu_headview_parkingCount);
		offLineCount = (TextView) findViewById(R.id.viewmenu_headview_offLineCount);
		button_back.setOnClickListener(onClickListener);

		spinner = (Spinner) findViewById(R.id.spinner);

		hsv1 = (HorizontalScrollView) findViewById(R.id.scrollview1);
		lay1 = (LinearLayout) findViewById(R.id.lay1);
		lays1 = (LinearLayout) findViewById(R.id.lays1);

		hsv2 = (HorizontalScrollView) findViewById(R.id.scrollview2);
		lay2 = (LinearLayout) findViewById(R.id.lay2);
		lays2 = (LinearLayout) findViewById(R.id.lays2);

		hsv3 = (HorizontalScrollView) findViewById(R.id.scrollview3);
		lay3 = (LinearLayout) findViewById(R.id.lay3);
		lays3 = (LinearLayout) findViewById(R.id.lays3);

		// Unlike the other three containers, this one is looked up as a LinearLayout rather than a
		// HorizontalScrollView.
		hsv4 = (LinearLayout) findViewById(R.id.scrollview4);
		lay4 = (LinearLayout) findViewById(R.id.lay4);
		lays4 = (LinearLayout) findViewById(R.id.lays4);

		// Called last because the replies write into the views bound above.
		getCarData();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.viewmenu_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void getCarData() {
		// Both requests run concurrently, so their replies can reach mHandler in either order;
		// each case touches only its own views.
		new NetThread.carDataThread(mHandler, Configs.URL_HOME, 1).start();
		new NetThread.carDataThread(mHandler, Configs.URL_SYSTEM_PRESENTATION, 2).start();
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and may update views directly.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// A null or empty reply is skipped, and the header keeps its layout text.
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject object = new JSONObject(result);
						// All four getInt calls run before any setText, so one missing key throws
						// before the header changes, and none of the four texts is updated.
						final int Count = object.getInt("Count");
						final int OnLineCount = object.getInt("OnLineCount");
						final int StopCount = object.getInt("StopCount");
						final int OffLineCount = object.getInt("OffLineCount");
						carCount.setText("车辆：" + String.valueOf(Count));
						carRuningCount.setText("运行：" + String.valueOf(OnLineCount));

						carParkingCount.setText("停止：" + String.valueOf(StopCount));
						offLineCount.setText("离线：" + String.valueOf(OffLineCount));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that does not parse is dropped like an empty one, with no retry.
				}
				break;

			case 2:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						JSONArray array = new JSONArray(result);
						// Arrays are sized to the reply, and index i in each array, in time and in
						// the lists below refers to the same record.
						TOTALMILEAGE = new int[array.length()];
						VEHCTRACKCOUNT = new int[array.length()];
						CUMULATIVEOIL = new int[array.length()];
						time = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							information = new Information();
							information.setVT_ENDTIME(object.getString("VT_ENDTIME"));
							// optInt gives 0 for a missing or non-numeric value, but the getString
							// and getInt calls throw, which abandons the rest of the reply.
							information.setVT_TOTALMILEAGE(object.optInt("VT_TOTALMILEAGE"));
							information.setVT_CUMULATIVEOIL(object.optInt("VT_CUMULATIVEOIL"));
							information.setVT_IDLEFUEL(object.getString("VT_IDLEFUEL"));
							information.setVT_IDLINGCOUNT(object.getString("VT_IDLINGCOUNT"));
							information.setVT_SPEEDINGCOUNT(object.getString("VT_SPEEDINGCOUNT"));
							information.setVEHCTRACKCOUNT(object.getInt("VEHCTRACKCOUNT"));
							// Integer division scales the values and truncates them for drawing: a
							// mileage of 123456 becomes 12, and a track count or oil value of 1234
							// becomes 2 (1234 / 500).
							TOTALMILEAGE[i] = new Integer(information.getVT_TOTALMILEAGE() / 10000);
							VEHCTRACKCOUNT[i] = new Integer(information.getVEHCTRACKCOUNT() / 500);
							CUMULATIVEOIL[i] = new Integer(information.getVT_CUMULATIVEOIL() / 500);
							time[i] = new String(information.getVT_ENDTIME());
							// times and eventCounts are appended in step, so spinner position n maps to
							// eventCounts row n.
							times.add(information.getVT_ENDTIME());
							// Integer division truncates each count, so 57 drag-racing events
							// become 5 and any value under 10 becomes 0.
							eventCounts.add(new Integer[] { object.getInt("VT_DRAGRACINGCOUNT") / 10, object.getInt("VT_IDLINGCOUNT") / 10,
									object.getInt("VT_SPEEDINGCOUNT") / 10 });
						}

						// The same layout serves as both the closed spinner view and the dropdown
						// rows.
						timeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.myspinner, times);

						timeAdapter.setDropDownViewResource(R.layout.myspinner);
						spinner.setAdapter(timeAdapter);
						spinner.setOnItemSelectedListener(onItemSelectedListenerMap);

						// Each metric gets a chart in layN and a grid in laysN, all fixed at 1500
						// by 400 pixels. The ShiViews argument is 0 for mileage, 2 for tracks and
						// oil, and 1 for events.
						ShiView mileageChart = new ShiView(context, TOTALMILEAGE, time);
						lpp1 = new ActionBar.LayoutParams(1500, 400);
						mileageChart.setLayoutParams(lpp1);
						lay1.addView(mileageChart);
						ShiViews mileageGrid = new ShiViews(context, 0);
						lpps1 = new ActionBar.LayoutParams(1500, 400);
						mileageGrid.setLayoutParams(lpps1);
						lays1.addView(mileageGrid);

						ShiView trackCountChart = new ShiView(context, VEHCTRACKCOUNT, time);
						lpp2 = new ActionBar.LayoutParams(1500, 400);
						trackCountChart.setLayoutParams(lpp2);
						lay2.addView(trackCountChart);

						ShiViews trackCountGrid = new ShiViews(context, 2);
						lpps2 = new ActionBar.LayoutParams(1500, 400);
						trackCountGrid.setLayoutParams(lpps2);
						lays2.addView(trackCountGrid);

						ShiView oilChart = new ShiView(context, CUMULATIVEOIL, time);
						lpp3 = new ActionBar.LayoutParams(1500, 400);
						oilChart.setLayoutParams(lpp3);
						lay3.addView(oilChart);

						ShiViews oilGrid = new ShiViews(context, 2);
						lpps3 = new ActionBar.LayoutParams(1500, 400);
						oilGrid.setLayoutParams(lpps3);
						lays3.addView(oilGrid);

						// The first bar chart uses row 0. If the loop added no rows, get(0) throws
						// after the three line charts are already on screen, and no bar chart is
						// drawn.
						list = new ArrayList<Score>();
						for (int i = 0; i < 3; i++) {
							Score s = new Score();
							s.date = type[i];
							s.score = eventCounts.get(0)[i];
							list.add(s);
						}
						eventChart = new HomeColumnar(getApplicationContext(), list);
						lpp4 = new ActionBar.LayoutParams(1500, 400);
						eventChart.setLayoutParams(lpp4);
						lay4.addView(eventChart);

						ShiViews eventGrid = new ShiViews(context, 1);
						lpps4 = new ActionBar.LayoutParams(1500, 400);
						eventGrid.setLayoutParams(lpps4);
						lays4.addView(eventGrid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	AdapterView.OnItemSelectedListener onItemSelectedListenerMap = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Emptying lay4 first keeps only one bar chart on screen, and the grid in lays4 is
			// left in place.
			list.clear();
			lay4.removeAllViews();
			list = new ArrayList<Score>();
			for (int i = 0; i < 3; i++) {
				Score s = new Score();
				s.date = type[i];
				// Relies on the spinner holding the same entries, in the same order, as eventCounts.
				s.score = eventCounts.get(position)[i];
				list.add(s);
			}
			eventChart = new HomeColumnar(getApplicationContext(), list);
			lpp4 = new ActionBar.LayoutParams(1500, 400);
			eventChart.setLayoutParams(lpp4);
			lay4.addView(eventChart);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

}
