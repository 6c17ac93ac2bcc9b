/*
 * Turns an XML response into a CarData holding four drive modes (service, sport, sportPlus, race),
 * a software block and distributor details. The chip type of the car being added, or else the
 * active car, is read first and passed into every mode read. getChipMode then numbers the mode,
 * and calculatePerformance packs that number next to the performance value. The software text is
 * Base64-decoded and split into one TorteVexValue per line. Distributor info is merged into the
 * list kept in shared preferences, keyed by the current car's serial number. Any failure inside
 * the parse reaches the caller as TorteVexException with one generic message.
 */
package com.tortevex.app.xml;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.tortevex.app.BuildVariant;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.model.TorteVexException;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.model.Software;
import com.tortevex.app.serverconnection.ServerConnectionSecurity;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.chiptuning.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * This class provides methods for parsing xml with ultimateData
 */
public class XMLParserUltmateData {

    /**
     * getElementsByTagName matches elements with this name at any depth below the document root.
     */
    private static final String ultimateDataNode = "ultimateData";

    private static final String fahrzeugServiceModeNode = "fahrzeugService";
    private static final String sportModeNode = "sport";
    private static final String sportPlusModeNode = "sportPlus";
    private static final String raceModeNode = "race";
    private static final String softwareNode = "software";

    private static final String switchOffAttr = "switchOff";
    private static final String switchOnAttr = "switchOn";
    private static final String performanceAttr = "performance";
    private static final String dateAttr = "date";
    private static final String versionAttr = "version";

    /**
     * Tag name handed to XMLParserHelper.getDistributorInfo, which reads the distributor details
     * from under the ultimateData element.
     */
    private static final String distributorInfo = "distributorInfo";

    /**
     * xmlString is encoded with this charset before parsing; an UnsupportedEncodingException from
     * that step has its own catch below.
     */
    private static final String CHARSET = "UTF_16";


    /**
     * Parse xml String to CarData
     */
    public static CarData parse(String xmlString, Context context, ServerConnectionSecurity serverConnectionSecurity) throws TorteVexException {

        CarData carData = new CarData();
        XMLParser xmlParser = new XMLParser();

        // The chip type is read once, before any XML is touched, and drives every mode value
        // below. In non-production builds an unknown type throws IllegalStateException outside the
        // try, so it is not turned into a TorteVexException. Production builds go on with
        // RCT_UNKNOWN.
        TorteVexType chipType = getChipType();
        if (chipType == TorteVexType.RCT_UNKNOWN && !BuildVariant.isProduction()) {
            throw new IllegalStateException("We have unknown chip type in parser, this should not happen! " +
                    "Check configuration flow!");
        }

        // Every failure in this block is rethrown as TorteVexException with the same generic
        // message. That includes NumberFormatException from the software lines, a missing mode
        // element and the TorteVexException thrown below. The cause is only printed.
        try {
            Document doc = xmlParser.getDocument(new ByteArrayInputStream(xmlString.getBytes(CHARSET)));
            NodeList nodeList = doc.getElementsByTagName(ultimateDataNode);

            // Each ultimateData element overwrites the mode and software fields of the same
            // carData, so with several elements the last one wins. Distributor info is still saved
            // once per element.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                if (node.getNodeName().equals(ultimateDataNode)) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;

                        carData.setServiceModus(getModeFromElement(element, fahrzeugServiceModeNode, chipType));
                        carData.setSport(getModeFromElement(element, sportModeNode, chipType));
                        carData.setSportPlus(getModeFromElement(element, sportPlusModeNode, chipType));
                        carData.setRace(getModeFromElement(element, raceModeNode, chipType));
                        carData.setSoftware(getSoftwareData(element, serverConnectionSecurity));

                        // The stored list holds one entry per car serial number; a null load is
                        // treated as an empty list.
                        List<DistributorInfo> listDistributor = SharedPrefsManager.loadDistributorInfo(context);

                        if (listDistributor == null) {
                            listDistributor = new ArrayList<>();
                        }
                        // index starts at size, meaning "append". The loop keeps the last entry
                        // whose serial matches.
                        int index = listDistributor.size();
                        // The serial comes from the car being added if there is one, otherwise
                        // from the actual car. If neither exists, the NullPointerException is
                        // caught below and rethrown as TorteVexException.
                        String currentSerialNumber = (RCApplication.getCarManager().getAdding() != null ? RCApplication.getCarManager().getAdding() : RCApplication.getCarManager().getActualCarData()).getSerialNumber();
                        for (int j = 0; j < listDistributor.size(); j++) {
                            // Null entries in the stored list are skipped rather than matched.
                            if (listDistributor.get(j) != null && currentSerialNumber.equals(listDistributor.get(j).getSerial())) {
                                index = j;
                            }
                        }

                        DistributorInfo distributorInfos = XMLParserHelper.getDistributorInfo(element, distributorInfo);

                        // Example: with 3 stored entries and a match at position 1, index is 1 and
                        // entry 1 is replaced. With no match, index stays 3, 3 <= 3 holds, and the
                        // new info is appended.
                        if (listDistributor.size() <= index)
                            listDistributor.add(distributorInfos);
                        else listDistributor.set(index, distributorInfos);
                        // The whole list is written back on every parsed element, not just the
                        // changed entry.
                        SharedPrefsManager.saveDistributorInfo(context, listDistributor);


                    }
                } else {
                    String errorMessage = context.getString(R.string.server_error_message_code_9999);
                    throw new TorteVexException(errorMessage);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            String errorMessage = context.getString(R.string.server_error_message_code_9999);
            throw new TorteVexException(errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = context.getString(R.string.server_error_message_code_9999);
            throw new TorteVexException(errorMessage);
        }

        // If the XML has no ultimateData element, the loop never runs and a CarData with default
        // fields is returned without error.
        return carData;
    }

