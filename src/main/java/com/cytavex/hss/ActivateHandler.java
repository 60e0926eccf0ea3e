/*
 * Builds an activation result from SAX events: the activation state comes from an attribute, and a
 * device list is collected from nested elements. Each device is built when its start tag is seen
 * and appended to the list when its end tag closes.
 */
package com.cytavex.hss;

import com.cytavex.hss.xml.ResponseStatusHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ActivateHandler extends ResponseStatusHandler {

    /**
     * Stays -1 if no activation element is parsed; a non-numeric state attribute makes parseInt
     * throw.
     */
    private int activationState = -1;
    private List<Device> devices = null;
    private Device device = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
	super.startElement(uri, localName, qName, attributes);

	if(localName.equals("activation")) {
	    activationState = Integer.parseInt(attributes.getValue("state"));
	}
	else if(localName.equals("devices")) {
	    // A device element is only handled after a devices start tag has created this list,
	    // because endElement appends to it.
	    devices = new ArrayList<Device>();
	}
	else if(localName.equals("device")) {
	    // A missing activationDate attribute becomes 0.
	    long activationDate = attributes.getValue("activationDate") != null ? Long.valueOf(attributes.getValue("activationDate")) : 0;

	    device = new Device(attributes.getValue("id"), attributes.getValue("name"), activationDate);
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
	super.endElement(uri, localName, qName);

	if(localName.equals("device")) {
	    devices.add(device);
	}
    }

    public int getActivationState() {
	return activationState;
    }

    public List<Device> getDevices() {
	// Returns null when the response had no devices element.
	return devices;
    }
}
