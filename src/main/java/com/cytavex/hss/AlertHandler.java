/*
 * Turns an alert element into an HSSAlert by collecting its title and message text and the name
 * and type of its two buttons. The inAlert flag limits child handling to elements inside an alert,
 * and the HSSAlert is built only when the alert closes.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSAlert;
import com.cytavex.hss.xml.ResponseStatusHandler;

import org.xml.sax.Attributes;

public class AlertHandler extends ResponseStatusHandler {

    private HSSAlert alert = null;
    private boolean inAlert = false;
    private String title;
    private String message;
    private String button1Name;
    private String button2Name;
    private int button1Type;
    private int button2Type;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
	super.startElement(uri, localName, qName, attributes);

	// Each new alert clears the values left by an earlier one, so with several alerts only the
	// last is kept.
	if(localName.equals("alert")) {
	    inAlert = true;
	    title = null;
	    message = null;
	    button1Name = null;
	    button2Name = null;
	    button1Type = -1;
	    button2Type = -1;
	}
	else if(inAlert && localName.equals("button1")) {
	    // A button without a type attribute keeps -1.
	    if(attributes.getValue("type") != null) {
	    	button1Type = Integer.parseInt(attributes.getValue("type"));
	    }
	    button1Name = attributes.getValue("name");
	}
	else if(inAlert && localName.equals("button2")) {
	    if(attributes.getValue("type") != null) {
	    	button2Type = Integer.parseInt(attributes.getValue("type"));
	    }
	    button2Name = attributes.getValue("name");
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
    	super.endElement(uri, localName, qName);

    	if(inAlert && localName.equals("title")) {
    		// Reads text from mSb, inherited from ResponseStatusHandler, and trims the surrounding
    		// whitespace.
    		title = mSb.toString().trim();
    	}
    	else if(inAlert && localName.equals("message")) {
    		message = mSb.toString().trim();
    	}
    	else if(localName.equals("alert")) {
    		inAlert = false;
    		alert = new HSSAlert(title, message, button1Name, button2Name, button1Type, button2Type);
    	}
    }

    public HSSAlert getAlert() {
    	// Null until a closing alert tag has been parsed.
    	return alert;
    }

}
