package com.soltenix.ameendistribution;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.soltenix.ameendistribution.activities.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, with Robolectric as the host: the back-office replacement
 * runs on a loopback port and the settings point at it, the launcher activity that the manifest
 * declares is resolved, taken through create, start and resume, and the texts on its screen are
 * printed. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackOffice.pointAppAt(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).create().start().resume().visible().get();
        System.out.println("Started " + activityClass.getName() + ": " + activity.getTitle());
        for (String text : BackOffice.texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}
