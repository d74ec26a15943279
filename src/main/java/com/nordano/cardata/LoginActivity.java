/*
 * Signs a user in and checks for a newer app version. The saved account and password are restored
 * from the "loginInfo" preferences, the credentials are posted to the server's system/login
 * endpoint on a background thread, and the reply is handled on the main thread by mHandler. On
 * success it keeps the cookies, fills OrderData's static fields and the preferences with user,
 * company, department and menu data, then opens MainActivity. The version check starts only after
 * storage write permission is granted, and both replies arrive through the same handler, told
 * apart by the values 1 and 2. getAPPVersion runs before that check because the check's URL
 * includes versionName.
 */
package com.nordano.cardata;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nordano.bean.LoginEntity;
import com.nordano.bean.OrderData;
import com.nordano.common.ActivityCollector;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.PersistentCookieStore;
import com.nordano.common.UpdateManager;
import com.nordano.utils.LogUtil;
import com.nordano.widget.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "LoginActivity";
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	private EditText phone;
	private EditText password;
	private Button login;
	/**
	 * Created once in initView and shared by the checkbox listener and the login reply handler;
	 * each of them commits its own changes.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	CheckBox checkBox;
	/**
	 * Filled from the names in the login reply's function list; OrderData.menuList is then pointed
	 * at this same list object.
	 */
	private List<String> menuList = new ArrayList<String>();
	private Context context;
	/**
	 * 版本名
	 */
	private String versionName;
	/**
	 * 版本号
	 */
	private int versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.context = this;

		// Views and preferences must exist before any network reply reaches mHandler, which reads
		// and updates them.
		initView();
		getAPPVersion();

		grantSDPermission();
	}

	/**
	 * sd卡授权
	 */
	@SuppressLint("CheckResult")
	private void grantSDPermission() {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				LogUtil.e(TAG, "grandNecessaryPermission");
				// The update check runs only when permission is granted; on denial nothing further
				// happens.
				if (aBoolean) {
					LogUtil.e(TAG, "grandNecessaryPermission授权成功");
					isUpdate();
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("CommitPrefEdits")
	public void initView() {
		sharedPreferences = LoginActivity.this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		contentLayout = (RelativeLayout) findViewById(R.id.login_contentRelativeLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.login_loadingRelativeLayout);
		phone = (EditText) findViewById(R.id.login_phone);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login_button);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// Both reads default to null when the key is absent, as on a first launch.
		String mobile = sharedPreferences.getString("mobile", null);
		String pwd = sharedPreferences.getString("password", null);
		if (mobile != null && !mobile.equals("")) {
			phone.setText(mobile);
		}
		boolean ischeck  = sharedPreferences.getBoolean("ischeck", false);
		// The saved password is restored only if the remember box was left checked.
		if (ischeck) {
			checkBox.setChecked(ischeck);
			if (pwd != null && !pwd.equals("")) {
				password.setText(pwd);
			}
		}
		// The flag is committed as soon as the box changes, even if no login follows.
		checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if (isChecked) {
	                editor.putBoolean("ischeck", true);
	            } else if (!isChecked) {
					editor.putBoolean("ischeck", false);
				}
	            editor.commit();
	        }
	    });
		login.setOnClickListener(this);
	}
	
	/**
	 * 登录操作
	 */
	private void loginAction() {
		String phoneString = phone.getText().toString().trim();
		String pwdString = password.getText().toString().trim();
		// getText().toString() is not null, so the empty-string test after trim is the one that
		// stops blank input.
		if (phoneString == null || phoneString.equals("")) {
			ToastUtil.showL(context, "请输入登录账号", true);
			return;
		}
		if (pwdString == null || pwdString.equals("")) {
			ToastUtil.showL(context, "请输入登录密码", true);
			return;
		}
		
		try {
			String url = Configs.url + "system/login";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("loginName", phoneString);
			jsonParams.put("password", pwdString);
			// The trailing 1 matches the case in mHandler that parses the login reply.
			new NetThread.postDataThread(mHandler, url, jsonParams, 1).start();
			loadingLayout.setVisibility(View.VISIBLE);
			// Blocks repeat taps until a reply re-enables the button.
			login.setClickable(false);
		} catch (Exception e) {
			Log.e(TAG, "loginAction: Exception", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			loginAction();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			// Back closes every activity tracked by ActivityCollector, not just this one, and
			// returns true so the key is consumed.
			ActivityCollector.finishAll();// 调用应用关闭方法
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the UI thread
	 * during activity construction, so the views can be touched in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String result;
					try {
						// A non-String payload throws ClassCastException, which lands in the catch
						// below and shows the retry toast.
						result = (String) msg.obj;
						if (!TextUtils.isEmpty(result)){
							Log.e(TAG, result);
							Gson gson = new Gson();
							LoginEntity loginEntity = gson.fromJson(result, LoginEntity.class);
							int code = loginEntity.getCode();
							String message = loginEntity.getInfo();
							// Only 200 counts as success; every other code, listed or not, shows
							// the server's info text.
							switch (code){
								case 200:
									/*登录成功**/
									PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplication());
									// Each cookie in Configs.cookie is copied into a
									// PersistentCookieStore tied to the application context.
									for (Cookie cookie : Configs.cookie) {
										myCookieStore.addCookie(cookie);
									}
									LoginEntity.DataBean.BrUserBean brUserBean = loginEntity.getData().getBr_User();
									List<LoginEntity.DataBean.FunListBean> funListBeans = loginEntity.getData().getFunList();
									// A null data block or function list throws here and is
									// handled by the outer catch as a failed login.
									for (int i=0; i<funListBeans.size();i++){
										String menuString = funListBeans.get(i).getName();
										menuList.add(menuString);
									}
									// 更新人员菜单
									OrderData.menuList = menuList;

									String userId = brUserBean.getU_ID();
									String companyId = brUserBean.getRC_ID();
									String departmentString = brUserBean.getCD_NAME();
									// Stays "" when the department id is null or empty, so a
									// missing id is stored as an empty string.
									String departmentId = "";
									if (!TextUtils.isEmpty(brUserBean.getCD_ID())) {
										departmentId = brUserBean.getCD_ID();
									}
									String userName = brUserBean.getU_NICK();
									String companyName = brUserBean.getRC_NAME();

									OrderData.uid = userId;
									OrderData.name = userName;
									OrderData.loginAccount = phone.getText().toString().trim();
									OrderData.company = companyName;
									OrderData.companyID = companyId;
									OrderData.departmentID = departmentId;
									OrderData.department = departmentString;

									editor.putString("uid", userId);
									editor.putString("name", userName);
									editor.putString("loginAccount", phone.getText().toString().trim());
									editor.putString("company", companyName);
									editor.putString("companyID", companyId);
									editor.putString("department", departmentString);
									editor.putString("departmentID", departmentId);
									// The mobile number is saved on every success, so the next
									// launch prefills the account field even when the box is
									// unchecked.
									editor.putString("mobile", phone.getText().toString().trim());
									// Checked stores the password under two keys along with the
									// flags; unchecked removes both password keys, so a later
									// launch leaves the field blank.
									if (checkBox.isChecked()) {
										editor.putString("password", password.getText().toString().trim());
										editor.putBoolean("ischeck", true);
										editor.putBoolean("IsNeedPwd", true);
										editor.putString("loginPassword", password.getText().toString().trim());
									} else {
										editor.remove("password").remove("loginPassword");
									}
									editor.commit();
									loadingLayout.setVisibility(View.GONE);
									Intent intent = new Intent();
									intent.setClass(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									// Finishing here keeps Back in MainActivity from returning to
									// the login screen.
									finish();
									break;
								case 2:
								case 3:
								case 4:
								case 5:
								default:
									loadingLayout.setVisibility(View.GONE);
									ToastUtil.showL(context, message, true);
									break;
							}
							// Re-enables the button after any reply that was parsed; on success
							// the activity is already finishing.
							login.setClickable(true);
						}else {
							ToastUtil.showL(context, "登录失败，请重试！", true);
							login.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
						}
					} catch (Exception e){
						e.printStackTrace();
						ToastUtil.showL(context, "登录失败，请重试！", true);
						login.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
					}
					break;
				case 2:
					updateData(msg);
					break;
			}
		};
	};

	/**
	 * 获取软件当前版本信息
	 */
	private void getAPPVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			// Flag 0 asks for no extra package details; if the lookup fails, versionName stays
			// null.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			Log.e("版本名", versionName);
			Log.e("版本号", versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断当前应用的sd卡是否挂载
	 *
	 * @return
	 */
	private boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 检查更新
	 */
	private void isUpdate() {
		// No request is sent when external storage is not mounted; only a toast appears.
		if (isSdCardExist()) {
			// The current versionName is appended as the version parameter, so version 1.2 yields
			// "...&version=1.2".
			String url = Configs.url + "api/business/AppVersion/IsLatestVersion?av_apptype=1&av_terminaltype=1&version=" + versionName;
			LogUtil.e("LoginActivity", "升级接口" + url);
			// The 2 routes this reply to updateData through mHandler.
			new Thread(new NetThread.carDataThread(mHandler, url,2)).start();
		} else {
			Toast.makeText(this, R.string.SD_NOTFIND, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 更新版本
	 * @param msg
	 */
	private void updateData(Message msg) {
		try {
			System.out.println(msg.obj.toString());
			String result = (String) msg.obj;
			LogUtil.e("LoginActivity", "更新接口信息" + result);
			JSONObject jsonObject = new JSONObject(result);
			// aaData is read before code is checked, so a reply without it throws and is only
			// logged, whatever its code.
			JSONObject aaData = jsonObject.getJSONObject("aaData");
			int code = jsonObject.getInt("code");
			// The update endpoint signals success with 1, unlike the login endpoint's 200.
			if (code != 1) {
				Log.i(TAG, "updateData: code =" + code + ", return!!");
				return;
			}
			boolean isupdate = aaData.getBoolean("needUpdate");
			// url is read even when no update is needed, so a missing url throws before isupdate
			// is checked.
			final String url = aaData.getString("url");
			if (isupdate) {
				new AlertDialog.Builder(this).setTitle(R.string.system_note).setMessage(R.string.tv_check_update)
						.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download runs in UpdateManager, which is given this
								// activity, the package URL and the dialog text.
								UpdateManager mUpdateManager = new UpdateManager(LoginActivity.this, url, "正在下载更新");
								mUpdateManager.showDownloadDialog();
							}
						}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					// The negative button only closes the dialog, and login continues as normal.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
