/*
 * Decodes a GRS server JSON reply into a success flag, the "services" JSON text, an absolute cache
 * expiry time and error fields. The reply must carry the expireTime and lastReqTime keys, which
 * are the same keys GrsObtainRooterBiz adds to a server body. The first constructor does all the
 * parsing. The second builds a failed response without parsing anything. Setters are private, so
 * the state is fixed once construction finishes, and callers read it through the receive/get
 * accessors.
 */
package com.huawei.grs.server.iface;

import com.huawei.grs.util.GrsLogC;

import org.json.JSONException;
import org.json.JSONObject;

public class GrsResponse extends RequestResponseBase{

	/**
	 * 获取结果标记常量：获取失败
	 */
	public static final int OBTAIN_FAILED=0;
	
	/**
	 * 获取结果标记常量：获取成功
	 */
	public static final int OBTAIN_SUCCESS=1;
	
	/**
	 * 获取结果标记常量：全部获取失败
	 */
	public static final int OBTAIN_ALL_FAILED=2;
	
	/**
	 * 默认的返回码
	 */
	public static final int DEFAULT_ERROR_CODE=9001;
	
	/**
	 * These two key names are public because GrsObtainRooterBiz writes them into the body. Both
	 * values are in milliseconds there.
	 */
	public static final String KEY_EXPIRETIME="expireTime";
	public static final String KEY_LASTREQTIME="lastReqTime";
	private static final String KEY_SERVICE="services";
	
	/**
	 * 是否成功的标记
	 */
	private int isSuccess=OBTAIN_ALL_FAILED;
	
	private static final String KEY_ISSUCCESS="isSuccess";
	private static final String KEY_ERRORCODE="errorCode";
	private static final String KEY_ERRORDESC="errorDesc";

	/**
	 * 错误码
	 */
	private int errorCode=DEFAULT_ERROR_CODE;
	
	/**
	 * 错误描述
	 */
	private String errorDesc="";
	
	/***
	 * 响应结果
	 */
	private String result;
	
	/**
	 * 返回码
	 */
	private String mReturnCode="";
	
	/**
	 * errorList
	 */
	private String errorListStr="";
	
	/**
	 * Absolute expiry as a decimal string of milliseconds since the epoch. It stays empty unless
	 * one of the success branches runs.
	 */
	private String cacheexpiretime="";
	
	public String receiveErrorListStr() {
		return this.errorListStr;
	}

	private void putErrorListStr(String errorListStr) {
		this.errorListStr = errorListStr;
	}

	public String getResult() {
		return result;
	}

	private void setResult(String result) {
		this.result = result;
	}

	public String getCacheexpiretime() {
		return cacheexpiretime;
	}

	private void setCacheexpiretime(String cacheexpiretime) {
		this.cacheexpiretime = cacheexpiretime;
	}

	private void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int recieveIsSuccess() {
		return this.isSuccess;
	}
	
	public int recieveErrorCode() {
		return errorCode;
	}

	private void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String receiveErrorDesc() {
		return errorDesc;
	}

	private void putErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
	
	public String recievemReturnCode(){
		return mReturnCode;
	}
	
	private void putmReturnCode(String mReturnCode){
		this.mReturnCode=mReturnCode;
	}
	
	/**
	 * decode from netWork.
	 * @param result
	 */
	public GrsResponse(String result){
		try {
			JSONObject js = new JSONObject(result);
			// getInt throws JSONException when isSuccess is missing or not numeric, so such a body
			// lands in the catch as OBTAIN_ALL_FAILED.
			int successValue=js.getInt(KEY_ISSUCCESS);
			GrsLogC.i("isSuccess value-->"+successValue, false);
			//如果isSuccess==0了，还判断是否存在services,存在则认为成功。
			boolean isExistService=successValue==0&&result.indexOf(KEY_SERVICE)!=-1;
			// The raw value is stored first. It survives on both success branches, so a caller can
			// see 0 while result is still filled. Every other value is overwritten below.
			setIsSuccess(successValue);
			
			// The services test is a substring search on the raw text, so "services" appearing
			// anywhere counts. If it is not an object key, getJSONObject throws and the catch
			// takes over.
			if (OBTAIN_SUCCESS == successValue || isExistService) {
				JSONObject serviceJSONObj=js.getJSONObject(KEY_SERVICE);
				String jsonStr=serviceJSONObj.toString();
				setResult(jsonStr);
				// Example: lastReqTime 1000000 plus expireTime 600000 stores "1600000".
				long jsonTime=js.getLong(KEY_LASTREQTIME)+js.getLong(KEY_EXPIRETIME);
				setCacheexpiretime(String.valueOf(jsonTime));
				if(isExistService){
					// errorList is read only on the isSuccess 0 branch. If it is missing,
					// getString throws and the catch sets OBTAIN_ALL_FAILED while result stays
					// filled.
					putErrorListStr(js.getString("errorList"));
				}
			}else{
				// Any other flag value, such as 2 or an unexpected 5, is normalized to
				// OBTAIN_ALL_FAILED along with the server's error code and description.
				setIsSuccess(OBTAIN_ALL_FAILED);
				setErrorCode(js.getInt(KEY_ERRORCODE));
				putErrorDesc(js.getString(KEY_ERRORDESC));
			}
		} catch (JSONException e) {
			GrsLogC.e("GrsResponse GrsResponse(String result) JSONException:", e, false);
			// Fields assigned before the throw keep their values; only the flag is forced to
			// all-failed.
			setIsSuccess(OBTAIN_ALL_FAILED);
		}
	}
	
	/**
	 * Builds a failure without a body. result stays null, errorCode keeps DEFAULT_ERROR_CODE, and
	 * only the return code is recorded.
	 */
	public GrsResponse(String returnCode, String errorDesc){
		setIsSuccess(OBTAIN_ALL_FAILED);
		putmReturnCode(returnCode);
	}
}
