/* Stand-in for React Native's ReactApplicationContext: the one context the host makes for the app. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
