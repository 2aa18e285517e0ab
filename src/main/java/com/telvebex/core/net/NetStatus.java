/*
 * Stages a request passes through, stamped on each outgoing HttpEvent.
 */
package com.telvebex.core.net;

public enum NetStatus {	
	NetStatusBeforeProcess,NetStatusProcessing, NetStatusAfterProcess,NetStatusCancelled
}
