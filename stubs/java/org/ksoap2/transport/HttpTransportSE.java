/*
 * Stand-in for kSOAP2's HttpTransportSE: posts the envelope as SOAP 1.2 over HTTP(S) and parses
 * the answer into SoapObject trees (or a SoapFault) with the platform's DOM parser.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds a SOAP 1.2 request from the SoapObject body, posts it with HttpURLConnection and parses
 * the reply with the DOM parser into a SoapObject tree or a SoapFault. kSOAP2 chooses SOAP 1.1 or
 * 1.2 from the envelope's version, but this stub ignores that version and always writes 1.2.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV12).append("\"><v:Body>");
        SoapObject body = (SoapObject) envelope.bodyOut;
        xml.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(body.getNamespace()).append("\"");
        writeContent(xml, body);
        xml.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
        byte[] request = xml.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] response = in == null ? new byte[0] : readAll(in);
        connection.disconnect();
        if (debug) {
            responseDump = new String(response, StandardCharsets.UTF_8);
        }
        if (status != 200 && status != 500) {
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
        Element answer = null;
        for (Node node = document.getElementsByTagNameNS(SoapEnvelope.ENV12, "Body").item(0).getFirstChild();
             node != null && answer == null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                answer = (Element) node;
            }
        }
        if (answer == null) {
            throw new HttpResponseException("empty SOAP body", status);
        }
        if ("Fault".equals(answer.getLocalName())) {
            envelope.bodyIn = new SoapFault(answer.getTextContent().trim());
        } else {
            envelope.bodyIn = read(answer);
        }
    }

    private static void writeContent(StringBuilder xml, SoapObject object) {
        for (Map.Entry<String, Object> attribute : object.getAttributes().entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(String.valueOf(attribute.getValue()))).append('"');
        }
        xml.append('>');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            xml.append('<').append(name);
            if (value instanceof SoapObject) {
                writeContent(xml, (SoapObject) value);
            } else {
                xml.append('>').append(value == null ? "" : escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI())) {
                object.addAttribute(attribute.getLocalName(), attribute.getNodeValue());
            }
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element) node;
                boolean plain = child.getAttributes().getLength() == 0 && child.getElementsByTagName("*").getLength() == 0
                        && !child.getTextContent().isEmpty();
                // A leaf with only text and no attributes becomes a plain String here, whereas
                // kSOAP2 gives such a leaf as a SoapPrimitive.
                object.addProperty(child.getLocalName(), plain ? child.getTextContent() : read(child));
            }
        }
        return object;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
