/*
 * A yes-or-no test that a policy applies to a given download.
 */
package uk.co.quarator.download;

public interface CachePolicy {
    boolean accepts(Download download);
}
