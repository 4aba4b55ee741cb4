/*
 * Holds one message thread: id, owner id, the sender's name, picture, text and send time, the
 * replier's name and picture, and a list of FeedbackMessage follow-ups. ClientMgr keeps two lists
 * of these and finds one by comparing strId. Its replaceParentImageUrl writes the parent's picture
 * into strFeedbackImageUrl for teacher messages but into strImageUrl for parent messages, so the
 * field holding that picture depends on which list the message is in.
 */
package com.evronex.paterfamilias.core;

import java.util.ArrayList;
import java.util.List;

//老师反馈信息实体定义
public class Message 
{
	/**
	 * ClientMgr's lookups call compareTo on this value, so it must be non-null once the message is
	 * in a list.
	 */
	private String strId;						//ID	
	private String strOwnerId;					//所属ID
	private String strNickName;					//学生名称
	private String strImageUrl;					//学生图片链接
	private String strSendContent;				//发送内容
	private String strSendTime;					//发送时间
	private String strFeedbackName;				//回复人名称
	private String strFeedbackImageUrl;			//回复人图片链接
	private List<FeedbackMessage> feedbackArray;
	
	public Message()
	{
		feedbackArray = new ArrayList<FeedbackMessage>();
	}
	
	public String getStrId() 
	{
		return strId;
	}
	public void setStrId(String strId) 
	{
		this.strId = strId;
	}
	public String getStrOwnerId() 
	{
		return strOwnerId;
	}
	public void setStrOwnerId(String strOwnerId) 
	{
		this.strOwnerId = strOwnerId;
	}
	public String getStrNickName() 
	{
		return strNickName;
	}
	public void setStrNickName(String strNickName)
	{
		this.strNickName = strNickName;
	}
	public String getStrImageUrl()
	{
		return strImageUrl;
	}
	public void setStrImageUrl(String strImageUrl)
	{
		this.strImageUrl = strImageUrl;
	}
	public String getStrSendTime() 
	{
		return strSendTime;
	}
	public void setStrSendTime(String strSendTime)
	{
		this.strSendTime = strSendTime;
	}
	public String getStrSendContent()
	{
		return strSendContent;
	}
	public void setStrSendContent(String strSendContent)
	{
		this.strSendContent = strSendContent;
	}
	public String getStrFeedbackName() 
	{
		return strFeedbackName;
	}
	public void setStrFeedbackName(String strFeedbackName) 
	{
		this.strFeedbackName = strFeedbackName;
	}
	public String getStrFeedbackImageUrl() 
	{
		return strFeedbackImageUrl;
	}
	public void setStrFeedbackImageUrl(String strFeedImageUrl)
	{
		this.strFeedbackImageUrl = strFeedImageUrl;
	}
	public List<FeedbackMessage> getFeedbackArray() 
	{
		return feedbackArray;
	}
	public void setFeedbackArray(List<FeedbackMessage> feedbackArray) 
	{
		this.feedbackArray = feedbackArray;
	}
	
}
