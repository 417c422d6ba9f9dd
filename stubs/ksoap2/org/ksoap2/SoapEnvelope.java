// Stand-in for the ksoap2 library (not served by Maven Central): only the members the app calls.
package org.ksoap2;

import java.io.InputStream;

/**
 * A SOAP envelope: the request body going out and the reply body coming in.
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document. */
	public abstract String toXml();

	/** Reads the reply document and sets bodyIn. */
	public abstract void parse(InputStream in) throws Exception;
}
