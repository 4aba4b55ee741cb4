/*
 * Holds a school's name and its list of ClassInfo entries; the list starts empty and the getter
 * returns it directly, so callers add classes in place.
 */
package com.evronex.paterfamilias.core;

import java.util.ArrayList;
import java.util.List;

public class SchoolInfo
{
	private String		strName;			//学校名称
	private List<ClassInfo> classArray;	//班级列表
	
	public SchoolInfo()
	{
		classArray = new ArrayList<ClassInfo>();
	}
	
	public String getStrName() 
	{
		return strName;
	}
	public void setStrName(String strName)
	{
		this.strName = strName;
	}
	public List<ClassInfo> getClassArray() 
	{
		return classArray;
	}
	public void setClassArray(List<ClassInfo> classArray)
	{
		this.classArray = classArray;
	}
}
