package com.tortevex.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The chip software of one car: version and date from the server, the config lines to upload and
 * whether they were applied. Stored with the car by Gson, so the field names must stay.
 */
public class Software {
    private String version;
    /**
     * The date of the software, as the server sends it.
     */
    private String data;
    private List<TorteVexValue> cfgFile = new ArrayList<>();
    private boolean applied = false;

    public Software() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<TorteVexValue> getCfgFile() {
        return cfgFile;
    }

    public void setCfgFile(List<TorteVexValue> cfgFile) {
        this.cfgFile = cfgFile;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}
