/*
 * Fetches the GuQing item list from the server and keeps the latest successful result for
 * getListGq. getList registers the optional listener and posts gqFoodListCommand. When the request
 * completes, it stores the parsed rows before notifying listeners.
 */
package com.telvebex.menu.bll;

import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.CommandHelper;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.GuQingListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 沽清管理
 */
public class GuQingManager extends BllBase {
	
	public List<GuQingListItem> getListGq() {
		return listGq;
	}

	/**
	 * Starts as an empty list. Each successful reply replaces it rather than merging into it, and
	 * a failed reply leaves the previous list in place.
	 */
	private List<GuQingListItem> listGq;

	public GuQingManager() {
		listGq = new ArrayList<GuQingListItem>();
	}

	/**
	 * 获取沽清项列表
	 * 
	 * @param listener
	 */
	public void getList(OperationListener listener) {

		if (listener != null)
			this.addOperationListener(listener);

		this.beginAsyncPost(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent e) {

				if (e.getNetStatus() == NetStatus.NetStatusAfterProcess) {

					OperationEvent ev = new OperationEvent(e);
					ResponseGuQing r = new ResponseGuQing(
							e.getResponseString());
					ev.setResponse(r);
					if (e.isSuccess()) {
						ev.setMessage(r.getReturnMsg());
						boolean success = r.isOK();
						if (success) {
							listGq = r.getListRow();
						}
					}
					sendEventToListener(ev);
				}
			}
		}, CommandHelper.gqFoodListCommand(menuApp));
	}

}
