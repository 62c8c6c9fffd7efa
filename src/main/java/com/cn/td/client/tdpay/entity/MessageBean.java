/*
 * Read-only message holder: title, content and time have getters but no setters.
 */
package com.cn.td.client.tdpay.entity;

/**
 * 消息：标题、内容、时间（yyyyMMdd开头）
 */
public class MessageBean {
	private String title;
	private String content;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
