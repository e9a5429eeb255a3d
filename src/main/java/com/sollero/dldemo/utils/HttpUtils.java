/*
 * Posts a request body asynchronously through one AsyncHttpClient shared by all callers. The
 * address goes through HttpUtil.resolve first, so the same server override applies as for the
 * blocking path, and results go to the given handler.
 */
package com.sollero.dldemo.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sollero.dldemo.http.HttpUtil;

import org.apache.http.HttpEntity;

/**
 * 异步请求服务接口
 */
public class HttpUtils {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		client.post(context, HttpUtil.resolve(url), entity, contentType, responseHandler);
	}
}
