/*
 * Stand-in for the back-office web service (the real server cannot be had): answers the app's
 * SOAP 1.2 calls (path .../absws4mobile) and REST calls (path .../rest/ida/v1/...) from a JSON
 * data file, checks user and password, merges the wearer assignments and garment flags that the
 * app uploads into its state (kept while it runs) and answers with the whole state, of the
 * assignments those not collected.
 * Plain JDK. Start: java stubs/server/backoffice/BackOfficeServer.java PORT [DATA_FILE]
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every request goes through handle, which picks the answer by the end of the path. fromXml reads
 * SOAP bodies into the same nested maps and lists that the JSON reader yields, so synchronize
 * serves both protocols, and toXml or Json.write turns its map back into text. The data map is
 * loaded once from the JSON text at start and holds the shared state. synchronize is synchronized,
 * so the merges of concurrent uploads into its lists do not interleave. Any exception becomes a
 * status 500 SOAP fault, even on the REST paths.
 */
public class BackOfficeServer {

    static final String NS = "http://absws4mobile.webservices.absgroup/";
    static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    static final String[] LISTS = {"customerList", "distributionPointList", "productList", "sizeDefinitionList",
            "wearerEmploymentList", "flagList", "uniqueItemList", "uniqueItemFlagList", "wearerAssignmentList", "configurationList"};

