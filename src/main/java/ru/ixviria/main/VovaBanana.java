/*
 * Holds one static int, VERSION, which is 0 until assigned.
 */
package ru.ixviria.main;

public class VovaBanana {
	public static int VERSION;
}
