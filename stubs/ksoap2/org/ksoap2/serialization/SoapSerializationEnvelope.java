// Stand-in for the ksoap2 library (not served by Maven Central): only the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes a SoapObject as the request body and reads the reply body back into a SoapObject. With
 * dotNet set, the properties are written in the request's namespace, as .NET services expect;
 * otherwise in no namespace.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (Map.Entry<String, Object> property : request.properties.entrySet()) {
			xml.append('<').append(property.getKey()).append(dotNet ? "" : " xmlns=\"\"").append('>');
			xml.append(escape(String.valueOf(property.getValue())));
			xml.append("</").append(property.getKey()).append('>');
		}
		xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	@Override
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in)
				.getElementsByTagNameNS(ENV, "Body").item(0);
		bodyIn = null;
		for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				SoapObject reply = new SoapObject(child.getNamespaceURI(), child.getLocalName());
				for (Node p = child.getFirstChild(); p != null; p = p.getNextSibling()) {
					if (p.getNodeType() == Node.ELEMENT_NODE) {
						reply.addProperty(p.getLocalName(), p.getTextContent());
					}
				}
				bodyIn = reply;
				break;
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
