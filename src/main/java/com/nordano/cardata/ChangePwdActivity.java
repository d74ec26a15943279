/*
 * Lets the user change the login password. changePwdAction checks the three fields locally and
 * compares the old password with any copy cached in the "loginInfo" preferences. If every check
 * passes, it posts oldPassword and password to the server via NetThread.OrderpostThread tagged
 * what=1 and shows a loading overlay. mHandler reads the JSON success flag; on success it clears
 * the cached password preferences and closes the screen, otherwise it hides the overlay and
 * reports failure.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Tag used when logging the raw server reply.
	 */
	private final String TAG = "ChangePwdActivity";
	private Context context;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwd2;
	private Button commitButton;
	private LinearLayout button_back;
	private RelativeLayout contentLayout;
	/**
	 * Shown when the request starts and hidden on every path through mHandler's what=1 case.
	 */
	private RelativeLayout loadingLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		context = this;
		initView();
	}

	private void initView(){
		contentLayout = findViewById(R.id.changepwd_contentRelativeLayout);
		loadingLayout = findViewById(R.id.changepwd_loadingRelativeLayout);
		
		button_back = findViewById(R.id.changepwd_leftLayout);//返回按钮
		
		oldPwd = findViewById(R.id.changepwd_oldpwd);
		newPwd = findViewById(R.id.changepwd_newpwd);
		newPwd2 = findViewById(R.id.changepwd_newpwd2);
		commitButton = findViewById(R.id.changepwd_button1);
		
		button_back.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}


	// 验证用户输入与缓存中保存的旧密码是否一致；未记住密码时没有缓存，旧密码由服务器验证
	private boolean validOldPassword(String pwd) {
		// This reads the same preferences file and key that clearPwdCache removes, so after a
		// successful change the check falls back to the server.
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		String oldPassword = sp.getString("loginPassword", null);
		// Example: a cached value "abc123" with input "abc124" returns false and blocks the
		// request before any network call.
		return oldPassword == null || TextUtils.equals(pwd, oldPassword);
	}

	private void changePwdAction(){
		// Inputs are trimmed, so leading and trailing spaces are dropped both from the checks and
		// from what is sent.
		String oldPwdString = oldPwd.getText().toString().trim();
		String newPwdString = newPwd.getText().toString().trim();
		String newPwd2String = newPwd2.getText().toString().trim();
		
		// Fields are checked in order: old, then new, then confirmation; the first empty one gets
		// its own toast and stops the action.
		if(oldPwdString != null && !oldPwdString.equals("")){
			if(newPwdString != null && !newPwdString.equals("")){
				if(newPwd2String != null && !newPwd2String.equals("")){

					// 判断旧密码是否正确
					if(!validOldPassword(oldPwdString)) {
						ToastUtil.showL(context, "旧密码不正确，请确认！", true);
						return;
					}

					// 判断两次输入的新密码是否一样
					if (!newPwdString.equals(newPwd2String)) {
						ToastUtil.showL(context, "两次输入的新密码不一致，请确认！", true);
					}

					// 判断新旧密码是否一样，不能相同
					else if(newPwdString.equals(oldPwdString)) {
						ToastUtil.showL(context, "新密码不能和旧密码相同，请修改！", true);
					}

					else if(newPwdString.length() < 6 || newPwd2String.length() < 6){
						ToastUtil.showL(context, "新密码长度不能小于6位！", true);
					}else{
						// Reached only when every check has passed; the request sends the trimmed
						// old and new values.
						String url = Configs.url+"user/changePasswordAPP";
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("oldPassword", oldPwdString));
						param.add(new BasicNameValuePair("password", newPwdString));
						new NetThread.OrderpostThread(mHandler, url, param, 1).start();
						// The overlay stays visible until mHandler processes the what=1 reply.
						loadingLayout.setVisibility(View.VISIBLE);
					}

				}else{
					ToastUtil.showL(context, "请输入确认新密码！", true);
				}
			}else{
				ToastUtil.showL(context, "请输入新密码！", true);
			}
		}else{
			ToastUtil.showL(context, "请输入旧密码！", true);
		}

	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// An empty or null reply just hides the overlay and shows no message.
					if(result != null && !result.equals("")){
						Log.e(TAG, result);
						JSONObject jsonListObj = new JSONObject(result);
						// getBoolean throws if "success" is missing or not a boolean, which leads
						// to the failure toast in the catch.
						boolean success = jsonListObj.getBoolean("success");
						if (success) {
							loadingLayout.setVisibility(View.GONE);
							ToastUtil.showL(context, "密码修改成功", true);
							// 密码修改成功，清除密码缓存
							clearPwdCache();
							finish();
						} else {
							loadingLayout.setVisibility(View.GONE);
							ToastUtil.showL(context, "密码修改失败", true);
						}
					}else{
						loadingLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					ToastUtil.showL(context, "密码修改失败", true);
				}
				break;
			}
		}
	};

	// 修改成功，清除密码缓存
	private void clearPwdCache() {
		// Writes to the same "loginInfo" file that validOldPassword reads; removing loginPassword
		// makes that check defer to the server from then on.
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("loginPassword");
		// 清空记住的密码，回到登录页面不再显示密码
		editor.putString("password", "");
		// Both stored flags are reset to false along with the cleared password.
		editor.putBoolean("ischeck", false);
		editor.putBoolean("IsNeedPwd", false);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// later reads in this process already see the cleared values.
		editor.apply();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view ID; only the back area and the commit button register this listener.
		switch (v.getId()) {
			case R.id.changepwd_leftLayout://返回
				ChangePwdActivity.this.finish();
				break;
			case R.id.changepwd_button1://提交
				changePwdAction();
				break;
			
		}
	}
}
