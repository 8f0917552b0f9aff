/*
 * Sends plain-HTTP GET, POST and multipart POST requests through OkHttp and wraps each reply in an
 * HttpResponse holding the status code, headers, body text and round-trip time. The request,
 * builder, response and last HttpResponse live in fields, so each call on one instance overwrites
 * what the previous call left there. sendReuest turns a connection failure into a 400 reply with a
 * JSON error body, while sendMultipartReuest throws instead.
 */
package lib.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import lib.XFinderLogger;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
	
	private Response response = null;
	private Request request = null;
	private Request.Builder requestBuilder = null;
	private OkHttpClient client = null;

	/**
	 * Redirects are not followed, so a 3xx reply comes back to the caller as it is.
	 */
	public HttpUtils() {
		client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS)
				.followRedirects(false)
				.followSslRedirects(false)
				.build();
	}
	
	/**
	 * Timeouts are in seconds; redirect following stays at the OkHttp default.
	 */
	public HttpUtils(int connectTimeout, int writeTimeout, int readTimeout) {
		client = new OkHttpClient.Builder()
				.connectTimeout(connectTimeout, TimeUnit.SECONDS)
				.writeTimeout(writeTimeout, TimeUnit.SECONDS)
				.readTimeout(readTimeout, TimeUnit.SECONDS)
				.build();
	}
	
	public HttpResponse sendReuest(String reqMethod, String ip, String port, String target, Headers customHeaders,FormBody formBody) {
		String targetURL = "http://" + ip + ":" + port + target;
		int paramNumber = 0;
		
		if(requestBuilder == null)
			requestBuilder = new Request.Builder();
		
		// Any method other than GET is sent as POST, and that needs a non-null formBody, both for
		// the request and for its log line.
		if("GET".equals(reqMethod)) {
			if(formBody != null) {
				// Form fields become the query string: fields a=1 and b=2 on target /x give
				// /x?a=1&b=2, with names and values added as given.
				for(paramNumber = 0 ; paramNumber < formBody.size() ; paramNumber++)
					if(paramNumber != 0) {
						targetURL += "&";
						targetURL += formBody.name(paramNumber) + "=" + formBody.value(paramNumber);
					} else {
						targetURL += "?";
						targetURL += formBody.name(paramNumber) + "=" + formBody.value(paramNumber);
					}
			}
			
			if(customHeaders != null)
				request = requestBuilder.headers(customHeaders).url(targetURL).get().build();
			else
				request = requestBuilder.url(targetURL).get().build();
			
			XFinderLogger.log(Level.FINE, HttpUtils.class.getName() + " GET " + targetURL);
		} else {
			if(customHeaders != null)
				request = requestBuilder.headers(customHeaders).url(targetURL).post(formBody).build();
			else
				request = requestBuilder.url(targetURL).post(formBody).build();
			
			XFinderLogger.log(Level.FINE, HttpUtils.class.getName() + " POST " + targetURL + " " + requestBodyToString(formBody));
		}
			
		try {
			response = client.newCall(request).execute();
			httpResponse = new HttpResponse(response);
			XFinderLogger.log(Level.FINE, HttpUtils.class.getName() + " Response: " + httpResponse.getResponseStatusCode() + " " + httpResponse.getResponseContent() 
				+ ", ResponseTime: " + httpResponse.getResponseTime() + " ms");
		} catch (IOException e) {
			// This reply has no Response or headers, so only the status, the content and a time of
			// 0 can be read; the header getters and closeResponse need the Response constructor.
			httpResponse = new HttpResponse(400, "{\"success\":false,\"msg\":\"Connection error.\"}");
			XFinderLogger.log(Level.WARNING, HttpUtils.class.getName() +" Connection error.", e);
		}
		
		return httpResponse;
	}
	
	public HttpResponse sendMultipartReuest(String ip, String port, String target, Headers customHeaders,MultipartBody multipartBody) {
		String targetURL = "http://" + ip + ":" + port + target;
		
		if(requestBuilder == null)
			requestBuilder = new Request.Builder();
		
		if(customHeaders != null)
			request = requestBuilder.headers(customHeaders).url(targetURL).post(multipartBody).build();
		else
			request = requestBuilder.url(targetURL).post(multipartBody).build();
			
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
			// The caller's task fails, rather than reading a missing or earlier response.
			throw new UncheckedIOException(e);
		}
		
		return new HttpResponse(response);
	}
	
	/**
	 * Log form of the fields: a=1 and b=2 give {a=1, b=2}, and an empty body gives {}.
	 */
	private String requestBodyToString(FormBody formBody) {
		String str = "";
		for(int paramNumber = 0 ; paramNumber < formBody.size() ; paramNumber++)
			if(paramNumber != formBody.size() - 1)
				str += formBody.name(paramNumber) + "=" + formBody.value(paramNumber) + ", ";
			else
				str += formBody.name(paramNumber) + "=" + formBody.value(paramNumber);
		str = "{" + str + "}";
		
		return str;
	}
	
	/**
	 * Shared across calls of sendReuest; each call replaces it.
	 */
	private HttpResponse httpResponse = null;
		
	public class HttpResponse {
				
		private Response response = null;
		private int statusCode;
		private long responseTime = 0;
		private String content;
		private Headers headers = null;
		
		public HttpResponse(Response response) {
			this.response = response;
			this.statusCode = response.code();
			this.headers = response.headers();
			// Both timestamps are OkHttp millisecond clock readings, so the difference runs from
			// sending the request to receiving the reply headers.
			responseTime = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
			
			try {
				// Reads the whole body into memory; after this the body cannot be read again.
				this.content = response.body().string();
			} catch (IOException e) {
				e.printStackTrace();
				// A body cut off in transfer is a connection error, as in sendReuest.
				this.statusCode = 400;
				this.content = "{\"success\":false,\"msg\":\"Connection error.\"}";
			}
		}
		
		public HttpResponse(int statusCode, String content) {
			this.statusCode = statusCode;
			this.content = content;
		}

		public int getResponseStatusCode() {
			return this.statusCode;
		}
		
		public String getResponseContent() {						
			return this.content;
		}
		
		public int getResponseHeadersSize() {
			return this.headers.size();
		}
		
		public String getResponseHeaders(String name) {
			return this.headers.get(name);
		}
		
		public Headers getRawResponseHeaders() {
			return this.headers;
		}
		
		public String getResponseHeadersString() {
			return this.headers.toString();
		}
		
		public void closeResponse() {
			this.response.close();
		}
		
		public long getResponseTime() {
			return this.responseTime;
		}
	}
	
}
