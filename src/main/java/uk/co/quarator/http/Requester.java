package uk.co.quarator.http;

import uk.co.quarator.http.request.Request2;

public interface Requester {

	/**
	 * @return Cancellable can be used to cancel the request. eg. if your view/object that requested
	 * this goes away and the data is no longer required.
	 *
	 * @param request Request type (Request2) holds all data required to fulfil a request, builder
	 * style (RequestBuilder)
	 * @param responseSuccessListener notified with the response when the request succeeds
	 * @param networkErrorListener notified with the error when the request fails
	 */
	<RESPONSE_TYPE> Cancellable request(
			Request2<RESPONSE_TYPE> request,
			SuccessListener<RESPONSE_TYPE> responseSuccessListener,
			ErrorListener networkErrorListener);

	public interface SuccessListener<RESPONSE_TYPE> {
		void success(Response2<RESPONSE_TYPE> response);
	}

	public interface ErrorListener {
		void error(NetworkError error);
	}

}
