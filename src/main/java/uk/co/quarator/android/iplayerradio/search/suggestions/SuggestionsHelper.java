package uk.co.quarator.android.iplayerradio.search.suggestions;

public class SuggestionsHelper {
}
