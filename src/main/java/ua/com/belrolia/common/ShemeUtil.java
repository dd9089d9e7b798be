/*
 * Holds the scheme string that Notification puts in front of article deep links.
 */
package ua.com.belrolia.common;

public class ShemeUtil {
	public static String SHEME = "ua.com.belrolia";
}
