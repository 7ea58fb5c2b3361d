/* Stand-in for React Native's JavaScriptExecutor: no JavaScript engine runs here. */
package com.facebook.react.cxxbridge;

public abstract class JavaScriptExecutor {
    public interface Factory {
    }
}
