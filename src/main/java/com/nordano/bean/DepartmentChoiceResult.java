/*
 * Read-only holder for a department choice reply: aaData lists entries with an id, a name, tag and
 * tag1, all strings exposed through getters only.
 */
package com.nordano.bean;

import java.util.List;

/**
 * 单位选择返回 (api/business/VehcLocation/GetDept)
 */
public class DepartmentChoiceResult {
	private List<AaDataBean> aaData;

	public List<AaDataBean> getAaData() {
		return aaData;
	}

	public static class AaDataBean {
		private String id;
		private String name;
		private String tag;
		private String tag1;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getTag() {
			return tag;
		}
		public String getTag1() {
			return tag1;
		}
	}
}
