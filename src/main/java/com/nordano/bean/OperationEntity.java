/*
 * Records one operation entry as four String fields for time, type, operator and caption, each
 * with a plain getter and setter. It is Serializable with no declared serialVersionUID.
 */
package com.nordano.bean;

import java.io.Serializable;

public class OperationEntity implements Serializable{
	
	private String  VAS_OPERATTIME; //操作时间
	/**
	 * The type is a free String, so no set of allowed values is enforced here.
	 */
	private String  VAS_OPERTYPE;   //操作类型
	private String  VAS_OPERATOR;   //操作人员
	private String  VAS_OPERATCAPTION;  //操作描述
	
	
	
	public String getVAS_OPERATTIME() {
		return VAS_OPERATTIME;
	}
	public void setVAS_OPERATTIME(String vAS_OPERATTIME) {
		VAS_OPERATTIME = vAS_OPERATTIME;
	}
	public String getVAS_OPERTYPE() {
		return VAS_OPERTYPE;
	}
	public void setVAS_OPERTYPE(String vAS_OPERTYPE) {
		VAS_OPERTYPE = vAS_OPERTYPE;
	}
	public String getVAS_OPERATOR() {
		return VAS_OPERATOR;
	}
	public void setVAS_OPERATOR(String vAS_OPERATOR) {
		VAS_OPERATOR = vAS_OPERATOR;
	}
	public String getVAS_OPERATCAPTION() {
		return VAS_OPERATCAPTION;
	}
	public void setVAS_OPERATCAPTION(String vAS_OPERATCAPTION) {
		VAS_OPERATCAPTION = vAS_OPERATCAPTION;
	}
	
	

}
