package com.evronex.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class AnsyHttpResponse 
{
	public AnsyHttpResponse(HttpResponse response, AnsyHttpRequest request)
	{
		setResponse(response);
		setRequest(request);
	}
	
	private HttpResponse	response;
	private AnsyHttpRequest	request;
	
	public HttpResponse getResponse()
	{
		return response;
	}
	public void setResponse(HttpResponse response)
	{
		this.response = response;
	}
	public AnsyHttpRequest getRequest()
	{
		return request;
	}
	public void setRequest(AnsyHttpRequest request)
	{
		this.request = request;
	}
	
	/**
	 * Returns -1 when no request is attached.
	 */
	public int GetRequestType()
	{
		int nRet = -1;
		
		if(request != null)
		{
			nRet = request.getType();
		}
		
		return nRet;
	}
	
	public int getStatusCode()
	{
		// Falls back to 400 when there is no response.
		int nRet = HttpStatus.SC_BAD_REQUEST;
		
		if(response != null)
		{
			nRet = response.getStatusLine().getStatusCode();
		}
		
		return nRet;
	}
	
	/**
	 * Reads and consumes the entity, so a second call may not return the body again; null on I/O
	 * failure or when the response has no body.
	 */
	public String getResponseString()
	{
		String retString = null;
		
		try
		{
			if(response != null && response.getEntity() != null)
			{
				retString = EntityUtils.toString(response.getEntity());
			}
		}catch (IOException e) 
		{
			
		}
		
		return retString;
	}
	
}
