package ru.belrolia.reader3.data;

import java.io.Serializable;

/**
 * A fetched banner body and the base url of its pictures, kept in S.BANNER_FETCH by banner slot.
 */
public class DataFetchedBanner implements Serializable {

	private static final long serialVersionUID = 5218841120731562240L;

	public String bodyData;
	public String aImgBaseUrl;
}
