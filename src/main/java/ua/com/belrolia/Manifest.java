/*
 * Holds the custom C2D message permission name as a string constant.
 */
package ua.com.belrolia;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "ua.com.belrolia.permission.C2D_MESSAGE";
	}
}
