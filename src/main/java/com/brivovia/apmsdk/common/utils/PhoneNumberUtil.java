package com.brivovia.apmsdk.common.utils;

import java.util.Arrays;
import java.util.List;

public class PhoneNumberUtil {

	/**
	 * Two-digit country calling codes; "1" and "7" are one digit and all others three (E.164).
	 */
	private static final List<String> TWO_DIGIT_CODES = Arrays.asList("20", "27", "30", "31", "32",
			"33", "34", "36", "39", "40", "41", "43", "44", "45", "46", "47", "48", "49", "51", "52",
			"53", "54", "55", "56", "57", "58", "60", "61", "62", "63", "64", "65", "66", "81", "82",
			"84", "86", "90", "91", "92", "93", "94", "95", "98");

	/**
	 * Strips an international prefix ("+" or "00") and the country code after it, e.g.
	 * "+8613800000000" gives "13800000000". Other numbers and null come back unchanged.
	 */
	public static String removePhoneCountryPrefxi(String phone) {
		if (phone == null) {
			return null;
		}
		// Spaces and dashes go first, so "00 44 20 7946 0000" becomes "442079460000" before the
		// prefix test.
		String number = phone.trim().replaceAll("[\\s-]", "");
		if (number.startsWith("+")) {
			number = number.substring(1);
		} else if (number.startsWith("00")) {
			number = number.substring(2);
		} else {
			// Without a prefix, the original text comes back untrimmed.
			return phone;
		}
		int codeLength;
		// 1 and 7 are tested before the two-digit list; any other code counts as three digits.
		if (number.startsWith("1") || number.startsWith("7")) {
			codeLength = 1;
		} else if (number.length() >= 2 && TWO_DIGIT_CODES.contains(number.substring(0, 2))) {
			codeLength = 2;
		} else {
			codeLength = 3;
		}
		// A number that is only a country code gives "".
		return number.length() > codeLength ? number.substring(codeLength) : "";
	}
}
