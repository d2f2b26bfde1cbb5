/*
 * Holds one row of a score table: an upper bound in scoreClass, a string resource id in scoreTitle
 * and a description, which Helpers passes as null in every row. Helpers compares values against
 * scoreClass and returns the matching title.
 */
package com.syveno.v2.fingerprint;

public class HeartResult {
	private int scoreClass = -1;
	private int scoreTitle = -1;
	private String scoreDescription = null;
	
	public HeartResult(int scoreClass, int scoreTitle, String scoreDescription) {
		this.scoreClass = scoreClass;
		this.scoreTitle = scoreTitle;
		this.scoreDescription = scoreDescription;
	}
	public int getScoreClass() {
		return scoreClass;
	}
	public void setScoreClass(int scoreClass) {
		this.scoreClass = scoreClass;
	}
	public int getScoreTitle() {
		return scoreTitle;
	}
	public void setScoreTitle(int scoreTitle) {
		this.scoreTitle = scoreTitle;
	}
	public String getScoreDescription() {
		return scoreDescription;
	}
	public void setScoreDescription(String scoreDescription) {
		this.scoreDescription = scoreDescription;
	}
}
