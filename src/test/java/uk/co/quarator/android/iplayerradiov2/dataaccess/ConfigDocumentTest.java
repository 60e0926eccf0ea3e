/*
 * Parses variants of the sample config document straight through ConfigStringTransformer, with no
 * feed or server involved. sample reads config.json from the test resources and applies a single
 * literal replace before parsing. Each test therefore changes one fragment of the document and
 * checks how the parsed Config treats it. The cases cover the status, station colours and their
 * fallback, mode names with unknown values, and the URL builders made from the endpoints.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigStringTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Status;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SearchSuggestUrl;
import uk.co.quarator.android.iplayerradiov2.model.StationColoursList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.searchsuggest.service.config.GroupLevelFilter;
import uk.co.quarator.searchsuggest.service.config.MediaTypeFilter;
import uk.co.quarator.searchsuggest.service.config.SiteFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The rules by which the config document becomes the app's Config: status, colours, modes, and
 * the URL builders made from its endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigDocumentTest {

    private static uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config sample(String from, String to) throws Exception {
        // With both arguments empty, replace leaves the document as it was. A fragment that does
        // not occur also leaves it unchanged, so a mistyped from silently tests the plain sample.
        return ConfigStringTransformer.transformString(FeedServer.resource("config.json").replace(from, to));
    }

    @Test
    public void anyStatusButOnDisablesTheAppWithTheMessageToShow() throws Exception {
        // Status values are matched case-sensitively, so ON in capitals is not on. The app is
        // disabled, while the message and playUrl are still carried through.
        Status killed = sample("{\"appStatus\": \"on\"}", "{\"appStatus\": \"ON\", \"message\": \"Update\", \"playUrl\": \"market://app\"}").getStatus();
        assertFalse(killed.isEnabled());
        assertEquals("Update", killed.getMessage());
        assertEquals("market://app", killed.getPlayUri());

        // Removing the whole status object, including its trailing comma, also disables the app,
        // and there is no message.
        Status missing = sample("\"status\": {\"appStatus\": \"on\"},", "").getStatus();
        assertFalse(missing.isEnabled());
        assertNull(missing.getMessage());
    }

    @Test
    public void stationColoursComeFromTheConfigOrFallBackToTheGenericOnes() throws Exception {
        StationColoursList colours = sample("", "").getStationsColoursList();
        // The int hex literals above 0x7FFFFFFF are negative ints. They still equal getRGBAValue
        // because both sides are widened to long from the same int.
        assertEquals(0x80112233, colours.getFillColour("bbc_radio_one").getRGBAValue());
        assertEquals(0xFFFF0000, colours.getLineColour("bbc_radio_one").getRGBAValue());
        assertEquals(0xFFAF78A5, colours.getFillColour("bbc_radio_two").getRGBAValue());

        // Renaming the colors key hides that whole block, so even a station that has its own
        // colours falls back to the generic line colour.
        StationColoursList defaults = sample("\"colors\"", "\"unused\"").getStationsColoursList();
        assertEquals(0xFF919191, defaults.getLineColour("bbc_radio_one").getRGBAValue());
    }

    @Test
    public void unknownModesFallBackToTheirDefaults() throws Exception {
        uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config config = sample("", "");
        assertEquals(uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config.AuthToolkitMode.V5, config.getAuthToolkitMode());
        assertEquals(DownloadBitrate.HIGH_DOWNLOAD, config.getDefaultDownloadQuality());

        // Mode names are case-sensitive too: V5 in capitals is not recognised and maps to UNKNOWN.
        // An unknown download quality instead falls back to AppSettings.defaultDownloadQuality.
        uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config unknown = sample("\"v5\"", "\"V5\"");
        assertEquals(uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config.AuthToolkitMode.UNKNOWN, unknown.getAuthToolkitMode());
        assertEquals(AppSettings.defaultDownloadQuality, sample("\"hiDownload\"", "\"best\"").getDefaultDownloadQuality());
    }

    @Test
    public void urlBuildersTakeTheStaticParamsAndOnlyTheDynamicParamsTheEndpointNames() throws Exception {
        uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config config = sample("", "");

        // The static params (the two mixins) come from the endpoint. Of the dynamic ones, only
        // api_key and sid appear, because an empty end value adds no parameter.
        assertEquals("http://localhost:8765/radio/nitro/schedules?mixin=titles&mixin=images&api_key=key&sid=outlet",
                config.getNitroNowAndNextUrlBuilder().buildStationOutletUrl("key", new StationOutletId("outlet"), ""));
        // Without the flag only hls is offered; with it, dash is added after hls.
        assertEquals(Collections.singletonList("hls"), config.getMediaSelectorBaseUrlBuilder().getTransferFormats(false));
        assertEquals(Arrays.asList("hls", "dash"), config.getMediaSelectorBaseUrlBuilder().getTransferFormats(true));

        SearchSuggestUrl suggest = config.getSearchSuggestConfigBuilder();
        // The suggest endpoint contributes one static parameter, rows=10, and its three filters
        // are parsed into enums.
        assertEquals(Collections.singletonMap("rows", "10"), suggest.staticParamMap());
        assertEquals(MediaTypeFilter.AUDIO, suggest.mediaTypeFilter());
        assertEquals(SiteFilter.PROGRAMMES, suggest.siteFilter());
        assertEquals(GroupLevelFilter.ANY_GROUP_LEVEL, suggest.groupLevelFilter());

        // the feedback page (FeedbackController's web page), joined as the other page endpoints are
        assertEquals("http://localhost:8765/radio/feedback.html", config.getFeedbackPageUrlBuilder().buildQuery());
    }
}
