/*
 * Three-string row holder; the Q&A list fills it with the question, answer and date.
 */
package com.ellavel.entity;

public class Items {
	public String title;
	public String des;
	public String other;
}
