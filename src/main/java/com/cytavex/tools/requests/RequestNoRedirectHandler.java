/*
 * Turns off automatic redirects for the HTTP client: isRedirectRequested always answers false, so
 * a 3xx response reaches the caller unfollowed, and getLocationURI supplies no target.
 */
package com.cytavex.tools.requests;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.RedirectHandler;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.net.URI;

public class RequestNoRedirectHandler implements RedirectHandler 
{
	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context)
	{
		return null;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context)
	{
		return false;
	}
}
