// Stand-in for the ksoap2 library (not served by Maven Central): only the members the app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP 1.1 envelope over HTTP with java.net, which honours the JVM's http.proxyHost and
 * http.proxyPort settings.
 */
public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(envelope.toXml().getBytes("UTF-8"));
		out.close();
		int status = connection.getResponseCode();
		if (status >= 300) {
			connection.disconnect();
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		InputStream in = connection.getInputStream();
		try {
			envelope.parse(in);
		} finally {
			in.close();
			connection.disconnect();
		}
	}
}
