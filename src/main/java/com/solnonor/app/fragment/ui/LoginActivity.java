/*
 * Checks the trimmed name and password, disables the button, and runs GlobalTools.login on a
 * background thread. That thread posts the UserDao or an error text to a main-thread Handler. On
 * success the handler stores the user both in the static HandApplication.user and in the
 * preferences, then closes the screen. On failure it shows the message and enables the button
 * again.
 */
package com.solnonor.app.fragment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.UserDao;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.StringUtil;
import com.solnonor.app.utils.WarnUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Signs in with user name and password and keeps the account in the shared preferences.
 */
public class LoginActivity extends BaseDetailActivity {

	private static final int OK = 0;
	private static final int FAIL = 1;

	@ViewInject(id = R.id.edt_username)
	EditText edtUsername;

	@ViewInject(id = R.id.edt_password)
	EditText edtPassword;

	/**
	 * The click value names the public method login(View), so renaming that method means changing
	 * this string too.
	 */
	@ViewInject(id = R.id.btn_login, click = "login")
	Button btnLogin;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enabled on both outcomes so that a failed attempt can be retried. Disabling it in
			// login stops repeated taps from starting parallel requests.
			btnLogin.setEnabled(true);
			if (msg.what == OK) {
				UserDao user = (UserDao) msg.obj;
				HandApplication.user = user;
				HandApplication.getInstance().mSpUtil.setAccount(user);
				WarnUtils.toast(LoginActivity.this, "登录成功");
				finish();
			} else {
				WarnUtils.toast(LoginActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initTitleBarForLeft("登录");
		HandApplication.getInstance().addActivity(this);
	}

	public void login(View v) {
		final String name = edtUsername.getText().toString().trim();
		final String pwd = edtPassword.getText().toString().trim();
		// The values are trimmed first, so input made only of spaces counts as empty and no
		// request is sent.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(pwd)) {
			WarnUtils.toast(this, "用户名和密码不能为空");
			return;
		}
		// Stays disabled until the handler answers, whichever way the request ends.
		btnLogin.setEnabled(false);
		final GlobalTools globalTool = new GlobalTools(this);
		new Thread() {
			public void run() {
				try {
					mHandler.obtainMessage(OK, globalTool.login(name, pwd)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(FAIL, e.getMessage() == null ? "登录失败" : e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}
}
