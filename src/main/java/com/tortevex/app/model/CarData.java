/*
 * Holds one vehicle's descriptive data, the identity of its module (serial number, PIN, MAC
 * address, car id) and four TorteVexMode settings. The module type is not stored but is worked out
 * from the serial number on each call. The two copy methods move only the descriptive fields plus
 * carId between instances. The serial number, MAC, PIN, software, background image, the four modes
 * and previousData stay with each object.
 */
package com.tortevex.app.model;

public class CarData {
    private String backgroundImageAddress;
    private String serialNumber;
    private String autoherstekker;
    private String modell;
    private String motorisierung;
    private int hebraum;
    private int serienleistungKW;
    private int serienleistungPS;
    private int serienleistungPSWithChip;
    private int serienleistungKWChip;
    private int drahmoment;
    private int drahmomentWithChip;
    private String motorTechnology;
    private String cabel;
    private String macAddress;

    private Software software;
    /**
     * The default is 0 until setPinCode is called, and neither copy method carries it.
     */
    private int pinCode;
    private String carId;

    /**
     * These four are null until set, and neither copy method touches them, so a copy() result has
     * no modes.
     */
    private TorteVexMode sport;
    private TorteVexMode sportPlus;
    private TorteVexMode race;
    private TorteVexMode serviceModus;


    /**
     * Links to another CarData instance. It is only read and written through its accessors, and
     * neither copy method carries it over.
     */
    private CarData previousData;

    @Override
    public String toString() {
        // The type shown is computed from serialNumber at print time, so an instance without a
        // serial number prints RCT_UNKNOWN.
        return "CarData{" +
                "carId='" + carId + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", type='" + getTorteVexType() + '\'' +
                ", pinCode=" + pinCode +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }

    public String getBackgroundImageAddress() {
        return backgroundImageAddress;
    }

    public void setBackgroundImageAddress(String backgroundImageAddress) {
        this.backgroundImageAddress = backgroundImageAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Derived on each call, so changing the serial number changes the type. For example, "4212345"
     * gives RCT_RS, and null gives RCT_UNKNOWN.
     */
    public TorteVexType getTorteVexType() {
        return TorteVexType.fromSerialNumber(serialNumber);
    }

    public int getSerienleistungKWChip() {
        return serienleistungKWChip;
    }

    public void setSerienleistungKWChip(int serienleistungKWChip) {
        this.serienleistungKWChip = serienleistungKWChip;
    }

    public String getAutoherstekker() {
        return autoherstekker;
    }

    public void setAutoherstekker(String autoherstekker) {
        this.autoherstekker = autoherstekker;
    }

    public String getModell() {
        return modell;
    }

    public void setModell(String modell) {
        this.modell = modell;
    }

    public String getMotorisierung() {
        return motorisierung;
    }

    public void setMotorisierung(String motorisierung) {
        this.motorisierung = motorisierung;
    }

    public int getHebraum() {
        return hebraum;
    }

    public void setHebraum(int hebraum) {
        this.hebraum = hebraum;
    }

    public int getSerienleistungKW() {
        return serienleistungKW;
    }

    public void setSerienleistungKW(int serienleistungKW) {
        this.serienleistungKW = serienleistungKW;
    }

    public int getSerienleistungPS() {
        return serienleistungPS;
    }

    public void setSerienleistungPS(int serienleistungPS) {
        this.serienleistungPS = serienleistungPS;
    }

    public int getSerienleistungPSWithChip() {
        return serienleistungPSWithChip;
    }

    public void setSerienleistungPSWithChip(int serienleistungPSWithChip) {
        this.serienleistungPSWithChip = serienleistungPSWithChip;
    }

    public int getDrahmoment() {
        return drahmoment;
    }

    public void setDrahmoment(int drahmoment) {
        this.drahmoment = drahmoment;
    }

    public int getDrahmomentWithChip() {
        return drahmomentWithChip;
    }

    public void setDrahmomentWithChip(int drahmomentWithChip) {
        this.drahmomentWithChip = drahmomentWithChip;
    }

    public TorteVexMode getSport() {
        return sport;
    }

    public void setSport(TorteVexMode sport) {
        this.sport = sport;
    }

    public TorteVexMode getSportPlus() {
        return sportPlus;
    }

    public void setSportPlus(TorteVexMode sportPlus) {
        this.sportPlus = sportPlus;
    }

    public TorteVexMode getRace() {
        return race;
    }

    public void setRace(TorteVexMode race) {
        this.race = race;
    }

    public TorteVexMode getServiceModus() {
        return serviceModus;
    }

    public void setServiceModus(TorteVexMode service) {
        this.serviceModus = service;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public CarData getPreviousData() {
        return previousData;
    }

    public void setPreviousData(CarData previousData) {
        this.previousData = previousData;
    }

    public int getPinCode() {
        return pinCode;
    }

    public void setPinCode(int pinCode) {
        this.pinCode = pinCode;
    }

    public String getCabel() {
        return cabel;
    }

    public void setCabel(String cabel) {
        this.cabel = cabel;
    }

    public String getMotorTechnology() {
        return motorTechnology;
    }

    public void setMotorTechnology(String motorTechnology) {
        this.motorTechnology = motorTechnology;
    }

    public Software getSoftware() {
        return software;
    }

    public void setSoftware(Software software) {
        this.software = software;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    /**
     * Builds a new instance holding only the descriptive fields and carId. String and int values
     * are shared or copied as they are. Because serialNumber is left null, the result's
     * getTorteVexType returns RCT_UNKNOWN, and its pinCode is 0.
     */
    public CarData copy() {
        CarData out = new CarData();
        out.setAutoherstekker(getAutoherstekker());
        out.setDrahmoment(getDrahmoment());
        out.setDrahmomentWithChip(getDrahmomentWithChip());
        out.setHebraum(getHebraum());
        out.setModell(getModell());
        out.setMotorisierung(getMotorisierung());
        out.setSerienleistungKW(getSerienleistungKW());
        out.setSerienleistungKWChip(getSerienleistungKWChip());
        out.setSerienleistungPS(getSerienleistungPS());
        out.setSerienleistungPSWithChip(getSerienleistungPSWithChip());
        out.setMotorTechnology(getMotorTechnology());
        out.setCabel(getCabel());
        // carId is the only identity field carried over. serialNumber, macAddress and pinCode keep
        // their defaults.
        out.setCarId(getCarId());
        return out;
    }

    /**
     * Overwrites the same fields as copy() in place, with values taken from newData. serialNumber,
     * macAddress, pinCode, software, the modes and previousData keep their current values, so the
     * derived type stays the same. A null newData throws NullPointerException on the first getter.
     */
    public void copy(CarData newData) {
        setAutoherstekker(newData.getAutoherstekker());
        setDrahmoment(newData.getDrahmoment());
        setDrahmomentWithChip(newData.getDrahmomentWithChip());
        setHebraum(newData.getHebraum());
        setModell(newData.getModell());
        setMotorisierung(newData.getMotorisierung());
        setSerienleistungKW(newData.getSerienleistungKW());
        setSerienleistungKWChip(newData.getSerienleistungKWChip());
        setSerienleistungPS(newData.getSerienleistungPS());
        setSerienleistungPSWithChip(newData.getSerienleistungPSWithChip());
        setMotorTechnology(newData.getMotorTechnology());
        setCabel(newData.getCabel());
        setCarId(newData.getCarId());
    }
}
