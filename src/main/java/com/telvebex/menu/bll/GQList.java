/*
 * Fetches the list built by Commands.gqFoodListCommand from the server and caches it in listGq.
 * getList registers the listener and posts the command. When the request completes, it parses the
 * reply with GqResponse and replaces listGq only when the request succeeded and the reply is OK.
 * It then always notifies listeners.
 */
package com.telvebex.menu.bll;

import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.Commands;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.RowGqFoodList;

import java.util.ArrayList;
import java.util.List;

/**
 * 估清商品列表
 * 从网络获取一份估清商品列表
 */
public class GQList extends BllBase {
	
	/**
	 * Replaced as a whole and never appended to; it keeps its previous contents when a fetch
	 * fails.
	 */
	private List<RowGqFoodList> listGq = new ArrayList<RowGqFoodList>();

	public List<RowGqFoodList> getListGq() {
		return listGq;
	}

	/** 获取估清商品列表 */
	public void getList(OperationListener listener) {
		if (listener != null) addOperationListener(listener);
		beginAsyncPost(new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				// Only the completion stage is handled; other statuses are ignored.
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					GqResponse response = new GqResponse(event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());
						if (response.isOK()) {
							// save to list
							listGq = response.getListRow();
						}
					}
					// Sent on every outcome, so the listener must check the event's response or
					// message itself.
					sendEventToListener(operationEvent);
				}
			}
		}, Commands.gqFoodListCommand());
	}
}
