/*
 * Runs a search over HTTP. The query becomes a URL, one request is sent through the Requester, and
 * the body is parsed with the ResponseTransformer. Exactly one outcome is delivered back through
 * the SearchRequest: results, a parse error, or an invalid-response-code error.
 */
package uk.co.quarator.searchsuggest.service;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

public class NetworkSearchService<T> implements SearchService<T> {

    private final Requester client;
    private final UrlBuilder urlBuilder;
    private final ResponseTransformer<T> parser;

    public static <T> SearchService<T> create(Requester client, UrlBuilder urlBuilder, ResponseTransformer<T> parser) {
        return new NetworkSearchService<T>(client, urlBuilder, parser);
    }

    private NetworkSearchService(Requester requester, UrlBuilder urlBuilder, ResponseTransformer<T> responseTransformer) {
        this.client = requester;
        this.urlBuilder = urlBuilder;
        this.parser = responseTransformer;
    }

    @Override
    public void search(final SearchRequest<T> request) {
        // The URL is built synchronously on the calling thread, so a builder failure throws from
        // search rather than being delivered as an error.
        Request2 httpRequest = RequestBuilder.forUrl(urlBuilder.buildUrl(request.getQuery()).toString()).build();
        client.request(httpRequest,
                new Requester.SuccessListener() {
                    @Override
                    public void success(Response2 response) {
                        try {
                            T results = parser.transform(response.body);
                            request.deliverResult(results);
                        } catch (SearchParseException e) {
                            // The parse exception's detail is dropped, and the caller sees only
                            // PARSE_ERROR.
                            request.deliverError(SearchError.PARSE_ERROR);
                        }
                    }
                },
                new Requester.ErrorListener() {
                    @Override
                    public void error(NetworkError error) {
                        // Every NetworkError maps to INVALID_RESPONSE_CODE, whatever its cause.
                        request.deliverError(SearchError.INVALID_RESPONSE_CODE);
                    }
                }
        );
    }
}
