/*
 * Holds one trip entry in seven public String fields with matching getters and setters. Even the
 * time, mileage, speed and fuel values are Strings, so callers must parse them before any
 * arithmetic. A null or non-numeric value makes that parse fail.
 */
package com.nordano.bean;

/**
 * 驾驶行程列表
 *
 */
public class TracklistData {
	
	public String VT_ID;//车辆驾驶行程表ID
	public String VT_STARTTIME;//车辆行程开始时间
	public String VT_ENDTIME; //车辆行程结束时间
	public String VT_TOTALTIME;//车辆行程总时间
	
	/**
	 * Held as text, while Information keeps VT_TOTALMILEAGE and VT_CUMULATIVEOIL as Integers, so
	 * copying between the two classes needs conversion in both directions.
	 */
	public String VT_TOTALMILEAGE;//车辆行程总里程
	public String VT_AVGSPEED;    //车辆平均速度
	public String VT_CUMULATIVEOIL;//车辆累计油耗
	
	
	
	public String getVT_ID() {
		return VT_ID;
	}
	public void setVT_ID(String vT_ID) {
		VT_ID = vT_ID;
	}
	public String getVT_STARTTIME() {
		return VT_STARTTIME;
	}
	public void setVT_STARTTIME(String vT_STARTTIME) {
		VT_STARTTIME = vT_STARTTIME;
	}
	public String getVT_ENDTIME() {
		return VT_ENDTIME;
	}
	public void setVT_ENDTIME(String vT_ENDTIME) {
		VT_ENDTIME = vT_ENDTIME;
	}
	public String getVT_TOTALTIME() {
		return VT_TOTALTIME;
	}
	public void setVT_TOTALTIME(String vT_TOTALTIME) {
		VT_TOTALTIME = vT_TOTALTIME;
	}
	public String getVT_TOTALMILEAGE() {
		return VT_TOTALMILEAGE;
	}
	public void setVT_TOTALMILEAGE(String vT_TOTALMILEAGE) {
		VT_TOTALMILEAGE = vT_TOTALMILEAGE;
	}
	public String getVT_AVGSPEED() {
		return VT_AVGSPEED;
	}
	public void setVT_AVGSPEED(String vT_AVGSPEED) {
		VT_AVGSPEED = vT_AVGSPEED;
	}
	public String getVT_CUMULATIVEOIL() {
		return VT_CUMULATIVEOIL;
	}
	public void setVT_CUMULATIVEOIL(String vT_CUMULATIVEOIL) {
		VT_CUMULATIVEOIL = vT_CUMULATIVEOIL;
	}
	
	
	

}
