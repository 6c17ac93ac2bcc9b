/*
 * Maps a performance value to a display name and a color resource for the active car. Both methods
 * compare the value against the sport-plus, sport, race and service-mode settings in that order. A
 * null setting is skipped, and the first match wins. Each comparison reads the active car data
 * from the CarInfoManager again.
 */
package com.tortevex.app.tools;

import android.content.Context;
import android.support.annotation.ColorRes;

import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.chiptuning.R;

public final class UltimateConnectTool {

    private UltimateConnectTool() {
    }

    /**
     * Returns name for requested performance
     *
     * @param performance requested performance
     * @return name as string
     */
    public static String getText(Context context, CarInfoManager carInfoManager, int performance) {
        // Returned as-is when no setting matches or all settings are null. Unlike the other
        // branches, it is a literal rather than a string resource.
        String name = "Kaine Daten";

        // Order matters: if SportPlus and Sport share one performance value, e.g. 100, only this
        // branch runs and the uc_settingsport text is returned.
        if (carInfoManager.getActiveCarData().getSportPlus() != null && performance == carInfoManager.getActiveCarData().getSportPlus().getPerformance()) {
            name = context.getString(R.string.uc_settingsport);
        } else if (carInfoManager.getActiveCarData().getSport() != null && performance == carInfoManager.getActiveCarData().getSport().getPerformance()) {
            name = context.getString(R.string.uc_settingefficiency);
        } else if (carInfoManager.getActiveCarData().getRace() != null && performance == carInfoManager.getActiveCarData().getRace().getPerformance()) {
            name = context.getString(R.string.uc_settingsrace);
        } else if (carInfoManager.getActiveCarData().getServiceModus() != null && performance == carInfoManager.getActiveCarData().getServiceModus().getPerformance()) {
            name =  context.getString(R.string.uc_servicemodus);
        }
        return name;
    }

    /**
     * Returns color for requested performance
     *
     * @param performance requested performance
     * @return color
     */
    @ColorRes
    public static int getColor(CarInfoManager carInfoManager, int performance) {
        // The default is the service color, so an unmatched value looks the same as service mode,
        // and the service branch below sets the same value again.
        int color = R.color.service;

        // Checks run in the same order as getText, so the name and color returned for one value
        // stay paired.
        if (carInfoManager.getActiveCarData().getSportPlus() != null && performance == carInfoManager.getActiveCarData().getSportPlus().getPerformance()) {
            color = R.color.sport;
        } else if (carInfoManager.getActiveCarData().getSport() != null && performance == carInfoManager.getActiveCarData().getSport().getPerformance()) {
            color = R.color.efficiency;
        } else if (carInfoManager.getActiveCarData().getRace() != null && performance == carInfoManager.getActiveCarData().getRace().getPerformance()) {
            color = R.color.race;
        } else if (carInfoManager.getActiveCarData().getServiceModus() != null && performance == carInfoManager.getActiveCarData().getServiceModus().getPerformance()) {
            color = R.color.service;
        }
        return color;
    }
}
