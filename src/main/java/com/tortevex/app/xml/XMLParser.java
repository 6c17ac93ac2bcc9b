/*
 * Parses an XML stream into a DOM Document, first turning off external general and parameter
 * entities where the factory supports it, and reads element text from the result. Parsing failures
 * are logged and returned as null, so callers get no exception and must check the result. getValue
 * finds the first matching descendant and getTextNodeValue returns its first text child.
 */
package com.tortevex.app.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import timber.log.Timber;

public class XMLParser {

    private static final String TAG = "XMLParser";

    public Document getDocument(InputStream xmlStream) {
        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Features set on the factory apply to the builders it creates, so this has to run before
        // newDocumentBuilder.
        disableExternalEntities(dbf);
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(xmlStream);
            // The InputSource gives no encoding, so the parser works it out from the bytes
            // themselves.
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            // Each catch logs the exception type name joined directly to its message and returns
            // null rather than a partial document.
            Timber.e("ParserConfigurationException" + e.getMessage());
            return null;

        } catch (SAXException e) {
            Timber.e("SAXException" + e.getMessage());
            return null;

        } catch (IOException e) {
            Timber.e("IOException" + e.getMessage());
            return null;
        }
        return doc;
    }

    // Not every parser implementation supports these features, so failures are ignored.
    private static void disableExternalEntities(DocumentBuilderFactory dbf) {
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignored) {
        }
        try {
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the text of the first element named tagName at any depth below item, in document order,
     * or "" if there is none.
     */
    public String getValue(Element item, String tagName) {
        NodeList n = item.getElementsByTagName(tagName);
        // item(0) is null when nothing matches, which getTextNodeValue turns into "".
        return this.getTextNodeValue(n.item(0));
    }

    /**
     * Only direct TEXT_NODE children count: <a>x<b/>y</a> gives "x", while an element holding only
     * CDATA or child elements gives "".
     */
    private final String getTextNodeValue(Node elem) {
        String text = "";

        if (elem == null) {
            return text;
        }

        if (elem.hasChildNodes()) {
            Node child;
            for (child = elem.getFirstChild(); child != null; child = child
                    .getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    // The break keeps just the first text node and ignores any later text
                    // siblings.
                    text = child.getNodeValue();
                    break;
                }
            }
        }
        return text;
    }
}
