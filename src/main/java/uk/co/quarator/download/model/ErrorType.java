/*
 * Two failure kinds; FileTransfer reports execution errors as network.
 */
package uk.co.quarator.download.model;

public enum ErrorType {
    general,
    network
}
