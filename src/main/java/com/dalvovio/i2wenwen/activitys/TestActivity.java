/*
 * Test screen whose button handler opens the participant-choosing screen.
 */
package com.dalvovio.i2wenwen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.rnActivitys.chooseParticipants;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    /**
     * Referenced from the layout as the click handler, so it must stay public and take a View.
     */
    public void TestClick(View view) {
        startActivity(new Intent(getApplicationContext(), chooseParticipants.class));
    }
}
