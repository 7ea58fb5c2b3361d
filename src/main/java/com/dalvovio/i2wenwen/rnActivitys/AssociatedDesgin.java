package com.dalvovio.i2wenwen.rnActivitys;

import com.facebook.react.ReactActivity;

/**
 * The JavaScript screen that picks the design parts of an issue; AssociatePartsModule answers. It is started with extra "bundle", a Bundle whose "bundle" is
 * the JSON it shows.
 */
public class AssociatedDesgin extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "AssociatedDesgin";
    }
}
