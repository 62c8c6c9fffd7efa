/*
 * Serializable gesture-password setting for one customer: id, enabled flag, file name and a
 * first-use flag. custId and fileName can be set but have no getters here.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

/**
 * 手势密码设置，按用户id保存在 Hawk 中
 */
public class GesPwd implements Serializable {
	/**
	 * A fixed id keeps stored copies deserializable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String custId;
	private boolean enable;
	private String fileName;
	/** 新建时为true，用于首次引导 */
	private boolean first = true;

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}
