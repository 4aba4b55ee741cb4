/*
 * Keeps one process-wide store of the logged-in parent's data: the HTTP client, the saved login,
 * the auth token, the parent profile, the student and teacher lists, the two message lists and the
 * current selections. Callers reach it through sharedClientMgr, then read or replace fields
 * through getters and setters. The lookups scan a list by id, and the replace methods push a new
 * photo link into every place that holds a copy. Lists are returned directly, so a change made
 * through one is seen by every caller.
 */
package com.evronex.paterfamilias.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//客户端管理类，单例对象，所有数据都从这里取得
public class ClientMgr 
{
	/**
	 * Set by the first sharedClientMgr call and never cleared.
	 */
	private static ClientMgr	instance;
	private	WBHttpClient		wbHttpClient;			//网络发送类
	private LoginAccount		loginAccount;			//登录用户帐号信息
	//家长相关信息
	private String				strAuthToken;
	private Parent				parent;					//家长信息
	private List<Student>		studentArray;			//学生信息列表
	private List<Teacher>		teacherArray;			//老师信息列表
	private List<Message>		teacherMessageArray;	//老师反馈的消息列表
	private List<Message>		parentMessageArray;		//家长留言列表
	//当前选定的数据
	private int					nCurSchoolIndex;		//当前选定的学校索引
	private int					nCurClassIndex;			//当前选定的班级索引
	private int					nCurStudentIndex;		//当前选定的学生索引
	private int					nCurMessageType;		//当前选定的消息类型
	/**
	 * The three counts change only through their setters and are never recomputed from the message
	 * lists.
	 */
	private int					wbTeacherMessageCount;	//老师反馈的消息数量
	private int					wbParentMessageCount;	//家长留言列表的消息数量
	private int					wbNoReplyMessageCount;	//没回复的老师反馈消息数量
	private Context 			context;        
	
	/**
	 * LoginAccount's constructor runs here while instance is still null, so it must not call
	 * sharedClientMgr, or that call would build another ClientMgr and recurse.
	 */
	private ClientMgr(Context context)
	{
		setContext(context);
		wbHttpClient = new WBHttpClient();
		loginAccount = new LoginAccount();
		parent = new Parent();
		studentArray = new ArrayList<Student>();
		teacherArray = new ArrayList<Teacher>();
		teacherMessageArray = new ArrayList<Message>();
		parentMessageArray = new ArrayList<Message>();
		nCurSchoolIndex = 0;
		nCurClassIndex = 0;
		nCurStudentIndex = 0;
		nCurMessageType = 0;
		wbTeacherMessageCount = 0;
		wbParentMessageCount = 0;
		wbNoReplyMessageCount = 0;
	}
	
	/**
	 * Only the first call creates the instance and stores its Context. Later calls, including
	 * LoginAccount's calls with null, get the same object and their argument is ignored. If the
	 * first call passes null, the stored context stays null.
	 */
	public synchronized static ClientMgr sharedClientMgr(Context context)   
	{
		if (instance == null)
		{  
			instance = new ClientMgr(context);   
		}  
		return instance;
	}
	public Parent getParent() 
	{
		return parent;
	}
	public void setParent(Parent parent) 
	{
		this.parent = parent;
	}
	public List<Student> getStudentArray() 
	{
		return studentArray;
	}
	public void setStudentArray(List<Student> studentArray) 
	{
		this.studentArray = studentArray;
	}
	public List<Teacher> getTeacherArray() 
	{
		return teacherArray;
	}
	public void setTeacherArray(List<Teacher> teacherArray) 
	{
		this.teacherArray = teacherArray;
	}
	public List<Message> getTeacherMessageArray() 
	{
		return teacherMessageArray;
	}
	public void setTeacherMessageArray(List<Message> teacherMessageArray) 
	{
		this.teacherMessageArray = teacherMessageArray;
	}
	public List<Message> getParentMessageArray() 
	{
		return parentMessageArray;
	}
	public void setParentMessageArray(List<Message> parentMessageArray) 
	{
		this.parentMessageArray = parentMessageArray;
	}
	public int getWbTeacherMessageCount() 
	{
		return wbTeacherMessageCount;
	}
	public void setWbTeacherMessageCount(int wbTeacherMessageCount) 
	{
		this.wbTeacherMessageCount = wbTeacherMessageCount;
	}
	public int getWbParentMessageCount() 
	{
		return wbParentMessageCount;
	}
	public void setWbParentMessageCount(int wbParentMessageCount) 
	{
		this.wbParentMessageCount = wbParentMessageCount;
	}
	public int getWbNoReplyMessageCount() 
	{
		return wbNoReplyMessageCount;
	}
	public void setWbNoReplyMessageCount(int wbNoReplyMessageCount) 
	{
		this.wbNoReplyMessageCount = wbNoReplyMessageCount;
	}
	public int getnCurStudentIndex() 
	{
		return nCurStudentIndex;
	}
	public void setnCurStudentIndex(int nCurStudentIndex) 
	{
		this.nCurStudentIndex = nCurStudentIndex;
	}
	public int getnCurSchoolIndex() 
	{
		return nCurSchoolIndex;
	}
	public void setnCurSchoolIndex(int nCurSchoolIndex) 
	{
		this.nCurSchoolIndex = nCurSchoolIndex;
	}
	public int getnCurClassIndex() 
	{
		return nCurClassIndex;
	}
	public void setnCurClassIndex(int nCurClassIndex) 
	{
		this.nCurClassIndex = nCurClassIndex;
	}
	public int getnCurMessageType() 
	{
		return nCurMessageType;
	}
	public void setnCurMessageType(int nCurMessageType) 
	{
		this.nCurMessageType = nCurMessageType;
	}
	public LoginAccount getLoginAccount() 
	{
		return loginAccount;
	}
	public void setLoginAccount(LoginAccount loginAccount) 
	{
		this.loginAccount = loginAccount;
	}
	public WBHttpClient getWbHttpClient() 
	{
		return wbHttpClient;
	}
	public void setWbHttpClient(WBHttpClient wbHttpClient) 
	{
		this.wbHttpClient = wbHttpClient;
	}
	/**
	 * Returns null when the list is null or the index is at or past its end; with two students and
	 * index 2, the result is null. A negative index is not checked, so get throws.
	 */
	public Student getCurrentStudent() 
	{
		Student stu = null;
		if (studentArray != null)
		{
			if (studentArray.size() > nCurStudentIndex)
			{
				stu = studentArray.get(nCurStudentIndex);	
			}
		}
		return stu;
	}
	/**
	 * Returns the first student in list order whose id compares equal to uid, or null for a null
	 * uid or no match.
	 */
	public Student getStudentByUID(String uid) 
	{
		Student stu = null;
		if (uid != null)
		{
			for (Iterator<Student> iterator = studentArray.iterator(); iterator.hasNext();) 
			{
				Student tmp = iterator.next();
				if (tmp.getStrId().compareTo(uid) == 0)
				{
					stu = tmp;
					break;
				}
			}
		}
		return stu;
	}
	
