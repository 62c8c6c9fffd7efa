/*
 * Serializable holder for the string values of a top-up transaction, kept under upper-case field
 * names. It stores type and subtype, amount and currency, merchant and order identifiers, signing
 * values, result and notification addresses, plus a reply code, message and UPOPWAPPAYURL. It has
 * no parsing or logic of its own: callers fill and read it only through the accessors.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

public class CashinBean  implements Serializable{
	private String TXNTYPE; // 交易类型

	public String getTXNTYPE() {
		return TXNTYPE;
	}

	/**
	 * Each setter copies its argument straight into the field without checks, so null or empty
	 * strings are kept exactly as given.
	 */
	public void setTXNTYPE(String tXNTYPE) {
		TXNTYPE = tXNTYPE;
	}
	
	
	private String FRONTURL;// 交易结果页面
	private String CURRENCYCODE;// 交易币种
	private String CHANNELTYPE; // 渠道类型
	private String MERID; // 商户代码
	private String TXNSUBTYPE; // 交易子类
	private String TXNAMT; // 交易金额
	private String VERSION; // 版本号
	private String SIGNMETHOD; // 签名方法
	private String BACKURL; // 后台通知地址
	private String CERTID; // 证书ID
	private String ENCODING; // 编码
	private String BIZTYPE; // 业务类型
	private String SIGNATURE; // 签名
	private String ORDERID; // 商户提交的订单号
	private String TXNTIME; // 订单发送时间
	private String ACCESSTYPE; // 接入类型

	public String getFRONTURL() {
		return FRONTURL;
	}

	public void setFRONTURL(String fRONTURL) {
		FRONTURL = fRONTURL;
	}

	public String getCURRENCYCODE() {
		return CURRENCYCODE;
	}

	public void setCURRENCYCODE(String cURRENCYCODE) {
		CURRENCYCODE = cURRENCYCODE;
	}

	public String getCHANNELTYPE() {
		return CHANNELTYPE;
	}

	public void setCHANNELTYPE(String cHANNELTYPE) {
		CHANNELTYPE = cHANNELTYPE;
	}

	public String getMERID() {
		return MERID;
	}

	public void setMERID(String mERID) {
		MERID = mERID;
	}

	public String getTXNSUBTYPE() {
		return TXNSUBTYPE;
	}

	public void setTXNSUBTYPE(String tXNSUBTYPE) {
		TXNSUBTYPE = tXNSUBTYPE;
	}

	public String getTXNAMT() {
		return TXNAMT;
	}

	public void setTXNAMT(String tXNAMT) {
		TXNAMT = tXNAMT;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public String getSIGNMETHOD() {
		return SIGNMETHOD;
	}

	public void setSIGNMETHOD(String sIGNMETHOD) {
		SIGNMETHOD = sIGNMETHOD;
	}

	public String getBACKURL() {
		return BACKURL;
	}

	public void setBACKURL(String bACKURL) {
		BACKURL = bACKURL;
	}

	public String getCERTID() {
		return CERTID;
	}

	public void setCERTID(String cERTID) {
		CERTID = cERTID;
	}

	public String getENCODING() {
		return ENCODING;
	}

	public void setENCODING(String eNCODING) {
		ENCODING = eNCODING;
	}

	public String getBIZTYPE() {
		return BIZTYPE;
	}

	public void setBIZTYPE(String bIZTYPE) {
		BIZTYPE = bIZTYPE;
	}

	public String getSIGNATURE() {
		return SIGNATURE;
	}

	public void setSIGNATURE(String sIGNATURE) {
		SIGNATURE = sIGNATURE;
	}

	public String getORDERID() {
		return ORDERID;
	}

	public void setORDERID(String oRDERID) {
		ORDERID = oRDERID;
	}

	public String getTXNTIME() {
		return TXNTIME;
	}

	public void setTXNTIME(String tXNTIME) {
		TXNTIME = tXNTIME;
	}

	public String getACCESSTYPE() {
		return ACCESSTYPE;
	}

	public void setACCESSTYPE(String aCCESSTYPE) {
		ACCESSTYPE = aCCESSTYPE;
	}

	/**
	 * RSPCOD and RSPMSG are plain fields of this bean. They are separate from the status code and
	 * message of TDPayResponse, which this class does not extend, so they are set only through
	 * these accessors.
	 */
	public String getRSPCOD() {
		return RSPCOD;
	}

	public void setRSPCOD(String rSPCOD) {
		RSPCOD = rSPCOD;
	}

	public String getRSPMSG() {
		return RSPMSG;
	}

	public void setRSPMSG(String rSPMSG) {
		RSPMSG = rSPMSG;
	}

	/**
	 * UPOPWAPPAYURL is only stored and returned here; nothing in this class reads or builds it.
	 */
	public String getUPOPWAPPAYURL() {
		return UPOPWAPPAYURL;
	}

	public void setUPOPWAPPAYURL(String uPOPWAPPAYURL) {
		UPOPWAPPAYURL = uPOPWAPPAYURL;
	}

	private String RSPCOD; // 应答码
	private String RSPMSG; // 应答消息
	private String UPOPWAPPAYURL;

}
