/*
 * Holds one student's profile strings together with their schools, honours and per-class data, as
 * plain mutable fields. Schools hold classes. Five maps keyed by class id string hold per-class
 * homework, history, counts, achievements and ranks. A caller first finds a class with
 * getClassInfo or getClassInfoById, then passes its id to the per-class lookups, which give null
 * or zero when nothing is stored. Getters return the stored collections themselves, so changes
 * made through them change this object.
 */
package com.evronex.paterfamilias.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Student {
	private String			strId;
	private String			strName;
	private String			strImageUrl;
	private String			strTotalHonour;
	
	private List<String>		proErrorArray;
	private List<SchoolInfo>		schoolArray;
	private List<Honour>			honourArray;
	private Map<String, Homework>			latestHomeworkDict;
	private Map<String, List<Homework>>	historyHomeworkDict;
	/**
	 * Counts are stored as strings; getHistoryHomeworkCount turns them into ints.
	 */
	private Map<String, String>		historyHomeworkCountDict;
	private Map<String, EnglishAchievement>	achievementDict;
	private Map<String, List<ClassRank>>	classRankDict;

	
	/**
	 * Every collection starts empty so callers can add to it at once without a null check; the
	 * setters can still replace any of them with null.
	 */
	public Student() {
		proErrorArray = new ArrayList<String>();
		schoolArray = new ArrayList<SchoolInfo>();
		honourArray = new ArrayList<Honour>();
		latestHomeworkDict = new HashMap<String, Homework>();
		historyHomeworkDict = new HashMap<String, List<Homework>>();
		historyHomeworkCountDict = new HashMap<String, String>();
		achievementDict = new HashMap<String, EnglishAchievement>();
		classRankDict = new HashMap<String, List<ClassRank>>();
	}

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}
	
	public String getStrImageUrl() {
		return strImageUrl;
	}
	
	public void setStrImageUrl(String strImageUrl) {
		this.strImageUrl = strImageUrl;
	}

	public List<String> getProErrorArray() {
		return proErrorArray;
	}

	public void setProErrorArray(List<String> proErrorArray) {
		this.proErrorArray = proErrorArray;
	}

	public List<SchoolInfo> getSchoolArray() {
		return schoolArray;
	}

	public void setSchoolArray(List<SchoolInfo> schoolArray) {
		this.schoolArray = schoolArray;
	}

	public List<Honour> getHonourArray() {
		return honourArray;
	}

	public void setHonourArray(List<Honour> honourArray) {
		this.honourArray = honourArray;
	}

	public Map<String, Homework> getLatestHomeworkDict() {
		return latestHomeworkDict;
	}

	public void setLatestHomeworkDict(Map<String, Homework> latestHomeworkDict) {
		this.latestHomeworkDict = latestHomeworkDict;
	}

	public Map<String, List<Homework>> getHistoryHomeworkDict() {
		return historyHomeworkDict;
	}

	public void setHistoryHomeworkDict(
			Map<String, List<Homework>> historyHomeworkDict) {
		this.historyHomeworkDict = historyHomeworkDict;
	}

	public Map<String, String> getHistoryHomeworkCountDict() {
		return historyHomeworkCountDict;
	}

	public void setHistoryHomeworkCountDict(
			Map<String, String> historyHomeworkCountDict) {
		this.historyHomeworkCountDict = historyHomeworkCountDict;
	}

	public Map<String, EnglishAchievement> getAchievementDict() {
		return achievementDict;
	}

	public void setAchievementDict(
			Map<String, EnglishAchievement> achievementDict) {
		this.achievementDict = achievementDict;
	}

	public Map<String, List<ClassRank>> getClassRankDict() {
		return classRankDict;
	}

	public void setClassRankDict(Map<String, List<ClassRank>> classRankDict) {
		this.classRankDict = classRankDict;
	}

	public String getStrTotalHonour() {
		return strTotalHonour;
	}

	public void setStrTotalHonour(String strTotalHonour) {
		this.strTotalHonour = strTotalHonour;
	}

	/**
	 * Picks a class by position: first the school index, then the class index within that school.
	 * It returns null when either list is null or too short, e.g. index 2 on a two-element list.
	 * Only the upper bound is checked, so both indexes must be zero or more.
	 */
	public ClassInfo getClassInfo(int nSchoolIndex, int nClassIndex) {
		ClassInfo classInfo = null;
		if (schoolArray != null && schoolArray.size() > nSchoolIndex) {
			SchoolInfo schoolInfo = schoolArray.get(nSchoolIndex);
			if (schoolInfo != null && schoolInfo.getClassArray() != null
					&& schoolInfo.getClassArray().size() > nClassIndex) {
				classInfo = schoolInfo.getClassArray().get(nClassIndex);
			}

		}
		return classInfo;
	}
	
	/**
	 * Scans every school's classes for an id equal to strClassId and returns null if none matches.
	 * The break leaves only the inner loop, so later schools are still scanned and a match there
	 * replaces an earlier one. schoolArray, each class list, each class id and strClassId must be
	 * non-null, since none is checked before use.
	 */
	public ClassInfo getClassInfoById(String strClassId) {
		ClassInfo classInfo = null;
		for (Iterator<SchoolInfo> itr = schoolArray.iterator(); itr.hasNext();) {
			SchoolInfo schoolInfo = itr.next();
			List<ClassInfo> classArray = schoolInfo.getClassArray();
			for (Iterator<ClassInfo> citr = classArray.iterator(); citr.hasNext();) {
				ClassInfo tmp = citr.next();
				if (tmp.getStrId().compareTo(strClassId) == 0) {
					classInfo = tmp;
					break;
				}
			}
		}
		
		return classInfo;
	}
	
	/**
	 * Returns null both when the map is null and when the id has no entry;
	 * getHistoryHomeworkArray, getAchievement and getClassRankArray follow the same pattern.
	 */
	public Homework getLatestHomework(String strClassId) {
		Homework homework = null;
		if (latestHomeworkDict != null) {
			homework = latestHomeworkDict.get(strClassId);
		}
		return homework;
	}
	
	/**
	 * Parses the stored count string, so "12" gives 12 and a missing id gives 0. A non-numeric
	 * string makes Integer.parseInt throw NumberFormatException. Unlike the other lookups, this
	 * one does not check its map for null.
	 */
	public int getHistoryHomeworkCount(String strClassId) {
		int nRet = 0;
		String number = historyHomeworkCountDict.get(strClassId);
		if (number != null) {
			nRet = Integer.parseInt(number);
		}
		return nRet;
	}
	
	public List<Homework> getHistoryHomeworkArray(String strClassId) {
		List<Homework> historyHomeworkArray = null;
		if (historyHomeworkDict != null) {
			historyHomeworkArray = historyHomeworkDict.get(strClassId);
		}
		return historyHomeworkArray;
	}
	
	public EnglishAchievement getAchievement(String strClassId) {
		EnglishAchievement achievement = null;
		if (achievementDict != null) {
			achievement = achievementDict.get(strClassId);
		}
		return achievement;
	}
	
	public List<ClassRank> getClassRankArray(String strClassId) {
		List<ClassRank> classRankArray = null;
		if (classRankDict != null) {
			classRankArray = classRankDict.get(strClassId);
		}
		return classRankArray;
	}
}
