/*
 * parse encodes the string, parses it to DOM and fills one CarData from every carData element in
 * document order, so a later element overwrites what an earlier one set. Tuned power and torque
 * default to the series values read just before them. For each element it also merges the
 * distributor info into the saved list and saves the list again. Every failure, parsing or
 * otherwise, comes out as a TorteVexException with the generic server-error text.
 */
package com.tortevex.app.xml;

import android.content.Context;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.model.TorteVexException;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.chiptuning.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads vehicle data from the car-data XML. As a side effect it stores the distributor info in
 * shared preferences under the serial number of the car being added, else of the current car.
 */
public class XMLParserCarData {

    private static final String CAR_DATA_NODE = "carData";
    // Car data
    private static final String CAR_ID = "fahrzeugId";
    private static final String HERSTELLER = "hersteller";
    private static final String BAUREIHE = "baureihe";
    private static final String MODELL = "modell";
    private static final String MOTOR_TECHNOLOGIE = "motorTechnologie";
    /**
     * Charset name passed to String.getBytes; a name the runtime does not support raises
     * UnsupportedEncodingException, which is turned into a TorteVexException below.
     */
    private static final String CHARSET = "UTF_16";
    private static final String KABEL = "kabel";
    private static final String HUBRAUM = "hubraum";
    private static final String MAX_DRAHMOMENT = "maxDrehmoment";
    private static final String MAX_LEISTUNG = "maxLeistung";
    private static final String MAX_DRAHMOMENT_TUNING = "NMTuning";
    private static final String MAX_LEISTUNG_PS = "PSSerie";
    private static final String MAX_LEISTUNG_PS_TUNING = "PSTuning";
    private static final String MAX_LEISTUNG_TUNING = "kWTuning";

    // Distributor data
    private static final String DISTRIBUTOR_INFO = "distributorInfo";

    public static CarData parse(String xml, Context context) throws TorteVexException {

        // With no carData element this empty CarData is returned unchanged.
        CarData data = new CarData();

        XMLParser parser = new XMLParser();
        try {
            // getDocument returns null on a parse failure, so the next line then throws
            // NullPointerException, and the catch below turns it into a TorteVexException.
            Document doc = parser.getDocument(new ByteArrayInputStream(xml
                    .getBytes(CHARSET)));

            NodeList carDataNodes = doc.getElementsByTagName(CAR_DATA_NODE);


            for (int i = 0; i < carDataNodes.getLength(); i++) {
                Node currentNode = carDataNodes.item(i);
                if (!currentNode.getNodeName().equals(CAR_DATA_NODE)) {
                    String errorMessage = context.getString(R.string.server_error_message_code_9999);
                    throw new TorteVexException(errorMessage);
                }

                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) currentNode;
                    // Car data
                    data.setCarId(XMLParserHelper.getStringElementValue(elem,
                            CAR_ID, ""));
                    data.setAutoherstekker(XMLParserHelper.getStringElementValue(
                            elem, HERSTELLER, ""));
                    data.setMotorisierung(XMLParserHelper.getStringElementValue(elem,
                            BAUREIHE, ""));
                    data.setModell(XMLParserHelper.getStringElementValue(elem,
                            MODELL, ""));
                    data.setMotorTechnology(XMLParserHelper.getStringElementValue(
                            elem, MOTOR_TECHNOLOGIE, ""));
                    data.setCabel(XMLParserHelper.getStringElementValue(elem,
                            KABEL, ""));
                    data.setHebraum(XMLParserHelper.getIntElementValue(elem,
                            HUBRAUM, 0));
                    data.setDrahmoment(XMLParserHelper.getIntElementValue(elem,
                            MAX_DRAHMOMENT, 0));
                    data.setSerienleistungKW(XMLParserHelper.getIntElementValue(elem,
                            MAX_LEISTUNG, 0));
                    // Order matters: the series value must be set first because it is the default
                    // here. For example, maxLeistung 110 with no kWTuning gives a chip value of
                    // 110.
                    data.setSerienleistungKWChip(XMLParserHelper.getIntElementValue(
                            elem, MAX_LEISTUNG_TUNING, data.getSerienleistungKW()));
                    data.setSerienleistungPS(XMLParserHelper.getIntElementValue(
                            elem, MAX_LEISTUNG_PS, 0));
                    data.setSerienleistungPSWithChip(XMLParserHelper
                            .getIntElementValue(elem, MAX_LEISTUNG_PS_TUNING,
                                    data.getSerienleistungPS()));
                    data.setDrahmomentWithChip(XMLParserHelper.getIntElementValue(
                            elem, MAX_DRAHMOMENT_TUNING,
                            data.getDrahmoment()));

                    // Distributor data
                    List<DistributorInfo> infos = SharedPrefsManager.loadDistributorInfo(context);
                    if (infos == null) {
                        infos = new ArrayList<>();
                    }
                    DistributorInfo info;
                    // Starts at the list size, meaning append, unless a saved entry has the same
                    // serial.
                    int position = infos.size();
                    int i2;
                    // Same car selection that getDistributorInfo uses for the serial it stores.
                    String serialNumber = (RCApplication.getCarManager().getAdding() != null ? RCApplication.getCarManager().getAdding() : RCApplication.getCarManager().getActualCarData()).getSerialNumber();
                    // No break, so the last entry with a matching serial wins. With saved serials
                    // [A, B], serial B sets index 1, and serial C keeps 2 and appends.
                    for (i2 = 0; i2 < infos.size(); i2++) {
                        if (infos.get(i2) != null) {
                            if (serialNumber.equals(infos.get(i2).getSerial())) {
                                position = i2;
                            }
                        }
                    }

                    // May be null when the distributorInfo text is 0; null is stored as well and
                    // replaces a matching entry.
                    info = XMLParserHelper.getDistributorInfo(elem, DISTRIBUTOR_INFO);
                    if (infos.size() <= position) {
                        infos.add(info);
                    } else {
                        infos.set(position, info);
                    }

                    // Written once per carData element, after that element's merge.
                    SharedPrefsManager.saveDistributorInfo(context, infos);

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

        return data;
    }

    private static int convertKwToPs(int kwValue) {
        // Rounds up after scaling, so 100 kW gives 135.96, which becomes 136.
        return (int) Math.ceil(kwValue * 1.359621617303900);
    }
}
