/*
 * Pairs one BankList.BankItem with a SlideView, reachable both as public fields and through
 * getters and setters that read and write those fields directly.
 */
package com.cn.td.client.tdpay.entity;

import com.cn.td.client.tdpay.custom.SlideView;

public class MessageItem {

	public BankList.BankItem bankItem;
	public SlideView slideView;

	public BankList.BankItem getBankItem() {
		return bankItem;
	}

	public void setBankItem(BankList.BankItem bankItem) {
		this.bankItem = bankItem;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
