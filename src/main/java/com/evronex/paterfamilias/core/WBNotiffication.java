/*
 * Names the notification messages for request outcomes: one string per request kind in
 * WBHttpRequestType, plus strMsgWebError. Each value is the package name followed by a dot and an
 * action word. Senders and receivers must use the same constant to match each other.
 */
package com.evronex.paterfamilias.core;

public class WBNotiffication {

	/**
	 * Has the same value as strMsgLogin, so a receiver matching on either string also matches the
	 * other and must tell verify-code and login results apart some other way.
	 */
	public static final String strMsgGetVerifyCode = "com.evronex.paterfamilias.login"; 
	public static final String strMsgLogin = "com.evronex.paterfamilias.login"; 
	public static final String strMsgLogout = "com.evronex.paterfamilias.logout";  
	public static final String strMsgRegisterNewUser = "com.evronex.paterfamilias.registerNewUser";   
	public static final String strMsgFindPassword = "com.evronex.paterfamilias.findPassword";  
	public static final String strMsgAddChild = "com.evronex.paterfamilias.addChild";
	public static final String strMsgChangeUserPassword = "com.evronex.paterfamilias.changeUserPassword";
	public static final String strMsgUploadParentImage = "com.evronex.paterfamilias.uploadParentImage";
	public static final String strMsgUploadStudentImage = "com.evronex.paterfamilias.uploadStudentImage";
	public static final String strMsgGetStudentInfo = "com.evronex.paterfamilias.getStudentInfo";
	public static final String strMsgGetStudentHonour = "com.evronex.paterfamilias.getStudentHonour";
	public static final String strMsgGetStudentAchievement = "com.evronex.paterfamilias.getStudentAchievement";
	public static final String strMsgGetHomework = "com.evronex.paterfamilias.getHomework";
	public static final String strMsgGetHistoryHomeworkCount = "com.evronex.paterfamilias.getHistoryHomeworkCount";
	public static final String strMsgGetHistoryHomework = "com.evronex.paterfamilias.getHistoryHomework";
	public static final String strMsgGetClassRank = "com.evronex.paterfamilias.getClassRank";
	public static final String strMsgGetTeacherArray = "com.evronex.paterfamilias.getTeacherArray";
	public static final String strMsgGetTeacherMessageCount = "com.evronex.paterfamilias.getTeacherMessageCount";
	public static final String strMsgGetParentMessageCount = "com.evronex.paterfamilias.getParentMessageCount";
	public static final String strMsgGetTeacherMessage = "com.evronex.paterfamilias.getTeacherMessage";
	public static final String strMsgGetParentMessage = "com.evronex.paterfamilias.getParentMessage";
	public static final String strMsgSendMessage = "com.evronex.paterfamilias.sendMessage";
	public static final String strMsgReplyMessage = "com.evronex.paterfamilias.replyMessage";
	public static final String strMsgShareWeibo = "com.evronex.paterfamilias.shareWeibo";
	public static final String strMsgSendFeedback = "com.evronex.paterfamilias.sendFeedback";
	/**
	 * The only name here with no counterpart in WBHttpRequestType or WBHttpRequestURL.
	 */
	public static final String strMsgWebError = "com.evronex.paterfamilias.webError";
}
