/*
 * Builds a new UserAgent from the given one, then appends an "smpAndroid" product token carrying
 * the app version and an "android_os/<version>" token carrying the OS version.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.http.useragent.UserAgent;

public class UserAgentFactory {
    public UserAgent buildUserAgent(AppVersionProvider appVersionProvider,
                                    OsVersionProvider osVersionProvider,
                                    UserAgent olive) {
        return new UserAgent(olive)
                .appendProduct("smpAndroid", appVersionProvider.appVersion())
                .append(String.format("android_os/%s", osVersionProvider.osVersion()));
    }
}
