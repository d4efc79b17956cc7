/*
 * Requests the GRS root address list. It builds a query URL from the server bean and the params,
 * then GETs it through HttpRequestHelper with a user-agent header. On HTTP 200 it returns the body
 * JSON extended with expireTime and lastReqTime. expireTime is in milliseconds and comes from
 * Cache-Control max-age, or else from Expires minus Date. lastReqTime is the local time of
 * receipt. A non-200 status or any caught exception yields null, and the helper's connection is
 * closed after every attempt.
 */
package com.huawei.grs.server.impl;

import android.text.TextUtils;

import com.huawei.grs.model.GrsParams;
import com.huawei.grs.model.GrsServerBean;
import com.huawei.grs.server.base.BaseBiz;
import com.huawei.grs.server.iface.GrsResponse;
import com.huawei.grs.util.GrsLogC;
import com.huawei.grs.util.GrsUtils;
import com.huawei.grs.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取根地址列表的业务操作类
 */
public class GrsObtainRooterBiz extends BaseBiz{
	//HTTP header Cache-Control: max-age=
	private static final String CACHE_CONTROL_MAX_AGE = "max-age=";
	//HTTP header Cache-Control key
	private static final String RESP_HEADER_CACHE_CONTROL = "Cache-Control";
	//HTTP header Expires key
	private static final String RESP_HEADER_EXPIRES = "Expires";
	//HTTP header Date key
	private static final String RESP_HEADER_DATE = "Date";
	//HTTP header  User-Agent key
	private static final String REQ_HEADER_USER_AGENT = "user-agent";
	
	/**
	 * Data service parameters.
	 */
	private GrsParams mGrsParams ;

	/**
	 * GRS server address information
	 */
	private GrsServerBean mGrsServerBean;
	
	/**
	 * Tool operation object
	 */
	private IHttpRequestHelper mHttp=null;
	
	
	/**
	 * The user-agent is "appName/versionName", for example "demo/1.2", or just appName when the
	 * version is empty. The header map goes to the helper, which applies it to each connection it
	 * opens.
	 */
	public GrsObtainRooterBiz(GrsParams params,GrsServerBean grsServerBean){
		mGrsParams = params;
		mGrsServerBean = grsServerBean;
		Map<String, String> reqHeaders = new HashMap<String, String>();
		//	user-agent:<appName/versionName>
		if (!TextUtils.isEmpty(mGrsParams.getVersionName())) {
			reqHeaders.put(REQ_HEADER_USER_AGENT, mGrsParams.recieveAppName() + "/" + mGrsParams.getVersionName());
		}
		else {
			reqHeaders.put(REQ_HEADER_USER_AGENT, mGrsParams.recieveAppName());
		}
		
		mHttp = new HttpRequestHelper(reqHeaders);
	}
	
	/**
	 * Execution
	 * @return the results
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws JSONException
	 */
	public String excuteBiz() throws JSONException, IOException, TimeoutException {
		// obtainGrsRooter catches IO and JSON failures itself and reports them as a null return,
		// so callers mostly see null rather than these exceptions.
		return obtainGrsRooter();
	}
	
	/**
	 * GRS Server request root level address list
	 * @return the response with expire time and request time added, or null on failure
	 */
	public String obtainGrsRooter(){
		String result=null;
		StringBuilder sb = new StringBuilder();
		sb.append(mGrsServerBean.recieveGrsBaseUrl());
		// The query endpoint is a format string, and appName is substituted as its first argument
		// before it is appended to the base URL.
		sb.append(String.format(mGrsServerBean.recieveGrsQueryEndpoint(),
				mGrsParams.recieveAppName()));
		String reqParam = GrsUtils.getGrsReqParamJoint(mGrsParams, false, false);

		// The '?' and the parameters are added only when the joined string is non-empty, so no
		// bare '?' is ever sent.
		if(!TextUtils.isEmpty(reqParam)){
			sb.append("?");
			sb.append(reqParam);
		}
		
		GrsLogC.i("req str--->"+sb.toString(), true);

		String requestUrl=sb.toString();
		
		ByteArrayOutputStream responseStream= null;
		HashMap<String, String> respHeaders = null;
		try {
			responseStream= new ByteArrayOutputStream();
			respHeaders = new HashMap<String, String>();
			// On 200 the helper fills responseStream with the body and respHeaders with the first
			// value of each header. For other statuses both stay empty.
			int statusCode=mHttp.get(requestUrl, responseStream,respHeaders);
			GrsLogC.i("obtainGrsRooter statusCode---->"+statusCode, false);
			if(statusCode==HttpURLConnection.HTTP_OK){
				result= new String(responseStream.toByteArray(),"UTF-8");
				GrsLogC.i("server  result--->"+result, true);
				JSONObject js = new JSONObject(result);
				addHeadersToResult(js, respHeaders);
				// Re-serializing puts the two added keys into the returned text.
				result=js.toString();
			}else{
				GrsLogC.e("obtainGrsRooter resp fail statusCode---->"+statusCode, false);
			}
		} catch (UnsupportedEncodingException e) {
			GrsLogC.e("obtainGrsRooter UnsupportedEncodingException: ", e, false);
		} catch (IllegalArgumentException e) {
			GrsLogC.e("obtainGrsRooter IllegalArgumentException: ", e, false);
		} catch (IllegalStateException e) {
			GrsLogC.e("obtainGrsRooter IllegalStateException: ", e, false);
		} catch (IOException e) {
			GrsLogC.e("obtainGrsRooter IOException: ", e, false);
		} catch (JSONException e) {
			GrsLogC.e("obtainGrsRooter JSONException: ", e, false);
			// result already holds the raw body from the UTF-8 decode. Without this reset an
			// unparseable body would be returned as if it were valid.
			result = null;
		} finally {
			IoUtils.closeQuietly(responseStream);
			// close resets the helper's status, so the next call on this object opens a fresh
			// connection instead of reusing the old one.
			mHttp.close();
		}
		
		return result;
	}
	
