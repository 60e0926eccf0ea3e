/*
 * Pulls promoted pids out of a PromotionList, with one method per kind of promotion: episode,
 * programme or image. Each method walks the list in order and keeps the pid of every promotion of
 * the matching kind. It returns the pids as an array, so an empty or non-matching list gives an
 * empty array, and duplicate pids are kept.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionList;

public class NitroConversionUtils {

	public static String[] getEpisodePidsFromPromotionList(PromotionList promotionList){
		List<String> episodePids = new ArrayList<String>();
		for(Promotion promotion : promotionList){
			if(promotion.isEpisode()){
				episodePids.add(promotion.getPromotionOfPid());
			}
		}
		// The array is pre-sized to the list, so toArray fills it directly.
		return episodePids.toArray(new String[episodePids.size()]);
	}
	
	public static String[] getAllProgrammePidsFromPromotionList(PromotionList promotionList){
		List<String> episodePids = new ArrayList<String>();
		for(Promotion promotion : promotionList){
			if(promotion.isProgramme()){
				episodePids.add(promotion.getPromotionOfPid());
			}
		}
		return episodePids.toArray(new String[episodePids.size()]);
	}
	
	public static String[] getAllImagePidsFromPromotionList(PromotionList promotionList){
		List<String> episodePids = new ArrayList<String>();
		for(Promotion promotion : promotionList){
			if(promotion.isImage()){
				episodePids.add(promotion.getPromotionOfPid());
			}
		}
		return episodePids.toArray(new String[episodePids.size()]);
	}
	
}
