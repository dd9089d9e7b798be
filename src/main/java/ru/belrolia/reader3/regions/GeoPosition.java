/*
 * A plain pair of latitude and longitude with no behaviour.
 */
package ru.belrolia.reader3.regions;

public class GeoPosition {

	public double latitude;
	public double longitude;
}
