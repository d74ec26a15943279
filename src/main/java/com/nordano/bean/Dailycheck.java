/*
 * Gathers one row of a vehicle daily-check listing: eleven public String fields covering vehicle,
 * check, department, person, type, mileage, time, status and creator, each with a getter and
 * setter. It places vehicle fields such as V_ID and V_PLATES beside check fields such as DC_ID and
 * DC_CREATER in a single object. The public fields mean reads and writes may skip the accessors
 * entirely.
 */
package com.nordano.bean;

/**
 * Declares no constructor, so the implicit no-argument one leaves every field null until it is
 * set.
 */
public class Dailycheck {
	//车辆id
	public String V_ID;
	//车检id
	public String DC_ID;
	//车辆牌照号
	public String V_PLATES;
	//车辆部门
	public String D_DEPT;
	//车辆负责人
	public String D_NAME;
	//车辆品牌型号
	public String VL_PROPERTY;
	//车辆类别名称
	public String VL_NAME;  
	//车辆里程数
	public String V_MILEAGE; 
	//车辆车检时间
	public String DC_CREATETIME;  
	//车辆状态
	public String V_SERSTATUS;  
	//创建人
	public String DC_CREATER;  
	
	
	
	public String getV_ID() {
		return V_ID;
	}
	public void setV_ID(String v_ID) {
		V_ID = v_ID;
	}
	public String getDC_ID() {
		return DC_ID;
	}
	public void setDC_ID(String dC_ID) {
		DC_ID = dC_ID;
	}
	public String getV_PLATES() {
		return V_PLATES;
	}
	public void setV_PLATES(String v_PLATES) {
		V_PLATES = v_PLATES;
	}
	public String getD_DEPT() {
		return D_DEPT;
	}
	public void setD_DEPT(String d_DEPT) {
		D_DEPT = d_DEPT;
	}
	public String getD_NAME() {
		return D_NAME;
	}
	public void setD_NAME(String d_NAME) {
		D_NAME = d_NAME;
	}
	public String getVL_PROPERTY() {
		return VL_PROPERTY;
	}
	public void setVL_PROPERTY(String vL_PROPERTY) {
		VL_PROPERTY = vL_PROPERTY;
	}
	public String getVL_NAME() {
		return VL_NAME;
	}
	public void setVL_NAME(String vL_NAME) {
		VL_NAME = vL_NAME;
	}
	/**
	 * Mileage comes back as the raw String held; any arithmetic needs a parse, which fails on null
	 * or non-numeric text.
	 */
	public String getV_MILEAGE() {
		return V_MILEAGE;
	}
	public void setV_MILEAGE(String v_MILEAGE) {
		V_MILEAGE = v_MILEAGE;
	}
	public String getDC_CREATETIME() {
		return DC_CREATETIME;
	}
	public void setDC_CREATETIME(String dC_CREATETIME) {
		DC_CREATETIME = dC_CREATETIME;
	}
	public String getDC_CREATER() {
		return DC_CREATER;
	}
	public void setDC_CREATER(String dC_CREATER) {
		DC_CREATER = dC_CREATER;
	}
	public String getV_SERSTATUS() {
		return V_SERSTATUS;
	}
	public void setV_SERSTATUS(String v_SERSTATUS) {
		V_SERSTATUS = v_SERSTATUS;
	}
	
	
	
}
