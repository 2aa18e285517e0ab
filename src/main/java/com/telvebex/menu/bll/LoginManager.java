/*
 * Runs login, password change and logout through BllBase's asynchronous post, using the user code
 * and password that callers must set before startLogin or changePassword builds its command. Each
 * post's callback acts only at the after-process status: it wraps the reply in a ResponseBase and
 * passes an OperationEvent to the listeners. A successful login and logout write to the shared
 * ConfigManager, which isLogin queries.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.CommandHelper;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;

public class LoginManager extends BllBase {

	private String userCode, password;

	public String getUserCode() {
		return userCode;
	}

	public String getPassword() {
		return password;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public static boolean isLogin() {
		return ConfigManager.sharedConfig().isLogin();
	}

	// start login
	public void startLogin(OperationListener operationListener) {

		if (operationListener != null)
			addOperationListener(operationListener);

		beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent event) {

				// Only this status produces an event, so other progress reports reach no listener.
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);

					// parse response
					ResponseBase response = new ResponseBase(
							event.getResponseString());

					// set return Message
					operationEvent.setMessage(response.getReturnMsg());

					// add response
					operationEvent.setResponse(response);

					// success
					if (event.isSuccess()) {

						boolean isOk = response.isOK();

						if (isOk) {
							// get return message
							String userName = response.getReturnMsg();

							// get username between the parentheses
							int startIndex = userName.indexOf("(");
							// The name lies between the first "(" and the last ")" of the return
							// message, so "Welcome (Ann)" gives "Ann"; a message without ")" makes
							// substring throw.
							int endIndex = userName.lastIndexOf(")");
							userName = userName.substring(startIndex + 1,
									endIndex);

							// store login info
							ConfigManager config = ConfigManager.sharedConfig();
							config.setUserName(userName);
							config.setUserCode(getUserCode());
							// An MD5 digest of the entered password is stored, not the password
							// itself.
							config.setUserPwd(StringUtils
									.toMD5String(LoginManager.this.password));
						}
					}

					// Sent whether or not the request or login succeeded, so listeners must check
					// the response.
					sendEventToListener(operationEvent);
				}
			}
		}, CommandHelper.loginCommand(menuApp, getUserCode(), getPassword()));
	}

	// Change Password
	public void changePassword(OperationListener operationListener) {

		if (operationListener != null)
			addOperationListener(operationListener);

		// post
		beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent event) {

				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent operationEvent = new OperationEvent(event);

					// set response
					ResponseBase response = new ResponseBase(
							event.getResponseString());
					operationEvent.setResponse(response);

					// set return message on success
					if (event.isSuccess()) {
						// Unlike login, the return message is set only when the request succeeded.
						operationEvent.setMessage(response.getReturnMsg());
					}

					// send
					sendEventToListener(operationEvent);
				}
			}
		}, CommandHelper.changePasswordCommand(menuApp, getUserCode(),
				getPassword()));
	}

	// logout
	public void logout() {

		ConfigManager config = ConfigManager.sharedConfig();
		// Logout only clears local state: nothing is posted, and the stored password digest stays.
		config.setUserName("");
		config.setUserCode("");

		OrderManager.sharedManager().Waiter = null;
	}
}
