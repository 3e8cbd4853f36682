/*
 * Holds an upgrade location and a version string; both stay null until their setters are called,
 * since the constructor sets nothing.
 */
package com.garsaria.bean;

public class UpgradeInfo {
	private String mUpgradeUrl;
	private String mVersion;
	public UpgradeInfo()
	{
		
	}
	public void setUpgradeUrl(String url)
	{
		mUpgradeUrl = url;
	}
	public String getUpgradeUrl()
	{
		return mUpgradeUrl;
	}
	public void setUpgradeVersion(String Version)
	{
		mVersion = Version;
	}
	public String getUpgradeVersion()
	{
		return mVersion;
	}
}
