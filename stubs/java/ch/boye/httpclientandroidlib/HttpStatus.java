/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib;

public interface HttpStatus {
    int SC_OK = org.apache.http.HttpStatus.SC_OK;
    int SC_PARTIAL_CONTENT = org.apache.http.HttpStatus.SC_PARTIAL_CONTENT;
    int SC_MOVED_PERMANENTLY = org.apache.http.HttpStatus.SC_MOVED_PERMANENTLY;
    int SC_MOVED_TEMPORARILY = org.apache.http.HttpStatus.SC_MOVED_TEMPORARILY;
    int SC_SEE_OTHER = org.apache.http.HttpStatus.SC_SEE_OTHER;
    int SC_TEMPORARY_REDIRECT = org.apache.http.HttpStatus.SC_TEMPORARY_REDIRECT;
    int SC_REQUESTED_RANGE_NOT_SATISFIABLE = org.apache.http.HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
}
