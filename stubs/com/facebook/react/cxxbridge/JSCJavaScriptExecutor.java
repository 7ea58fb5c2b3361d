/* Stand-in for React Native's JSCJavaScriptExecutor. */
package com.facebook.react.cxxbridge;

import java.util.Map;

public class JSCJavaScriptExecutor extends JavaScriptExecutor {
    public static class Factory implements JavaScriptExecutor.Factory {
        /**
         * The config is dropped here, while React Native's factory keeps it for the executor it
         * creates.
         */
        public Factory(Map<String, Object> jscConfig) {
        }
    }
}
