/*
 * Read-only holder for the login reply: code and info report the outcome, and data carries the
 * logged-in user's U, RC and CD ids and names plus the function menus that user may open, each
 * given only by its name.
 */
package com.nordano.bean;

import java.util.List;

/**
 * 登录接口返回 (system/login)
 */
public class LoginEntity {
	private int code;
	private String info;
	private DataBean data;

	public int getCode() {
		return code;
	}
	public String getInfo() {
		return info;
	}
	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private BrUserBean br_User;
		private List<FunListBean> funList;

		public BrUserBean getBr_User() {
			return br_User;
		}
		public List<FunListBean> getFunList() {
			return funList;
		}

		/** 登录用户 */
		public static class BrUserBean {
			/**
			 * The fields are upper case with underscores, so their getters are getU_ID and the
			 * like; renaming a field changes its getter's name.
			 */
			private String U_ID;
			private String U_NICK;
			private String RC_ID;
			private String RC_NAME;
			private String CD_ID;
			private String CD_NAME;

			public String getU_ID() {
				return U_ID;
			}
			public String getU_NICK() {
				return U_NICK;
			}
			public String getRC_ID() {
				return RC_ID;
			}
			public String getRC_NAME() {
				return RC_NAME;
			}
			public String getCD_ID() {
				return CD_ID;
			}
			public String getCD_NAME() {
				return CD_NAME;
			}
		}

		/** 用户可用的功能菜单 */
		public static class FunListBean {
			private String name;

			public String getName() {
				return name;
			}
		}
	}
}
