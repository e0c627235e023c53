package edu.illinois.isws.mrcc.mrcc;

/**
 * Converts numeric strings from the station data and maps its trace and missing markers to
 * numbers.
 */
public class Util {
	/**
	 * Returns a double, even when the string returned is "T" (trace) or "M" (missing)
	 */
	public static double parseDouble(String doubleStr) {
		double result = 0.0;
		
		// Any other unparsable string leaves 0.0. A null string throws NullPointerException, which
		// is not caught.
		try {
			result = Double.parseDouble(doubleStr);
		} catch(NumberFormatException e) {
			if(doubleStr.equals("T")) {
				result = 0;
			} else if(doubleStr.equals("M")) {
				result = 0;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a double, even when the string returned is "T" (trace) or "M" (missing).
	 * Differs from parseDouble in what it assumes trace and missing values to be.
	 */
	public static double parseDataDouble(String doubleStr) {
		double result = 0.0;
		
		try {
			result = Double.parseDouble(doubleStr);
		} catch(NumberFormatException e) {
			if(doubleStr.equals("T")) {
				result = 0;
			} else if(doubleStr.equals("M")) {
				// Missing becomes -1 so callers can tell it apart from trace, which is 0.
				result = -1;
			}
		}
		
		return result;
	}
}
