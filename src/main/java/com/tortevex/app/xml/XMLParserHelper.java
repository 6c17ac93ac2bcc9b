/*
 * Static helpers for server XML. getEncodedXml cuts the payload out of its wrapper tags or throws
 * the server's error text. The two element readers take the first child node of the first matching
 * descendant and fall back to a default on any failure. getDistributorInfo builds a distributor
 * record with nested opening times from those readers, and the two parse methods hand work to the
 * per-format parsers.
 */
package com.tortevex.app.xml;

import android.content.Context;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.model.OpeningHour;
import com.tortevex.app.model.OpeningTime;
import com.tortevex.app.model.TorteVexException;
import com.tortevex.app.model.Weekday;
import com.tortevex.app.serverconnection.ServerConnectionSecurity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParserHelper {

    /**
     * Wrapper markers are found by plain text search, so they must match exactly, with no
     * attributes or whitespace inside the tag.
     */
    private static final String ENCODED_XML_BEGIN = "<EncodedXml>";
    private static final String ENCODED_XML_END = "</EncodedXml>";

    private static final String ERROR_XML_BEGIN = "<ErrorMessage>";
    private static final String ERROR_XML_END = "</ErrorMessage>";

    // Distributor data

    public static final String DISTRIBUTOR_INFO = "distributorInfo";
    private static final String COMPANY = "company";
    private static final String ADDRESS = "address";
    private static final String ZIP = "zip";
    private static final String CITY = "city";
    private static final String COUNTRY = "country";
    private static final String WEBSITE = "website";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String BUSSINESS_HOURS = "openingTimes";
    private static final String ZONE = "zone";
    private static final String WEEKDAYS = "weekdays";
    private static final String DAYS = "days";
    private static final String OPENING_HOURS = "openingHours";
    private static final String START = "start";
    private static final String END = "end";

    /**
     * Returns null when elem is null or the tagName element's text is the integer 0. A missing or
     * non-numeric tagName element reads as -1 and still builds the info. The serial comes from the
     * car being added, else the current car, not from the XML.
     */
    public static DistributorInfo getDistributorInfo(Element elem, String tagName) {
        DistributorInfo currentInfo = null;
        // Every field below is looked up at any depth under elem itself, not under the tagName
        // element, and the first match in document order is used.
        if (elem != null && getIntElementValue(elem, tagName, -1) != 0) {


            currentInfo = new DistributorInfo();
            currentInfo.setSerial((RCApplication.getCarManager().getAdding() != null ? RCApplication.getCarManager().getAdding() : RCApplication.getCarManager().getActualCarData()).getSerialNumber());
            currentInfo.setCompany(getStringElementValue(elem, COMPANY, ""));
            currentInfo.setAddress(getStringElementValue(elem, ADDRESS, ""));
            currentInfo.setZip(getStringElementValue(elem, ZIP, ""));
            currentInfo.setCity(getStringElementValue(elem, CITY, ""));
            currentInfo.setCountry(getStringElementValue(elem, COUNTRY, ""));
            currentInfo.setWebsite(getStringElementValue(elem, WEBSITE, ""));
            currentInfo.setEmail(getStringElementValue(elem, EMAIL, ""));
            currentInfo.setPhone(getStringElementValue(elem, PHONE, ""));

            // A missing openingTimes, or one holding child elements (which does not parse as a
            // number), reads as -1 and goes on; only a literal 0 skips the opening hours.
            if (getIntElementValue(elem, BUSSINESS_HOURS, -1) != 0) {
                Node businessHourNode = elem.getElementsByTagName(BUSSINESS_HOURS).item(0);

                // With no openingTimes element the info keeps no business hours.
                if (businessHourNode != null
                        && businessHourNode.getNodeName()
                        .equals(BUSSINESS_HOURS)) {

                    Element businessHourElem = (Element) businessHourNode;

                    OpeningTime time = new OpeningTime();
                    List<Weekday> weekdays = new ArrayList<>();
                    // The list is attached before it is filled and is filled in place; the days
                    // and hours lists below work the same way.
                    time.setWeekdays(weekdays);

                    time.setZone(getStringElementValue(businessHourElem, ZONE, ""));
                    // getElementsByTagName searches every depth, so when openingTimes has no
                    // earlier id of its own this can pick up a nested weekday's id; the weekday id
                    // below works the same way.
                    time.setId(getIntElementValue(businessHourElem, "id", 0));

                    // Weekdays are collected at any depth under openingTimes, in document order.
                    NodeList weekdayNodes = businessHourElem.getElementsByTagName(WEEKDAYS);
                    for (int i = 0; i < weekdayNodes.getLength(); i++) {
                        Element weekdayElem = (Element) weekdayNodes.item(i);
                        Weekday day = new Weekday();
                        weekdays.add(day);
                        day.setId(getIntElementValue(weekdayElem, "id", 0));

                        NodeList dayNodes = weekdayElem.getElementsByTagName(DAYS);
                        List<Integer> weekdayIds = new ArrayList<>();
                        day.setDays(weekdayIds);
                        for (int i1 = 0; i1 < dayNodes.getLength(); i1++) {
                            Element elemet = (Element) dayNodes.item(i1);
                            // Unlike the guarded helpers, an empty or non-numeric days element
                            // throws here and the whole distributor parse fails.
                            String daysId = elemet.getChildNodes().item(0).getNodeValue();
                            weekdayIds.add(Integer.parseInt(daysId));
                        }
                        NodeList openingHoursNodes = weekdayElem.getElementsByTagName(OPENING_HOURS);
                        List<OpeningHour> openingHours = new ArrayList<>();
                        day.setOpeningHours(openingHours);
                        for (int i1 = 0; i1 < openingHoursNodes.getLength(); i1++) {
                            OpeningHour hour = new OpeningHour();
                            openingHours.add(hour);
                            openingHoursNodes = weekdayElem.getElementsByTagName(OPENING_HOURS);
                            Element elemet = (Element) openingHoursNodes.item(i1);
                            // Start and end stay as raw strings and default to "".
                            hour.setId(getIntElementValue(elemet, "id", 0));
                            hour.setStart(getStringElementValue(elemet, START, ""));
                            hour.setEnd(getStringElementValue(elemet, END, ""));
                        }
                    }

                    currentInfo.setBussinessHours(time);
                }
            }

        }
        return currentInfo;
    }

    /**
     * Returns the integer in the first tagName element at any depth below parent. Any failure returns
     * defaultValue: a missing tag, an empty element, surrounding whitespace or a non-number. For
     * example, <hubraum>1998</hubraum> gives 1998 and <hubraum/> gives the default.
     */
    public static int getIntElementValue(Element parent, String tagName,
                                         int defaultValue) {
        try {
            NodeList nodes = parent.getElementsByTagName(tagName);
            return Integer.parseInt(nodes.item(0).getChildNodes()
                    .item(0).getNodeValue());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same lookup as getIntElementValue without parsing. If the first child is an element,
     * getNodeValue gives null and null is returned, not the default; an empty element gives the
     * default.
     */
    public static String getStringElementValue(Element parent, String tagName,
                                               String defaultValue) {
        try {
            NodeList nodes = parent.getElementsByTagName(tagName);
            return nodes.item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the body between the EncodedXml tags, so "<EncodedXml>abc</EncodedXml>" gives "abc".
     * Without that tag, the text between the ErrorMessage tags is thrown as a TorteVexException. A
     * missing closing tag in either branch throws IOException.
     */
    public static String getEncodedXml(String xml) throws TorteVexException,
            IOException {

        String xmlPart;

        // Only the first occurrence of the marker counts.
        int enoddedXmlBegin = xml.indexOf(ENCODED_XML_BEGIN);
        if (enoddedXmlBegin == -1) {
            // Without an ErrorMessage tag, indexOf gives -1 and the cut starts at index 13 (-1 +
            // 14), so the closing-tag search then looks at the rest of the string. A string
            // shorter than 13 characters throws StringIndexOutOfBoundsException here.
            xmlPart = xml.substring(
                    xml.indexOf(ERROR_XML_BEGIN) + ERROR_XML_BEGIN.length(),
                    xml.length());
            int errorEnd = xmlPart.indexOf(ERROR_XML_END);
            if (errorEnd == -1) {
                throw new IOException();
            }
            xmlPart = xmlPart.substring(0, errorEnd);
            // This branch always throws, with the server's error text as the exception message.
            throw new TorteVexException(xmlPart);
        } else {
            xmlPart = xml.substring(
                    enoddedXmlBegin + ENCODED_XML_BEGIN.length(),
                    xml.length());
            // The search runs only in the text after the opening marker, so a closing tag placed
            // before it is not matched.
            int encodedXmlEnd = xmlPart.indexOf(ENCODED_XML_END);
            if (encodedXmlEnd == -1) {
                throw new IOException();
            }
            xmlPart = xmlPart.substring(0, encodedXmlEnd);
        }
        return xmlPart;
    }

    public static CarData parseUltimateData(Context context, String xmlPart,
                                            ServerConnectionSecurity serverConnectionSecurity)
            throws TorteVexException {
        // Passes the arguments straight through, unchanged.
        return XMLParserUltmateData.parse(xmlPart, context, serverConnectionSecurity);
    }

    public static CarData parseCarData(Context context, String xmlPart) throws TorteVexException {
        return XMLParserCarData.parse(xmlPart, context);
    }
}
