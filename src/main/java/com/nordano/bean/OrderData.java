package com.nordano.bean;

import java.util.List;

/**
 * 当前登录用户的会话数据（登录时写入，MainActivity 在会话丢失后从 loginInfo 恢复）
 */
public class OrderData {
	/** 用户可用的功能菜单名称 */
	public static List<String> menuList;
	/** 用户ID */
	public static String uid;
	/** 用户昵称 */
	public static String name;
	/** 登录账号 */
	public static String loginAccount;
	/** 公司名称 */
	public static String company;
	/** 公司ID */
	public static String companyID;
	/** 部门ID */
	public static String departmentID;
	/** 部门名称 */
	public static String department;
	/** 日常检查选中的车辆ID */
	public static String V_ID;
}
