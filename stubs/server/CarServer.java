/*
 * Stand-in for the app's web service (https://api.tuning-app.example/webservice), used because the
 * maker's server is not served here. A single-file Java 17 program, JDK only:
 *
 *     java stubs/server/CarServer.java [port]        (from the project root; port default 443,
 *                                                      or the CAR_SERVER_PORT environment variable)
 *
 * It serves HTTPS on 127.0.0.1 with its own certificate (stubs/server/server.p12, made for
 * api.tuning-app.example), and answers the two GET requests the app sends:
 *
 *     /webservice/GetCarData/ver/2/SerNum/{serial}/Locale/{locale}/UserID/{user}/AppKey/{key}/PubKey/{hex}
 *     /webservice/GetUltimateData/ver/2/SerNum/{serial}/CarID/{carId}/UserID/{user}/AppKey/{key}/PubKey/{hex}
 *
 * PubKey is the hex of the request's 48-byte AES key material (key 0..31, IV 32..47), RSA-encrypted
 * with the app's res/raw/rsa_cert; it is decrypted with the private key of res/raw/rsa_private. A
 * known serial gets <EncodedXml> with the inner XML (zero-padded, AES/CBC/NoPadding, Base64); an
 * unknown serial (or a CarID that is not the car's) gets <ErrorMessage>. The cars come from
 * stubs/server/cars.xml, read again on each request. The app keeps its URLs as written: its JVM
 * points the host name at 127.0.0.1 and trusts this certificate through
 * -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=stubs/server/truststore.p12.
 * Files are found under the project root: the working directory, or CAR_SERVER_ROOT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarServer {

    private static final String P12_PASSWORD = "P12_PASSWORD_PLACEHOLDER";
    private static final String SERVER_STORE_PASSWORD = "changeit";
    private static final String UNKNOWN_SERIAL = "Unknown serial number.";
    private static final String UNKNOWN_CAR = "No data for this car.";
    private static final String BAD_REQUEST = "Invalid request.";

    private static Path root;
    private static PrivateKey privateKey;

    public static void main(String[] args) throws Exception {
        String portText = args.length > 0 ? args[0] : System.getenv().getOrDefault("CAR_SERVER_PORT", "443");
        root = Path.of(System.getenv().getOrDefault("CAR_SERVER_ROOT", ".")).toAbsolutePath().normalize();
        privateKey = loadPrivateKey(root.resolve("src/main/res/raw/rsa_private"));
        loadCars(); // fail at start, not on the first request, if the data file is broken

        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(root.resolve("stubs/server/server.p12"))) {
            serverStore.load(in, SERVER_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, SERVER_STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(portText)), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/webservice/", CarServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("CarServer listening on https://127.0.0.1:" + portText + "/webservice/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int status = 200;
        String body;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "";
            } else {
                body = answer(path.substring("/webservice/".length()).split("/"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "";
        }
        int error = body.indexOf("<ErrorMessage>");
        System.out.println(exchange.getRequestMethod() + " " + shorten(path) + " -> " + status + " "
                + (error >= 0 ? body.substring(error, body.indexOf("</ErrorMessage>") + 15) : body.isEmpty() ? "" : "EncodedXml"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** parts: method name, then name/value pairs ("ver", "2", "SerNum", "...", ...). */
    private static String answer(String[] parts) throws Exception {
        String method = parts[0];
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            params.put(parts[i], parts[i + 1]);
        }
        boolean carData = method.equals("GetCarData");
        if (!carData && !method.equals("GetUltimateData") || !"2".equals(params.get("ver"))
                || params.get("SerNum") == null || params.get("PubKey") == null || params.get("AppKey") == null
                || params.get("UserID") == null || !carData && params.get("CarID") == null) {
            return error(BAD_REQUEST);
        }

        byte[] fullKey;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            fullKey = rsa.doFinal(hexToBytes(params.get("PubKey")));
        } catch (Exception e) {
            return error(BAD_REQUEST);
        }
        if (fullKey.length != 48) {
            return error(BAD_REQUEST);
        }

        Element car = loadCars().get(params.get("SerNum"));
        if (car == null) {
            return error(UNKNOWN_SERIAL);
        }
        Element data = (Element) child(car, "carData").cloneNode(true);
        if (!carData) {
            if (!params.get("CarID").equals(child(data, "fahrzeugId").getTextContent().trim())) {
                return error(UNKNOWN_CAR);
            }
            data = (Element) child(car, "ultimateData").cloneNode(true);
            Element software = child(data, "software");
            if (software != null) {
                StringBuilder lines = new StringBuilder();
                for (String line : software.getTextContent().split("\n")) {
                    if (!line.trim().isEmpty()) {
                        lines.append(lines.length() > 0 ? "\n" : "").append(line.trim());
                    }
                }
                software.setTextContent(Base64.getEncoder().encodeToString(lines.toString().getBytes(StandardCharsets.US_ASCII)));
            }
        }
        Element distributor = child(car, "distributorInfo");
        if (distributor != null) {
            data.appendChild(distributor.cloneNode(true));
        }

        byte[] xml = serialize(data);
        byte[] padded = new byte[(xml.length + 15) / 16 * 16];
        System.arraycopy(xml, 0, padded, 0, xml.length);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullKey, 0, 32, "AES"), new IvParameterSpec(fullKey, 32, 16));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + method + "Result><EncodedXml>"
                + Base64.getEncoder().encodeToString(aes.doFinal(padded)) + "</EncodedXml></" + method + "Result>";
    }

    private static String error(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Error><ErrorMessage>" + text + "</ErrorMessage></Error>";
    }

    /** Cars of stubs/server/cars.xml by serial, whitespace-only text removed. */
    private static Map<String, Element> loadCars() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringComments(true);
        Document doc;
        try (InputStream in = Files.newInputStream(root.resolve("stubs/server/cars.xml"))) {
            doc = dbf.newDocumentBuilder().parse(in);
        }
        stripBlankText(doc.getDocumentElement());
        Map<String, Element> cars = new HashMap<>();
        NodeList nodes = doc.getElementsByTagName("car");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element car = (Element) nodes.item(i);
            cars.put(car.getAttribute("serial"), car);
        }
        return cars;
    }

    private static void stripBlankText(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                stripBlankText(child);
            }
            child = next;
        }
    }

    private static Element child(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                return (Element) child;
            }
        }
        return null;
    }

    /** Plain ASCII without an XML declaration (the app deletes every byte outside 0x20-0x7E). */
    private static byte[] serialize(Element element) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "US-ASCII");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(element), new StreamResult(out));
        return out.toByteArray();
    }

    /** The last alias wins, as in the app's RSATools. */
    private static PrivateKey loadPrivateKey(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, P12_PASSWORD.toCharArray());
        }
        PrivateKey key = null;
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
            key = (PrivateKey) ks.getKey(e.nextElement(), P12_PASSWORD.toCharArray());
        }
        return key;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String shorten(String path) {
        int pubKey = path.indexOf("/PubKey/");
        return pubKey < 0 ? path : path.substring(0, pubKey) + "/PubKey/...";
    }
}
