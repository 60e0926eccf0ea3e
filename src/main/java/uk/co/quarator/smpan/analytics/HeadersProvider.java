/*
 * Supplies request headers as name-to-value pairs, which LoggingMpdParser adds to its parse
 * failure messages.
 */
package uk.co.quarator.smpan.analytics;

import java.util.Map;

public interface HeadersProvider {
    Map<String,String> headers();
}
