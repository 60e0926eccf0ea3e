/*
 * Formats a byte count as MB, KB or bytes, choosing the unit from a total so that a current/total
 * pair shares one unit.
 */
package uk.co.quarator.android.iplayerradio.util;

public class SizeFormatHelper {
	
	public static final double BYTES_IN_MiB = 1048576.0;
	public static final double BYTES_IN_KiB = 1024.0;
	
	public static String getFormattedSize(long sizeInBytes){
		return getFormattedSize(sizeInBytes, sizeInBytes, true);
	}
	
	public static String getFormattedSize(long sizeInBytes, long totalSizeInBytes){
		return getFormattedSize(sizeInBytes, totalSizeInBytes, true);
	}
	
	public static String getFormattedSize(long sizeInBytes, boolean includeAbbreviation){
		return getFormattedSize(sizeInBytes, sizeInBytes, includeAbbreviation);
	}
	
	public static String getFormattedSize(long currentSizeInBytes, long totalSizeInBytes, boolean includeAbbreviation){
		
		String sizeStr = "";
		
		// The thresholds are strict: a total of exactly 1048576 bytes shows as 1024.0 KB, and a
		// total of 1024 bytes shows as 1024 B.
		if (totalSizeInBytes > BYTES_IN_MiB){
			//greater than one mebibyte
			sizeStr += String.format("%.1f", currentSizeInBytes / BYTES_IN_MiB);
			if(includeAbbreviation){
				sizeStr += " MB";
			}
		}else if (totalSizeInBytes > BYTES_IN_KiB){
			//greater than one kibibyte
			sizeStr += String.format("%.1f", currentSizeInBytes / BYTES_IN_KiB);
			if(includeAbbreviation){
				sizeStr += " KB";
			}
		}else{
			//in bytes
			sizeStr += currentSizeInBytes;
			if(includeAbbreviation){
				sizeStr += " B";
			}
		}
		
		return sizeStr;
	}

}
