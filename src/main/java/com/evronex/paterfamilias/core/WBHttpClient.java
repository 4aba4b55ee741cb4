/*
 * Builds asynchronous form requests to a parent-facing school web service and turns each JSON
 * reply into updates on the shared ClientMgr plus one Android broadcast. Each send method fills a
 * string parameter map, tags a new AnsyHttpRequest with a WBHttpRequestType constant and a fixed
 * endpoint URL, and passes it to the inherited sendAsynHttpRequest. handleHttpResponse switches on
 * the response's request type, reads the reply's fields object, and where a reply concerns one
 * child, class or letter, reads those ids back from the reply's params object. getMessageFromDict
 * and getHomeworkFromDict convert single JSON objects and are shared by several cases. Every
 * handled response ends in a broadcast whose extras say whether it succeeded and what to show.
 */
package com.evronex.paterfamilias.core;

import android.content.Intent;
import android.util.Base64;

import com.evronex.common.Rect;
import com.evronex.common.Size;
import com.evronex.http.AnsyHttpClient;
import com.evronex.http.AnsyHttpRequest;
import com.evronex.http.AnsyHttpResponse;
import com.evronex.paterfamilias.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The type constant each send method sets is what the switch in handleHttpResponse matches on. A
 * new endpoint needs both a send method and a matching case. Without the case, its reply reaches
 * the default branch and is broadcast with result false and whatever action the status check left.
 */
public class WBHttpClient extends AnsyHttpClient
{
	public WBHttpClient()
	{
	}

