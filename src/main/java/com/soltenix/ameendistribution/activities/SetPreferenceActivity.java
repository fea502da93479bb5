package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.os.Bundle;

import com.soltenix.ameendistribution.core.PrefsFragment;

/**
 * Hosts the settings. Started with the extra "ShowOurPreferenceScreen" (see PrefsFragment), this
 * instance shows only the printing screen.
 */
public class SetPreferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }
}
