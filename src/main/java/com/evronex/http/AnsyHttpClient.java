/*
 * Runs HTTP requests off the caller's thread. The constructor starts a dedicated HandlerThread and
 * binds a Handler to its looper, and sendAsynHttpRequest posts each request to it as a Runnable,
 * so handleHttpRequest runs on that thread one request at a time. Every request is sent as the
 * POST built by AnsyHttpRequest.getPostRequest, whatever its type. Subclasses get results by
 * overriding handleHttpResponse, which the base class leaves empty; a request whose execution
 * throws only prints a stack trace and produces no callback.
 */
package com.evronex.http;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class AnsyHttpClient 
{
	private HandlerThread		handlerThread = null;	//处理网络请求的线程
	private Handler 			mHandler = null; 		//向请求线程投递任务
	
	public AnsyHttpClient()
	{
		handlerThread = new HandlerThread("WBHttpClientThread");
		handlerThread.start();
		// getLooper only yields a looper once the thread has been started, so start() must come
		// before the Handler is built.
		mHandler = new Handler(handlerThread.getLooper());
	}
	
	public void sendAsynHttpRequest(final AnsyHttpRequest wbHttpRequest)
	{
		if(mHandler != null)
		{
			// Requests queue on one worker thread and run in posting order, so a slow request
			// delays every request posted after it.
			mHandler.post(new AnsyHttpRequestHandler(wbHttpRequest));
		}
	}
	
	protected void handleHttpRequest(AnsyHttpRequest wbHttpRequest)
	{
		if(wbHttpRequest != null)
		{
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				
				//Disable default Expect-100 continue 
				HttpParams httpParams = httpClient.getParams();   
				httpParams.setParameter("http.protocol.expect-continue", false); 
				
				// 地址无效时没有可发送的请求，不再执行
				HttpUriRequest postRequest = wbHttpRequest.getPostRequest();
				HttpResponse httpResponse = postRequest != null ? httpClient.execute(postRequest) : null;
				if (httpResponse != null) 
				{
					// The callback runs holding the client's own monitor, so an override can share
					// state with other methods that synchronize on this client.
					synchronized(this)
					{
						handleHttpResponse(new AnsyHttpResponse(httpResponse, wbHttpRequest));
					}
					
				} 
				// 每次请求都新建客户端，用完关闭其连接
				httpClient.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	protected void handleHttpResponse(AnsyHttpResponse wbHttpResponse)
	{
		
	}
	
	// 在请求线程中执行网络请求
	class AnsyHttpRequestHandler implements Runnable 
	{
		private AnsyHttpRequest wbHttpRequest = null;
		
		public AnsyHttpRequestHandler(AnsyHttpRequest wbHttpRequest)
		{
			this.wbHttpRequest = wbHttpRequest;
		}
		
		public void run() 
		{
			handleHttpRequest(wbHttpRequest);
		}

	}
}
