/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMWXHandler; no registry serves it): the WeChat platform
 * (friend or circle) with its app id and circle title.
 */
package com.umeng.socialize.controller;

public class UMWXHandler {

	private final String appId;
	private final boolean circle;
	private String circleTitle;

	public UMWXHandler(String appId, boolean circle) {
		this.appId = appId;
		this.circle = circle;
	}

	public void setCircleTitle(String title) {
		this.circleTitle = title;
	}

	public String getCircleTitle() {
		return circleTitle;
	}
}
