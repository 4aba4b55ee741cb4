package com.evronex.paterfamilias.core;

//消息类型
enum MessageType 
{
	eTeacherMessage,			//老师反馈
	eParentMessage,				//家长留言
}
