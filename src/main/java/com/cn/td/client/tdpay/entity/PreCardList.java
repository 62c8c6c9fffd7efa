/*
 * Parses the pre-bound recharge card list into a count and a list of PreCardItem entries.
 * parseEntityList reads the status, the PPNUM count and then each GRP element. The count is taken
 * from the server and is not checked against the list length.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 充值预绑定卡信息
 * **/
public class PreCardList extends TDPayResponse {
	
	/**预绑定卡数量*/
	private int cardSize;
	private List<PreCardItem> list;

	public static PreCardList parseEntityList(String jsonString) {
		PreCardList bankList = new PreCardList();
		PreCardItem item;
		if(jsonString ==null||jsonString.equals("")){
			return null;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			bankList.setStatus_code(jsonObject.getString("RSPCOD"));
			bankList.setStatus_msg(jsonObject.getString("RSPMSG"));
			// PPNUM must be present and numeric; if getInt throws here, list is never created and
			// getList returns null.
			bankList.setCardSize(jsonObject.getInt("PPNUM"));
			bankList.list = new ArrayList<PreCardItem>();
			// Unlike OrderByTime, GRP must be an array; a single object makes getJSONArray throw,
			// which leaves the list empty.
			if (!jsonObject.isNull("GRP")) {
				JSONArray grparray = jsonObject.getJSONArray("GRP");
				for (int i = 0; i < grparray.length(); i++) {
					JSONObject object = grparray.getJSONObject(i);
					item = new PreCardItem();
					// All four keys are required; a missing one stops the loop and keeps only the
					// cards parsed before it.
					item.setBankName(object.getString("BANK_NO"));
					item.setPreCardNo(object.getString("CARD_NO"));
					item.setLastFourNo(object.getString("CANO"));
					item.setPreCardType(object.getString("BANKNOTYPE"));
					bankList.list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bankList;
	}


	public List<PreCardItem> getList() {
		return list;
	}

	public void setList(List<PreCardItem> list) {
		this.list = list;
	}

	public int getCardSize() {
		return cardSize;
	}

	public void setCardSize(int cardSize) {
		this.cardSize = cardSize;
	}

	/**
	 * One card entry; the bank name holds the BANK_NO value as sent and the last-four field holds
	 * CANO.
	 */
	public static class PreCardItem implements Serializable {
		private static final long serialVersionUID = 1L;
		/*** 银行名 */
		private String bankName;
		private String preCardNo;
		/*** 卡尾号 */
		private String lastFourNo;
		private String preCardType;

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getPreCardNo() {
			return preCardNo;
		}

		public void setPreCardNo(String preCardNo) {
			this.preCardNo = preCardNo;
		}

		public String getLastFourNo() {
			return lastFourNo;
		}

		public void setLastFourNo(String lastFourNo) {
			this.lastFourNo = lastFourNo;
		}

		public String getPreCardType() {
			return preCardType;
		}

		public void setPreCardType(String preCardType) {
			this.preCardType = preCardType;
		}

	}

}
