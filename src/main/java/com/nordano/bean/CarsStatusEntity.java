/*
 * Read-only holder for a vehicle status list reply: a numeric code and info message, plus aaData
 * entries giving each vehicle's IMEI, plate, address and location time.
 */
package com.nordano.bean;

import java.util.List;

/**
 * 车辆状态列表返回 (api/risk/car-location-list)
 */
public class CarsStatusEntity {
	private int code;
	private String info;
	private List<AaDataBean> aaData;

	public int getCode() {
		return code;
	}
	public String getInfo() {
		return info;
	}
	public List<AaDataBean> getAaData() {
		return aaData;
	}

	public static class AaDataBean {
		private String imei;
		private String address;
		/**
		 * Kept as a plain string; nothing here parses it into a date.
		 */
		private String locTime;
		private String plateNo;

		public String getImei() {
			return imei;
		}
		public String getAddress() {
			return address;
		}
		public String getLocTime() {
			return locTime;
		}
		public String getPlateNo() {
			return plateNo;
		}
	}
}
