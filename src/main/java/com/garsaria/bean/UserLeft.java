/*
 * Holds a type code, an integer amount and a string form of that amount, each settable
 * independently.
 */
package com.garsaria.bean;

public class UserLeft {
	/**
	 * Defaults of zero, zero and an empty string mean an unset instance never returns null from
	 * its getters.
	 */
	private int mType = 0;
	private int mLeftval = 0;
	private String mLeftValStr = "";
	
	public UserLeft()
	{
		
	}
	public void setUserLeftType(int type)
	{
		mType = type;
	}
	public int getUserLeftType()
	{
		return mType;
	}
	public void setUserLeftLeftVal(int val)
	{
		mLeftval = val;
	}
	public int getUserLeftLeftVal()
	{
		return mLeftval;
	}
	public void setUserLeftLeftValStr(String val)
	{
		mLeftValStr = val;
	}
	public String getUserLeftLeftValStr()
	{
		return mLeftValStr;
	}
}
