/*
 * Wraps a single HttpURLConnection per helper, using a simple opened/closed status. Each
 * connection gets 20-second timeouts, no caching, the constructor's request headers and HTTPS
 * setup. get and post open the connection on demand, copy the body to the caller's stream in
 * 4096-byte chunks only on HTTP 200, and return the status code. The caller must call close to
 * disconnect and to let the next request open a new connection.
 */
package com.huawei.grs.server.impl;

import com.huawei.grs.context.GrsContext;
import com.huawei.grs.server.base.HttpsSetting;
import com.huawei.grs.util.GrsLogC;
import com.huawei.grs.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 *  Established Tool class based on HttpUrlConnection.
 */
public class HttpRequestHelper implements IHttpRequestHelper{
	private static final int STATUS_OPENED = 0;
	private static final int STATUS_CLOSED = -1;
	private static final int BUFF_SIZE = 4096;
	/**
	 * 20000 ms, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;
	
	/**
	 * Starts closed. openConnection sets OPENED, and only close resets it.
	 */
	private int mStatus = STATUS_CLOSED;
    private HttpURLConnection mConnection;
    private Map<String, String> mRequestHeaders = null;
	
    /**
     * The stale connection reference is kept after close, but the next openConnection replaces it.
     */
    public void close(){
    	mStatus = STATUS_CLOSED;
    	if(mConnection!=null){
    		mConnection.disconnect();
    	}
    }
    
    public HttpRequestHelper(){}
    
    public HttpRequestHelper(Map<String, String> requestHeaders) {
    	mRequestHeaders = requestHeaders;
	}

	/**
     * HTTP post method
     * @param url
     * @param input
     * @param output
     * @return
     * @throws IOException 
     */
    public int post(String url,InputStream input,OutputStream output) throws IOException{
    	InputStream is = null;
    	OutputStream os = null;
    	int statusCode = -1;
    	try{
    		// If an earlier call did not close, the old connection is reused and this url is
    		// ignored.
    		openConnection(url);
    		mConnection.setRequestMethod("POST");
    		// Output must be enabled before getOutputStream, otherwise HttpURLConnection refuses
    		// to give a request body stream.
    		mConnection.setDoOutput(true);
    		os = mConnection.getOutputStream();
    		copy(input, os);
    		os.flush();
    		statusCode = mConnection.getResponseCode();
    		// The body is read only for 200. Other statuses leave output untouched and are only
    		// reported through the return value.
    		if (statusCode == HttpURLConnection.HTTP_OK) {
    			is = mConnection.getInputStream();
    			copy(new BufferedInputStream(is, BUFF_SIZE), output);
        		output.flush();
    		}
    	}finally{
    		// Only the streams are closed here; the connection stays open until close is called.
    		IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(os);
    	}	
    	return statusCode;
    }
    
    private void addPropertiesHeaders(Map<String, String> headers) {
		if(headers == null || headers.size() <= 0){
			return;
		}
		Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			mConnection.addRequestProperty(key, value);
		}
    }
    
    /**
     * HTTP get method
     * @param url
     * @param output
     * @return
     * @throws IOException 
     */
    public int get(String url,OutputStream output,Map<String, String> outputRespHeads) throws IOException {
    	InputStream is = null;
    	int statusCode = -1;
    	try{
    		openConnection(url);
    		mConnection.setRequestMethod("GET");
    		statusCode = mConnection.getResponseCode();
    		GrsLogC.e("statusCode---- "+statusCode, false);
    		if (statusCode == HttpURLConnection.HTTP_OK) {
    			is = mConnection.getInputStream();
    			// Headers are copied into the caller's map only on 200, before the body. The map
    			// must be non-null and is filled in place.
    			parseRespHeaders(mConnection.getHeaderFields(), outputRespHeads);
    			copy(new BufferedInputStream(is, BUFF_SIZE), output);
        		output.flush();
    		}
		}finally{
			IoUtils.closeQuietly(is);
		}
        return statusCode;
    }
    
    /**
     * 解析响应结果的headers,将第一个值赋给key
     * @param respHeaders
     * @param headers
     */
    private void parseRespHeaders(Map<String, List<String>> respHeaders,Map<String, String> headers){
		if(respHeaders==null||respHeaders.size()<=0){
			return;
		}
		Iterator<Map.Entry<String, List<String>>> iterator = respHeaders.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> entry = iterator.next();
			// HttpURLConnection's header map can include a null key for the status line. HashMap
			// accepts it, so that entry is copied too.
			String key = entry.getKey();
			List<String> valueList = entry.getValue();
			// Only the first value of a repeated header is kept. For example, of two Set-Cookie
			// values only the first survives.
			headers.put(key, valueList.get(0));
		}
    }

	private void openConnection(String url) throws IOException {
		// A second open without close returns early and keeps the previous connection and its URL.
		if (mStatus == STATUS_OPENED) {
			GrsLogC.e("mStatus == STATUS_OPENED", false);
			return ;
		}
		mConnection = (HttpURLConnection) new URL(url).openConnection();
		if (mConnection instanceof HttpsURLConnection) {
		        // HTTPS connections are configured through HttpsSetting with the application
		        // context, and plain HTTP skips this step.
		        HttpsSetting.initHttpsURLConnection((HttpsURLConnection)mConnection,GrsContext.getInstance().getApplicationContext());
		}
		mConnection.setConnectTimeout(TIMEOUT);
		mConnection.setReadTimeout(TIMEOUT);
		mConnection.setDoInput(true);
		mConnection.setUseCaches(false);
		// Request properties must be added here, before the request connects, because they cannot
		// be set on a connected connection.
		addPropertiesHeaders(mRequestHeaders);
		mStatus = STATUS_OPENED;
	}
    
    /**
     * Copies until end of stream and closes neither stream; the callers close them.
     */
    private void copy(InputStream input, OutputStream output) throws IOException{
    	byte[] buffer = new byte[BUFF_SIZE];
    	int n = 0;
    	while(-1 != (n = input.read(buffer))){
    		output.write(buffer, 0, n);
    	}
    }
}
