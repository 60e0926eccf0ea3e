/*
 * Wraps the platform cookie store for the session and adapter classes.
 */
package uk.co.quarator.iDAuth.session2;

public interface CookieJar2 {

    public void flush();

    public void clearAll();

    public void expireCookie(String url, String name, String domain);

    public String getCookie(String url);
    public void setCookie(String url, String value);
}
