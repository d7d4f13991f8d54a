/*
 * Sends a form-encoded POST over HttpURLConnection and returns the body as a UTF-8 string; the
 * list code sends its server requests through getinfo.
 */
package com.ellavel.dao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 服务器接口的访问
 */
public class MySSLSocketFactory {
	/**
	 * 以表单 POST params 到 url，返回响应正文。值为 null 的参数只发送名字。
	 */
	public static String getinfo(String url, List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are URL-encoded as UTF-8, so the pairs type=a and page=0 give
			// "type=a&page=0".
			form.append(URLEncoder.encode(p.getName(), "UTF-8"));
			if (p.getValue() != null) {
				form.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 10 s to connect and up to 20 s on each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here for error statuses, and the exception reaches the caller.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