	/**
	 * 在响应结果中添加headers
	 * @param js
	 * @param headers
	 * @throws JSONException 
	 */
	private void addHeadersToResult(JSONObject js,Map<String, String> headers) throws JSONException{
		// With no headers, neither time key is added. GrsResponse then fails on getLong and falls
		// into its catch.
		if(headers==null||headers.size()<=0){
			return;
		}
		long expireTime=0;
		//对应网络上cache_control|expires，通过cache_control值得到的过期时间优先级更高
		if (headers.containsKey(RESP_HEADER_CACHE_CONTROL)) {
			String cacheControl = headers.get(RESP_HEADER_CACHE_CONTROL);
			if (cacheControl.contains(CACHE_CONTROL_MAX_AGE)) {
				try {
					// Everything after "max-age=" must be a bare number. "max-age=3600" gives
					// 3600, while "max-age=3600, private" throws and leaves 0.
					String expireTimeStr = cacheControl.substring(cacheControl.indexOf(CACHE_CONTROL_MAX_AGE)+CACHE_CONTROL_MAX_AGE.length());
					expireTime = Long.parseLong(expireTimeStr);
					GrsLogC.i("Cache-Control value-->"+expireTime, false);
				} catch (NumberFormatException e) {
					GrsLogC.e("addHeadersToResult NumberFormatException,", false);
				}
			}
			
		}else if (headers.containsKey(RESP_HEADER_EXPIRES)) {
			String expires = headers.get(RESP_HEADER_EXPIRES);
			GrsLogC.i("expires-->"+expires, false);
			// HTTP date format in GMT, with Locale.US so English day and month names parse on any
			// device locale.
			DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateStr = null;
			if (headers.containsKey(RESP_HEADER_DATE)) {
				dateStr = headers.get(RESP_HEADER_DATE);
				GrsLogC.i("dateStr-->" + dateStr, false);
			}
			
			try{
				Date dateExpires = df.parse(expires);
				// The server's Date header serves as "now" when present, so the device clock does
				// not affect the difference. Otherwise the device clock is used.
				Date nowDate = TextUtils.isEmpty(dateStr)?new Date():df.parse(dateStr);
				long diff = dateExpires.getTime() - nowDate.getTime();
				// Example: Expires 12:10:00 GMT and Date 12:00:00 GMT give 600000 ms, which is 600
				// seconds. An Expires in the past gives a negative value.
				expireTime = diff / 1000;
			}catch(ParseException e){
				GrsLogC.e("addHeadersToResult ParseException.", false);
			}	
		}
		//服务端是以秒为单位返回的，存储时以1000毫秒为单位
		expireTime = expireTime*1000;
		GrsLogC.i("convert expireTime--->" + expireTime, false);
		// At this point the value has been converted from seconds to milliseconds, so 600 becomes
		// 600000.
		js.put(GrsResponse.KEY_EXPIRETIME, expireTime);//expire_time(单位:ms)
		long currentTime = System.currentTimeMillis();
		
		// GrsResponse adds this device time to expireTime to get the absolute expiry.
		js.put(GrsResponse.KEY_LASTREQTIME, currentTime);//last_req_time(当前时间 1970年开始到现在的ms值)
	}
}
