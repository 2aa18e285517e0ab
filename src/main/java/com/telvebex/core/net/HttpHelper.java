/*
 * Runs an HTTP GET, form POST or file download either synchronously or as a single-use AsyncTask,
 * and reports its stages to registered listeners. The begin* async methods store the request in
 * fields and start the task; doInBackground dispatches on executeType to the matching synchronous
 * method, which builds the request in beginRequest and reads the body in processResponse or
 * downloadFile. Those readers write progress, lengths, response and any exception into the shared
 * event field and call publishProgress. Each UI-thread callback then copies that shared state into
 * a new HttpEvent with a NetStatus and passes it to each non-null listener.
 */
package com.telvebex.core.net;

import android.os.AsyncTask;

import com.telvebex.common.utility.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpHelper extends AsyncTask {
	
	/**
	 * Default in milliseconds for both the socket and connection timeouts when the constructor
	 * gets no positive value.
	 */
	private final static int TimeOut = 20000; // 20 秒
    /**
     * Read buffer size; progress is reported once per read of up to this many bytes.
     */
    private final static int Buffer_Size = 20480; // 20K Bytes	
    
    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on; the atomic counter keeps names
     * distinct across threads.
     */
    private static final ThreadFactory myThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    
    private static final BlockingQueue<Runnable> myPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);
    
    /**
     * Keeps 4 core threads and grows to at most 8 only once the 128-slot queue is full; beyond
     * that ThreadPoolExecutor rejects new tasks. Extra threads idle for 1 second are ended.
     */
    public static final Executor MY_THREAD_POOL_EXECUTOR
    = new ThreadPoolExecutor(
            4, 8, 1,
            TimeUnit.SECONDS, myPoolWorkQueue, myThreadFactory);
	
	private String url;
	private String savePath;
	private Dictionary<String,String> params;
	/**
	 * -1 means use the 20-second default; see getTimeOut.
	 */
	private int timeOut = -1;
	private int tag;
	private Object pack;
	/**
	 * Milliseconds to sleep before a POST; 0 or less means no delay.
	 */
	private long delayMillis = -1;
	/**
	 * One of the three executeType codes below, chosen by a begin* starter; 0 until one of them
	 * runs.
	 */
	private int executeType;
	
	private Object locker = new Object();
	/**
	 * Listeners are added and removed under this object's monitor, while dispatch locks on locker.
	 */
	private Vector<HttpHelperListener>listeners = new Vector<HttpHelperListener>();
	
	/**
	 * Shared accumulator: the request code writes progress, lengths, response and exceptions here
	 * from the worker thread, and the UI-thread callbacks copy it into each outgoing event.
	 */
	private HttpEvent event;
	
	private int executeTypeDownloadFile = 1;
	private int executeTypePostRequst = 2;
	private int executeTypeGetRequst = 3;
	
	public HttpHelper(){
		event = new HttpEvent(this);
	}
	
	public HttpHelper(int timeOut){
		this.timeOut = timeOut;
		event = new HttpEvent(this);
	}
	
	/**
	 * Falls back to 20000 for any value of 0 or less, e.g. new HttpHelper(0) yields 20000 and new
	 * HttpHelper(5000) yields 5000.
	 */
	public int getTimeOut() {
		return this.timeOut <= 0 ? TimeOut : this.timeOut;
	}
	
	public int getTag(){
		return tag;
	}
	
	public Object getPack(){
		return pack;
	}
	
	public void setTag(int tag){
		this.tag = tag;
	}
	
	public void setPack(Object pack){
		this.pack = pack;
	}	 	
	
	public synchronized void addAsyncProcessListener(HttpHelperListener listener){
		listeners.addElement(listener);
	}
	
	public synchronized void removeAsyncProcessListener(HttpHelperListener listener){
		listeners.removeElement(listener);
	}
	
	private void sendEventToListener(HttpEvent event) {

		synchronized (locker) {
			// Dispatch works on a shallow copy, so a listener that adds or removes listeners
			// inside reportProcess does not change the loop in progress; null entries are skipped.
			Vector<HttpHelperListener> temp = (Vector<HttpHelperListener>) listeners.clone();
            for (int i = 0; i < temp.size(); i++) {
                HttpHelperListener lis = temp.elementAt(i);
                if (lis != null)
                	lis.reportProcess(event);
            }
		}
    }
	
	public void beginDownloadFileInBackground(String url,String filePath){
		beginDownloadFileInBackground(url, filePath, null);
	}
	
	/**
	 * Stores the request in fields that doInBackground reads later; as with any AsyncTask, a
	 * helper can be started only once, so use a new instance per request.
	 */
	public void beginDownloadFileInBackground(String url,String savePath,Dictionary<String,String> params){
		this.executeType = this.executeTypeDownloadFile;
		this.url = url;
		this.savePath = savePath;
		this.params = params;
		execute();
	}
	
	public void beginAsyncGetRequest(String url){
		beginAsyncGetRequest(url, null);
	}
	
	public void beginAsyncGetRequest(String url,Dictionary<String,String> params){
		this.executeType = this.executeTypeGetRequst;
		this.url = url;
		this.params = params;
		execute();
	}
	
	public void beginAsyncPostRequest(String url){
		beginAsyncPostRequest(url, null);
	}
	
	public void beginAsyncPostRequest(String url,Dictionary<String,String> params){
		beginAsyncPostRequest(url, params, -1);
	}
	
	/**
	 * Posts run on AsyncTask's shared THREAD_POOL_EXECUTOR rather than the default executor that
	 * execute() uses in the GET and download starters.
	 */
	public void beginAsyncPostRequest(String url,Dictionary<String,String> params,long delayMillis){
		this.executeType = this.executeTypePostRequst;
		this.url = url;
		this.params = params;
		this.delayMillis = delayMillis;
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Runs on the UI thread before the worker starts, so listeners see BeforeProcess first, with
	 * the tag and pack set at that moment.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		HttpEvent event = new HttpEvent(this, this.url, this.tag, this.pack,NetStatus.NetStatusBeforeProcess);
		this.sendEventToListener(makeEvent(event));
	}
	

	/**
	 * Sent after doInBackground returns; the response, success flag and any exception come from
	 * the shared event, since doInBackground always returns null.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		HttpEvent event = new HttpEvent(this, this.url, this.tag, this.pack,NetStatus.NetStatusAfterProcess);
		this.sendEventToListener(makeEvent(event));
	}


	/**
	 * The published values are ignored; the state comes from the shared event, which may have
	 * moved on since the publishProgress call that triggered this update.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		HttpEvent event = new HttpEvent(this, this.url, this.tag, this.pack,NetStatus.NetStatusProcessing);
		this.sendEventToListener(makeEvent(event));
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once the task is cancelled, so listeners get
	 * Cancelled in place of AfterProcess.
	 */
	@Override
	protected void onCancelled(Object result) {
		HttpEvent event = new HttpEvent(this, this.url, this.tag, this.pack,NetStatus.NetStatusCancelled);
		this.sendEventToListener(makeEvent(event));
	}
	
	/**
	 * Copies the accumulated state field by field into a fresh event; url, tag, pack and status
	 * stay as the caller set them. The response byte array is shared by reference.
	 */
	private HttpEvent makeEvent(HttpEvent event) {
		event.setProgress(this.event.getProgress());
		event.setTotalLength(this.event.getTotalLength());
		event.setCurrentLength(this.event.getCurrentLength());
		event.setException(this.event.getException());
		event.setResponseData(this.event.getResponseData());
		event.setResponseString(this.event.getResponseString());
		event.setSuccess(this.event.isSuccess());
		return event;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Only a delayed post sets this. If the sleep is interrupted (the task was cancelled), the
		// exception is reported and the request is not sent.
		if(this.delayMillis>0){
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException ex) {	
				this.reportProgress(ex);
				return null;
			}
		}
		// Each request method's return value is discarded; the result reaches listeners only
		// through the shared event. With no begin* starter, executeType is 0 and only a progress
		// of 1 is reported.
		if(this.executeType==this.executeTypeDownloadFile)
			downloadFile(this.url, this.savePath, this.params);
		else if(this.executeType==this.executeTypePostRequst)
			beginPostRequest(this.url, this.params);
		else if(this.executeType==this.executeTypeGetRequst)
			beginGetRequest(this.url, this.params);
		else
			this.reportProgress(1);
		return null;
	}
	
	public String beginGetRequest(String url){
		return beginGetRequest(url, null);
	}
	
	/**
	 * Synchronous: blocks the calling thread and returns the decoded body, or "" if there is no
	 * response or reading fails.
	 */
	public String beginGetRequest(String url, Dictionary<String,String> params){		
		return this.processResponse(beginRequest(url, "get", params), "gb2312");
	}
	
	public String beginPostRequest(String url){
		return beginPostRequest(url, null);
	}
	
	public String beginPostRequest(String url,Dictionary<String,String> params){		
		return processResponse(beginRequest(url, "post", params), "gb2312");
	}
	
	public void downloadFile(String url,String filePath){
		downloadFile(url, filePath, null);
	}
	
	/**
	 * Returns false without notifying listeners for an empty url or savePath, a missing response
	 * or entity, or any status other than 200.
	 */
	public boolean downloadFile(String url,String savePath,Dictionary<String,String> params){
		if(StringUtils.isEmptyString(url)){
			return false;
		}
		this.url = url;
		this.savePath = savePath;
		this.params = params;
		if(StringUtils.isEmptyString(savePath)){
			return false;
		}		
		HttpResponse resp = beginRequest(url, "get", params);
		
		// An error status (e.g. 404) is a failed download, not a file.
		if(resp==null || resp.getEntity()==null || resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			return false;
		}
		
		InputStream in =null;
		FileOutputStream fos=null;
		// Total bytes as reported by the entity; when the length is unknown this is negative, and
		// the ratio below is then not a fraction.
		long length = resp.getEntity().getContentLength();
		event.setTotalLength(length);
		
		try{
			in = resp.getEntity().getContent();
			// append=false overwrites any existing file at savePath.
			fos = new FileOutputStream(savePath,false);
			byte[] buffer = new byte[Buffer_Size];
			double curr=0;
			int len;
			while ((len= in.read(buffer))!=-1){
				fos.write(buffer,0,len);	
				curr += len;
				event.setCurrentLength((long)curr);
				// E.g. with a length of 40960, the first full 20480-byte read reports 0.5.
				this.reportProgress(curr/length); 
			}
			event.setSuccess(true);
			return true;
		}catch(Exception ex){
			this.reportProgress(ex);
			return false;
		}finally{
			try{
				if(in!=null)
	        		in.close();
	        	if(fos!=null)
	        		fos.close();
			}catch(IOException ex){
				this.reportProgress(ex);
				return false;
			}
        }
	}
	
	/**
	 * Unlike downloadFile, the status code is not checked, so any response with an entity is read,
	 * decoded and marked successful.
	 */
	private String processResponse(HttpResponse resp,String encoding){
		
		if(resp==null || resp.getEntity()==null){
			// null selects the Exception overload, so progress drops to 0 and an update is
			// published without recording an exception.
			this.reportProgress(null);
			return "";
		}		
		
		InputStream in =null;
		ByteArrayOutputStream outStream =null;
		long length = resp.getEntity().getContentLength();
		event.setTotalLength(length);
		
		try{
			in = resp.getEntity().getContent();
			outStream = new ByteArrayOutputStream();
			byte[] data = new byte[Buffer_Size];
			int count = -1;
			double curr=0;
			
			while ((count = in.read(data,0,Buffer_Size)) != -1) { 
				outStream.write(data, 0, count);
				curr += count;
				event.setCurrentLength((long)curr);
				this.reportProgress(curr/length); 
			}

			byte[] respData = outStream.toByteArray();
			String respStr;

			// The Content-Encoding header's value, when present, is used as the charset name;
			// otherwise the given encoding is used, or the platform default when that is empty.
			if(resp.getEntity().getContentEncoding()!=null){
				respStr = new String(respData, resp.getEntity().getContentEncoding().getValue());
			}else{
				if (!StringUtils.isEmptyString(encoding))
					respStr = new String(respData, encoding);
				else
					respStr = new String(respData);
			}
			
			// Set only after the whole body is decoded, so listeners never see success paired with
			// a partial string.
			event.setSuccess(true);
			event.setResponseString(respStr);
			event.setResponseData(respData);
			
			return respStr;
		}catch(Exception ex){
			this.reportProgress(ex);
			return "";
		}finally{
			try{
				if(in!=null)
	        		in.close();
	        	if(outStream!=null)
	        		outStream.close();
			}catch(IOException ex){
				this.reportProgress(ex);
				return "";
			}
        }
	}
	
	/**
	 * Builds and executes one request with a fresh DefaultHttpClient, returning null after
	 * reporting any failure. It also records url and params in the fields.
	 */
	private HttpResponse beginRequest(String url, String method, Dictionary<String, String> params) {
		if (StringUtils.isEmptyString(url)) {
			this.reportProgress(null);
			return null;
		}
		
		this.url = url;
		this.params = params;

		HttpUriRequest request;
		HttpParams httpParams = new BasicHttpParams();
		
		// HttpClient parameter keys for the read timeout and the connect timeout, both in
		// milliseconds.
		httpParams.setParameter("http.socket.timeout", this.getTimeOut());
		httpParams.setParameter("http.connection.timeout", this.getTimeOut());

		// The method is matched case-insensitively; anything other than post, including null,
		// sends a GET.
		if (method != null && method.toLowerCase().equals("post")) {
			try{
				request = new HttpPost(url);	
			}catch(Exception ex){
				this.reportProgress(ex);
				return null;
			}
			
			// Form fields are sent UTF-8 url-encoded in the Dictionary's key enumeration order. If
			// the encoding fails, the error is reported but the request still goes out without a
			// body.
			if (params != null && !params.isEmpty()) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				for (Enumeration<String> keys = params.keys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					list.add(new BasicNameValuePair(key, params.get(key)));
				}

				try {
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					this.reportProgress(ex);
				}
			}

		} else {
			
			try{
				request =  new HttpGet(url);
			}catch(Exception ex){
				this.reportProgress(ex);
				return null;
			}
			
			// GET params are added to the URL query, UTF-8 encoded.
			if (params != null && !params.isEmpty()) {
				// E.g. url /p?a=1 with params {b=2} becomes /p?a=1&b=2, while /p becomes /p?b=2.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				for (Enumeration<String> keys = params.keys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					list.add(new BasicNameValuePair(key, params.get(key)));
				}
				((HttpGet) request).setURI(URI.create(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(list, "UTF-8")));
			}
		}
		
		request.setParams(httpParams);
		// Turns off the Expect: 100-continue handshake, so a POST body is sent without waiting for
		// the server's interim reply.
		request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		
		try {
			return new DefaultHttpClient().execute(request);
		} catch (Exception ex) {
			this.reportProgress(ex);
			return null;
		}
	}
	
	private void reportProgress(double process) {
		this.reportProgress(process, null);
	}

	private void reportProgress(Exception ex) {
		this.reportProgress(0, ex);
	}
	
	/**
	 * An exception is only ever set here, never cleared, so the last reported one stays on the
	 * shared event for later notifications. publishProgress queues onProgressUpdate on the UI
	 * thread.
	 */
	private void reportProgress(double process, Exception ex){	
		event.setProgress(process);
		if (ex != null)
			event.setException(ex);
		this.publishProgress();
	}
}
