/*
 * Holds one daily-check header record in five public String fields, with matching getters and
 * setters that do no checking. Because the fields are public, direct assignment and the setters
 * both change the same state.
 */
package com.nordano.bean;

/**
 * Dailychecks表
 *
 */
public class DailyChecks {
	//vdc_dailychecks 车检主表ID
	public String DC_ID;
	/**
	 * The check date is a String, so its format is whatever the caller supplies.
	 */
	public String DC_CHECKDATE;//检查时间
	public String DC_CREATER;  //创建人
	public String DC_REMARKS;		//备注
	public String DC_PROJECT;   //每日车检项目ID
	public String getDC_ID() {
		return DC_ID;
	}
	public void setDC_ID(String dC_ID) {
		DC_ID = dC_ID;
	}
	public String getDC_CHECKDATE() {
		return DC_CHECKDATE;
	}
	public void setDC_CHECKDATE(String dC_CHECKDATE) {
		DC_CHECKDATE = dC_CHECKDATE;
	}
	public String getDC_CREATER() {
		return DC_CREATER;
	}
	public void setDC_CREATER(String dC_CREATER) {
		DC_CREATER = dC_CREATER;
	}
	public String getDC_REMARKS() {
		return DC_REMARKS;
	}
	public void setDC_REMARKS(String dC_REMARKS) {
		DC_REMARKS = dC_REMARKS;
	}
	public String getDC_PROJECT() {
		return DC_PROJECT;
	}
	public void setDC_PROJECT(String dC_PROJECT) {
		DC_PROJECT = dC_PROJECT;
	}
	
}
