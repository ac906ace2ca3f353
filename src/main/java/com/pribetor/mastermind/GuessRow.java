/*
 * Holds the state of one guess row: four peg drawables chosen through the color picker and a list
 * of small hint drawables. GuessRowAdapter reads these to draw each row, replaces pegs through the
 * setters, and clears and refills the hint list in place when the row is checked.
 */
package com.pribetor.mastermind;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class GuessRow {

	public GuessRow(String rowNumber, Drawable dotOne, Drawable dotTwo,
			Drawable dotThree, Drawable dotFour, ArrayList<Drawable> littleDots) {
		super();
		firstDot = dotOne;
		secondDot = dotTwo;
		thirdDot = dotThree;
		fourthDot = dotFour;
		// Keeps the caller's list itself rather than a copy; getView reads indices 0 to 3, so the
		// list must already hold four entries before the row is shown.
		this.littleDots = littleDots;
	}

	// little dots
	private ArrayList<Drawable> littleDots;
	private Drawable firstDot;
	private Drawable secondDot;
	private Drawable thirdDot;
	private Drawable fourthDot;

	public Drawable getFirstDot() {
		return firstDot;
	}
	public void setFirstDot(Drawable firstDot) {
		this.firstDot = firstDot;
	}
	public Drawable getFourthDot() {
		return fourthDot;
	}
	public void setFourthDot(Drawable fourthDot) {
		this.fourthDot = fourthDot;
	}
	public ArrayList<Drawable> getLittleDots() {
		return littleDots;
	}
	public void setSecondDot(Drawable secondDot) {
		this.secondDot = secondDot;
	}
	public Drawable getSecondDot() {
		return secondDot;
	}
	public void setThirdDot(Drawable thirdDot) {
		this.thirdDot = thirdDot;
	}
	public Drawable getThirdDot() {
		return thirdDot;
	}

}
