/*
 * Carries four vocabulary figures as strings, exactly as they were set, with a getter and setter
 * for each. Nothing here parses or checks them, so any conversion to numbers falls to the code
 * that reads them.
 */
package com.evronex.paterfamilias.core;

public class VocabularySummary {
	
	private String strTermNum;
	private String strNeedLearnNum;
	private String strLearnedNum;
	private String strAverageLearnedNum;
	
	
	public String getStrTermNum() {
		return strTermNum;
	}
	
	public void setStrTermNum(String strTermNum) {
		this.strTermNum = strTermNum;
	}
	
	public String getStrNeedLearnNum() {
		return strNeedLearnNum;
	}
	
	public void setStrNeedLearnNum(String strNeedLearnNum) {
		this.strNeedLearnNum = strNeedLearnNum;
	}
	
	public String getStrLearnedNum() {
		return strLearnedNum;
	}
	
	public void setStrLearnedNum(String strLearnedNum) {
		this.strLearnedNum = strLearnedNum;
	}

	public String getStrAverageLearnedNum() {
		return strAverageLearnedNum;
	}
	
	public void setStrAverageLearnedNum(String strAverageLearnedNum) {
		this.strAverageLearnedNum = strAverageLearnedNum;
	}

}
