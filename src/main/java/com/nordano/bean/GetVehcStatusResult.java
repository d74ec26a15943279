/*
 * Holds one vehicle status reading in eight private fields, each with a plain getter and setter.
 * Doubles hold the two coordinates, ints hold the total time and the status, and Strings hold the
 * heading, the two times and the plate.
 */
package com.nordano.bean;

public class GetVehcStatusResult {
	/**
	 * Primitive doubles default to 0.0, so an unset coordinate reads as 0.0 rather than null.
	 */
	private double VS_LONG;
	private double VS_LAT;
	private String VS_GPSDRCT;
	private String VS_LASTTRACKTIME;
	private String VT_STARTTIME;
	/**
	 * An int, while the start time beside it is a String; no unit is fixed by this class.
	 */
	private int VT_TOTALTIME;
	private int VS_STATUS;
	private String V_PLATES;

	public String getV_PLATES() {
		return V_PLATES;
	}
	public void setV_PLATES(String v_PLATES) {
		V_PLATES = v_PLATES;
	}
	public double getVS_LONG() {
		return VS_LONG;
	}
	public void setVS_LONG(double vS_LONG) {
		VS_LONG = vS_LONG;
	}
	public double getVS_LAT() {
		return VS_LAT;
	}
	public void setVS_LAT(double vS_LAT) {
		VS_LAT = vS_LAT;
	}
	public String getVS_GPSDRCT() {
		return VS_GPSDRCT;
	}
	public void setVS_GPSDRCT(String vS_GPSDRCT) {
		VS_GPSDRCT = vS_GPSDRCT;
	}
	public String getVS_LASTTRACKTIME() {
		return VS_LASTTRACKTIME;
	}
	public void setVS_LASTTRACKTIME(String vS_LASTTRACKTIME) {
		VS_LASTTRACKTIME = vS_LASTTRACKTIME;
	}
	public String getVT_STARTTIME() {
		return VT_STARTTIME;
	}
	public void setVT_STARTTIME(String vT_STARTTIME) {
		VT_STARTTIME = vT_STARTTIME;
	}
	public int getVT_TOTALTIME() {
		return VT_TOTALTIME;
	}
	public void setVT_TOTALTIME(int vT_TOTALTIME) {
		VT_TOTALTIME = vT_TOTALTIME;
	}
	public int getVS_STATUS() {
		return VS_STATUS;
	}
	public void setVS_STATUS(int vS_STATUS) {
		VS_STATUS = vS_STATUS;
	}

}
