/*
 * Carries one vehicle record as six private fields with plain getters and setters. It is
 * Serializable with no declared serialVersionUID, so changing the field set changes the derived
 * one.
 */
package com.nordano.bean;

import java.io.Serializable;

public class CarEntity implements Serializable{
	private String VM_ID;  //型号
	private String V_PLATES;  //车牌
	private String V_STATUS;   //  状态
	private String CD_ID;    //  集团型号
	/**
	 * Typed as Object, so any value can be stored and callers must cast on read; serializing the
	 * entity throws if the stored value is not itself serializable.
	 */
	private Object E_ID; // 多用户
	
	private String V_ID;   //车辆ID
	
	
	
	public String getV_PLATES() {
		return V_PLATES;
	}
	public void setV_PLATES(String v_PLATES) {
		V_PLATES = v_PLATES;
	}
	public String getVM_ID() {
		return VM_ID;
	}
	public void setVM_ID(String vM_ID) {
		VM_ID = vM_ID;
	}
	public Object getE_ID() {
		return E_ID;
	}
	public void setE_ID(Object e_ID) {
		E_ID = e_ID;
	}
	
	public String getCD_ID() {
		return CD_ID;
	}
	public void setCD_ID(String cD_ID) {
		CD_ID = cD_ID;
	}
	public String getV_ID() {

		return V_ID;
	}
	public void setV_ID(String v_ID) {
		V_ID = v_ID;
	}
	public String getV_STATUS() {
		return V_STATUS;
	}
	public void setV_STATUS(String v_STATUS) {
		V_STATUS = v_STATUS;
	}


	
	
}
