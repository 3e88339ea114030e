package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. A plain activity: no cast device exists here, so it controls nothing. */
public class ExpandedControllerActivity extends AppCompatActivity {
}
