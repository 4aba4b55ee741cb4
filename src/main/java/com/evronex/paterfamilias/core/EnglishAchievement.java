/*
 * Groups one English homework report: a comment, links to a summary image and to the
 * best-pronunciation recording, a vocabulary summary and a list of per-practice statistics. The
 * constructor creates an empty summary and an empty list, so callers can fill them without null
 * checks unless a setter replaces them with null.
 */
package com.evronex.paterfamilias.core;

import java.util.ArrayList;
import java.util.List;

//英语作业报告数据

public class EnglishAchievement 
{
	private String 						strEvaluate;			//评语
	private String 						strAnalyzeImageUrl;		//统计概要图片链接
	private String						strBestProAudioUrl;		//发音最标准URL 
	private VocabularySummary 			vocabularySummary;		//词汇量概述
	/**
	 * Holds one EnglishPracticeAnalyze per practice, in the order callers add them.
	 */
	private List<EnglishPracticeAnalyze>			analyzeArray;
	
	public EnglishAchievement()
	{
		vocabularySummary = new VocabularySummary();
		analyzeArray = new ArrayList<EnglishPracticeAnalyze>();
	}
	
	public String getStrEvaluate() 
	{
		return strEvaluate;
	}
	public void setStrEvaluate(String strEvaluate)
	{
		this.strEvaluate = strEvaluate;
	}
	public String getStrAnalyzeImageUrl() 
	{
		return strAnalyzeImageUrl;
	}
	public void setStrAnalyzeImageUrl(String strAnalyzeImageUrl)
	{
		this.strAnalyzeImageUrl = strAnalyzeImageUrl;
	}
	public String getStrBestProAudioUrl() 
	{
		return strBestProAudioUrl;
	}
	public void setStrBestProAudioUrl(String strBestProAudioUrl) 
	{
		this.strBestProAudioUrl = strBestProAudioUrl;
	}
	public VocabularySummary getVocabularySummary() 
	{
		return vocabularySummary;
	}
	public void setVocabularySummary(VocabularySummary vocabularySummary)
	{
		this.vocabularySummary = vocabularySummary;
	}
	public List<EnglishPracticeAnalyze> getAnalyzeArray() 
	{
		return analyzeArray;
	}
	public void setAnalyzeArray(List<EnglishPracticeAnalyze> analyzeArray) 
	{
		this.analyzeArray = analyzeArray;
	}
}
