/*
 * Sends a JSON body by POST and returns the reply as text. The address first goes through resolve,
 * which can redirect it to the host named by the system property server. Every failure comes back
 * as null, so callers must test for null.
 */
package com.sollero.dldemo.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 以JSON为请求体访问服务接口
 */
public class HttpUtil {

	/**
	 * 接口地址: 设置了系统属性server(如 http://127.0.0.1:8080)时, 用它替换地址中的协议、主机和端口, 保留路径
	 */
	public static String resolve(String url) {
		String server = System.getProperty("server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		int start = url.indexOf("://");
		// path is the first '/' after the host. If the url has no '://' or no path, the override
		// gives server plus '/' and drops the original path.
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		// Trailing slashes are trimmed from server, so 'S/' joined with '/p' gives 'S/p' rather
		// than 'S//p'.
		return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
	}

	/**
	 * POST请求, 返回应答文本; 失败时返回null
	 */
	public static String JsonPost(String url, JSONObject param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
