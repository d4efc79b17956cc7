/*
 * Runs one BaseBiz on a worker thread and reports the outcome through the callback. A non-null
 * result goes to onRequestSuccess. A null result or a caught exception goes to onRequestFailed
 * with a client code string. Without a callback, the outcome is only logged.
 */
package com.huawei.grs.server.impl;

import com.huawei.grs.server.base.BaseBiz;
import com.huawei.grs.server.base.ServiceOverloadException;
import com.huawei.grs.util.GrsLogC;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * 处理Https服务端请求的线程
 */
public class HttpsBizRunnable implements Runnable {

	/**
	 * 业务处理类
	 */
	private BaseBiz baseBiz;
	
	private IBizResultCallBack resultCallBack;
	
	/**
	 * A null request leaves both fields null, so run only logs a warning and returns.
	 */
	public HttpsBizRunnable(RequestCallBack request) {
		if(request!=null){
			baseBiz=request.getmBaseBiz();
			resultCallBack=request.getmCallBack();
		}
	}

	public void run() {
		try {
			if(baseBiz==null){
				GrsLogC.w("baseBiz is null!", false);
				return;
			}
			//若访问服务端正常，会走以下流程
			String result=baseBiz.excuteBiz();
			if (result != null) {
				GrsLogC.i("baseBiz get result Success.", false);
				if (resultCallBack != null) {
					resultCallBack.onRequestSuccess(result);
				}
			}else {
				GrsLogC.w("result is null.", false);
				if (resultCallBack != null) {
					// A null result shares "client10005" with IOException, so the callback cannot
					// tell the two apart.
					resultCallBack.onRequestFailed("client10005");
				}
			}
			
		}catch(ServiceOverloadException e){
			GrsLogC.w("baseBiz ServiceOverloadException.", false);
			if (resultCallBack != null) {
				resultCallBack.onRequestFailed("client10009");
			}
			
		}catch (TimeoutException e) {
			GrsLogC.w("baseBiz TimeoutException:", e, false);
			if (resultCallBack != null) {
				// Codes used: timeout "client10004", overload "client10009", JSON "client10002".
				// Unchecked exceptions are not caught and escape run.
				resultCallBack.onRequestFailed("client10004");
			}
		} catch (IOException e) {
			GrsLogC.w("baseBiz IOException:",e, false);
			if (resultCallBack != null) {
				resultCallBack.onRequestFailed("client10005");
			}
		} catch (JSONException e) {
			GrsLogC.e("baseBiz JSONException:",e, false);
			
			if (resultCallBack != null) {
				resultCallBack.onRequestFailed("client10002");
			}
		}
		
	}
}
