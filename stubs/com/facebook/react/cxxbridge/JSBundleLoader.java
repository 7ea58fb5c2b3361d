/* Stand-in for React Native's JSBundleLoader: names the bundle file to run. */
package com.facebook.react.cxxbridge;

public abstract class JSBundleLoader {
    public static JSBundleLoader createFileLoader(final String fileName) {
        return new JSBundleLoader() {
            @Override
            public String getSourceUrl() {
                return fileName;
            }
        };
    }

    public abstract String getSourceUrl();
}
