/*
 * Two producers, each with a fixed numeric id that getId returns: RADIO is 1 and MUSIC is 2.
 */
package uk.co.quarator.echo.enums;

/**
 * The producer of the content; its id is handed to every delegate. A media item's producer is
 * its AT Internet media level 2.
 */
public enum Producer {
    RADIO(1),
    MUSIC(2);

    private final int id;

    Producer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
