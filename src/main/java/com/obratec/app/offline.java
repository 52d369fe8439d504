/*
 * Shows the offline layout as a screen of its own, with no further behaviour here.
 */
package com.obratec.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class offline extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline);
    }
}