    /**
     * Prefers the car currently being added over the active car and returns RCT_UNKNOWN only when
     * both are null.
     */
    private static TorteVexType getChipType() {
        CarData carDataCurrentlyAdded = RCApplication.getCarManager().getAdding();

        if (carDataCurrentlyAdded == null)
            carDataCurrentlyAdded = RCApplication.getCarManager().getActiveCarData();

        if (carDataCurrentlyAdded == null) {
            return TorteVexType.RCT_UNKNOWN;
        }

        return carDataCurrentlyAdded.getTorteVexType();
    }


    /**
     * The text of the software child element is the Base64 payload, but version and date are read
     * as attributes of the ultimateData element itself. DOM getAttribute returns an empty string
     * for a missing attribute, which is shown as "---".
     */
    private static Software getSoftwareData(Element element, ServerConnectionSecurity serverConnectionSecurity) throws TorteVexException, InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, KeyStoreException, CertificateException, InvalidKeySpecException, IOException {
        Software software = new Software();

        // The empty default means that without a software element the cfg file and applied flag
        // are never set.
        String cfgFiles = XMLParserHelper.getStringElementValue(element, softwareNode, "");
        String version = element.getAttribute(versionAttr);

        if (version == null || version.isEmpty())
            software.setVersion("---");
        else software.setVersion(version);

        String data = element.getAttribute(dateAttr);

        if (version == null || data.isEmpty())
            software.setData("---");
        else software.setData(data);

        if (!cfgFiles.isEmpty()) {
            // The bytes are turned into text with the platform default charset.
            byte[] fromBase64 = Base64.decode(cfgFiles, Base64.DEFAULT);
            String decodeString = new String(fromBase64);

            List<TorteVexValue> lines = new ArrayList<>();

            // Lines may end in \r\n; the \r left on each line is removed by replaceAllWhite.
            String[] layers = decodeString.split("\n");
            for (String layer : layers) {
                // This collapses each pair of spaces once; the split below also takes longer runs
                // and leading spaces as one separator.
                layer = layer.replaceAll("  ", " ");
                // Tabs are deleted rather than turned into spaces, so two tokens separated only by
                // a tab merge into one.
                layer = replaceAllWhite(layer);
                // Example: the line "A  +5 10" becomes "A 5 10", giving details ["A","5","10"] and
                // TorteVexValue(5, 10, null, "A"). A non-numeric token throws
                // NumberFormatException and fails the whole parse.
                layer = layer.replace("+", "");

                // After trimming, one or more spaces count as a single separator, so no empty
                // tokens appear between values.
                String[] details = layer.trim().split(" +");

                TorteVexValue torteVexValue = null;

                // Blank lines, or lines that become blank after cleanup, add no entry.
                if(layer.trim().isEmpty())
                    continue;

                // The token count picks the constructor. The first token is always the name and
                // goes last; the following one to four tokens fill the integer slots in order.
                // Five tokens use the overload that takes four integers.
                if (details.length == 1) {
                    torteVexValue = new TorteVexValue(null, null, null, details[0]);
                } else if (details.length == 2) {
                    torteVexValue = new TorteVexValue(Integer.parseInt(details[1]), null, null, details[0]);
                } else if (details.length == 3) {
                    torteVexValue = new TorteVexValue(Integer.parseInt(details[1]), Integer.parseInt(details[2]), null, details[0]);
                } else if (details.length == 4) {
                    torteVexValue = new TorteVexValue(Integer.parseInt(details[1]), Integer.parseInt(details[2]), Integer.parseInt(details[3]), details[0]);
                } else if (details.length == 5) {
                    torteVexValue = new TorteVexValue(Integer.parseInt(details[1]), Integer.parseInt(details[2]), Integer.parseInt(details[3]), Integer.parseInt(details[4]), details[0]);
                }

                // Every line decoded from the software payload is flagged as encrypted.
                torteVexValue.setEncryption(true);
                lines.add(torteVexValue);

            }
            software.setCfgFile(lines);
            // A new cfg list always starts as not applied.
            software.setApplied(false);

        }

        return software;
    }

