/*
 * Read-only holder for a dictionary reply: aaData lists entries, each pairing the text to display
 * with its dictionary value, exposed through getters only.
 */
package com.nordano.bean;

import java.util.List;

/**
 * 车辆调度字典返回 (api/business/Common/GetDict)
 */
public class CarScheduleMenuResult {
	private List<AaDataBean> aaData;

	public List<AaDataBean> getAaData() {
		return aaData;
	}

	public static class AaDataBean {
		/** 显示文字 */
		private String itemText;
		/** 字典值 */
		private String itemValue;

		public String getItemText() {
			return itemText;
		}
		public String getItemValue() {
			return itemValue;
		}
	}
}
