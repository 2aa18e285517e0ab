/*
 * Receives HttpHelper's event at each stage and on each progress update.
 */
package com.telvebex.core.net;

import java.util.EventListener;

public interface HttpHelperListener extends EventListener
{   
	public void reportProcess(HttpEvent event);
}