    private final Map<String, Object> data;
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/server/data.json");
        BackOfficeServer server = start(Integer.parseInt(args[0]), Files.readString(file));
        System.out.println("Back-office stand-in listening on port " + server.port());
    }

    public static BackOfficeServer start(int port, String json) throws IOException {
        return new BackOfficeServer(port, json);
    }

    @SuppressWarnings("unchecked")
    private BackOfficeServer(int port, String json) throws IOException {
        data = (Map<String, Object>) new Json(json).value();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        String type = "application/json";
        int status = 200;
        try {
            if (path.endsWith("/absws4mobile")) {
                type = "application/soap+xml;charset=utf-8";
                answer = soap(body);
            } else if (path.endsWith("/rest/ida/v1/testConnection")) {
                answer = Json.write(data.get("version"));
            } else if (path.endsWith("/rest/ida/v1/synchronizeData")) {
                answer = Json.write(synchronize(map(new Json(body).value())));
            } else {
                status = 404;
                answer = "";
            }
        } catch (Exception e) {
            status = 500;
            answer = "<env:Envelope xmlns:env=\"" + ENV + "\"><env:Body><env:Fault><env:Reason><env:Text>"
                    + escape(String.valueOf(e)) + "</env:Text></env:Reason></env:Fault></env:Body></env:Envelope>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ----------------------- SOAP ---------------------

    private String soap(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element call = firstElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS(ENV, "Body").item(0));
        String method = call.getLocalName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><env:Envelope xmlns:env=\"" + ENV
                + "\"><env:Body><ns2:" + method + "Response xmlns:ns2=\"" + NS + "\">");
        if ("testConnectionItemDispApp".equals(method)) {
            xml.append("<testConnectionItemResponse>").append(escape(String.valueOf(data.get("version")))).append("</testConnectionItemResponse>");
        } else if ("synchronizeDataItemDispApp".equals(method)) {
            toXml(xml, "synchronizeDataItemResponse", synchronize(fromXml(firstElement(call))));
        } else {
            throw new IllegalArgumentException("unknown operation " + method);
        }
        return xml.append("</ns2:").append(method).append("Response></env:Body></env:Envelope>").toString();
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("empty element " + parent.getNodeName());
    }

    /** Attributes become values; a child element becomes the list of its own children. */
    private static Map<String, Object> fromXml(Element element) {
        Map<String, Object> object = new LinkedHashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            object.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                List<Object> items = new ArrayList<>();
                for (Node item = child.getFirstChild(); item != null; item = item.getNextSibling()) {
                    if (item instanceof Element) {
                        items.add(fromXml((Element) item));
                    }
                }
                object.put(child.getNodeName(), items);
            }
        }
        return object;
    }

    /** Plain values become attributes, lists child elements of "item" elements. */
    private static void toXml(StringBuilder xml, String name, Map<String, Object> object) {
        xml.append('<').append(name);
        object.forEach((key, value) -> {
            if (!(value instanceof List)) {
                xml.append(' ').append(key).append("=\"").append(escape(String.valueOf(value))).append('"');
            }
        });
        xml.append('>');
        object.forEach((key, value) -> {
            if (value instanceof List) {
                xml.append('<').append(key).append('>');
                for (Object item : (List<?>) value) {
                    toXml(xml, "item", map(item));
                }
                xml.append("</").append(key).append('>');
            }
        });
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----------------------- Login and synchronisation ---------------------

    private synchronized Map<String, Object> synchronize(Map<String, Object> request) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> user = null;
        for (Object candidate : list(data.get("users"))) {
            if (map(candidate).get("WUN").equals(request.get("WU"))) {
                user = map(candidate);
            }
        }
        List<Object> assignments = list(request.getOrDefault("wearerAssignmentList", new ArrayList<>()));
        List<Object> flags = list(request.getOrDefault("uniqueItemFlagList", new ArrayList<>()));
        String error = user == null ? "WU001"
                : !encrypt(String.valueOf(user.get("password"))).equals(request.get("WP")) ? "WU005"
                : !Boolean.TRUE.equals(user.get("active")) ? "WU002"
                : Boolean.TRUE.equals(user.get("WUT")) && !(assignments.isEmpty() && flags.isEmpty()) ? "WU009" : "OK";
        answer.put("WEC", error);
        if (!"OK".equals(error)) {
            return answer;
        }
        assignments.forEach(assignment -> mergeAssignment(map(assignment)));
        flags.forEach(flag -> mergeFlag(map(flag)));
        for (String key : new String[]{"WUID", "WUN", "WUT", "SR", "OIR", "DDP"}) {
            answer.put(key, user.get(key));
        }
        answer.put("AVERS", data.get("version"));
        for (String list : LISTS) {
            answer.put(list, data.get(list));
        }
        // The garments that wearers hold now: collected assignments stay in the server's history.
        List<Object> open = new ArrayList<>(list(data.get("wearerAssignmentList")));
        open.removeIf(assignment -> map(assignment).get("SD") != null);
        answer.put("wearerAssignmentList", open);
        return answer;
    }

    /** An upload with a soiled date collects the garment's open assignment; one without issues it. */
    private void mergeAssignment(Map<String, Object> upload) {
        List<Object> assignments = list(data.get("wearerAssignmentList"));
        Map<String, Object> open = null;
        long nextId = 1;
        for (Object item : assignments) {
            Map<String, Object> assignment = map(item);
            nextId = Math.max(nextId, number(assignment.get("ID")) + 1);
            if (number(assignment.get("UD")) == number(upload.get("UD")) && assignment.get("SD") == null) {
                open = assignment;
            }
        }
        if (upload.get("SD") != null && open != null) {
            open.put("SD", number(upload.get("SD")));
        } else if (upload.get("SD") == null && open == null) {
            Map<String, Object> issued = new LinkedHashMap<>();
            issued.put("ID", nextId);
            for (String key : new String[]{"WID", "UD", "DD", "CD"}) {
                issued.put(key, number(upload.get(key)));
            }
            assignments.add(issued);
        }
    }

    /** An upload with a closed date closes the garment's open flag; one without raises it. */
    private void mergeFlag(Map<String, Object> upload) {
        List<Object> flags = list(data.get("uniqueItemFlagList"));
        Map<String, Object> open = null;
        for (Object item : flags) {
            Map<String, Object> flag = map(item);
            if (number(flag.get("ID")) == number(upload.get("ID")) && number(flag.get("FD")) == number(upload.get("FD")) && flag.get("CD") == null) {
                open = flag;
            }
        }
        if (upload.get("CD") != null && open != null) {
            open.put("CD", number(upload.get("CD")));
        } else if (upload.get("CD") == null && open == null) {
            Map<String, Object> raised = new LinkedHashMap<>();
            for (String key : new String[]{"ID", "FD", "RD"}) {
                raised.put(key, number(upload.get(key)));
            }
            raised.put("MF", Boolean.parseBoolean(String.valueOf(upload.get("MF"))));
            flags.add(raised);
        }
    }

    /** The password as the app's ABSCripto sends it. */
    static String encrypt(String password) throws Exception {
        PBEParameterSpec parameters = new PBEParameterSpec(new byte[8], 542);
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(new PBEKeySpec("PASSWORD".toCharArray())), parameters);
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    static long number(Object value) {
        return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    /** A small JSON reader and writer. */
    static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                for (skip(); text.charAt(at) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    at++;
                    object.put(key, value());
                    skip();
                    if (text.charAt(at) == ',') {
                        at++;
                    }
                }
                at++;
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                for (skip(); text.charAt(at) != ']'; skip()) {
                    array.add(value());
                    skip();
                    if (text.charAt(at) == ',') {
                        at++;
                    }
                }
                at++;
                return array;
            }
            if (c == '"') {
                StringBuilder string = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char s = text.charAt(at);
                    if (s == '\\') {
                        s = text.charAt(++at);
                        if (s == 'u') {
                            s = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (s == 'n') {
                            s = '\n';
                        } else if (s == 't') {
                            s = '\t';
                        }
                    }
                    string.append(s);
                }
                at++;
                return string.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder json = new StringBuilder("{");
                map(value).forEach((key, item) -> json.append(json.length() > 1 ? "," : "").append(write(key)).append(':').append(write(item)));
                return json.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder json = new StringBuilder("[");
                list(value).forEach(item -> json.append(json.length() > 1 ? "," : "").append(write(item)));
                return json.append(']').toString();
            }
            if (value instanceof String) {
                return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
            }
            return String.valueOf(value);
        }
    }
}
