package com.abc.trustpay.client;

/**
 * Text of an XML message, read by tag name: getValue returns what lies between the first
 * &lt;tag&gt; and the &lt;/tag&gt; after it, as written (nested tags included).
 */
public class XMLDocument {

	private String iXMLString = "";

	public XMLDocument(String aXMLString) {
		iXMLString = aXMLString == null ? "" : aXMLString;
	}

	/** The text inside the first aTag element, or null when there is none. */
	public String getValue(String aTag) {
		int tStart = iXMLString.indexOf("<" + aTag + ">");
		if (tStart < 0)
			return null;
		tStart += aTag.length() + 2;
		int tEnd = iXMLString.indexOf("</" + aTag + ">", tStart);
		if (tEnd < 0)
			return null;
		return iXMLString.substring(tStart, tEnd);
	}

	public String toString() {
		return iXMLString;
	}
}
