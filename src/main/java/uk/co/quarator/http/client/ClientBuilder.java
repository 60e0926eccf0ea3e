/*
 * Fluent contract for configuring a client: setters return the builder for chaining, and build()
 * yields the Requester.
 */
package uk.co.quarator.http.client;

import java.util.concurrent.TimeUnit;

import uk.co.quarator.http.Requester;
import uk.co.quarator.http.useragent.UserAgent;

public interface ClientBuilder {
    ClientBuilder setTimeout(long timeout, TimeUnit unit);

    ClientBuilder setClientInfo(UserAgent userAgent);

    Requester build();
}
