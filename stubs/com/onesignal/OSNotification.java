/*
 * Only a title, body and launch URL, whereas OneSignal's notification carries more fields.
 */
package com.onesignal;

/** Stand-in for the OneSignal push SDK (served, but it cannot run here and no push reaches this machine). A received push: its title, body and launch URL. */
public class OSNotification {
    private final String title;
    private final String body;
    private final String launchURL;

    public OSNotification(String title, String body, String launchURL) {
        this.title = title;
        this.body = body;
        this.launchURL = launchURL;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLaunchURL() {
        return launchURL;
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(this);
    }
}