	/**
	 * The same first-match search as getStudentByUID, run over teacherArray.
	 */
	public Teacher getTeacherByTID(String tid) 
	{
		Teacher teacher = null;
		if (tid != null)
		{
			for (Iterator<Teacher> iterator = teacherArray.iterator(); iterator.hasNext();) 
			{
				Teacher tmp = iterator.next();
				if (tmp.getStrId().compareTo(tid) == 0)
				{
					teacher = tmp;
					break;
				}
			}
		}
		return teacher;
	}
	
	/**
	 * The same search over teacherMessageArray; getParentMessageByLId repeats it over
	 * parentMessageArray.
	 */
	public Message getTeacherMessageByLId(String lid) 
	{
		Message msg = null;
		if (lid != null)
		{
			for (Iterator<Message> iterator = teacherMessageArray.iterator(); iterator.hasNext();) 
			{
				Message tmp = iterator.next();
				if (tmp.getStrId().compareTo(lid) == 0)
				{
					msg = tmp;
					break;
				}
			}
		}
		return msg;
	}
	
	public Message getParentMessageByLId(String lid) 
	{
		Message msg = null;
		if (lid != null)
		{
			for (Iterator<Message> iterator = parentMessageArray.iterator(); iterator.hasNext();) 
			{
				Message tmp = iterator.next();
				if (tmp.getStrId().compareTo(lid) == 0)
				{
					msg = tmp;
					break;
				}
			}
		}
		return msg;
	}
	
	//替换家长图片链接
	public void replaceParentImageUrl(String strUrl)
	{
		// A null strUrl changes nothing. Otherwise the link goes to the parent profile, to the
		// feedback image of every teacher message and to the image of every parent message, with
		// no check of owner, and each target gets its own String.
		if (strUrl != null)
		{
			//替换家长信息里的图片链接
			if (parent != null)
			{
				parent.setStrImageUrl(new String(strUrl));
			}
			//替换老师反馈中家长图片链接
			if (teacherMessageArray != null)
			{
				for (Iterator<Message> iterator = teacherMessageArray.iterator(); iterator.hasNext();) 
				{
					Message msg = iterator.next();
					msg.setStrFeedbackImageUrl(new String(strUrl));
				}				
			}
			//替换家长留言列表里的图片链接
			if (parentMessageArray != null)
			{
				for (Iterator<Message> iterator = parentMessageArray.iterator(); iterator.hasNext();) 
				{
					Message msg = iterator.next();
					msg.setStrImageUrl(new String(strUrl));
				}				
			}
		}
	}
	//替换学生图片链接
	public void replaceStudentImageUrl(String uid,String strUrl)
	{
		// Nothing changes when no student has this uid. When one matches, strUrl must be non-null,
		// since new String(null) throws.
		Student stu = getStudentByUID(uid);
		if (stu != null)
		{
			stu.setStrImageUrl(new String(strUrl));
		}
	}
	public String getStrAuthToken() 
	{
		return strAuthToken;
	}
	public void setStrAuthToken(String strAuthToken) 
	{
		this.strAuthToken = strAuthToken;
	}
	public Context getContext() 
	{
		return context;
	}
	public void setContext(Context context) 
	{
		this.context = context;
	}
    
}
