/*
 * Gson-mapped list of the versions available for a programme; each nested class mirrors one level
 * of the JSON. Each version carries its types, warnings and availability windows, and the helpers
 * on Version read the warning block.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import java.util.Date;

public final class NitroAvailableVersions
{
    public int available;
    public Version[] version;

    public static class Version
    {
        public String pid;
        public String duration;
        public Type types;
        public Warnings warnings;
        public Availabilities availabilities;

        public static class Type
        {
            public String[] type;
        }

        public static class Warnings
        {
        	
			public WarnngTexts warning_texts;
            
			public static class WarnngTexts {
				public static class WarningText {
					public String length; 
		        	/**
		        	 * The text body sits under the JSON key "$", which is not a valid Java name,
		        	 * so it is mapped onto value.
		        	 */
		        	@com.google.gson.annotations.SerializedName("$") public String value;
				}
				public WarningText[] warning_text;
			}
        }
        
        
        public static class Availabilities
        {
            public Availability[] availability;

            public static class Availability
            {
                public Date scheduled_start;
                public Date scheduled_end;
                public String status;
                public MediaSets media_sets;

                public static class MediaSets
                {
                    public MediaSet[] media_set;

                    public static class MediaSet
                    {
                        public String name;
                        public Date actual_start;
                    }
                }
            }
        }
        
        /**
         * True whenever a warnings block exists, even if it holds no texts.
         */
        public boolean hasWarning() {
			return warnings != null;
		}
        
        /**
         * Call hasWarning first, since warnings is dereferenced without a check. Returns the value
         * of the first text whose length is "short", or an empty string when none matches; for
         * texts of length "long" then "short", the second one's value is returned.
         */
        public String getShortWarning() {
        	String warning = "";
			if (warnings.warning_texts != null && warnings.warning_texts.warning_text != null) {
				for (Warnings.WarnngTexts.WarningText text : warnings.warning_texts.warning_text) {
					if ("short".equals(text.length)) {
						warning = text.value;
						break;
					}
				}
			}
			return warning;
		}
    }
}
