package com.dalvovio.i2wenwen.rnActivitys;

import com.facebook.react.ReactActivity;

/**
 * The JavaScript screen that picks who answers an issue; addrespondentsPersonModule answers. It is started with extra "bundle", a Bundle whose "bundle" is
 * the JSON it shows.
 */
public class addrespondentsPerson extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "addrespondentsPerson";
    }
}
