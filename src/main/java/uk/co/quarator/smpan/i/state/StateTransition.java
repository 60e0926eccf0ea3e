/*
 * Pairs entering and leaving states; hasChanged is true only when their runtime classes differ.
 */
package uk.co.quarator.smpan.i.state;

public class StateTransition {

    public final PlayerState to;
    public final PlayerState from;

    public StateTransition(PlayerState to, PlayerState from) {
        this.to = to;
        this.from = from;
    }

    boolean hasChanged() {
        return to.getClass() != from.getClass();
    }

}
