// Stand-in for the ksoap2 library (not served by Maven Central): only the members the app calls.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element with a namespace and name, and one child element per property, in the order added.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}
}
