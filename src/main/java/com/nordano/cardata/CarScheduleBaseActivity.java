/*
 * Serves as a base for dispatch screens that load dictionary lists and turn them into menu rows.
 * getMenuAction starts up to three separate request threads against the same dictionary URL with
 * different dictType values, each tagged with its own what code so the subclass handler can tell
 * the replies apart, in whatever order they arrive. fillCarMenuDataList then turns one reply into
 * key/value maps headed by a catch-all row.
 */
package com.nordano.cardata;

import android.os.Handler;

import com.google.gson.Gson;
import com.nordano.bean.CarScheduleMenuResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调度Activity的顶层抽取类
 */

public class CarScheduleBaseActivity extends BaseActivity {
	/**
	 * Public message codes that a subclass handler switches on to route each dictionary reply.
	 */
	public static final int MSG_GET_DICT_SCHEDULE_PROGRESS = 7;	// 进度字典数据
	public static final int MSG_GET_DICT_RECORD_CAR_TYPE = 8;	// 车型字典数据
	public static final int MSG_GET_DICT_USE_REASON = 9; 	// 用车事由字典数据

	protected void getMenuAction(Handler handler){
		// The default form fetches all three dictionaries.
		getMenuAction(handler, true);
	}

	/**
	 * 获取菜单列表的数据(进度、车型、事由)
	 * @param handler 异步获取字典的回调
	 * @param needReason 是否获取用车事由字典
	 */
	protected void getMenuAction(Handler handler, boolean needReason)	{
		String url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY+"?dictType=车辆调度进度";
		new NetThread.carDataThread(handler, url, MSG_GET_DICT_SCHEDULE_PROGRESS).start();

		url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY+"?dictType=登记车型";
		new NetThread.carDataThread(handler, url, MSG_GET_DICT_RECORD_CAR_TYPE).start();

		// When false only two requests start, so the handler never receives a message with code 9
		// from this call.
		if(needReason){
			url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY+"?dictType=用车事由";
			new NetThread.carDataThread(handler, url, MSG_GET_DICT_USE_REASON).start();
		}
	};

	/**
	 * 填充菜单列表的数据（顶部显示headTitle，如“全部进度)
	 * @param str 字典数据的JSON字符串
	 * @param headTitle 列表首项显示的文字
	 * @param menuDataList 输出的菜单数据列表
	 */
	protected void fillCarMenuDataList(String str, String headTitle, List<Map<String, String>> menuDataList) {
		Gson gson = new Gson();
		CarScheduleMenuResult carScheduleMenuResult =  gson.fromJson(str, CarScheduleMenuResult.class);

		// The output list is cleared first, so passing a list that already backs an adapter
		// replaces its contents instead of appending. Example: a reply with two items yields three
		// maps, namely the head row with value "-1", then text1/value1 and text2/value2.
		menuDataList.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", headTitle);
		map.put("value", "-1");
		menuDataList.add(map);

		List<CarScheduleMenuResult.AaDataBean> list = carScheduleMenuResult.getAaData();
		for(int i = 0; i < list.size(); i++) {
			CarScheduleMenuResult.AaDataBean aaDataBean = list.get(i);
			String D_TEXT = aaDataBean.getItemText();
			String D_VALUE = aaDataBean.getItemValue();

			Map<String, String> map_to = new HashMap<String, String>();
			map_to.put("key", D_TEXT);
			map_to.put("value", D_VALUE);
			menuDataList.add(map_to);
		}
	}


}
