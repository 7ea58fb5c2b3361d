/*
 * Stand-in for React Native's ReactRootView. JavaScript would draw its UI here; with no
 * JavaScript it names the component it runs, and mountView plays the host's part when
 * JavaScript mounts a native view (such as <ChatView>): it creates the view through its
 * manager and puts it in the root, dropping the native view mounted before it.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private View mounted;
    private ViewManager mountedBy;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        TextView label = new TextView(getContext());
        label.setText("JavaScript component: " + moduleName);
        addView(label);
    }

    public View mountView(String viewName) {
        for (ViewManager viewManager : reactInstanceManager.getViewManagers()) {
            if (viewManager.getName().equals(viewName)) {
                View view = viewManager.createView(new ThemedReactContext(reactInstanceManager.getCurrentReactContext(), getContext()));
                removeAllViews();
                if (mounted != null) {
                    mountedBy.onDropViewInstance(mounted);
                }
                mounted = view;
                mountedBy = viewManager;
                addView(view);
                return view;
            }
        }
        throw new IllegalArgumentException("No view manager named " + viewName);
    }
}
