/*
 * Maps six ResponseControlMode values to a string id, a progress drawable id and a color id
 * through three static tables filled at class load. Each getter is a plain map lookup, so a mode
 * missing from a table, or null, gives null instead of an id. A caller that unboxes that Integer
 * into an int then throws.
 */
package com.tortevex.app.tools;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.tortevex.app.model.ResponseControlMode;
import com.tortevex.chiptuning.R;

import java.util.HashMap;
import java.util.Map;

public final class ResponseControlTool {

    /**
     * Double-brace initialization makes an anonymous HashMap subclass whose instance initializer
     * runs these puts.
     */
    private static Map<ResponseControlMode, Integer> stringMap = new HashMap<ResponseControlMode, Integer>() {{
        put(ResponseControlMode.ECO, R.string.responsecontrol_mode_efficiency_full);
        put(ResponseControlMode.ECOPLUS, R.string.responsecontrol_mode_efficiencyplus_full);
        put(ResponseControlMode.SPORT, R.string.responsecontrol_mode_sport_full);
        put(ResponseControlMode.SPORTPLUS, R.string.responsecontrol_mode_sportplus_full);
        put(ResponseControlMode.RACE, R.string.responsecontrol_mode_race_full);
        put(ResponseControlMode.RACEPLUS, R.string.responsecontrol_mode_raceplus_full);
    }};

    /**
     * The keys are the same as in stringMap, so each mode's label and progress image stay paired;
     * each plus variant has its own drawable.
     */
    private static Map<ResponseControlMode, Integer> progressMap = new HashMap<ResponseControlMode, Integer>() {{
        put(ResponseControlMode.ECO, R.drawable.img_r_c_e_progress);
        put(ResponseControlMode.ECOPLUS, R.drawable.img_r_c_e_plus_progress);
        put(ResponseControlMode.SPORT, R.drawable.img_r_c_s_progress);
        put(ResponseControlMode.SPORTPLUS, R.drawable.img_r_c_s_plus_progress);
        put(ResponseControlMode.RACE, R.drawable.img_r_c_r_progress);
        put(ResponseControlMode.RACEPLUS, R.drawable.img_r_c_r_plus_progress);
    }};

    /**
     * Each plus mode uses the matching "_plus" color entry of its base mode.
     */
    private static Map<ResponseControlMode, Integer> colorMap = new HashMap<ResponseControlMode, Integer>() {{
        put(ResponseControlMode.ECO, R.color.responsecontrol_mode_efficiency_full);
        put(ResponseControlMode.ECOPLUS, R.color.responsecontrol_mode_efficiency_full_plus);
        put(ResponseControlMode.SPORT, R.color.responsecontrol_mode_sport_full);
        put(ResponseControlMode.SPORTPLUS, R.color.responsecontrol_mode_sport_full_plus);
        put(ResponseControlMode.RACE, R.color.responsecontrol_mode_race_full);
        put(ResponseControlMode.RACEPLUS, R.color.responsecontrol_mode_race_full_plus);
    }};

    private ResponseControlTool() {
    }

    /**
     * The annotation lets lint check that the result is used as a string resource, even though an
     * unmapped mode returns null.
     */
    @StringRes
    public static Integer getStringResource(ResponseControlMode mode) {
        return stringMap.get(mode);
    }

    @DrawableRes
    public static Integer getDrawableResource(ResponseControlMode mode) {
        return progressMap.get(mode);
    }

    @ColorRes
    public static Integer getColorResource(ResponseControlMode mode) {
        return colorMap.get(mode);
    }
}
