/*
 * Holds a server line as a name and value pair plus usable and default flags; DataBaseAccess reads
 * these getters to fill and update its table rows.
 */
package com.garsaria.bean;

public class ServerInfo {

	private String mName;
	private String mVal;
	/**
	 * Boxed Booleans stay null until set, including after the two-argument constructor; when
	 * stored as text, a null flag becomes the string "null".
	 */
	private Boolean isUsable;
	private Boolean isDefault;

	public ServerInfo() {
		super();
	}

	public ServerInfo(String linename, String lineval) {
		mName = linename;
		mVal = lineval;
	}

	public void setServerName(String name) {
		mName = name;
	}

	public String getServerName() {
		return mName;
	}

	public void setServerVal(String val) {
		mVal = val;
	}

	public String getServerVal() {
		return mVal;
	}
	
	public void setServerUsable(Boolean usable) {
		isUsable = usable;
	}

	public Boolean getServerUsable() {
		return isUsable;
	}
	
	public Boolean getServerDefault() {
		return isDefault;
	}

	public void setServerDefault(Boolean def) {
		isDefault = def;
	}
}
