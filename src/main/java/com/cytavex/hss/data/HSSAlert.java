/*
 * Immutable holder of an alert's title, message and two name and type button pairs, set once by
 * the constructor and read through getters. Names and types pair by number, button1Name with
 * button1Type and button2Name with button2Type; the constructor takes both names before both
 * types, so argument order matters when building one.
 */
package com.cytavex.hss.data;

/**
 * An alert sent by the HSS server, with up to two buttons; a button type of -1 means none was given.
 */
public class HSSAlert {
    private final String title;
    private final String message;
    private final String button1Name;
    private final String button2Name;
    private final int button1Type;
    private final int button2Type;

    public HSSAlert(String title, String message, String button1Name, String button2Name, int button1Type,
                    int button2Type) {
        this.title = title;
        this.message = message;
        this.button1Name = button1Name;
        this.button2Name = button2Name;
        this.button1Type = button1Type;
        this.button2Type = button2Type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButton1Name() {
        return button1Name;
    }

    public String getButton2Name() {
        return button2Name;
    }

    public int getButton1Type() {
        return button1Type;
    }

    public int getButton2Type() {
        return button2Type;
    }
}
