/*
 * Holds one student's entry in a class ranking as five strings: name, photo link, rank, total
 * score and recording link. Rank and score stay as text and are never parsed or compared here; the
 * copy constructor and assign make a field-by-field duplicate.
 */
package com.evronex.paterfamilias.core;

public class ClassRank 
{
	private String				strStuName;				//学生名字
	private String 				strImageUrl;			//照片链接
	private String				strRank;				//班级排名
	private String 				strScore;				//总分
	private String				strAudioUrl;			//录音链接
	
	public ClassRank()
	{
		
	}
	public ClassRank(ClassRank rank)
	{
		assign(rank);
	}
	/**
	 * Copies all five fields from rank in declaration order. Every source field must be non-null,
	 * since new String(null) throws NullPointerException and leaves the later fields uncopied.
	 */
	public void assign(ClassRank rank)
	{
		this.strStuName = new String(rank.getStrStuName());
		this.strImageUrl = new String(rank.getStrImageUrl());
		this.strRank = new String(rank.getStrRank());
		this.strScore = new String(rank.getStrScore());
		this.strAudioUrl = new String(rank.getStrAudioUrl());
	}
	public String getStrStuName()
	{
		return strStuName;
	}
	public void setStrStuName(String strStuName)
	{
		this.strStuName = strStuName;
	}
	public String getStrImageUrl()
	{
		return strImageUrl;
	}
	public void setStrImageUrl(String strImageUrl)
	{
		this.strImageUrl = strImageUrl;
	}
	public String getStrRank()
	{
		return strRank;
	}
	public void setStrRank(String strRank)
	{
		this.strRank = strRank;
	}
	public String getStrScore() 
	{
		return strScore;
	}
	public void setStrScore(String strScore) 
	{
		this.strScore = strScore;
	}
	public String getStrAudioUrl() 
	{
		return strAudioUrl;
	}
	public void setStrAudioUrl(String strAudioUrl) 
	{
		this.strAudioUrl = strAudioUrl;
	}
}
