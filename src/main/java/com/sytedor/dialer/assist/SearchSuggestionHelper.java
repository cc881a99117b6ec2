/*
 * Stores recent successful queries as a JSON list in app preferences, newest first, capped at
 * MAX_SUGGESTION. addSuccessfulQuery reads the list, prepends and trims it, then writes it back;
 * getSuggestions reads it back.
 */
package com.sytedor.dialer.assist;

import android.content.Context;

import com.sytedor.fridaybase.db.PreferenceApp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionHelper {
	
	private static final int MAX_SUGGESTION = 3;
	
	static final String KEY = "passwordkeys";
	 
	public void addSuccessfulQuery(String str, Context context) {
		PreferenceApp pref = PreferenceApp.getInstance(context);
		String suggetions = pref.getString(KEY, null);
		 
		Gson gson = new Gson();
		ArrayList<String> suggestion = suggetions == null ? new ArrayList<String>(
						1) : gson.fromJson(suggetions, ArrayList.class);
		 
		//Recent search first
		suggestion.add(0, str);
		 
		// Example: stored [b, c, d] plus query a gives [a, b, c, d], trimmed to [a, b, c].
		// Duplicates are not removed.
		while (suggestion.size() > MAX_SUGGESTION)
			suggestion.remove(suggestion.size() - 1);
				 
		pref.addPreference(KEY, gson.toJson(suggestion));
	}
	 
	public List<String> getSuggestions(Context c) {
		List<String> list = null;
		try {
			PreferenceApp pref = PreferenceApp.getInstance(c);
			Gson gson = new Gson();
			String suggetions = pref.getString(KEY, null);
			// Returns null when nothing is stored, and also when parsing throws, since the
			// exception is swallowed.
			list = gson.fromJson(suggetions, ArrayList.class);
		} catch (Exception e) {
		}
	
		return (list);
	}
}
