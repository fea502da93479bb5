/*
 * An Activity subclass that declares no members and adds no behaviour.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;

public class DataSyncActivity extends Activity {
}
