package com.tortevex.app.tools;

import com.tortevex.chiptuning.R;

import java.util.Arrays;
import java.util.List;

/**
 * Ids of the info_ultimate help overlay by the font they get when it opens.
 */
public class InfoTool {

	/**
	 * The contents, set to Roboto-Regular
	 */
	public static List<Integer> getRegularIds() {
		return Arrays.asList(R.id.uc_2content, R.id.response_control_content);
	}

	/**
	 * The titles, set to Roboto-MediumItalic
	 */
	public static List<Integer> getMediumIds() {
		return Arrays.asList(R.id.uc_2title, R.id.response_control_title);
	}
}
