package com.dalvovio.i2wenwen.rnActivitys;

import com.facebook.react.ReactActivity;

/**
 * The JavaScript screen that picks the participants of an issue; AssignParticipantsModule answers. It is started with extra "bundle", a Bundle whose "bundle" is
 * the JSON it shows.
 */
public class chooseParticipants extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "chooseParticipants";
    }
}
