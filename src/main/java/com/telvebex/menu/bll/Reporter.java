/*
 * Reports this client to a reporting endpoint in two chained requests. reportClientInfo first
 * posts the server-status command, and when that request finishes, its callback parses the reply
 * and hands the server's dog number and version to updateInfo. updateInfo then builds a query URL
 * from the device's unique number, the stored store name and the client version code. It sends
 * that URL as a GET with no listener, so the outcome is never observed.
 */
package com.telvebex.menu.bll;

import android.net.Uri;

import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.CommandHelper;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.Utils;
import com.telvebex.menu.dal.StoreInfo;
import com.telvebex.menu.modal.ParaList;
import com.telvebex.menu.net.Urls;

public class Reporter extends BllBase {
	public void reportClientInfo() {
		//检测服务器状态
		beginAsyncPost(new HttpHelperListener() {
			
			@Override
			public void reportProcess(HttpEvent event) {
				// Only the final stage of the request is handled, and earlier progress events are
				// ignored.
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseCheckServerStatus response = new ResponseCheckServerStatus(event.getResponseString());
					operationEvent.setResponse(response);
					if (event.isSuccess()) {
						ParaList obj = response.getParaList();
						updateInfo(obj.getServerDogNo(), obj.getServerVer());
					}
					else
					{
						// A failed status check still sends a report, with an empty partner and an
						// empty server version.
						updateInfo("", "");
					}
				}				
			}
		}, CommandHelper.checkServerStatusCommand(menuApp));
	}
	
	private void updateInfo(String dogNo ,String svrVer){
		String unique = Utils.getUniqueNo(menuApp);
		String partner = dogNo;
		String storename =  "";
		StoreInfo storeInfo = new StoreInfo();
		StoreInfo entity =  storeInfo.StoreNameInfo();
		if (entity != null) {
			storename = entity.Value;
		}
		String longitude = "";
		String latitude = "";
		
		String svrVersion = svrVer;
		String clientVersion = String.valueOf(getVersionCode());
		
		String url = Urls.Reporter_Url;
		url += ("?unique=" + unique);
		url += ("&partner=" + partner);
		// Only the store name is URL-encoded, and the other values are appended as they are.
		url += ("&storename=" + Uri.encode(storename));
		url += ("&longitude=" + longitude);
		url += ("&latitude=" + latitude);
		url += ("&svrVersion=" + svrVersion);
		url += ("&clientVersion=" + clientVersion);
		url += ("&clientType=" + "2");
		
		HttpHelper helper = new HttpHelper(ConfigManager.sharedConfig().getTimeout());
		helper.beginAsyncGetRequest(url);
	}
}
