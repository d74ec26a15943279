/*
 * Holds one position sample in six private fields: two double coordinates, a String time and
 * heading, an int speed and a plate. Each has a getter and setter with no checks.
 */
package com.nordano.bean;

public class HistoricalPositionResult {
	private double VL_LONG;
	private double VL_LAT; 
	private String VL_TIME;
	private String VL_GPSDRCT;
	/**
	 * Defaults to 0 when unset, the same value a real reading of 0 would give.
	 */
	private int VL_GPSSPEED;
	private String V_PLATES;

	public String getV_PLATES() {
		return V_PLATES;
	}
	public void setV_PLATES(String v_PLATES) {
		V_PLATES = v_PLATES;
	}
	public int getVL_GPSSPEED() {
		return VL_GPSSPEED;
	}
	public void setVL_GPSSPEED(int vL_GPSSPEED) {
		VL_GPSSPEED = vL_GPSSPEED;
	}
	public double getVL_LONG() {
		return VL_LONG;
	}
	public void setVL_LONG(double vL_LONG) {
		VL_LONG = vL_LONG;
	}
	public double getVL_LAT() {
		return VL_LAT;
	}
	public void setVL_LAT(double vL_LAT) {
		VL_LAT = vL_LAT;
	}
	public String getVL_TIME() {
		return VL_TIME;
	}
	public void setVL_TIME(String vL_TIME) {
		VL_TIME = vL_TIME;
	}
	public String getVL_GPSDRCT() {
		return VL_GPSDRCT;
	}
	public void setVL_GPSDRCT(String vL_GPSDRCT) {
		VL_GPSDRCT = vL_GPSDRCT;
	}

}
