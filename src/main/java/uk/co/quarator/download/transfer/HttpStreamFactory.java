/*
 * Wraps a URI in an HttpStream without connecting. If toURL throws MalformedURLException, the
 * trace is printed and null is returned instead.
 */
package uk.co.quarator.download.transfer;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HttpStreamFactory implements StreamFactory {
    @Override
    public Stream open(URI uri) {
        try {
            URL url = uri.toURL();
            return new HttpStream(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
