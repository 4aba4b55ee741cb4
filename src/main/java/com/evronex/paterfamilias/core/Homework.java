/*
 * Holds one homework report as strings (start and finish times, time taken, class rank, comment,
 * image link, class completion count) plus a list of HomeworkItem rows. Times, durations and
 * counts stay text, so nothing here checks that the finish follows the start or that the duration
 * matches them. The item list starts empty and its getter hands out the live list.
 */
package com.evronex.paterfamilias.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One homework report.
 */
public class Homework 
{
	private String 						strStartTime;			//开始作业时间
	private String 						strFinishTime;			//完成作业时间
	/**
	 * Stored on its own and not computed from the start and finish times.
	 */
	private String 						strNeedTime;			//作业用时 
	private String 						strRank;				//班级排名
	private String 						strEvaluate;			//评语
	private String 						strImageUrl;			//最高分练习图片链接
	private String 						strFinishNum;			//班级完成人数
	/**
	 * Each HomeworkItem is one row of the report; the setter replaces the whole list.
	 */
	private List<HomeworkItem> 			homeworkInfoArray;	
	
	public Homework()
	{
		homeworkInfoArray = new ArrayList<HomeworkItem>();
	}
	public String getStrStartTime() 
	{
		return strStartTime;
	}
	public void setStrStartTime(String strStartTime)
	{
		this.strStartTime = strStartTime;
	}
	public String getStrFinishTime() 
	{
		return strFinishTime;
	}
	public void setStrFinishTime(String strFinishTime)
	{
		this.strFinishTime = strFinishTime;
	}
	public String getStrNeedTime() 
	{
		return strNeedTime;
	}
	public void setStrNeedTime(String strNeedTime)
	{
		this.strNeedTime = strNeedTime;
	}
	public String getStrRank() 
	{
		return strRank;
	}
	public void setStrRank(String strRank)
	{
		this.strRank = strRank;
	}
	public String getStrEvaluate() 
	{
		return strEvaluate;
	}
	public void setStrEvaluate(String strEvaluate)
	{
		this.strEvaluate = strEvaluate;
	}
	public String getStrImageUrl() 
	{
		return strImageUrl;
	}
	public void setStrImageUrl(String strImageUrl)
	{
		this.strImageUrl = strImageUrl;
	}
	public String getStrFinishNum() 
	{
		return strFinishNum;
	}
	public void setStrFinishNum(String strFinishNum)
	{
		this.strFinishNum = strFinishNum;
	}
	public List<HomeworkItem> getHomeworkInfoArray() 
	{
		return homeworkInfoArray;
	}
	public void setHomeworkInfoArray(List<HomeworkItem> homeworkInfoArray)
	{
		this.homeworkInfoArray = homeworkInfoArray;
	}
	
}
