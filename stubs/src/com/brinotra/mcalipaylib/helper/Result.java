/*
 * Stand-in for the maker's Alipay helper com.brinotra.mcalipaylib.helper.Result (not published anywhere):
 * reads an Alipay answer string.
 */
package com.brinotra.mcalipaylib.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

	private final String result;

	public Result(String result) {
		this.result = result;
	}

	/**
	 * Splits src at sep into key=value pairs and returns them as a JSON object; a value loses its
	 * surrounding {} or "", and the last field of a {...} block its closing brace (e.g. ";" gives
	 * resultStatus and memo, "&" gives the fields of the result, such as success). Pieces without
	 * '=' are skipped.
	 */
	public JSONObject string2JSON(String src, String sep) {
		JSONObject json = new JSONObject();
		if (src == null) {
			return json;
		}
		for (String part : src.split(java.util.regex.Pattern.quote(sep))) {
			int eq = part.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = strip(part.substring(eq + 1).trim());
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	private static String strip(String v) {
		if (v.endsWith("}") && !v.startsWith("{")) {
			v = v.substring(0, v.length() - 1);// last field of a {...} result
		}
		if (v.length() >= 2 && ((v.startsWith("{") && v.endsWith("}")) || (v.startsWith("\"") && v.endsWith("\"")))) {
			return v.substring(1, v.length() - 1);
		}
		return v;
	}
}
