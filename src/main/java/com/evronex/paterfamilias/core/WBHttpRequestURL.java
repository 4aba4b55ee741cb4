/*
 * Holds the fixed HTTPS endpoint of each server operation as a string constant. All of them are on
 * one host under the same open path and end in .shtml. The constant names mirror the request kinds
 * in WBHttpRequestType, but nothing links the two by number. There are 24 URLs against 25 request
 * types, because WBHttpRequestType has separate parent and student image-upload types while this
 * class has a single upload-image URL.
 */
package com.evronex.paterfamilias.core;

public final class WBHttpRequestURL {

	/**
	 * Each URL is written out in full rather than built from a shared base, so moving to another
	 * host means editing every constant.
	 */
	public static final String strGetVerifyCodeUrl = "https://www.school-portal.example/open/verifycode.shtml";
	public static final String strLoginUrl = "https://www.school-portal.example/open/login.shtml";
	public static final String strLogoutUrl = "https://www.school-portal.example/open/logout.shtml";
	public static final String strRegisterNewUserUrl = "https://www.school-portal.example/open/signup.shtml";
	public static final String strFindPasswordUrl = "https://www.school-portal.example/open/recoverpwd.shtml";
	public static final String strAddChildUrl = "https://www.school-portal.example/open/addchild.shtml";
	public static final String strChangeUserPasswordUrl = "https://www.school-portal.example/open/updatepwd.shtml";
	/**
	 * This one upload-image endpoint stands against both the parent and the student image-upload
	 * request types.
	 */
	public static final String strUploadUserImageUrl = "https://www.school-portal.example/open/updateimage.shtml";
	public static final String strGetStudentInfoUrl = "https://www.school-portal.example/open/childinfo.shtml";
	public static final String strGetStudentHonourUrl = "https://www.school-portal.example/open/medalinfo.shtml";
	public static final String strGetStudentAchievementUrl = "https://www.school-portal.example/open/homeworkresult.shtml";
	public static final String strGetHomeworkUrl = "https://www.school-portal.example/open/homeworklast.shtml";
	public static final String strGetHistoryHomeworkCountUrl = "https://www.school-portal.example/open/homeworkcount.shtml";
	public static final String strGetHistoryHomeworkUrl = "https://www.school-portal.example/open/homeworklist.shtml";
	public static final String strGetClassRankUrl = "https://www.school-portal.example/open/classrankdetial.shtml";
	public static final String strGetTeacherArrayUrl = "https://www.school-portal.example/open/teacherlist.shtml";
	public static final String strGetTeacherMessageCountUrl = "https://www.school-portal.example/open/lettercount.shtml";
	public static final String strGetParentMessageCountUrl = "https://www.school-portal.example/open/parentlettercount.shtml";
	public static final String strGetTeacherMessageUrl = "https://www.school-portal.example/open/teacherletter.shtml";
	public static final String strGetParentMessageUrl = "https://www.school-portal.example/open/parentletter.shtml";
	/**
	 * URL paths are case-sensitive, so the capital letters in sendLetter and replyLetter must stay
	 * as the server expects them.
	 */
	public static final String strSendMessageUrl = "https://www.school-portal.example/open/sendLetter.shtml";
	public static final String strReplyMessageUrl = "https://www.school-portal.example/open/replyLetter.shtml";
	public static final String strShareWeiboUrl = "https://www.school-portal.example/open/twittershare.shtml";
	public static final String strSendFeedbackUrl = "https://www.school-portal.example/open/suggest.shtml";
}
