/*
 * Fetches a remote JSON flag and reduces it to 1 or 0 through a parser attached to one reusable
 * request. refresh fetches asynchronously and runs the matching callback, fetchFlag blocks until
 * the request finishes, and both store the result for cachedFlag.
 */
package uk.co.quarator.auth;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.pipeline.Transformer;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

class FlagpoleValue implements FlagpoleSource {

    private final Requester client;
    private final Request2<Integer> request;
    /**
     * Stays 0 until a fetch succeeds, so callers read 0 before the first result.
     */
    private int cachedValue = 0;
    private Runnable onGreen;
    private Runnable onRed;

    FlagpoleValue(Requester httpClient, String url) {
        this.client = httpClient;
        this.request = RequestBuilder.forUrl(url).addTransformer(new FlagpoleParser()).build();
    }

    private class FlagpoleParser implements Transformer<byte[], Integer> {

        @Override
        public Integer transform(byte[] value) {
            try {
                JSONObject flagpole = new JSONObject(new String(value));
                // Only the bbcid-v5 field matters: RED in any letter case gives 1 and any other
                // string gives 0, while a missing field or a malformed body throws JSONException
                // and gives 0.
                return flagpole.getString("bbcid-v5").equalsIgnoreCase("RED") ? 1 : 0;
            } catch (JSONException e) {
                return 0;
            }
        }
    }

    public void refresh() {
        client.request(request, new Requester.SuccessListener<Integer>() {
            @Override
            public void success(Response2<Integer> response) {
                int value = response.data;
                cachedValue = value;
                // onGreen and onRed may be null, in which case the result is only cached.
                if (value == 0) {
                    if (onGreen != null) {
                        onGreen.run();
                    }
                } else {
                    if (onRed != null) {
                        onRed.run();
                    }
                }
            }
        }, new Requester.ErrorListener() {
            @Override
            public void error(NetworkError networkError) {
                cachedValue = 0;
                if (onGreen != null) {
                    onGreen.run();
                }
            }
        });
    }

    @Override
    public int fetchFlag() {
        // The latch turns the callback API into a blocking call: the caller waits until either
        // listener counts down, then reads the value written into the one-element array.
        final CountDownLatch latch = new CountDownLatch(1);
        final int[] result = new int[1];
        client.request(request, new Requester.SuccessListener<Integer>() {
            @Override
            public void success(Response2<Integer> response) {
                int value = response.data;
                result[0] = value;
                latch.countDown();
            }
        }, new Requester.ErrorListener() {
            @Override
            public void error(NetworkError networkError) {
                latch.countDown();
                result[0] = 0;
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Do nothing
        }
        // An interrupt ends the wait early; result[0] then still holds its default 0 unless a
        // listener has already written it, and that value is cached and returned.
        cachedValue = result[0];
        return cachedValue;
    }

    @Override
    public int cachedFlag() {
        return cachedValue;
    }

}
