/*
 * Runs MediaSelectorClient against a fake transport that records each TransportRequest. The
 * transport either hands back a fixed body or reports a status code and then a failure. Everything
 * runs synchronously, so each outcome is in the outcomes list by the time request returns.
 * SELECTION holds a 128 media with four connections of mixed protocol, format and priority, and a
 * 320 media with one hls connection that has no priority. The tests check the URL built from the
 * base, media set, id and query; the X-Client-Id header; the filtering and ordering of
 * connections; the error class for each failure; and how the parser treats an empty or missing
 * media list.
 */
package uk.co.quarator.mediaselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.android.mediaselector.model.MediaSelectionParser;
import uk.co.quarator.mediaselector.errors.HttpError;
import uk.co.quarator.mediaselector.errors.MediaSelectorError;
import uk.co.quarator.mediaselector.errors.NotFoundError;
import uk.co.quarator.mediaselector.servermodels.Connection;
import uk.co.quarator.mediaselector.servermodels.Media;

public class MediaSelectorClientTest {
    private static final String SELECTION = "{\"media\":["
            + "{\"bitrate\":\"128\",\"connection\":["
            + "{\"href\":\"http://b/128.mpd\",\"protocol\":\"http\",\"transferFormat\":\"dash\",\"priority\":\"20\",\"supplier\":\"b\"},"
            + "{\"href\":\"http://a/128.mpd\",\"protocol\":\"http\",\"transferFormat\":\"dash\",\"priority\":\"10\",\"supplier\":\"a\"},"
            + "{\"href\":\"https://a/128.mpd\",\"protocol\":\"https\",\"transferFormat\":\"dash\",\"priority\":\"1\"},"
            + "{\"href\":\"http://a/128.m3u8\",\"protocol\":\"http\",\"transferFormat\":\"hls\",\"priority\":\"5\"}]},"
            + "{\"bitrate\":\"320\",\"connection\":[{\"href\":\"http://a/320.m3u8\",\"protocol\":\"http\",\"transferFormat\":\"hls\"}]}]}";

    private final List<TransportRequest> requests = new ArrayList<>();
    private final List<Object> outcomes = new ArrayList<>();

    /**
     * A status of 200 hands the body to onResponse. Any other status calls onStatusCode and then
     * onFailure, and the body is never used.
     */
    private MediaSelectorClient client(final String body, final int status) {
        return new MediaSelectorClient.Builder()
                .withConfiguration(new MediaSelectorConfiguration() {
                    @Override
                    public String getBaseUrl() {
                        return "http://localhost/ms";
                    }

                    @Override
                    public String getClientId() {
                        return "radio";
                    }

                    @Override
                    public MediaSet getDefaultMediaSet() {
                        return MediaSet.of("mobile");
                    }
                })
                .withTransport((request, callback) -> {
                    requests.add(request);
                    if (status == 200) {
                        callback.onResponse(body);
                    } else {
                        callback.onStatusCode(status);
                        callback.onFailure("HTTP " + status);
                    }
                }).build();
    }

    private void request(MediaSelectorClient client, MediaSelectorRequestBuilder builder) {
        client.request(builder.build(), new MediaSelectorCallback() {
            @Override
            public void onMediaSelected(MediaSelection selection) {
                outcomes.add(selection);
            }

            @Override
            public void onError(MediaSelectorError error) {
                outcomes.add(error);
            }
        });
    }

    @Test
    public void selectsTheRequestedKindOfConnectionInPriorityOrder() throws Exception {
        request(client(SELECTION, 200), new MediaSelectorRequestBuilder(MediaIdentifier.of("p0001"))
                .withProtocol("http").withTransferFormats(List.of("dash", "hls")).withMediaSet(MediaSet.of("pc")));

        // The media set given on the request, pc, replaces the default mobile. The query lists
        // proto and then the transfer formats joined by a comma.
        assertEquals("http://localhost/ms/pc/p0001?proto=http&transferformat=dash,hls", requests.get(0).getUrl());
        assertEquals("radio", requests.get(0).getHeaders().get("X-Client-Id"));
        List<Media> media = ((MediaSelection) outcomes.get(0)).getMedia();
        assertEquals(2, media.size());
        assertEquals(Integer.valueOf(128), media.get(0).getBitrate());
        List<String> hrefs = new ArrayList<>();
        for (Connection connection : media.get(0).getConnections()) {
            hrefs.add(connection.getHref());
        }
        // The https connection is dropped because the request asks for http. The rest are sorted
        // by ascending priority: hls 5, then dash 10 from a, then dash 20 from b.
        assertEquals(List.of("http://a/128.m3u8", "http://a/128.mpd", "http://b/128.mpd"), hrefs);
        // The 320 connection is kept even though it has no priority.
        assertEquals("http://a/320.m3u8", media.get(1).getConnections().get(0).getHref());
    }

    @Test
    public void leavesOutMediaWithNoConnectionOfTheRequestedKindAndUsesTheDefaultMediaSet() throws Exception {
        request(client(SELECTION, 200), new MediaSelectorRequestBuilder(MediaIdentifier.of("s1")).withTransferFormats(List.of("dash")));

        // With no protocol there is no proto parameter, and the configuration's default media set
        // mobile is used.
        assertEquals("http://localhost/ms/mobile/s1?transferformat=dash", requests.get(0).getUrl());
        List<Media> media = ((MediaSelection) outcomes.get(0)).getMedia();
        // The 320 media has only hls, so it is left out. With no protocol filter, the https dash
        // connection with priority 1 comes first.
        assertEquals(1, media.size());
        assertEquals("https://a/128.mpd", media.get(0).getConnections().get(0).getHref());
    }

    @Test
    public void anEmptyListOfTransferFormatsKeepsEveryFormat() throws Exception {
        request(client(SELECTION, 200), new MediaSelectorRequestBuilder(MediaIdentifier.of("s1")).withTransferFormats(List.of()));

        // An empty list adds no transferformat parameter and keeps both media.
        assertEquals("http://localhost/ms/mobile/s1", requests.get(0).getUrl());
        assertEquals(2, ((MediaSelection) outcomes.get(0)).getMedia().size());
    }

    @Test
    public void reportsFailuresByKind() {
        MediaSelectorRequestBuilder request = new MediaSelectorRequestBuilder(MediaIdentifier.of("p0001"));
        request(client(null, 404), request);
        request(client(null, 403), request);
        request(client("<html>", 200), request);

        // A 404 gives NotFoundError, a 403 gives an HttpError carrying the status, and a 200 body
        // that does not parse gives a plain MediaSelectorError (checked by exact class).
        assertTrue(outcomes.get(0) instanceof NotFoundError);
        assertEquals(403, ((HttpError) outcomes.get(1)).getStatusCode());
        assertEquals(MediaSelectorError.class, outcomes.get(2).getClass());
    }

    @Test
    public void aSelectionWithNoMediaHasNoneToGive() {
        try {
            // An empty media array still parses, but getMedia throws MediaSelectionException; JSON
            // with no media key at all makes parse throw IllegalArgumentException.
            MediaSelectionParser.parse("{\"media\":[]}").getMedia();
            fail();
        } catch (MediaSelectionException expected) {
        }
        try {
            MediaSelectionParser.parse("{\"result\":\"none\"}");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
