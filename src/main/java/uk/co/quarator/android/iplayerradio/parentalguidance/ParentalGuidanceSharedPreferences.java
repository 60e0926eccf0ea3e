package uk.co.quarator.android.iplayerradio.parentalguidance;

public class ParentalGuidanceSharedPreferences {
}
