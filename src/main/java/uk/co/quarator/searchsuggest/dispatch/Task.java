package uk.co.quarator.searchsuggest.dispatch;

/**
 * A box containing a piece of functionality with no return value.
 */
public interface Task {
    /**
     * Shared do-nothing task, usable where a completion callback is required but not wanted.
     */
    public static final Task NO_OP = new Task() {
        @Override
        public void perform() {
        }
    };

    public void perform();
}
