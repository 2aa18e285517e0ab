/*
 * Handles sign-in, password change and sign-out against the server, keeping the signed-in user in
 * Config. Callers set userCode and password before calling startLogin or changePassword, because
 * both commands are built from those fields at call time. On a successful login, the display name
 * is cut from the reply's return message. That name, the user code and an MD5 of the password are
 * then written to Config.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.Commands;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;

public class Login extends BllBase {
	
	private String userCode, password, password2;

	public String getUserCode() {
		return userCode;
	}

	public String getPassword() {
		return password;
	}

	public void setUserCode(String name) {
		userCode = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	/**
	 * Delegates to Config, so it reflects whatever user was last saved there.
	 */
	public static boolean isLogin() {
		return Config.sharedConfig().isLogin();
	}

	//登录
	public void startLogin(OperationListener listener) {
		if (listener != null) addOperationListener(listener);
		beginAsyncPost(new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase responseBase = new ResponseBase(event.getResponseString());
					operationEvent.setMessage(responseBase.getReturnMsg());
					operationEvent.setResponse(responseBase);
					if (event.isSuccess()) {
						if (responseBase.isOK()) {
							//从returnMsg解读出用户名并保存。
							//所以，并不用这个返回值中Row数据
							String userName = responseBase.getReturnMsg();
							int left = userName.indexOf("(");
							int right = userName.lastIndexOf(")");

							// For example, returnMsg "Welcome (Manager)" gives left 8 and the name
							// "Manager"; with no "(", left is -1 and the name starts at index 0.
							String name = userName.substring(left + 1, right);
							// save user data here.
							Config config = Config.sharedConfig();
							config.setUserName(name);
							// getUserCode reads this object's field as set by the caller, not
							// Config's.
							config.setUserCode(getUserCode());
							//客户端加密，服务器接口明文
							config.setUserPwd(StringUtils.toMD5String(password));
						}
					}
					sendEventToListener(operationEvent);
				}
			}
		}, Commands.loginCommand(getUserCode(), getPassword()));
	}

	// 修改密码
	public void changePassword(OperationListener listener) {
		// Sends the user code and password fields; unlike startLogin, it leaves Config unchanged.
		if (listener != null) addOperationListener(listener);
		beginAsyncPost(new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase responseBase = new ResponseBase(event.getResponseString());
					operationEvent.setResponse(responseBase);
					if (event.isSuccess()) {
						operationEvent.setMessage(responseBase.getReturnMsg());
					}
					sendEventToListener(operationEvent);
				}
			}
		}, Commands.changePasswordCommand(getUserCode(), getPassword()));
	}

	// 登出
	public void logout() {
		Config config = Config.sharedConfig();
		// Clearing both makes Config.isLogin false; the stored password hash is left as it is.
		config.setUserName("");
		config.setUserCode("");
		OrderManager.sharedManager().Waiter = null;
	}
}
