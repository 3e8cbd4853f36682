/*
 * Holds a call entry's name and number as two mutable strings, set together by the constructor and
 * changeable separately afterwards.
 */
package com.garsaria.bean;

public class CallBean {

	private String mCallName;
	private String mCallNum;
	public CallBean(String name,String number)
	{
		mCallName = name;
		mCallNum = number;
	}
	public String getCallName()
	{
		return mCallName;
	}
	public void setCallName(String name)
	{
		mCallName = name;
	}
	public String getCallNum()
	{
		return mCallNum;
	}
	public void setCallNum(String num)
	{
		mCallNum = num;
	}
}
