package com.norrovel.mxtech.chat.data;

import android.content.Context;

/**
 * Chat data manager that the application creates with its context.
 */
public class ChatManager {
    private final Context context;

    public ChatManager(Context context) {
        // Holds the given context for as long as this object lives.
        this.context = context;
    }
}
