/*
 * Holds one medal's data: its name, description, times obtained, and where its picture lies inside
 * a shared picture at strImageUrl. imageSize is one medal's size and subImageRect is the area of
 * the shared picture that holds it, so that this one medal can be cut out. Count and type are kept
 * as strings, and no value is checked.
 */
package com.evronex.paterfamilias.core;

import com.evronex.common.Rect;
import com.evronex.common.Size;

//勋章信息
public class Honour 
{
	private String strName;						//勋章名称
	private String strImageUrl;					//勋章拼图链接
	private String strType;						//勋章类型，即在拼图中的行号
	private String strCount;					//获得次数
	private String strInfo;						//勋章介绍
	private Size imageSize;						//单个勋章的尺寸
	private Rect subImageRect;					//勋章在拼图中的区域
	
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
	public String getStrType() 
	{
		return strType;
	}
	public void setStrType(String strType) 
	{
		this.strType = strType;
	}
	public void setStrCount(String strCount) 
	{
		this.strCount = strCount;
	}
	public String getStrInfo() 
	{
		return strInfo;
	}
	public void setStrInfo(String strInfo) 
	{
		this.strInfo = strInfo;
	}
	public Size getImageSize() 
	{
		return imageSize;
	}
	public void setImageSize(Size imageSize) 
	{
		this.imageSize = imageSize;
	}
	public Rect getSubImageRect() 
	{
		return subImageRect;
	}
	public void setSubImageRect(Rect subImageRect) 
	{
		this.subImageRect = subImageRect;
	}
}
