/*
 * Holds one daily-check item in four String fields. The fields are public as well as exposed
 * through getters and setters, so callers can bypass the accessors. Unlike the entity classes
 * beside it, the class is not Serializable.
 */
package com.nordano.bean;

public class DailyCheckProject {
	public String DCP_PROJECT;  //vdc_dailycheckproject表ID
	public String D_TEXT;       //检查检查写入的项目
	public String D_VALUE;		//检查对应的项目值
	public String D_DESC;		//项目检查描述

	public String getDCP_PROJECT() {
		return DCP_PROJECT;
	}
	public void setDCP_PROJECT(String dCP_PROJECT) {
		DCP_PROJECT = dCP_PROJECT;
	}
	
	
	public String getD_TEXT() {
		return D_TEXT;
	}
	public void setD_TEXT(String d_TEXT) {
		D_TEXT = d_TEXT;
	}
	public String getD_VALUE() {
		return D_VALUE;
	}
	public void setD_VALUE(String d_VALUE) {
		D_VALUE = d_VALUE;
	}
	public String getD_DESC() {
		return D_DESC;
	}
	public void setD_DESC(String d_DESC) {
		D_DESC = d_DESC;
	}
	
}
