/*
 * Stand-in for React Native's ReactInstanceManager. React Native's bridge is native code for
 * Android devices and the JavaScript bundle is not part of this project, so no JavaScript runs:
 * this creates the one ReactApplicationContext, the packages' native modules and view managers,
 * keeps them for the app, hands activity events to the context and records which bundle file
 * was (re)loaded.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private String jsBundleFile;

    private ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        this.reactContext = new ReactApplicationContext(application);
        this.jsBundleFile = jsBundleFile;
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        reactContext.registerNativeModules(nativeModules);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    /** The bundle file JavaScript would run from: the one given at build time or loaded last. */
    public String getJSBundleFile() {
        return jsBundleFile;
    }

    private void recreateReactContextInBackground(JavaScriptExecutor.Factory jsExecutorFactory, JSBundleLoader jsBundleLoader) {
        jsBundleFile = jsBundleLoader.getSourceUrl();
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }

    public static class Builder {
        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;
        private String jsBundleFile;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            this.jsBundleFile = jsBundleFile;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(application, packages, jsBundleFile);
        }
    }
}
