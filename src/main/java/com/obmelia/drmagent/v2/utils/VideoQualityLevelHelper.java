package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over the selector map of each video quality level; all of them read the levels as
 * returned by the content.
 */
public class VideoQualityLevelHelper {

	/**
	 * Tells if any video quality level has custom selectors.
	 *
	 * @return <code>true</code> if there is any selector on the video quality level list, <code>false</code> otherwise.
	 */
	public static boolean hasVideoQualityLevelSelectors(DRMContent drmContent) {
		final Set<String> selectors = extractAvailableSelectors(drmContent);
		// Empty when there are no levels or none has any selectors.
		return selectors.size() > 0;
	}

	/**
	 * Extracts the used selector names in all the video quality levels contained in the content.
	 *
	 * @return a {@link java.util.Set} of {@link String} containing the selector names available.
	 */
	public static Set<String> extractAvailableSelectors(DRMContent drmContent) {
		Set<String> result = new HashSet<String>();
		List<DRMContent.VideoQualityLevel> qualityLevels = drmContent.getVideoQualityLevels();
		for (DRMContent.VideoQualityLevel qualityLevel : qualityLevels) {
			// Only keys are gathered; a selector whose value set is empty still counts.
			Set<String> selectorKeys = qualityLevel.mSelectors.keySet();
			for (String key : selectorKeys) {
				// The set merges names that repeat across levels.
				result.add(key);
			}
		}
		return result;
	}

	/**
	 * Extracts the selector values for a given selector name.
	 *
	 * @param selectorName selector name for which look for values.
	 * @return a {@link java.util.Set} of {@link String} containing the values found for that selector.
	 */
	public static Set<String> extractAvailableSelectorValues(DRMContent drmContent, String selectorName) {
		Set<String> result = new HashSet<String>();

		List<DRMContent.VideoQualityLevel> qualityLevels = drmContent.getVideoQualityLevels();
		for (DRMContent.VideoQualityLevel qualityLevel : qualityLevels) {
			final Set<Map.Entry<String, Set<String>>> entries = qualityLevel.mSelectors.entrySet();
			for (Map.Entry<String, Set<String>> entry : entries) {
				// The key is matched with equals on the map key, so a null selectorName matches
				// nothing rather than throwing.
				if (entry.getKey().equals(selectorName)) {
					// Values are merged across all levels, so one value can come from several
					// levels.
					result.addAll(entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Filter the available video quality level based on a given selector name and its selected value.
	 *
	 * @param selectorName     name of the selector
	 * @param selectedSelector value selected for that {@code selectorName}
	 * @return A {@link List} of {@link DRMContent.VideoQualityLevel}
	 */
	public static List<DRMContent.VideoQualityLevel> filterBySelectorAndSelectorValue(DRMContent drmContent, String selectorName, String selectedSelector) {
		List<DRMContent.VideoQualityLevel> qualityLevels = drmContent.getVideoQualityLevels();
		List<DRMContent.VideoQualityLevel> result = new ArrayList<DRMContent.VideoQualityLevel>();
		for (DRMContent.VideoQualityLevel qualityLevel : qualityLevels) {
			// Levels that lack the selector give null and are skipped.
			Set<String> selectorValues = qualityLevel.mSelectors.get(selectorName);
			if (selectorValues != null && selectorValues.contains(selectedSelector)) {
				result.add(qualityLevel);
			}
		}
		// Keeps the order of the levels as returned; empty when nothing matches.
		return result;
	}

	/**
	 * Compares two Objects of type {@link DRMContent.VideoQualityLevel} to tell if they are the same bitrate or not.
	 *
	 * @param videoQualityLevel      video quality level to compare (1st instance).
	 * @param otherVideoQualityLevel video quality level to compare (2nd instance).
	 * @return <code>true</code> if both got the same bitrate, <code>false</code> otherwise.
	 */
	public static boolean isSameVideoQualityLevel(DRMContent.VideoQualityLevel videoQualityLevel, DRMContent.VideoQualityLevel otherVideoQualityLevel) {
		// Only bitrate is compared, so two levels with the same bitrate but different selectors
		// count as the same.
		return videoQualityLevel.mBitRate == otherVideoQualityLevel.mBitRate;

	}
}