    /**
     * Removes backspace, tab, carriage return, line feed and form feed characters; it does not
     * touch spaces.
     */
    private static String replaceAllWhite(String input) {
        return input.replaceAll("\b", "").replaceAll("\t","").replaceAll("\r","").replaceAll("\n", "").replaceAll("\f","");
    }


    /**
     * Reads the first descendant element with the given mode tag. Values come from switchOff,
     * switchOn and performance attributes, or, when any attribute fails to parse, from the
     * element's text as performance alone. If the mode element is missing, attrElement is null and
     * the NullPointerException fails the whole parse.
     */
    private static TorteVexMode getModeFromElement(Element element, String mode, TorteVexType type) {
        TorteVexMode rcm = new TorteVexMode();
        int chipMode;
        Element attrElement = (Element) element.getElementsByTagName(mode).item(0);
        // chipMode is computed once so both the attribute path and the text fallback pack
        // performance the same way.
        chipMode = getChipMode(mode, type);

        try {
            int switchOff = Integer.parseInt(attrElement.getAttribute(switchOffAttr));
            int switchOn = Integer.parseInt(attrElement.getAttribute(switchOnAttr));
            // The setters run only after all three attributes parse. A missing performance
            // attribute (empty string) therefore leaves every field at the 0 set in the catch,
            // even when switchOff and switchOn were valid.
            int performance = calculatePerformance(Integer.parseInt(attrElement.getAttribute(performanceAttr)), chipMode, type);

            rcm.setSwitchOff(switchOff);
            rcm.setSwitchOn(switchOn);
            rcm.setPerformance(performance);

        } catch (NumberFormatException e) { // when wrapped in <sport> tags instead of having attributes
            Timber.w(e);
            rcm.setSwitchOff(0);
            rcm.setSwitchOn(0);
            rcm.setPerformance(0);
            try {
                NodeList nList = attrElement.getChildNodes();
                // Example: <sport>40</sport> gives performance calculatePerformance(40, 1, type).
                // Only the first child node is read, so leading whitespace or a child element
                // (null node value) throws NumberFormatException and leaves performance at 0.
                if (nList.getLength() > 0) {
                    rcm.setPerformance(calculatePerformance(Integer.parseInt(nList.item(0).getNodeValue()), chipMode, type));
                }
            } catch (NumberFormatException nfe) {
                Timber.w(nfe);
            }
        }

        return rcm;
    }

    /**
     * Types without performance modes always get 0. Otherwise sport is 1, sportPlus 2 and race 3,
     * while fahrzeugService and any other tag get 0. The switch compiles because the node names
     * are compile-time constants.
     */
    private static int getChipMode(@NonNull String mode, @NonNull TorteVexType type) {
        if (!type.hasPerformanceModes()) {
            return 0;
        }

        switch (mode) {
            case sportModeNode:
                return 1;

            case sportPlusModeNode:
                return 2;

            case raceModeNode:
                return 3;

            default:
                return 0;
        }
    }

    /**
     * For RCT_CRE the value passes through unchanged. Otherwise the mode goes into bits 8 to 15
     * and the low byte of performance into bits 0 to 7. Example: race (3) with 40 gives 0x0328 =
     * 808. A performance of 300 keeps only 300 & 0xFF = 44, and -1 becomes 255.
     */
    private static int calculatePerformance(int performance, int mode, TorteVexType type) {
        if (type == TorteVexType.RCT_CRE) {
            return performance;
        } else {
            return ((mode << 8) & 0xFF00) | (performance & 0x00FF);
        }
    }
}
