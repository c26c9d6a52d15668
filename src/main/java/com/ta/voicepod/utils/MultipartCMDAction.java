/*
 * Classifies short command action codes and checks the numeric value a user gives for one.
 * isMultiPartCmdAction accepts seven codes, and P, TP, CN and PT among them also need a number.
 * validateNumeric checks that number against the stored room PIN or fixed ranges and returns an
 * error message, or null when the value is accepted. commandDataForValue appends the temperature
 * scale for TP. All comparisons ignore case, and a null action throws NullPointerException.
 */
package com.ta.voicepod.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ta.voicepod.R;

public class MultipartCMDAction {
	

	public static boolean isMultiPartCmdAction(String action) {
		boolean result = false;
		if (action.equalsIgnoreCase("Y")
				|| action.equalsIgnoreCase("P")
				|| action.equalsIgnoreCase("TP")
				|| action.equalsIgnoreCase("CN")
				|| action.equalsIgnoreCase("PT")
				|| action.equalsIgnoreCase("T")
				|| action.equalsIgnoreCase("TA")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Accepts the same four codes as requiresNumericForAction.
	 */
	public static boolean requiresSpeechNumericForAction(String action) {
		boolean result = false;
		
		if( action.equalsIgnoreCase("P")
		|| action.equalsIgnoreCase("TP")
		|| action.equalsIgnoreCase("CN")
		|| action.equalsIgnoreCase("PT")) {
			result=true;
		}
		return result;

	}
	
	public static boolean requiresNumericForAction(String action) {
		boolean result = false;
		
		if( action.equalsIgnoreCase("P")
		|| action.equalsIgnoreCase("TP")
		|| action.equalsIgnoreCase("CN")
		|| action.equalsIgnoreCase("PT")) {
			result=true;
		}
		return result;

	}

	
	/**
	 * Parsing comes first, so a non-number such as "abc" fails for every action, even P, whose own
	 * check compares the raw string.
	 */
	public static String validateNumeric(String data,String action,boolean isSpeech,Context context ) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String roomPin = preferences.getString("room_pin", "");
		String roomTempScal = preferences.getString("room_temp_scale", "");
	
		long numeric=0;
		String msg=null;
		
		try {
			numeric = Long.parseLong(data);
		} catch (Exception e) {
			msg = "Command ware not matched.";
		}
		
		// Unparsable input keeps the mismatch message and skips the checks below.
		if (msg == null) {
			if (action.equalsIgnoreCase("P")) {
				// The PIN is compared as text, so "0123" matches only a stored "0123", not "123".
				if (!data.equals(roomPin)) {
					msg = "The PIN is not correct.";
				}
			} else if (action.equalsIgnoreCase("TP")) {
				// Any scale ending in "C" uses 11 to 27; any other scale, including the empty
				// default, uses 55 to 80. For example, 60 passes only the second range and 20 only
				// the first.
				if (roomTempScal.endsWith("C")) {
					if (numeric < 11 || numeric > 27) {
						
						msg = context.getString(R.string.celcious_lmt_msg);
					}
				} else {
					if (numeric < 55 || numeric > 80) {
						msg = context.getString(R.string.degree_lmt_msg);
					}
				}
			} else if (action.equalsIgnoreCase("CN")) {
				if (numeric < 1 || numeric > 9999) {
					msg = context.getString(R.string.invalide_channel);
				}
			} else if (action.equalsIgnoreCase("PT")) {
				if (numeric < 0 || numeric > 100) {
					msg = context.getString(R.string.percentage_lmt_msg);
				}
			}
		}
		
		// For speech input the cancel notice is appended after a space.
		if(msg!=null && isSpeech){
			msg+=" ";
			msg+=context.getString(R.string.canceling_msg);
			
		}
		
		return msg;
	}
	
	/**
	 * Example: ("22", "TP", "C") gives "22;C"; every other action returns the value unchanged.
	 */
	public static String commandDataForValue(String value,String action,String temperatureScale){
		
		String result=value;
		
		if (action.equalsIgnoreCase("TP")) {
			result=value+";"+temperatureScale;
		}
		
		return result;
		
	}

}
