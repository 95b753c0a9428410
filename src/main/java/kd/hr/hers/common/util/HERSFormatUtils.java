package kd.hr.hers.common.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Format helpers of the person file: trimming and phone, ID-card and passport number checks.
 */
public class HERSFormatUtils {

	/** An optional country code, an optional area code in brackets, then digits with spaces or dashes. */
	private static final Pattern PHONE = Pattern.compile("^(\\+\\d{1,4}[ -]?)?(\\(\\d{2,5}\\)[ -]?)?\\d[\\d -]{4,16}\\d$");

	/**
	 * Either 15 digits, or 17 digits then a digit or X in either case.
	 */
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	/**
	 * Letters and digits only, no spaces or dashes.
	 */
	private static final Pattern PASSPORT = Pattern.compile("^[A-Za-z0-9]{5,17}$");

	/** Weights of the first 17 digits of an 18-digit ID-card number. */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** The check character, indexed by the weighted sum modulo 11. */
	private static final String ID_CHECK_CODES = "10X98765432";

	private HERSFormatUtils() {
	}

	/** Sets the string field back without its leading and trailing blanks; an empty field stays as it is. */
	public static void trimBlank(DynamicObject dy, String field) {
		String value = dy.getString(field);
		// A null value is left as it is.
		if (value != null) {
			dy.set(field, value.trim());
		}
	}

	/** Whether the text is a phone number; false for null or empty text. */
	public static boolean checkPhone(String phone) {
		// "+86 (010) 1234-5678" matches. The body needs at least 6 characters, starting and ending
		// with a digit.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * Whether the text is a mainland ID-card number: 15 digits, or 17 digits and a check character,
	 * with a real birth date and, for 18 characters, the right check character.
	 */
	public static boolean checkIDCardValid(String number) {
		if (number == null || !ID_CARD.matcher(number).matches()) {
			return false;
		}
		boolean old = number.length() == 15;
		// A 15-digit number holds a yyMMdd birth date taken as 1900s, so "850101" becomes
		// "19850101". An 18-character number holds yyyyMMdd at characters 6 to 13.
		String birthday = old ? "19" + number.substring(6, 12) : number.substring(6, 14);
		try {
			// The ISO formatter resolves strictly, so an impossible date like 19850230 fails.
			LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException ex) {
			return false;
		}
		if (old) {
			return true;
		}
		int sum = 0;
		for (int i = 0; i < ID_WEIGHTS.length; i++) {
			// The pattern makes the first 17 characters digits, so subtracting '0' gives their
			// values.
			sum += (number.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// A sum modulo 11 of 0 needs '1', and 2 needs 'X'. A lower-case x passes through the
		// upper-casing.
		return Character.toUpperCase(number.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}

	/** Whether the text is a passport number: 5 to 17 letters or digits; false for null. */
	public static boolean checkPassPort(String number) {
		return number != null && PASSPORT.matcher(number).matches();
	}
}
