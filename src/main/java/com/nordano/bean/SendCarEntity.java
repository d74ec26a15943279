/*
 * Holds a vehicle-use application together with vehicle fields. It has the eleven String fields
 * and the int SCHEDULE of ApplyEntity, plus V_ID and V_PLATES, each with a getter and setter that
 * only reads or assigns. No constructor is declared, so new instances start with null Strings and
 * SCHEDULE at 0. Being Serializable without a serialVersionUID, its derived stream identity
 * changes whenever the fields change.
 */
package com.nordano.bean;

import java.io.Serializable;

public class SendCarEntity implements Serializable{
	private String VA_ID;        //用车ID
	private String V_ID;
     private String SCHEDULE_NAME;//用车途径
     private String SCHEDULE_TIME;     //途经时间
     private String VA_CREATETIME; //申请时间
     private String V_MODEL;       //车辆型号
     private String VV_MODEL;
     private String VA_CREATER;   //申请人
     private String CD_ID;        //部门名
     private String VA_REASON;	//事由
     private String VA_USETIMEBEGIN;
     private String VA_USETIMEEND;
     /**
      * Plate text is held as given; nothing ties it to V_ID, so the two can disagree if they are
      * set separately.
      */
     private String V_PLATES;
     /**
      * As an int it cannot be null, so 0 is both the default and a possible stored code.
      */
     private int SCHEDULE;
    
     

	public String getVA_ID() {
				
		return VA_ID;
	}
	public void setVA_ID(String vA_ID) {
		VA_ID = vA_ID;
	}
	public String getVA_CREATETIME() {
		return VA_CREATETIME;
	}
	public void setVA_CREATETIME(String vA_CREATETIME) {
		VA_CREATETIME = vA_CREATETIME;
	}
	public String getVA_CREATER() {
		return VA_CREATER;
	}
	public void setVA_CREATER(String vA_CREATER) {
		VA_CREATER = vA_CREATER;
	}
	public String getCD_ID() {
		return CD_ID;
	}
	public void setCD_ID(String cD_ID) {
		CD_ID = cD_ID;
	}
	public String getV_MODEL() {
		return V_MODEL;
	}
	public void setV_MODEL(String v_MODEL) {
		V_MODEL = v_MODEL;
	}
	public String getVA_USETIMEBEGIN() {
		return VA_USETIMEBEGIN;
	}
	public void setVA_USETIMEBEGIN(String vA_USETIMEBEGIN) {
		VA_USETIMEBEGIN = vA_USETIMEBEGIN;
	}
	public String getVA_USETIMEEND() {
		return VA_USETIMEEND;
	}
	public void setVA_USETIMEEND(String vA_USETIMEEND) {
		VA_USETIMEEND = vA_USETIMEEND;
	}
	public String getSCHEDULE_NAME() {
		return SCHEDULE_NAME;
	}
	public void setSCHEDULE_NAME(String sCHEDULE_NAME) {
		SCHEDULE_NAME = sCHEDULE_NAME;
	}
	public String getSCHEDULE_TIME() {
		return SCHEDULE_TIME;
	}
	public void setSCHEDULE_TIME(String sCHEDULE_TIME) {
		SCHEDULE_TIME = sCHEDULE_TIME;
	}
	public String getVV_MODEL() {
		return VV_MODEL;
	}
	public void setVV_MODEL(String vV_MODEL) {
		VV_MODEL = vV_MODEL;
	}
	public String getVA_REASON() {
		return VA_REASON;
	}
	public void setVA_REASON(String vA_REASON) {
		VA_REASON = vA_REASON;
	}
	public String getV_PLATES() {
		return V_PLATES;
	}
	public void setV_PLATES(String v_PLATES) {
		V_PLATES = v_PLATES;
	}
	public int getSCHEDULE() {
		return SCHEDULE;
	}
	public void setSCHEDULE(int sCHEDULE) {
		SCHEDULE = sCHEDULE;
	}
	public String getV_ID() {
		return V_ID;
	}
	public void setV_ID(String v_ID) {
		V_ID = v_ID;
	}
     
     
}
