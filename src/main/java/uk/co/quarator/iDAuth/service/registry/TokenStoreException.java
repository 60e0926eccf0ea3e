/*
 * Checked wrapper that carries the cause of a failed map load or save.
 */
package uk.co.quarator.iDAuth.service.registry;

public final class TokenStoreException extends Throwable {

    public TokenStoreException(Throwable e) {
        super(e);
    }

}
