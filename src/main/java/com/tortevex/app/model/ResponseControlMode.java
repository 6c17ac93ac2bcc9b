/*
 * Names the response control modes, ECOPLUS through RACEPLUS, plus an UNKNOWN entry.
 */
package com.tortevex.app.model;

public enum ResponseControlMode {
    ECOPLUS,
    ECO,
    NEUTRAL,
    SPORT,
    SPORTPLUS,
    RACE,
    RACEPLUS,
    UNKNOWN
}
