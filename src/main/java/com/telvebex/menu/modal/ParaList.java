/*
 * Carries the server's DogNo and version as strings, with plain getters and setters and no checks.
 */
package com.telvebex.menu.modal;

public class ParaList {
	private String serverDogNo;
	private String serverVer;

	public String getServerDogNo() {
		return serverDogNo;
	}

	public void setServerDogNo(String serverDogNo) {
		this.serverDogNo = serverDogNo;
	}

	public String getServerVer() {
		return serverVer;
	}

	public void setServerVer(String serverVer) {
		this.serverVer = serverVer;
	}

}
