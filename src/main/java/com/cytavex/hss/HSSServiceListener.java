/*
 * Declares one callback per HSS service call; each receives its results together with an HSSError,
 * so an implementer checks the error first, since the other arguments carry no stated meaning when
 * the call failed.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;

import java.util.ArrayList;

/**
 * Results of the HSS service calls; the error is null on success.
 */
public interface HSSServiceListener {
    void onCatalogReceived(ArrayList<Movie> movies, HSSError error);

    void onHSSTokenReceived(String contentId, String token, HSSError error);

    void onHeartBitComplete(long timeStamp, int code, HSSError error, String message);

    void onRegisterDeviceResult(int code, HSSError error);

    void onActivateDeviceResult(int code, HSSError error, String[] devices, String right);

    void onDeactivateDeviceResult(int code, HSSError error, String right);

    void onDeactivateAndActivateDeviceResult(int code, HSSError error, String[] devices, String right);
}
