/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.RequestType; no registry serves it).
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
