/*
 * A lazily created singleton that puts, gets and removes strings by key in one private preferences
 * file named BRINOTRA. Each call reopens the file through the stored context. Writes use commit,
 * so they finish synchronously before the method returns.
 */
package com.garravio.brinotra.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesData {
	private static SharedPreferencesData data;
	private Context context;

	private SharedPreferencesData(Context context) {
		this.context = context;
	}

	public static SharedPreferencesData getInstance(Context context) {
		// The first caller's context is kept for the life of the process; contexts passed to later
		// calls are ignored.
		if (data == null) {
			data = new SharedPreferencesData(context);
		}
		return data;
	}

	public void setSharedPreferences(String key, String values) {
		SharedPreferences sp = context.getSharedPreferences("BRINOTRA",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, values);
		editor.commit();
	}

	public String getSharedPreferences(String key) {
		SharedPreferences sp = context.getSharedPreferences("BRINOTRA",
				Context.MODE_PRIVATE);
		// Returns null for a missing key; LocalData turns that into "".
		return sp.getString(key, null);
	}

	public void removeSharedPreferences(String key) {
		SharedPreferences sp = context.getSharedPreferences("BRINOTRA",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
}
