/*
 * Static checks run on form fields before they are used: whether a network is connected, whether a
 * field is blank, whether an e-mail has the usual shape and whether two passwords match.
 */
package com.ta.voicepod.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Checks on the input fields and the network.
 */
public class ValidatorVoicePod {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return true when the field holds nothing but blanks
	 */
	public static boolean isTextFieldEmpty(TextView field) {
		return field.getText().toString().trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		// matches() tests the whole string, so a leading or trailing space fails.
		return EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isPasswordMatch(TextView password, TextView confirm) {
		// Exact comparison with no trimming: "pw " and "pw" differ.
		return password.getText().toString().equals(confirm.getText().toString());
	}
}
