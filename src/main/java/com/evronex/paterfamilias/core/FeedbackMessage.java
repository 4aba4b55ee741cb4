/*
 * Stores one entry of a Message's feedbackArray as two strings, content and send time, both null
 * until set.
 */
package com.evronex.paterfamilias.core;

//家长反馈或者老师回复信息
public class FeedbackMessage 
{
	private String strSendContent;		//发送内容
	private String strSendTime;			//发送时间
	
	public String getStrSendContent() 
	{
		return strSendContent;
	}
	public void setStrSendContent(String strSendContent) 
	{
		this.strSendContent = strSendContent;
	}
	public String getStrSendTime() 
	{
		return strSendTime;
	}
	public void setStrSendTime(String strSendTime)
	{
		this.strSendTime = strSendTime;
	}
	
}
