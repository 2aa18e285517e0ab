/*
 * Carries the outcome of an operation to an OperationListener: an optional payload, the HTTP
 * event, a parsed response, an integer tag, a message and update info. getMessage derives
 * user-facing text when no explicit message was set, preferring an exception from the HTTP event
 * over the response's return message. showMessage looks only at the explicit message, so derived
 * text never makes it true.
 */
package com.telvebex.menu.common;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.menu.bll.ResponseBase;
import com.telvebex.menu.modal.UpdateInfo;

import java.net.SocketTimeoutException;

public class OperationEvent {

	private Object obj;
	private HttpEvent httpEvent;
	private ResponseBase response;
	private int tag;
	private String message;
	private UpdateInfo updateInfo;

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}

	public void setObj(Object value) {
		this.obj = value;
	}

	public Object getObj() {
		return this.obj;
	}

	public void setHttpEvent(HttpEvent httpEvent) {
		this.httpEvent = httpEvent;
	}

	public HttpEvent getHttpEvent() {
		return httpEvent;
	}

	public ResponseBase getResponse() {
		return response;
	}

	public void setResponse(ResponseBase response) {
		this.response = response;
	}

	public String getMessage() {
		// Precedence: a non-empty explicit message wins; otherwise a timeout gives the guidance
		// text, any other exception gives its message or the unknown-error text, and failing that
		// the response's return message, else "".
		if (StringUtils.isEmptyString(this.message)) {
			String tmpMessage = "";

			// A response is ignored whenever the HTTP event holds an exception, even if both are
			// present.
			Exception ex = httpEvent == null ? null : httpEvent.getException();
			if (ex != null) {
				if (ex instanceof SocketTimeoutException) {

					tmpMessage = "\r\n操作超时，请尝试如下步骤解决：\r\n" + "1. 打开“ 服务员入口 -> 系统设置 ->  通信等待（秒）”\r\n" + "2. 修改此值为较大数值。";

				} else {

					tmpMessage = ex.getMessage();
					if (tmpMessage == null)
						tmpMessage = "未知错误。";
				}
			} else if (getResponse() != null)
				tmpMessage = getResponse().getReturnMsg();

			// The derived text is returned but never stored, so each call recomputes it.
			return tmpMessage;
		} else
			return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}

	public OperationEvent(Object obj, HttpEvent httpEvent, ResponseBase response, int tag, String message) {
		this.obj = obj;
		this.httpEvent = httpEvent;
		this.response = response;
		this.tag = tag;
		this.message = message;
	}

	public OperationEvent(Object obj, HttpEvent httpEvent) {
		// Every convenience constructor leaves the tag at 0; only the full constructor sets
		// another value.
		this(obj, httpEvent, null, 0, null);
	}

	public OperationEvent(HttpEvent httpEvent, ResponseBase response) {
		this(null, httpEvent, response, 0, null);
	}

	public OperationEvent(HttpEvent httpEvent) {
		this(null, httpEvent, null, 0, null);
	}

	public OperationEvent(Object obj) {
		this(obj, null, null, 0, null);
	}

	public OperationEvent(String message) {
		this(null, null, null, 0, message);
	}

	public OperationEvent() {
		this(null, null, null, 0, null);
	}

	/**
	 * 是否需要提示信息
	 * 
	 * @return
	 */
	public boolean showMessage() {
		// An event carrying only a timeout exception returns false here, although getMessage
		// returns non-empty text for it.
		return !StringUtils.isEmptyString(this.message);
	}

}
