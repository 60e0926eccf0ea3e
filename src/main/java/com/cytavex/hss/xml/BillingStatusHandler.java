/*
 * Reads the billingStatus attribute of a purchaseArticle element during SAX parsing, alongside the
 * base response status. The status stays on-going (1) until such an attribute is seen.
 */
package com.cytavex.hss.xml;

import android.text.TextUtils;

import org.xml.sax.Attributes;

public class BillingStatusHandler extends ResponseStatusHandler {
    public final static int PURCHASE_ARTICLE_BILLING_ON_GOING=1, PURCHASE_ARTICLE_BILLING_DONE=2, PURCHASE_ARTICLE_BILLING_FAILED=3;
    private int billingStatus;

    public BillingStatusHandler() {
        this.billingStatus = PURCHASE_ARTICLE_BILLING_ON_GOING;
    }

    public void startElement(String uri, String localName, String name, Attributes attrs) {
        super.startElement(uri, localName, name, attrs);
        if (localName.equals("purchaseArticle")) {
            // A missing or empty value keeps the previous status, and non-numeric text throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(attrs.getValue("billingStatus"))) {
                this.billingStatus = Integer.parseInt(attrs.getValue("billingStatus"));
            }
        }
    }

    public int getBillingStatus() {
        return this.billingStatus;
    }
}
