/*
 * Parses a bank-card list reply into BankItem entries and keeps only cards whose BANKCARDTYPE is
 * "01". The status code and message go to the inherited setters first, then each GRP array element
 * is mapped field by field. A null or empty reply returns null. Any JSON error is printed, and the
 * object built so far is returned.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankList extends TDPayResponse {
	private List<BankItem> list;

	public static BankList parseBankList(String response) {
		BankList bankList = new BankList();
		if (response == null || response.equals("")) {
			bankList = null;// 为空报错
			return bankList;
		}
		JSONObject json;

		try {
			json = new JSONObject(response);
			bankList.setStatus_code(json.getString("RSPCOD"));
			bankList.setStatus_msg(json.getString("RSPMSG"));
			// The list is created before the GRP check, so an absent or null GRP gives an empty
			// list rather than null. If RSPCOD or RSPMSG is missing, the list stays null.
			bankList.list = new ArrayList<BankItem>();
			if (!json.isNull("GRP")) {
				JSONArray banks = json.getJSONArray("GRP");
				for (int i = 0; i < banks.length(); i++) {
					JSONObject jObject = banks.getJSONObject(i);
					BankItem item = new BankItem();
					item.setBankCardNumber(jObject.getString("CANO"));
					item.setBankName(jObject.optString("BANKNAME"));
					item.setBankCardType(jObject.getString("BANKCARDTYPE"));
					item.setBankLogo(jObject.getString("BANKLOGO"));
					item.setCardNo(jObject.getString("BANKCARDNO"));
					item.setBankCode(jObject.optString("BANKCODE"));
					// Items of other card types are built but dropped. An element without CANO,
					// BANKCARDTYPE, BANKLOGO or BANKCARDNO throws, which ends the loop and keeps
					// only the items added before it.
					if (jObject.getString("BANKCARDTYPE").equals("01")) {
						// 只保留卡类型为01的卡
						
						bankList.list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bankList;
	}

	public List<BankItem> getList() {
		return list;
	}

	public void setList(List<BankItem> list) {
		this.list = list;
	}

	/**
	 * Serializable holder for one card. BankList fills it from each GRP element, and MessageItem
	 * pairs it with a SlideView.
	 */
	public static class BankItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String bankCardNumber;// 卡号
		private String bankName;
		private String bankLogo;// bank logo
		private String cardNo;
		private String bankCardType;// 卡类型
		
		private String bankCode;

		public String getBankCardType() {
			return bankCardType;
		}

		public void setBankCardType(String bankCardType) {
			this.bankCardType = bankCardType;
		}

		public String getBankCardNumber() {
			return bankCardNumber;
		}

		public String getBankName() {
			return bankName;
		}

		public void setBankCardNumber(String bankCardNumber) {
			this.bankCardNumber = bankCardNumber;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getBankLogo() {
			return bankLogo;
		}

		public void setBankLogo(String bankLogo) {
			this.bankLogo = bankLogo;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getBankCode() {
			return bankCode;
		}

		public void setBankCode(String bankCode) {
			this.bankCode = bankCode;
		}

		
	}

}
