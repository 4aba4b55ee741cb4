/*
 * Holds one row of a homework report: name, status, image index, image link, score and count. All
 * six are strings with no parsing or checks, so an index such as "3" stays text until a caller
 * converts it.
 */
package com.evronex.paterfamilias.core;

public class HomeworkItem 
{
	private String 						strName;
	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	private String 						strStatus;
	/**
	 * Kept beside strImageUrl; nothing here keeps the two consistent.
	 */
	private String						strImageIndex;				//图片索引
	private String 						strImageUrl;				//最高分练习图片链接
	private String 						strScore;					//分数
	private String 						strCount;					//数量
	
	public String getStrName() 
	{
		return strName;
	}
	public void setStrName(String strName) 
	{
		this.strName = strName;
	}
	public String getStrImageIndex() 
	{
		return strImageIndex;
	}
	public void setStrImageIndex(String strImageIndex) 
	{
		this.strImageIndex = strImageIndex;
	}
	public String getStrImageUrl() 
	{
		return strImageUrl;
	}
	public void setStrImageUrl(String strImageUrl) 
	{
		this.strImageUrl = strImageUrl;
	}
	public String getStrScore() 
	{
		return strScore;
	}
	public void setStrScore(String strScore) 
	{
		this.strScore = strScore;
	}
	public String getStrCount() 
	{
		return strCount;
	}
	public void setStrCount(String strCount) 
	{
		this.strCount = strCount;
	}
	public String getStrStatus() 
	{
		return strStatus;
	}
	public void setStrStatus(String strStatus) 
	{
		this.strStatus = strStatus;
	}

	
}
