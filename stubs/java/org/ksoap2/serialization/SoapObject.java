/*
 * Stand-in for kSOAP2's SoapObject: an XML element with attributes and ordered child properties.
 * A child is a SoapObject (an element with attributes or children) or the text of a plain element.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addAttribute(String attributeName, Object value) {
        attributes.put(attributeName, value);
        return this;
    }

    public boolean hasAttribute(String attributeName) {
        return attributes.containsKey(attributeName);
    }

    /**
     * A missing attribute gives null in this stub, unlike kSOAP2, which throws a RuntimeException.
     */
    public String getAttributeAsString(String attributeName) {
        Object value = attributes.get(attributeName);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public SoapObject addProperty(String propertyName, Object value) {
        propertyNames.add(propertyName);
        propertyValues.add(value);
        return this;
    }

    public boolean hasProperty(String propertyName) {
        return propertyNames.contains(propertyName);
    }

    public Object getProperty(String propertyName) {
        int index = propertyNames.indexOf(propertyName);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + propertyName);
        }
        return propertyValues.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPrimitivePropertySafelyAsString(String propertyName) {
        int index = propertyNames.indexOf(propertyName);
        Object value = index < 0 ? null : propertyValues.get(index);
        return value instanceof SoapObject || value == null ? "" : value.toString();
    }
}
