/*
 * Parses a transfer payee-name lookup into a status, an array of names and a validity flag.
 * fromJson splits the RETURNCUSTNAMES text on commas and marks the result invalid when any piece
 * is the literal text "null". The nested ReceiverAccountInfo is a separate holder for one
 * transfer's inputs.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverAccountList extends TDPayResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String STATUS_OK = "000000";

	// 转账收款人姓名
	private String receiverAccountArray[];
	/**
	 * Defaults to false, so a response that fails parsing before the check reports invalid.
	 */
	public boolean isValid = false;

	public static ReceiverAccountList fromJson(String response) {

		ReceiverAccountList info = new ReceiverAccountList();

		if(response ==null||response.equals("")){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			info.setStatus_code(jsonObject.getString("RSPCOD"));
			info.setStatus_msg(jsonObject.getString("RSPMSG"));
			// split drops trailing empty pieces: "a,,b," gives three elements with an empty middle
			// one, and an empty string gives one empty element.
			String[] strs = jsonObject.getString("RETURNCUSTNAMES").split(",");
			info.setReceiverAccountArray(strs);
			info.setValid(checkAccountNull(strs));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	// false if any name came back as the literal "null"
	private static boolean checkAccountNull(String[] strs) {
		boolean valid = true;
		for (int i = 0; i < strs.length; i++) {
			// The match is exact and case-sensitive, so "NULL" or " null" count as valid, and so
			// does an empty piece.
			if (strs[i].equals("null")) {
				valid = false;
				break;
			}
		}

		return valid;
	}
	
	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	public String[] getReceiverAccountArray() {
		return receiverAccountArray;
	}

	public void setReceiverAccountArray(String[] receiverAccountArray) {
		this.receiverAccountArray = receiverAccountArray;
	}

	/**
	 * One transfer's input fields. fromJson does not fill this class.
	 */
	public static class ReceiverAccountInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		// 转账转入的银行卡备注
		private String description;

		// 转账金额
		private double transferNum;
		// 转账转入银行卡持卡人姓名
		private String receiverName;
		// 转账转入的银行卡账号
		private String receiverAccounts;

		public double getTransferNum() {
			return transferNum;
		}

		public void setTransferNum(double transferNum) {
			this.transferNum = transferNum;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getReceiverName() {
			return receiverName;
		}

		public void setReceiverName(String receiverName) {
			this.receiverName = receiverName;
		}

		public String getReceiverAccounts() {
			return receiverAccounts;
		}

		public void setReceiverAccounts(String receiverAccounts) {
			this.receiverAccounts = receiverAccounts;
		}
	}
}
