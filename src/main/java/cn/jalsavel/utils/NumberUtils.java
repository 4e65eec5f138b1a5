/*
 * Converts loosely typed values such as Integer, Long, String or any Object with a numeric
 * toString() into numbers and booleans, mapping null to 0, false or "". The BigDecimal-based
 * methods all parse toString() through objectToBigDecimal and then narrow the result. The object2X
 * methods return null for null, "" or "null" text, and their lower-case twins turn that null into
 * a zero default.
 */
package cn.jalsavel.utils;

import java.math.BigDecimal;

public class NumberUtils {

	/**
	 * Null counts as 0, so isEqualsInt(null, 0) is true.
	 */
	public static boolean isEqualsInt(Integer source, int source2) {
		source = (source == null) ? 0 : source.intValue();
		return source.intValue() == source2;
	}

	/**
	 * equals compares values after null becomes 0; == on two Integers would compare identity and
	 * fail for equal values outside the boxing cache.
	 */
	public static boolean isEqualsInt(Integer source1, Integer source2) {
		source1 = (source1 == null) ? 0 : source1.intValue();
		source2 = (source2 == null) ? 0 : source2.intValue();
		return source1.equals(source2);
	}

	public static boolean isEqualsInt(int source1, Integer source2) {
		source2 = (source2 == null) ? 0 : source2.intValue();
		return source1 == source2.intValue();
	}

	public static boolean isEmpty(Integer source) {
		return source == null || source == 0;
	}

	public static boolean isNotEmpty(Integer source) {
		return source != null && source != 0;
	}

	/**
	 * The ternary mixes int 0 with long, so the result is a long boxed as Long and equals compares
	 * like with like.
	 */
	public static boolean isEqualsLong(Long source1, Long source2) {
		source1 = (source1 == null) ? 0 : source1.longValue();
		source2 = (source2 == null) ? 0 : source2.longValue();
		return source1.equals(source2);
	}

	/**
	 * Parses toString(), so "1e3" gives 1000 and "abc" throws NumberFormatException.
	 */
	public static BigDecimal objectToBigDecimal(Object object) {
		return new BigDecimal(object == null ? "0" : object.toString());
	}

	/**
	 * intValue drops the fraction toward zero: "3.9" gives 3 and "-3.9" gives -3; values beyond
	 * int range keep only the low 32 bits.
	 */
	public static int toIntWithBigDecimal(Object object) {
		return objectToBigDecimal(object).intValue();
	}

	public static Integer toIntegerWithBigDecimal(Object object) {
		return toIntWithBigDecimal(object);
	}

	public static double toDoubleWithBigDecimal(Object object) {
		return objectToBigDecimal(object).doubleValue();
	}

	public static Double toDoubleObjectWithBigDecimal(Object object) {
		return toDoubleWithBigDecimal(object);
	}

	public static long toLongWithBigDecimal(Object object) {
		return objectToBigDecimal(object).longValue();
	}

	public static Long toLongObjectWithBigDecimal(Object object) {
		return toLongWithBigDecimal(object);
	}

	/**
	 * Truncates first, so "0.5" becomes 0 and returns false, while "2" returns true.
	 */
	public static boolean toBooleanWithBigDecimal(Object object) {
		Integer i = objectToBigDecimal(object).intValue();
		return i == null || i == 0 ? false : true;
	}

	public static int toInt(Integer source) {
		return source == null ? 0 : source.intValue();
	}

	/**
	 * Numbers are truncated (3.7 gives 3); strings must be plain integers, so "3.7" or " 5" throws
	 * NumberFormatException.
	 */
	public static Integer object2Integer(Object source) {
		if (source == null || "".equals(source.toString()) || source.toString().equalsIgnoreCase("null")) {
			return null;
		} else if (source instanceof Number) {
			return ((Number) source).intValue();
		} else {
			return new Integer(source.toString());
		}
	}

	public static int object2int(Object source) {
		Integer t = object2Integer(source);
		return t == null ? 0 : t.intValue();
	}

	public static Long object2Long(Object source) {
		if (source == null || "".equals(source.toString()) || source.toString().equalsIgnoreCase("null")) {
			return null;
		} else if (source instanceof Number) {
			return ((Number) source).longValue();
		} else {
			return new Long(source.toString());
		}
	}

	public static long object2long(Object source) {
		Long t = object2Long(source);
		return t == null ? 0L : t.longValue();
	}

	public static Double object2Double(Object source) {
		if (source == null || "".equals(source.toString()) || source.toString().equalsIgnoreCase("null")) {
			return null;
		} else if (source instanceof Number) {
			return ((Number) source).doubleValue();
		} else {
			return new Double(source.toString());
		}
	}

	public static double object2double(Object source) {
		Double t = object2Double(source);
		return t == null ? 0d : t.doubleValue();
	}

	/**
	 * Booleans and Numbers are checked first; for Numbers only intValue() matters, so 0.5 gives
	 * false.
	 */
	public static Boolean object2Boolean(Object source) {
		if (source instanceof Boolean) {
			return (Boolean) source;
		} else if (source instanceof Number) {
			return ((Number) source).intValue() == 0 ? false : true;
		} else if (source == null || "".equals(source.toString()) || source.toString().equalsIgnoreCase("null")) {
			return null;
		} else {
			try {
				// A parsed string is true only when it equals "true" ignoring case, so "yes" or
				// "1" gives false.
				return new Boolean(source.toString()).booleanValue();
			} catch (Exception e) {
			}
			return source.toString().trim().length() > 0 ? true : false;
		}
	}

	public static boolean object2boolean(Object source) {
		Boolean t = object2Boolean(source);
		return t == null ? false : t.booleanValue();
	}

	public static String object2String(Object source) {
		return source == null ? "" : source.toString();
	}

	public static int defaultValue(Integer source, int defaultValue) {
		return source != null ? source.intValue() : defaultValue;
	}

	public static long defaultValue(Long source, long defaultValue) {
		return source != null ? source.longValue() : defaultValue;
	}

	/**
	 * Always returns a two-slot array, and slots stay null when input is missing.
	 */
	public static Integer[] parseCas(String cas) {
		Integer[] countResaults = new Integer[2];
		try {
			if (cas == null || "".equals(cas)) {
				return countResaults;
			}
			// split drops trailing empty pieces, so "5___" yields one piece and [5, null]; "___7"
			// yields [null, 7].
			String[] counts = cas.split("___");
			if (counts != null && counts.length > 0 && cas != null && !"".equals(counts[0])) {
				// decode accepts hex and octal forms, so "0x10" gives 16 and "010" gives 8. A bad
				// second number leaves the first slot filled, as in "5___x", which gives [5,
				// null].
				countResaults[0] = Integer.decode(counts[0]);
			}
			if (counts != null && counts.length > 1 && cas != null && !"".equals(counts[1])) {
				countResaults[1] = Integer.decode(counts[1]);
			}
		} catch (NumberFormatException e) {
		}
		return countResaults;
	}
}
