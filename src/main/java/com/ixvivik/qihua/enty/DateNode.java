/*
 * Serializable pair of strings with a state code; the no-arg constructor leaves everything null or
 * 0, and the two-string one sets s and e and leaves state at 0.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 *  时期节点
 */
public class DateNode implements Serializable{
	public String s; //开始时期
	public String e; //结束时期
	public int state;//0-开始点未点  1-开始已点 2 -结束点未点  3-结束已点
	
	public String getS() {
		return s;
	}

	public String getE() {
		return e;
	}

	public int getState() {
		return state;
	}
	
	public DateNode(){
		
	}

	public DateNode(String s,String e) {
		super();
		this.s = s;
		this.e = e;
	}

}
