/*
 * Turns a Metadata2 description into a ready-to-start Download.
 */
package uk.co.quarator.download;

public interface DownloadBuilder {
    Download build(Metadata2 metadata);
}
