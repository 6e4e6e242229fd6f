/*
 * Converts between Java lists and JSON, and pulls single typed values out of JSON response text.
 * Lists are written as a JSON object keyed by position strings "0", "1", and so on, and the
 * String-based array readers read that form back. The parseJSONfor* methods parse the text and
 * read one named field. Most methods catch JSONException, print the stack trace and return a
 * default instead: an empty or partly filled list, "", 0, false or null.
 */
package com.velvolia.core.Utils.Network;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	// Private constructor to prevent instances of this class from being
	// instantiated
	private JSONUtils() {
	}

	/**
	 * Reads the index-keyed object made by getJSONStringFromIntArray: for {"0":5,"1":7} it fetches
	 * keys "0" then "1" and gives [5, 7]. The loop bound is the object's key count, so with a gap
	 * such as {"0":1,"2":3} it fails on key "1" and returns only [1].
	 */
	public static ArrayList<Integer> getIntArrayFromJSON(String json) {
		ArrayList<Integer> numbersSeq = new ArrayList<Integer>();
		try {
			JSONObject jsonArray = new JSONObject(json);

			// Loop through the JSON array and pull out all the number indices
			for (int i = 0; i < jsonArray.length(); i++) {
				numbersSeq.add(jsonArray.getInt(Integer.toString(i)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return numbersSeq;
	}

	/**
	 * Reads a real JSON array. Each element must already be stored as an Integer, because the cast
	 * does no number conversion, and only JSONException is caught here.
	 */
	public static ArrayList<Integer> getIntArrayFromJSON(JSONArray json) {
		ArrayList<Integer> numbersSeq = new ArrayList<Integer>();
		try {
			// Loop through the JSON array and pull out all the number indices
			for (int i = 0; i < json.length(); i++) {
				numbersSeq.add((Integer) json.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return numbersSeq;
	}

	/**
	 * Uses the same index-keyed layout as the String-based int reader. On any failure it returns
	 * the strings read before that key.
	 */
	public static ArrayList<String> getStringArrayFromJSON(String json) {
		ArrayList<String> stringsSeq = new ArrayList<String>();
		try {
			JSONObject jsonArray = new JSONObject(json);

			// Loop through the JSON array and pull out all the number indices
			for (int i = 0; i < jsonArray.length(); i++) {
				stringsSeq.add(jsonArray.getString(Integer.toString(i)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return stringsSeq;
	}

	/**
	 * Produces the form the String-based readers expect: for example, [5, 7] becomes
	 * {"0":5,"1":7}, and an empty list gives {}.
	 */
	public static String getJSONStringFromIntArray(ArrayList<Integer> array) {
		JSONObject jsonObj = new JSONObject();

		try {
			for (int i = 0; i < array.size(); i++) {
				// Put each element of the array into an index of the JSON
				// object
				jsonObj.put(Integer.toString(i), array.get(i));
			}

		} catch (JSONException jse) {
			jse.printStackTrace();
		}

		return jsonObj.toString();
	}

	public static String getJSONStringFromStringArray(ArrayList<String> array) {
		JSONObject jsonObj = new JSONObject();

		try {
			for (int i = 0; i < array.size(); i++) {
				// Put each element of the array into an index of the JSON
				// object
				jsonObj.put(Integer.toString(i), array.get(i));
			}

		} catch (JSONException jse) {
			jse.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * Returns true when field "s" equals "OK". If "s" is missing, it parses the text again and
	 * checks field "status" instead, so {"status":"OK"} also counts. Any other outcome returns
	 * false.
	 */
	public static boolean parseJSONforOK(String sJSONRespo) {

		boolean parsed = false;
		JSONObject json_data;
		try {
			json_data = new JSONObject(sJSONRespo);
			parsed = json_data.getString("s").contentEquals("OK");

		} catch (JSONException e) {
			e.printStackTrace();
			try {
				Log.i("AsyncWithRetry",
						"Trying for backup status = OK   <-- FIX SERVER");
				parsed = new JSONObject(sJSONRespo).getString("status").contentEquals("OK");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		return parsed;

	}

	/**
	 * A missing key returns "" without logging. The int, boolean and object getters below instead
	 * log a stack trace for a missing key and return 0, false or null.
	 */
	public static String parseJSONforString(String sJSONRespo, String sItem) {

		String parsed = "";
		JSONObject json_data;
		try {
			json_data = new JSONObject(sJSONRespo);
			if (json_data.has(sItem)) {
				parsed = json_data.getString(sItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parsed;
	}
	
	/**
	 * Does the same lookup on an object that is already parsed, so the text is not parsed a second
	 * time.
	 */
	public static String parseJSONforString(JSONObject jobject, String sItem) {

		String parsed = "";
		try {
			if (jobject.has(sItem)) {
				parsed = jobject.getString(sItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parsed;
	}

	/**
	 * Returns 0 both for a missing key or bad text and for a stored 0, so callers cannot tell
	 * these cases apart.
	 */
	public static int parseJSONforInt(String sJSONRespo, String sItem) {

		int parsed = 0;
		JSONObject json_data;
		try {
			json_data = new JSONObject(sJSONRespo);
			parsed = json_data.getInt(sItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsed;
	}

	public static boolean parseJSONforBoolean(String sJSONRespo, String sItem) {

		boolean parsed = false;
		JSONObject json_data;
		try {
			json_data = new JSONObject(sJSONRespo);
			parsed = json_data.getBoolean(sItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsed;
	}

	/**
	 * Returns null when the text does not parse or the field is absent or not an object, so
	 * callers must check for null.
	 */
	public static JSONObject parseJSONforJSONObject(String sJSONRespo,
			String sItem) {

		JSONObject parsed = null;
		try {
			parsed = (new JSONObject(sJSONRespo).getJSONObject(sItem));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsed;
	}

	/**
	 * Reads an array field of strings. If an element fails, the strings read before it are kept
	 * and the rest are dropped.
	 */
	public static ArrayList<String> parseJSONforWords(String sJSONRespo,
			String sItem) {
		ArrayList<String> parsed = new ArrayList<String>();
		try {
			JSONArray words = new JSONObject(sJSONRespo).getJSONArray(sItem);
			int size = words.length();

			for (int i = 0; i < size; i++) {
				parsed.add(words.getString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsed;
	}

	/**
	 * Reads an array field of ints. Like the words reader, it keeps the values read before the
	 * first failing element.
	 */
	public static ArrayList<Integer> parseJSONforInts(String sJSONRespo,
			String sItem) {
		ArrayList<Integer> parsed = new ArrayList<Integer>();
		try {
			JSONArray ints = new JSONObject(sJSONRespo).getJSONArray(sItem);
			int size = ints.length();

			for (int i = 0; i < size; i++) {
				parsed.add(ints.getInt(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsed;
	}

	/**
	 * Unlike the index-keyed object form, this builds a real JSON array such as ["a","b"] and
	 * catches nothing.
	 */
	public static JSONArray ArrayStringToJSON(ArrayList<String> array) {
		JSONArray json = new JSONArray();

		for (int i = 0; i < array.size(); i++) {
			json.put(array.get(i));
		}

		return json;

	}
	
	public static JSONArray ArrayIntegerToJSON(ArrayList<Integer> array) {
		JSONArray json = new JSONArray();

		for (int i = 0; i < array.size(); i++) {
			json.put(array.get(i));
		}

		return json;

	}

}
