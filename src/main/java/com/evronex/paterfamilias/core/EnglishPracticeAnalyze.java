/*
 * Holds the statistics of one practice as text: its name, the student's average score and the
 * class's score band, average and top score. All five fields start null and change only through
 * setters; nothing here parses or compares the scores.
 */
package com.evronex.paterfamilias.core;

//单个练习统计信息
public class EnglishPracticeAnalyze 
{
	private String						strName;
	private String						strAveScore;				//单个练习平均分
	/**
	 * Kept as free text and never parsed here.
	 */
	private String						strClassRank;				//班级分数段
	private String						strClassAverageScore;		//班级平均分
	private String						strClassHighScore;			//班级最高分
	
	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrAveScore() 
	{
		return strAveScore;
	}
	public void setStrAveScore(String strAveScore) 
	{
		this.strAveScore = strAveScore;
	}
	public String getStrClassAverageScore() 
	{
		return strClassAverageScore;
	}
	public void setStrClassAverageScore(String strClassAverageScore) 
	{
		this.strClassAverageScore = strClassAverageScore;
	}
	public String getStrClassHighScore()
	{
		return strClassHighScore;
	}
	public void setStrClassHighScore(String strClassHighScore)
	{
		this.strClassHighScore = strClassHighScore;
	}
	public String getStrClassRank() 
	{
		return strClassRank;
	}
	public void setStrClassRank(String strClassRank) 
	{
		this.strClassRank = strClassRank;
	}
	
}
