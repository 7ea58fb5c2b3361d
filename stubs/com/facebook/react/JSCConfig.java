/* Stand-in for React Native's JSCConfig: the JavaScript engine's settings, none here. */
package com.facebook.react;

import java.util.Collections;
import java.util.Map;

public interface JSCConfig {
    JSCConfig EMPTY = new JSCConfig() {
        @Override
        public Map<String, Object> getConfigMap() {
            return Collections.emptyMap();
        }
    };

    Map<String, Object> getConfigMap();
}
