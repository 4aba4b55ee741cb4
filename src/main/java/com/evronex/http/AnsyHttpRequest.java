/*
 * Holds one request's caller-defined type, URL and string parameter map, and turns them into
 * Apache HttpClient requests. getPostRequest sends the map as a JSON object body built with
 * Jackson, while getGetRequest appends it to the URL as key=value pairs joined by &. Both return
 * null when the URL is unset or cannot be parsed as a URI. The type plays no part in building
 * either request; AnsyHttpResponse reports it back through GetRequestType.
 */
package com.evronex.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public class AnsyHttpRequest 
{
	private int				type;
	private String			requestUrl;
	private Map<String, String>	params;
	
	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
	}

	public String getRequestUrl() 
	{
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) 
	{
		this.requestUrl = requestUrl;
	}

	public Map<String, String> getParams() 
	{
		return params;
	}

	public void setParams(Map<String, String> params) 
	{
		this.params = params;
	}
	
	/**
	 * Returns null when params is null or empty, or when serialization throws; otherwise a JSON
	 * object such as {"a":"1"} for a map holding a -> 1, in the map's iteration order.
	 */
	public String getParamsJsonString()
	{
		String reqString = null;
		try
		{
			if(params != null && params.size() > 0)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
	
				ObjectMapper objectMapper = new ObjectMapper();	//用来序列化
				JsonGenerator jsonGenerator = objectMapper.getJsonFactory().createJsonGenerator(dos, JsonEncoding.UTF8);
					
				jsonGenerator.writeObject(params);
				// Flushing before the stream is read makes sure the generator's buffered bytes
				// have reached baos.
				jsonGenerator.flush();
				jsonGenerator.close();
					
				
				reqString = baos.toString("UTF-8");
				dos.close();
				baos.close();
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return reqString;
	}
	
	/**
	 * Joins entries in keySet iteration order, skipping any with a null key or value; for {a=1,
	 * b=2} the result is "a=1&b=2", and it is null when params is null or no entry qualifies.
	 */
	public String getParamsNameValueString()
	{
		String nvString = null;
		if(params != null)
		{
			Set<String> keySet = params.keySet();
			Iterator<String> it = keySet.iterator();
			while(it.hasNext())
			{
				String key = it.next();
				String value = params.get(key);
				if(key != null && value != null)
				{
					if(nvString == null)
					{
						//第一组
						nvString = key + "=" + value;
					}
					else
					{
						//第N组
						nvString += "&" + key + "=" + value;
					}
				}
			}//while(it.hasNext())
		}
		
		return nvString;
	}
	
	/**
	 * The JSON content-type header is set even when there is no body; the entity is added only
	 * when getParamsJsonString returns non-null. A malformed URL makes new URI throw, which is
	 * caught, leaving null.
	 */
	public HttpUriRequest getPostRequest()
	{
		HttpUriRequest reqRet = null;
		try
		{
			if(requestUrl != null)
			{
				HttpPost reqPost = new HttpPost();
				reqPost.setURI(new URI(requestUrl));
				reqPost.addHeader("Content-Type", "application/json");
				reqPost.addHeader("charset", "UTF-8");
				
				String reqString = getParamsJsonString();
				if(reqString != null)
				{
					StringEntity entity = new StringEntity(reqString, "UTF-8");
					reqPost.setEntity(entity);
				}
				
				reqRet = reqPost;
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return reqRet;
	}
	
	/**
	 * The name/value string is built before the URL check, but it is only used when a URL is set.
	 */
	public HttpUriRequest getGetRequest()
	{
		HttpUriRequest reqRet = null;
		try
		{
			String nvString = getParamsNameValueString();
			
			if(requestUrl != null)
			{
				String urlString = requestUrl;
				if(nvString != null)
				{
					// 地址已带查询串时用&接上参数
					if(urlString.indexOf("?") < 0)
						urlString += "?";
					else if(urlString.lastIndexOf("?") != (urlString.length() - 1))
						urlString += "&";
						
					urlString += nvString;
				}
					
				reqRet = new HttpGet(new URI(urlString));
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return reqRet;
	}
}
