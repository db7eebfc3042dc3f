package com.zaldedor.cac.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.TextView;

import com.zaldedor.cas.utils.EncryptionManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/**
 * Formatting, parsing and checking helpers of the client.
 */
public class SmopaUtils {

	/** @return the amount with two decimals and a dot, e.g. "1500.50" */
	public static String formatDouble(double value) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * @return the amount of the text (a decimal comma is read as a dot), 0 for null or empty text
	 * @throws NumberFormatException when the text is no number
	 */
	public static double parseDouble(String text) {
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		return Double.parseDouble(text.trim().replace(',', '.'));
	}

	/** @return the currency symbol of the device's locale, or "" when the locale names no country */
	public static String getCashSymbol(Context context) {
		Locale locale = Locale.getDefault();
		return locale.getCountry().length() == 0 ? "" : Currency.getInstance(locale).getSymbol();
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** @return the text, or "" for null */
	public static String ifNotNull(String text) {
		return text == null ? "" : text;
	}

	/** Shows the message as the view's error and focuses it. */
	public static void setViewError(TextView view, int messageResId) {
		view.setError(view.getContext().getString(messageResId));
		view.requestFocus();
	}

	/** @return the hex SHA-256 of the password: the form passwords are kept and compared in */
	public static String getEncryptedPassword(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return EncryptionManager.bin2hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
