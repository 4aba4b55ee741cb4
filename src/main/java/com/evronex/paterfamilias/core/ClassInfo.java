/*
 * Holds a class's id and name as plain strings, set and read without checks.
 */
package com.evronex.paterfamilias.core;

//班级信息
public class ClassInfo 
{
	private String strId;						//班级ID
	private String strName;						//班级名称
	
	public String getStrId() 
	{
		return strId;
	}
	public void setStrId(String strId) 
	{
		this.strId = strId;
	}
	public String getStrName() 
	{
		return strName;
	}
	public void setStrName(String strName) 
	{
		this.strName = strName;
	}
}
