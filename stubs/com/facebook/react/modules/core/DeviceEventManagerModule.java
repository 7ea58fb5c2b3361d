/*
 * Stand-in for React Native's DeviceEventManagerModule: there is no JavaScript here, so every
 * event the app emits is kept, in order, in EVENTS ({name, data}) for a run or a test to read.
 */
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<Object[]>());

    public static final RCTDeviceEventEmitter EMITTER = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            EVENTS.add(new Object[]{eventName, data});
        }
    };

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
