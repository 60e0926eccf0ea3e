/*
 * Collects authentication response data from SAX events: named custom items become map entries,
 * and two URL pairs come from the cu and identifyCu elements. The identifyCu element also carries
 * two optional integer constraints.
 */
package com.cytavex.hss;

import android.text.TextUtils;

import com.cytavex.hss.xml.ResponseStatusHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class AuthenticateHandler extends ResponseStatusHandler {

    /**
     * Keys are the item name attributes; a repeated name replaces the earlier value, and a missing
     * name is stored under a null key.
     */
    private HashMap<String, String> customs = new HashMap<String, String>();
    private String itemName;
    private String cuUrl;
    private String cuSUrl;
    private String cuIUrl;
    private String cuISUrl;
    private int cuIFlag;
    private int cuISFlag;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
	super.startElement(uri, localName, qName, attributes);


	if(localName.equals("item")) {
	    itemName = attributes.getValue("name");
	}
	else if(localName.equals("cu")) {
	    cuUrl = attributes.getValue("url");
	    cuSUrl = attributes.getValue("sUrl");
	}
	else if(localName.equals("identifyCu")) {
	    cuIUrl = attributes.getValue("url");
	    cuISUrl = attributes.getValue("sUrl");
	    // An absent or empty constraint leaves the flag at 0, its int default; text that is not
	    // numeric makes parseInt throw.
	    if(!TextUtils.isEmpty(attributes.getValue("constraint"))) {
		cuIFlag = Integer.parseInt(attributes.getValue("constraint"));
	    }
	    if(!TextUtils.isEmpty(attributes.getValue("sConstraint"))) {
		cuISFlag = Integer.parseInt(attributes.getValue("sConstraint"));
	    }

	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
	super.endElement(uri, localName, qName);

	if(localName.equals("item")) {
	    // Stores the untrimmed text from the inherited mSb for the item that has just closed.
	    customs.put(itemName, mSb.toString());
	}
    } 

    public HashMap<String, String> getCustoms() {
	return customs;
    }

    public String getCuUrl() {
	return cuUrl;
    }

    public String getCuSUrl() {
	return cuSUrl;
    }

    public String getCuIUrl() {
	return cuIUrl;
    }

    public String getCuISUrl() {
	return cuISUrl;
    }

    public int getCuIFlag() {
	return cuIFlag;
    }

    public int getCuISFlag() {
	return cuISFlag;
    }

}
