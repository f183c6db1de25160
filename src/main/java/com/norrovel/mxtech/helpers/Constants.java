package com.norrovel.mxtech.helpers;

public class Constants {

    // Placeholder: the app's own tracking key is not part of the sources.
    public static String trackingKey = "TRACKING_KEY_PLACEHOLDER";
}
