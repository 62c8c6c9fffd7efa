/*
 * Serializable holder for a payee entry: the account number, the payee name and an integer id,
 * each set and read through plain accessors with no checks. The id stays 0 until it is set.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

public class EditAccountBean implements Serializable {
	private static final long serialVersionUID = 1L;

	// 收款账号
	private String transferNum;

	public String getTransferNum() {
		return transferNum;
	}

	public void setTransferNum(String transferNum) {
		this.transferNum = transferNum;
	}

	public String getReceiverAccounts() {
		return receiverAccounts;
	}

	public void setReceiverAccounts(String receiverAccounts) {
		this.receiverAccounts = receiverAccounts;
	}

	// 收款人姓名
	private String receiverAccounts;
	// 收款id
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
