/*
 * Holds a parent's id, name and picture URL as plain strings, set and read without checks.
 */
package com.evronex.paterfamilias.core;

//家长信息
public class Parent 
{
	private String strId;						//ID
	private String strName;						//名称
	private String strImageUrl;					//图片链接
	
	public String getStrId() 
	{
		return strId;
	}
	public void setStrId(String strId) 
	{
		this.strId = strId;
	}
	public String getStrName() 
	{
		return strName;
	}
	public void setStrName(String strName) 
	{
		this.strName = strName;
	}
	public String getStrImageUrl() 
	{
		return strImageUrl;
	}
	public void setStrImageUrl(String strImageUrl) 
	{
		this.strImageUrl = strImageUrl;
	}
}
