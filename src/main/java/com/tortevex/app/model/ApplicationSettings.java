/*
 * Holds the user's app settings in memory: an email kept in an encoded form, a public key, three
 * flags with field defaults, and the response-control mode together with the last mode that was
 * not NEUTRAL.
 */
package com.tortevex.app.model;

public class ApplicationSettings {
    private String email;
    private byte[] publicKey;

    private boolean autoupdate = false;
    private boolean gpsSpeed = true;
    private boolean demoMode = false;
    private ResponseControlMode xlrMode = ResponseControlMode.SPORT;
    /**
     * Starts at SPORT and is written only by setXlrMode with a mode other than NEUTRAL, so it
     * never holds NEUTRAL.
     */
    private ResponseControlMode lastNonNeutralXlrMode = ResponseControlMode.SPORT;

    public boolean isAutoupdate() {
        return autoupdate;
    }

    public void setAutoupdate(boolean autoupdate) {
        this.autoupdate = autoupdate;
    }

    public boolean getDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    public String getEmail() {
        return email.replaceAll("\\(at\\)", "@");
    }

    public void setEmail(String email) {
        // Stores each "@" as "(at)", and getEmail turns it back. A null argument throws
        // NullPointerException, and so does getEmail before any email is set.
        this.email = email.replaceAll("@", "\\(at\\)");
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }


    public boolean isGpsSpeed() {
        return gpsSpeed;
    }

    public void setGpsSpeed(boolean gpsSpeed) {
        this.gpsSpeed = gpsSpeed;
    }

    public ResponseControlMode getXlrMode() {
        return xlrMode;
    }

    public void setXlrMode(ResponseControlMode xlrMode) {
        this.xlrMode = xlrMode;
        // Example: SPORT then NEUTRAL leaves xlrMode at NEUTRAL and getLastNonNeutralXlrMode at
        // SPORT. A null mode is assigned before equals throws.
        if (!xlrMode.equals(ResponseControlMode.NEUTRAL)) {
            lastNonNeutralXlrMode = xlrMode;
        }
    }

    public ResponseControlMode getLastNonNeutralXlrMode() {
        return lastNonNeutralXlrMode;
    }
}
