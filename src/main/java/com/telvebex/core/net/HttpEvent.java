/*
 * Carries one snapshot of an HTTP request's state to listeners: the request's url, tag and pack,
 * its NetStatus stage, the progress fraction with current and total byte counts, and, once
 * available, the success flag, decoded string, raw bytes and any exception. Instances are plain
 * mutable holders; HttpHelper keeps one as a running accumulator and copies it into a fresh event
 * for each notification.
 */
package com.telvebex.core.net;

import java.text.DecimalFormat;
import java.util.EventObject;

public class HttpEvent extends EventObject {
	
	/**
	 * Fraction of the body read so far, set from bytes read divided by the reported content
	 * length; it only stays within 0 to 1 when the server reports a length.
	 */
	private double progress = 0;
	private long totalLength;
	private long currentLength;
	private String responseString;
	private byte[] responseData;
	private boolean success;
	private String url;
	private int tag;
	private Object pack;
	private Exception exception;
	private NetStatus netStatus; 
	
	public HttpEvent(Object source) {
		super(source);
	}
	
	/**
	 * Used for each notification; the remaining fields keep their defaults until they are copied
	 * in.
	 */
	public HttpEvent(Object source, String url, int tag, Object pack,NetStatus netStatus)
	{
		super(source);
		this.url = url;
		this.tag = tag;
		this.pack = pack;
		this.netStatus = netStatus;
	}
		
	/**
	 * Scales progress by 100 and keeps up to two decimals with no trailing zeros, e.g. 0.256 gives
	 * "25.6 %" and 0.5 gives "50 %".
	 */
	public String disPlayProgress(){
		DecimalFormat df=new DecimalFormat("###.##"); 
		return df.format(this.progress*100) + " %"; 
	}
	
	public double getProgress(){
		return progress;
	}
	
	public String getUrl(){
		return url;
	}
	
	public Exception getException(){
		return exception;
	}
	
	public int getTag(){
		return tag;
	}
	
	public void setProgress(double progress){
		this.progress = progress;
	}	
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setException(Exception exception){
		this.exception = exception;
	}
		
	public void setTag(int tag){
		this.tag = tag;
	}

	public Object getPack() {
		return pack;
	}

	public void setPack(Object pack) {
		this.pack = pack;
	}
	
	public NetStatus getNetStatus() {
		return netStatus;
	}

	public void setNetStatus(NetStatus netStatus) {
		this.netStatus = netStatus;
	}

	public long getTotalLength() {
		return totalLength;
	}
	
	public long getCurrentLength() {
		return currentLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getResponseString() {
		return responseString;
	}

	public byte[] getResponseData() {
		return responseData;
	}
}