	// 获取验证码请求
	public void sendVerifyCodeRequest()
	{
		// A new request object is built on every call, so separate calls never share a parameter
		// map or type tag.
		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetVerifyCode);
		// No parameters are sent. On success the handler passes the reply's verifyImgUrl on as the
		// broadcast tips rather than as a message.
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/verifycode.shtml");
		
		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 登录请求
	public void sendLoginRequest(String strName, String strPwd)
	{
		// The login name travels under the key uid, the same key later requests use for the parent
		// id that the login reply returns.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", strName);
		params.put("password", strPwd);
		
		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nLogin);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/login.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 注销请求
	public void sendLogoutRequest(String strToken, String strParentId)
	{
		// WBHttpRequestType.nLogout has no case in handleHttpResponse. The broadcast after logout
		// therefore keeps result false, and its action is webError only when the status or parsing
		// failed; otherwise the action is null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", strParentId);
		params.put("token", strToken);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nLogout);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/logout.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 注册新用户请求
	public void sendRegisterNewUser(String strUserName, String strPwd, String strEmail, String strPhone)
	{
		// On success the handler formats the uid returned by the server into the
		// send_reg_new_user_ok resource string and sends it as the tips.
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", strUserName);
		params.put("password", strPwd);
		params.put("email", strEmail);
		params.put("phone", strPhone);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nRegisterNewUser);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/signup.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 找回密码请求
	public void sendFindPasswordRequest(String strEmail)
	{
		// Only the email is sent. On success the tips become the send_password_ok resource text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", strEmail);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nFindPassword);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/recoverpwd.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 添加小孩
	public void sendAddChildRequest(String strToken, String strParentId, String strStuId, String strStuPwd, String strStuNickname)
	{
		// The password and callName sent here belong to the child's account, not the parent's. On
		// success the tips become add_new_child_success.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("suid", strStuId);
		params.put("password", strStuPwd);
		params.put("callName", strStuNickname);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nAddChild);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/addchild.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 修改个人密码
	public void sendChangeUserPasswordRequest(String strToken, String strParentId, String strStuId, String strOldPwd, String strNewPwd)
	{
		// Both the old and the new password are sent, along with the child id under suid. The new
		// one goes under the key password.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("suid", strStuId);
		params.put("oldpassword", strOldPwd);
		params.put("password", strNewPwd);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nChangeUserPassword);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/updatepwd.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 上传家长头像
	public void sendUploadParentImageRequest(String strToken, String strParentId, byte [] pData)
	{
		Map<String, String> params = new HashMap<String, String>();
   		params.put("token", strToken);
		params.put("uid", strParentId);
		// Base64.DEFAULT wraps the encoded image into lines, so the image value contains line
		// breaks. The parent and student uploads share one endpoint and differ only in sending uid
		// here and suid in the student version.
		params.put("image", Base64.encodeToString(pData, Base64.DEFAULT));
		
		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nUploadParentImage);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/updateimage.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 上传学生头像
	public void sendUploadStudentImageRequest(String strToken, String strStuId, byte[] pData)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("suid", strStuId);
		// The handler reads suid back from the reply's params to know which child's image URL to
		// replace with the returned newImage.
		params.put("image", Base64.encodeToString(pData, Base64.DEFAULT));

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nUploadStudentImage);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/updateimage.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}

	// 获取孩子信息请求
	public void sendGetStudentInfoRequest(String strToken, String strParentId)
	{
		// The reply's childs list replaces the whole student list in ClientMgr. Child data fetched
		// earlier for children no longer in the list is not carried over by this class.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetStudentInfo);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/childinfo.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取孩子的勋章请求
	public void sendGetStudentHonourRequest(String strToken, String strParentId, String strStuId)
	{
		// The handler finds the child by the suid echoed in params and replaces that child's
		// honour list and total.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("suid", strStuId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetStudentHonour);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/medalinfo.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取孩子最新成绩请求
	public void sendGetStudentAchievementRequest(String strToken, String strParentId, String strStuId, String strClassId)
	{
		// The achievement parsed from the reply is stored in the child's achievement map under the
		// classId echoed in params, so each class keeps its own entry.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("suid", strStuId);
		params.put("classId", strClassId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetStudentAchievement);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/homeworkresult.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}

	// 获取最新的作业信息
	public void sendGetHomeworkRequest(String strToken, String strParentId, String strStuId, String strClassId)
	{
		// The parsed homework is stored under classId in the child's latest-homework map only if
		// getHomeworkFromDict accepts it, meaning it has a start time.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("suid", strStuId);
		params.put("classId", strClassId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetHomework);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/homeworklast.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取历史作业个数请求
	public void sendGetHistoryHomeworkCountRequest(String strToken, String strParentId, String strStuId, String strClassId)
	{
		// Only token, uid and classId are sent. The handler writes the returned count under
		// classId for every child in ClientMgr whose classes include that id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("classId", strClassId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetHistoryHomeworkCount);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/homeworkcount.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}

	// 获取历史作业请求
	public void sendGetHistoryHomeworkRequest(String strToken, String strParentId, String strStuId, String strClassId, int nStart, int nCount)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("suid", strStuId);
		params.put("classId", strClassId);
		// Paging values are sent as decimal strings, for example 20 becomes "20". The handler
		// compares the echoed startIndex with the exact text "0" to decide whether to restart the
		// class's list.
		params.put("startIndex", Integer.toString(nStart));
		params.put("maxCount", Integer.toString(nCount));

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetHistoryHomework);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/homeworklist.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取班级排名请求
	public void sendGetClassRankRequest(String strToken, String strParentId, String strStuId, String strClassId)
	{
		// The returned ranking is attached under classId to every child whose classes include that
		// id. All of them share one list instance.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("classId", strClassId);
		
		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetClassRank);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/classrankdetial.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取老师列表请求
	public void sendGetTeacherArrayRequest(String strToken, String strParentId)
	{
		// The reply's teacherlist replaces the teacher list in ClientMgr. The send-message handler
		// later looks teachers up by id in that list.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetTeacherArray);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/teacherlist.shtml");
		wbHttpRequest.setParams(params);
		
		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取老师留言个数请求
	public void sendGetTeacherMessageCountRequest(String strToken, String strParentId)
	{
		// The handler reads two counters from this reply, total and noreply, and stores each one
		// only when it is present.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetTeacherMessageCount);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/lettercount.shtml");
		wbHttpRequest.setParams(params);
		
		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取家长留言个数请求
	public void sendGetParentMessageCountRequest(String strToken, String strParentId)
	{
		// Only the reply's total is read and stored as the parent message count.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetParentMessageCount);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/parentlettercount.shtml");
		wbHttpRequest.setParams(params);
		
		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取老师留言请求
	public void sendGetTeacherMessageRequest(String strToken, String strParentId, int nStart, int nCount)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		// Each page of teacher letters is appended to the list ClientMgr already holds. This class
		// never clears that list, so fetching the same page twice adds duplicates.
		params.put("startIndex", Integer.toString(nStart));
		params.put("maxCount", Integer.toString(nCount));

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetTeacherMessage);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/teacherletter.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 获取家长留言请求
	public void sendGetParentMessageRequest(String strToken, String strParentId, int nStart, int nCount)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		// Pages of parent letters are appended the same way as teacher letters, to the parent
		// message list in ClientMgr.
		params.put("startIndex", Integer.toString(nStart));
		params.put("maxCount", Integer.toString(nCount));

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nGetParentMessage);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/parentletter.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}

	// 家长发送留言给老师请求
	public void sendSendMessageRequest(String strToken, String strParentId, String strTId, String strMsg)
	{
		// The handler builds a local copy of the sent letter from the tuid and content echoed in
		// params and the parent's stored details. It does not fetch the letter back from the
		// server.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("tuid", strTId);
		params.put("content", strMsg);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nSendMessage);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/sendLetter.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 家长回复老师留言请求
	public void sendReplyMessageRequest(String strToken, String strParentId, String strTId, String strLId, String strMsg)
	{
		// letterId names the teacher letter being answered. On success the handler appends the
		// reply text to that letter's feedback list, if ClientMgr can find the letter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("uid", strParentId);
		params.put("tuid", strTId);
		params.put("letterId", strLId);
		params.put("content", strMsg);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nReplyMessage);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/replyLetter.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 分享微博给好友
	public void sendShareWeiboRequest(String strToken, String strParentId, String strMsg)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		// This endpoint and the feedback endpoint take the parent id under parentId rather than
		// uid.
		params.put("parentId", strParentId);
		params.put("content", strMsg);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nShareWeibo);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/twittershare.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	// 发送反馈请求
	public void sendSendFeedbackRequest(String strToken, String strParentId, String strOrigin, String strSubject, String strEmail, String strMsg)
	{
		// Success depends only on the reply having no error text. No client state changes.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", strToken);
		params.put("parentId", strParentId);
		params.put("origin", strOrigin);
		params.put("subject", strSubject);
		params.put("email", strEmail);
		params.put("content", strMsg);

		AnsyHttpRequest wbHttpRequest = new AnsyHttpRequest();

		wbHttpRequest.setType(WBHttpRequestType.nSendFeedback);
		wbHttpRequest.setRequestUrl("http://www.parent-service.example/open/suggest.shtml");
		wbHttpRequest.setParams(params);

		this.sendAsynHttpRequest(wbHttpRequest);
	}
	
	/**
	 * Builds one Message from a letter object, including its replies. It returns null for a null
	 * node or a letter whose id is empty, and both letter-page handlers skip null results.
	 */
	protected Message getMessageFromDict(JsonNode retNode)
	{
		Message message = null;

		if (retNode != null)
		{
			message = new Message();
			
			// getTextValue gives null when a key is missing or its value is not a JSON string. Any
			// such field is therefore stored as null, not as an empty string.
			message.setStrId(retNode.path("letterId").getTextValue());
			message.setStrOwnerId(retNode.path("sendId").getTextValue());
			message.setStrNickName(retNode.path("username").getTextValue());
			message.setStrImageUrl(retNode.path("imgUrl").getTextValue());
			message.setStrSendTime(retNode.path("sendTime").getTextValue());
			message.setStrSendContent(retNode.path("sendContent").getTextValue());
			message.setStrFeedbackName(retNode.path("replyName").getTextValue());
			if (retNode.path("replyImg") != null)
			{
				message.setStrFeedbackImageUrl(retNode.path("replyImg").getTextValue());
			}

			// Replies are added to the list the new Message itself supplies. An absent or
			// non-array replies node yields no elements, so the list stays empty.
			List<FeedbackMessage> feedbackArray = message.getFeedbackArray();
			if (feedbackArray != null)
			{
				JsonNode fbArrayNode = retNode.path("replies");
				for (Iterator<JsonNode> it = fbArrayNode.getElements(); it.hasNext();)
				{
					JsonNode dictNode = it.next();
					FeedbackMessage fbm = new FeedbackMessage();
					if (dictNode != null && fbm != null)
					{
						fbm.setStrSendContent(dictNode.path("replyContent").getTextValue());
						fbm.setStrSendTime(dictNode.path("replyTime").getTextValue());

						feedbackArray.add(fbm);
					}
				}
			}

			// An empty letterId discards the whole message, including any replies already parsed.
			if (message.getStrId().length() <= 0)
			{
				message = null;
			}
		}

		return message;
	}
	
	/**
	 * Converts one homework object, used both for a latest-homework reply's fields and for each
	 * entry of a history page. It returns null when startTime is missing or empty.
	 */
	protected Homework getHomeworkFromDict(JsonNode retNode)
	{
		Homework homework = null;
		
		if (retNode != null)
		{
			homework = new Homework();
			
			homework.setStrStartTime(retNode.path("startTime").getTextValue());
			homework.setStrFinishTime(retNode.path("finishTime").getTextValue());
			homework.setStrNeedTime(retNode.path("needTime").getTextValue());
			homework.setStrRank(retNode.path("classRank").getTextValue());
			homework.setStrEvaluate(retNode.path("comment").getTextValue());
			homework.setStrImageUrl(retNode.path("imgUrl").getTextValue());
			homework.setStrFinishNum(retNode.path("finishCount").getTextValue());
			
			List<HomeworkItem> homeworkInfoArray = homework.getHomeworkInfoArray();
			if (homeworkInfoArray != null)
			{
				// Each practices entry becomes a HomeworkItem. Entries are kept in reply order,
				// with every value taken as text.
				JsonNode hwArrayNode = retNode.path("practices");
				for (Iterator<JsonNode> hit = hwArrayNode.getElements(); hit.hasNext();)
				{
					JsonNode itemDict = hit.next();
					if (itemDict != null)
					{
						HomeworkItem hwItem = new HomeworkItem();
						if (hwItem != null)
						{
							hwItem.setStrName(itemDict.path("practiceName").getTextValue());
							// practiceTypeId is stored as the item's image index, in addition to
							// the separate practiceImg URL.
							hwItem.setStrImageIndex(itemDict.path("practiceTypeId").getTextValue());
							hwItem.setStrImageUrl(itemDict.path("practiceImg").getTextValue());
							hwItem.setStrScore(itemDict.path("practiceScore").getTextValue());
							hwItem.setStrCount(itemDict.path("practiceCount").getTextValue());
							hwItem.setStrStatus(itemDict.path("finished").getTextValue());
							
							homeworkInfoArray.add(hwItem);
						}
					}
				}
			}
			
			// The start time is the only field that decides whether the homework is kept. Callers
			// leave their lists or maps unchanged for a null result.
			if (homework.getStrStartTime() == null || homework.getStrStartTime().length() <= 0)
			{
				homework = null;
			}
		}
		
		return homework;
	}
	
	/**
	 * Decides three things for the broadcast: result is true only when a case finds no error text;
	 * tips carry the server's error or a success text; and action names the request kind. The
	 * state changes for each request type happen through ClientMgr before the broadcast is sent.
	 */
	protected void handleHttpResponse(AnsyHttpResponse wbHttpResponse)
	{
		// These defaults reach the broadcast unchanged when the status is 200 but the body is null
		// or its type has no case: the action is null, the tips are null and the result is false.
		boolean bSuccess = false;
		String strTips = null;
		String strAction = null;

		// The shared ClientMgr holds every piece of state the cases write, such as the token,
		// parent, children, teachers and letters. It also supplies the Context used for string
		// resources and for sending the broadcast.
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(null);

		String responseString = wbHttpResponse.getResponseString();
		
		int nStatusCode = wbHttpResponse.getStatusCode();
		// A non-200 status sets the webError action and formats the status code into the
		// webservice_invalid text. If the body still parses as JSON and its type has a case, that
		// case overwrites the action and tips, so the status alone does not force a failure
		// broadcast.
		if (nStatusCode != HttpStatus.SC_OK)
		{
			strTips = String.format(clientMgr.getContext().getResources().getString(R.string.webservice_invalid), nStatusCode);
			strAction = "com.evronex.paterfamilias.webError";
		}
		
		JsonNode rootNode = null;
		
		if (responseString != null)
		{
			try
			{
				ObjectMapper objectMapper = new ObjectMapper();
				// The body is parsed into a tree. A parse failure leaves rootNode null, so no case
				// runs and the webError action and tips set in the catch block are broadcast.
				rootNode = objectMapper.readValue(responseString, JsonNode.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// 应答不是JSON时同样按访问失败通知
				strTips = String.format(clientMgr.getContext().getResources().getString(R.string.webservice_invalid), nStatusCode);
				strAction = "com.evronex.paterfamilias.webError";
			}
		}

		if (rootNode != null)
		{
			switch (wbHttpResponse.GetRequestType())
			{
			case WBHttpRequestType.nGetVerifyCode: // 获取验证码
			{
				strAction = "com.evronex.paterfamilias.login";
				
				// Every case follows one rule: an error string inside fields becomes the tips and
				// leaves result false, while a missing or non-text error counts as success. For
				// example, fields {"error":"bad password"} yields tips "bad password" and result
				// false.
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						// On success the tips carry the verification image URL rather than a
						// message.
						strTips = retNode.path("verifyImgUrl").getTextValue();
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nLogin: // 登录
			{
				strAction = "com.evronex.paterfamilias.login";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					// 有error字段时，错误信息保存在error字段里
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						// The token is stored before the parent details. Both come from the same
						// fields object, and later send methods take the token as their strToken
						// argument.
						clientMgr.setStrAuthToken(retNode.path("token").getTextValue());

						Parent parent = new Parent();
						if (parent != null)
						{			
							parent.setStrId(retNode.path("uid").getTextValue());
							parent.setStrName(retNode.path("username").getTextValue());
							parent.setStrImageUrl(retNode.path("imgUrl").getTextValue());
							clientMgr.setParent(parent);
						}

						bSuccess = true;
					}
				}
			}
			break;

			case WBHttpRequestType.nRegisterNewUser: // 注册
			{
				strAction = "com.evronex.paterfamilias.registerNewUser";

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						// If the reply has no uid string, the tips stay null but the result is
						// still true.
						String strUid = retNode.path("uid").getTextValue();
						if (strUid != null)
						{
							strTips = String.format(clientMgr.getContext().getResources().getString(R.string.send_reg_new_user_ok), strUid);
						}
						
						bSuccess = true;
					}
				}
			}
			break;

			case WBHttpRequestType.nFindPassword: // 找回密码
			{
				strAction = "com.evronex.paterfamilias.findPassword";

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						strTips = clientMgr.getContext().getResources().getString(R.string.send_password_ok);
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nAddChild:  // 添加小孩
			{
				strAction = "com.evronex.paterfamilias.addChild";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						strTips = clientMgr.getContext().getResources().getString(R.string.add_new_child_success);
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nChangeUserPassword:  // 修改个人密码
			{
				strAction = "com.evronex.paterfamilias.changeUserPassword";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						strTips = clientMgr.getContext().getResources().getString(R.string.edit_password_success);
						
						bSuccess = true;
					}
				}
			}
			break;

			case WBHttpRequestType.nUploadParentImage: // 上传家长头像
			{
				strAction = "com.evronex.paterfamilias.uploadParentImage";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						// Only the image URL is replaced. The new URL comes from newImage in
						// fields.
						clientMgr.replaceParentImageUrl(retNode.path("newImage").getTextValue());

						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nUploadStudentImage: // 上传学生头像
			{
				strAction = "com.evronex.paterfamilias.uploadStudentImage";
				
				String strUid = null;
				// The server echoes the request parameters under params. This is how the handler
				// learns which child the reply is for, because the response itself carries no
				// request object.
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strUid = paramsNode.path("suid").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						clientMgr.replaceStudentImageUrl(strUid, retNode.path("newImage").getTextValue());

						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetStudentInfo: // 获取小孩信息
			{
				strAction = "com.evronex.paterfamilias.getStudentInfo";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						// A new list is built and then set on ClientMgr, replacing the previous
						// children wholesale rather than merging into them.
						List<Student> studentArray = new ArrayList<Student>();
						
						JsonNode stuArrayNode = retNode.path("childs");
						for (Iterator<JsonNode> it = stuArrayNode.getElements(); it.hasNext();)
						{
							JsonNode item = it.next();
							if (item != null)
							{
								Student student = new Student();
								if (student != null)
								{						
									student.setStrId(item.path("uid").getTextValue());
									student.setStrName(item.path("username").getTextValue());
									student.setStrImageUrl(item.path("imgUrl").getTextValue());
				
									// 没有发音错误字段的孩子错误列表为空
									String strErrorSound = item.path("errorSound").getTextValue();
									// The sounds are split on single spaces, so "ae th" gives two
									// entries. An empty string gives one empty entry, and two
									// spaces in a row produce an empty entry between them.
									String [] errorArray =  strErrorSound != null ? strErrorSound.split(" ") : new String[0];
									for (int n = 0; n < errorArray.length; n++)
									{
										student.getProErrorArray().add(errorArray[n]);
									}
									
									// Classes are grouped by schoolName into one SchoolInfo per
									// distinct name. Because a HashMap is used, the order of
									// schools follows the map, not the reply. Classes with no
									// schoolName text are grouped under a null key.
									Map<String, List<ClassInfo>> schoolClassDict = new HashMap<String, List<ClassInfo>>();
									
									JsonNode classArrayNode = item.path("classList");
									for (Iterator<JsonNode> cit = classArrayNode.getElements(); cit.hasNext();)
									{
										JsonNode tmpClassDictNode = cit.next();
										
										// The name is looked up and then used again as the key, so
										// all classes of one school end up in the same list.
										List<ClassInfo> tmpClassArray = schoolClassDict.get(tmpClassDictNode.path("schoolName").getTextValue());
										if (tmpClassArray == null)
										{
											tmpClassArray = new ArrayList<ClassInfo>();
											schoolClassDict.put(tmpClassDictNode.path("schoolName").getTextValue(), tmpClassArray);
										}

										ClassInfo classInfo = new ClassInfo();
										if (classInfo != null)
										{
											classInfo.setStrId(tmpClassDictNode.path("classId").getTextValue());
											classInfo.setStrName(tmpClassDictNode.path("className").getTextValue());
										
											tmpClassArray.add(classInfo);
										}
									}
									
									List<SchoolInfo> schoolArray = student.getSchoolArray();
									if (schoolArray != null)
									{
										// Each map entry becomes a SchoolInfo that shares the
										// class list built above rather than a copy of it.
										Set<String> keySet = schoolClassDict.keySet();
										for (Iterator<String> kit = keySet.iterator(); kit.hasNext();)
										{
											String key = kit.next();
											
											SchoolInfo sInfo = new SchoolInfo();
											if (sInfo != null)
											{
												sInfo.setStrName(key);
												sInfo.setClassArray(schoolClassDict.get(key));

												schoolArray.add(sInfo);
											}
										}
									}
									
									if (studentArray != null)
									{
										studentArray.add(student);
									}
								}
							}
						}
						
						// The list is stored only after every child is parsed, so a parsing
						// exception above leaves the previous children in place.
						clientMgr.setStudentArray(studentArray);

						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetStudentHonour: // 获取孩子勋章请求
			{
				strAction = "com.evronex.paterfamilias.getStudentHonour";
				
				String strUid = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strUid = paramsNode.path("suid").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{						
						// The child is found by the suid echoed in params, and its total and
						// honours are overwritten on it directly.
						Student stu = clientMgr.getStudentByUID(strUid);
						List<Honour> honourArray = new ArrayList<Honour>();

						JsonNode childDictNode = retNode.path("child");
						stu.setStrTotalHonour(childDictNode.path("honourCount").getTextValue());
						
						JsonNode medalArrayNode = childDictNode.path("medallist");
						for (Iterator<JsonNode> mit = medalArrayNode.getElements(); mit.hasNext();)
						{
							JsonNode tmpDictNode = mit.next();
							
							Honour honour = new Honour();
							if (honour != null)
							{
								honour.setStrName(tmpDictNode.path("honourname").getTextValue());
								honour.setStrImageUrl(tmpDictNode.path("honourimg").getTextValue());
								honour.setStrType(tmpDictNode.path("honourtype").getTextValue());
								honour.setStrCount(tmpDictNode.path("count").getTextValue());

								honour.setStrInfo(tmpDictNode.path("info").getTextValue());
								if (honour.getStrInfo() == null)
								{
									// A missing or non-text info value is replaced with fixed
									// placeholder text, so getStrInfo is never null after this
									// point.
									honour.setStrInfo("暂无介绍");
								}

								// 图片名末段形如 xxx_宽x高，据此计算勋章在拼图中的区域
								String imageUrl = honour.getStrImageUrl();
								if (imageUrl != null)
								{
									// The file name is the last path segment. The part before the
									// first dot is split on underscores, and the last
									// underscore-separated part is split on the letter x.
									String [] path = imageUrl.split("/");
									String picName = path[path.length-1];
									if (picName != null)
									{
										String [] component = picName.split("\\.");
										if (component != null)
										{
											String preName = component[0];
											component = preName.split("_");
											if (component != null)
											{
												String [] sizeArray = component[component.length-1].split("x");
												if (sizeArray != null && sizeArray.length >= 2)
												{														
													// parseFloat is not guarded, so a non-numeric size
													// part or honourtype throws out of
													// handleHttpResponse before the broadcast. An image
													// name with fewer than two x-separated parts leaves
													// the honour's size and sub-rectangle unset.
													honour.setImageSize(new Size(Float.parseFloat(sizeArray[0]), Float.parseFloat(sizeArray[1])));
													float fIndex = 0;
													String strType = honour.getStrType();
													if (strType != null)
													{
														fIndex = Float.parseFloat(strType);
													}
													// Worked example: ".../medal_40x50.png" gives width
													// 40 and height 50. With honourtype "2" this passes
													// 0, (50+10)*2 = 120, 40 and 50 to Rect, so each
													// step of type moves down by the height plus 10. A
													// null type uses index 0.
													honour.setSubImageRect(new Rect(0, (honour.getImageSize().getHeight()+10)*fIndex, honour.getImageSize().getWidth(), honour.getImageSize().getHeight()));
												}
											}
										}
									}
								}
								
								honourArray.add(honour);
							}
						}
						
						// The new honour list replaces the child's previous one. A reply with no
						// medallist leaves an empty list.
						stu.setHonourArray(honourArray);
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetStudentAchievement: // 获取孩子最新成绩请求
			{
				strAction = "com.evronex.paterfamilias.getStudentAchievement";
				
				String strUid = null;
				String strClassId = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strUid = paramsNode.path("suid").getTextValue();
					strClassId = paramsNode.path("classId").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						EnglishAchievement achievementInfo = new EnglishAchievement();
						if (achievementInfo != null)
						{					
							achievementInfo.setStrBestProAudioUrl(retNode.path("voiceUrl").getTextValue());
							achievementInfo.setStrEvaluate(retNode.path("evaluate").getTextValue());
							achievementInfo.setStrAnalyzeImageUrl(retNode.path("historyPicture").getTextValue());
							
							// The four vocabulary counts are copied as text into the summary
							// object the achievement already owns.
							JsonNode vSummaryDictNode = retNode.path("wordResult");
							if (vSummaryDictNode != null)
							{
								achievementInfo.getVocabularySummary().setStrTermNum(vSummaryDictNode.path("thisTerm").getTextValue());
								achievementInfo.getVocabularySummary().setStrNeedLearnNum(vSummaryDictNode.path("needMaster").getTextValue());
								achievementInfo.getVocabularySummary().setStrLearnedNum(vSummaryDictNode.path("learned").getTextValue());
								achievementInfo.getVocabularySummary().setStrAverageLearnedNum(vSummaryDictNode.path("avgMaster").getTextValue());
							}
							
							// Each analyse entry adds one per-practice analysis, in reply order,
							// to the achievement's own list.
							JsonNode analyseArrayNode = retNode.path("analyse");
							for (Iterator<JsonNode> ait = analyseArrayNode.getElements(); ait.hasNext();)
							{
								JsonNode itemDictNode = ait.next();
								if (itemDictNode != null)
								{
									EnglishPracticeAnalyze analyze = new EnglishPracticeAnalyze();
									analyze.setStrName(itemDictNode.path("key").getTextValue());
									analyze.setStrAveScore(itemDictNode.path("score").getTextValue());
									analyze.setStrClassRank(itemDictNode.path("classRank").getTextValue());
									analyze.setStrClassAverageScore(itemDictNode.path("classAvg").getTextValue());
									analyze.setStrClassHighScore(itemDictNode.path("classMax").getTextValue());
									
									achievementInfo.getAnalyzeArray().add(analyze);
								}
							}
							
							Student stu = clientMgr.getStudentByUID(strUid);
							if (stu != null)
							{
								Map<String, EnglishAchievement> achievementDict = stu.getAchievementDict();
								if (achievementDict != null)
								{
									// The entry for this class is replaced, leaving achievements
									// for the child's other classes intact. If the child cannot be
									// found, the parsed data is dropped, but the result is still
									// true.
									achievementDict.put(strClassId, achievementInfo);
								}
							}
							
						}					
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetHomework:  // 获取最新的作业信息
			{
				strAction = "com.evronex.paterfamilias.getHomework";
				
				String strUid = null;
				String strClassId = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strUid = paramsNode.path("suid").getTextValue();
					strClassId = paramsNode.path("classId").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						// The fields object itself is the homework. A reply without a startTime
						// stores nothing, yet still reports success.
						Homework homework = getHomeworkFromDict(retNode);
						if (homework != null)
						{
							Student stu = clientMgr.getStudentByUID(strUid);
							if (stu != null)
							{
								stu.getLatestHomeworkDict().put(strClassId, homework);
							}
						}
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetHistoryHomeworkCount: // 获取历史作业个数请求
			{
				strAction = "com.evronex.paterfamilias.getHistoryHomeworkCount";
				
				String strClassId = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strClassId = paramsNode.path("classId").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						// A reply without a homeworkCount string leaves every count unchanged but
						// still reports success.
						String strCount = retNode.path("homeworkCount").getTextValue();
						if (strCount != null)
						{
							List<Student> studentArray = clientMgr.getStudentArray();
							for (Iterator<Student> it = studentArray.iterator(); it.hasNext();)
							{
								Student stu = it.next();
								if (stu != null)
								{
									// Only children enrolled in the echoed class receive the
									// count. The count stays a string, exactly as the server sent
									// it.
									ClassInfo classInfo = stu.getClassInfoById(strClassId);
									if (classInfo != null)
									{
										stu.getHistoryHomeworkCountDict().put(strClassId, strCount);
									}
								}
							}
						}
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetHistoryHomework: // 获取历史作业请求
			{
				strAction = "com.evronex.paterfamilias.getHistoryHomework";
								
				String strUid = null;
				String strClassId = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strUid = paramsNode.path("suid").getTextValue();
					strClassId = paramsNode.path("classId").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						List<Homework> homeworkArray = null;
						
						Student student = clientMgr.getStudentByUID(strUid);
						
						Map<String, List<Homework>> homeworkDict = student.getHistoryHomeworkDict();
						if (homeworkDict != null)
						{
							// Example: a page with startIndex "0" replaces the class's list with a
							// new, empty one, and a following page with startIndex "10" appends to
							// that list. When no list exists yet, one is created whatever the
							// index.
							homeworkArray = homeworkDict.get(strClassId);
							// 从0开始的应答重建该班级的列表
							if (homeworkArray == null || "0".equals(paramsNode.path("startIndex").getTextValue()))
							{
								homeworkArray = new ArrayList<Homework>();
								homeworkDict.put(strClassId, homeworkArray);
							}
						}
						
						JsonNode hwArrayNode = retNode.path("homeworks");
						for (Iterator<JsonNode> hit = hwArrayNode.getElements(); hit.hasNext();)
						{
							JsonNode tmpDictNode = hit.next();
							if (tmpDictNode != null)
							{
								Homework homework = getHomeworkFromDict(tmpDictNode);
								if (homework != null)
								{
									// Entries without a startTime are skipped, so a page can add
									// fewer homeworks than it contains.
									homeworkArray.add(homework);
								}
							}
						}

						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetClassRank:  // 获取班级排名请求
			{
				strAction = "com.evronex.paterfamilias.getClassRank";
							
				String strClassId = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strClassId = paramsNode.path("classId").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						// The ranking is built once, and the same list object is stored for every
						// matching child, so changing it through one child changes it for all.
						List<ClassRank> classRankArray = new ArrayList<ClassRank>();
						
						JsonNode classMateDict = retNode.path("users");
						for (Iterator<JsonNode> cit = classMateDict.getElements(); cit.hasNext();)
						{
							JsonNode classMateDictNode = cit.next();
							if (classMateDictNode != null)
							{
								ClassRank rank = new ClassRank();
								rank.setStrStuName(classMateDictNode.path("username").getTextValue());
								rank.setStrImageUrl(classMateDictNode.path("imgUrl").getTextValue());
								rank.setStrRank(classMateDictNode.path("classRank").getTextValue());
								rank.setStrScore(classMateDictNode.path("score").getTextValue());
								rank.setStrAudioUrl(classMateDictNode.path("voiceUrl").getTextValue());
								
								classRankArray.add(rank);
							}
						}
						
						List<Student> studentArray = clientMgr.getStudentArray();
						if (studentArray != null)
						{
							for (Iterator<Student> sit = studentArray.iterator(); sit.hasNext();)
							{
								Student stu = sit.next();
								if (stu != null)
								{
									if (stu.getClassInfoById(strClassId) != null)
									{
										stu.getClassRankDict().put(strClassId, classRankArray);
									}
								}
							}
						}
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetTeacherArray: // 获取老师列表请求
			{
				strAction = "com.evronex.paterfamilias.getTeacherArray";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						List<Teacher> teacherArray = new ArrayList<Teacher>();
						
						JsonNode retTeacherArrayNode = retNode.path("teacherlist");
						for (Iterator<JsonNode> rit = retTeacherArrayNode.getElements(); rit.hasNext();)
						{
							JsonNode teacherDictNode = rit.next();
							
							Teacher teacher = new Teacher();
							if (teacher != null)
							{
								teacher.setStrId(teacherDictNode.path("teacherId").getTextValue());
								teacher.setStrName(teacherDictNode.path("teacherName").getTextValue());
								teacher.setStrImageUrl(teacherDictNode.path("teacherImage").getTextValue());
								
								teacherArray.add(teacher);
							}
						}
						
						// The new teacher list replaces the old one entirely, and teachers keep
						// the order of the reply.
						clientMgr.setTeacherArray(teacherArray);
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetTeacherMessageCount:     // 获取老师留言个数请求
			{
				strAction = "com.evronex.paterfamilias.getTeacherMessageCount";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						String strCount = retNode.path("total").getTextValue();
						if (strCount != null)
						{
							// Integer.parseInt accepts only whole-number text. A value such as
							// "3.5" throws NumberFormatException, which is not caught here.
							clientMgr.setWbTeacherMessageCount(Integer.parseInt(strCount));
						}

						strCount = retNode.path("noreply").getTextValue();
						if (strCount != null)
						{
							clientMgr.setWbNoReplyMessageCount(Integer.parseInt(strCount));
						}

						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetParentMessageCount: // 获取家长留言个数请求
			{
				strAction = "com.evronex.paterfamilias.getParentMessageCount";
								
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						String strCount = retNode.path("total").getTextValue();
						if (strCount != null)
						{
							clientMgr.setWbParentMessageCount(Integer.parseInt(strCount));
						}
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetTeacherMessage: // 获取老师留言请求
			{
				strAction = "com.evronex.paterfamilias.getTeacherMessage";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						// The list is created and registered with ClientMgr only if it does not
						// exist yet. After that, each page's messages are appended, and only a
						// caller that empties or replaces the list starts over.
						List<Message> teacherMessageArray = clientMgr.getTeacherMessageArray();
						if (teacherMessageArray == null)
						{
							teacherMessageArray = new ArrayList<Message>();
							clientMgr.setTeacherMessageArray(teacherMessageArray);
						}
						
						JsonNode messageArrayNode = retNode.path("messages");
						for (Iterator<JsonNode> it = messageArrayNode.getElements(); it.hasNext();)
						{
							JsonNode dict = it.next();
							Message msg = getMessageFromDict(dict);
							if (msg != null)
							{
								teacherMessageArray.add(msg);
							}
						}

						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nGetParentMessage: // 获取家长留言请求
			{
				strAction = "com.evronex.paterfamilias.getParentMessage";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						List<Message> parentMessageArray = clientMgr.getParentMessageArray();
						if (parentMessageArray == null)
						{
							parentMessageArray = new ArrayList<Message>();
							clientMgr.setParentMessageArray(parentMessageArray);
						}
						
						JsonNode messageArrayNode = retNode.path("messages");
						// Unlike the teacher case, success here is set inside the block that walks
						// the messages node.
						if (messageArrayNode != null)
						{
							for (Iterator<JsonNode> it = messageArrayNode.getElements(); it.hasNext();)
							{
								JsonNode dict = it.next();
								Message msg = getMessageFromDict(dict);
								if (msg != null)
								{
									parentMessageArray.add(msg);
								}
							}

							bSuccess = true;
						}
					}
				}
			}
			break;
			
			case WBHttpRequestType.nSendMessage: // 家长发送留言给老师
			{
				strAction = "com.evronex.paterfamilias.sendMessage";
				
				String strTId = null;
				String strMsg = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strTId = paramsNode.path("tuid").getTextValue();
					strMsg = paramsNode.path("content").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						// The sent letter is rebuilt locally. Its id comes from the reply's
						// letterId, and its owner, name and image come from the logged-in parent,
						// so the list can show it without refetching.
						Message message = new Message();
						if (message != null)
						{
							message.setStrId(retNode.path("letterId").getTextValue());
							Date date=new Date();
							// The send time is the device's current local time in the yyyy-MM-dd
							// HH:mm:ss pattern, not a time supplied by the server.
							SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String sendTime=sf.format(date);
							
							message.setStrOwnerId(clientMgr.getParent().getStrId());
							message.setStrNickName(clientMgr.getParent().getStrName());
							message.setStrImageUrl(clientMgr.getParent().getStrImageUrl());
							message.setStrSendContent(strMsg);
							message.setStrSendTime(sendTime);
							
							// The feedback name and image describe the teacher the letter was sent
							// to. They are left unset when that teacher is not in the stored
							// teacher list.
							Teacher teacher = clientMgr.getTeacherByTID(strTId);
							if (teacher != null)
							{
								message.setStrFeedbackName(teacher.getStrName());
								message.setStrFeedbackImageUrl(teacher.getStrImageUrl());
							}
							
							List<Message> parentMessageArray = clientMgr.getParentMessageArray();
							if (parentMessageArray == null)
							{
								parentMessageArray = new ArrayList<Message>();
								clientMgr.setParentMessageArray(parentMessageArray);
							}
							
							// Inserting at index 0 puts the just-sent letter at the front of the
							// parent letter list, ahead of letters loaded from pages.
							parentMessageArray.add(0, message);
						}						
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nReplyMessage: // 家长回复老师留言请求
			{
				strAction = "com.evronex.paterfamilias.replyMessage";
				
				String strLetterId = null;
				String strMsg = null;
				JsonNode paramsNode = rootNode.path("params");
				if (paramsNode != null)
				{									
					strLetterId = paramsNode.path("letterId").getTextValue();
					strMsg = paramsNode.path("content").getTextValue();
				}

				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						// The reply is attached to the loaded teacher letter with the echoed
						// letterId. If that letter is not loaded, nothing is stored, but the
						// result is still true.
						Message msg = clientMgr.getTeacherMessageByLId(strLetterId);
						if (msg != null)
						{
							Date date=new Date();
							SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String sendTime=sf.format(date);
							
							FeedbackMessage fbMessage = new FeedbackMessage();
							fbMessage.setStrSendContent(strMsg);
							// As with sending, the reply's time is taken from the device clock and
							// formatted with the same pattern.
							fbMessage.setStrSendTime(sendTime);
							
							msg.getFeedbackArray().add(fbMessage);
						}
						
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nShareWeibo: // 分享微博给好友
			{
				strAction = "com.evronex.paterfamilias.shareWeibo";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{	
						bSuccess = true;
					}
				}
			}
			break;
			
			case WBHttpRequestType.nSendFeedback:     // 发送反馈请求
			{
				strAction = "com.evronex.paterfamilias.sendFeedback";
				
				JsonNode retNode = rootNode.path("fields");
				if (retNode != null)
				{
					strTips = retNode.path("error").getTextValue();
					if (strTips == null)
					{
						bSuccess = true;
					}
				}
			}
			break;
			
			// Unmatched types, including logout, change nothing, so the broadcast keeps the action
			// and tips chosen before the switch.
			default:
				break;
			}
		}
		
		// One broadcast is sent for every response that reaches this point, successful or not.
		// Receivers tell requests apart by the action and read the tips and result extras.
		Intent intent = new Intent();
		
		intent.setAction(strAction);
		intent.putExtra("tips", strTips);
		intent.putExtra("result", bSuccess);
		clientMgr.getContext().sendBroadcast(intent);
	}
}
