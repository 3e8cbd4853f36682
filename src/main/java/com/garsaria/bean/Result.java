/*
 * Carries the outcome of an operation: a success flag, a status message and an untyped data
 * payload, each settable after construction.
 */
package com.garsaria.bean;

/**
 * 返回值对象
 */
public class Result {

	/**
	 * Starts false with a default failure message, so a new Result reports failure until both are
	 * set.
	 */
	private boolean success = false;// 标识
	private String statusmsg = "服务器不可访问";
	private Object data;

	public Result() {
		super();
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}


	public String getStatusmsg() {
		return statusmsg;
	}

	public void setStatusmsg(String statusmsg) {
		this.statusmsg = statusmsg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
