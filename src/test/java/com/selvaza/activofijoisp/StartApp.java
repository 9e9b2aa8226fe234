package com.selvaza.activofijoisp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (surefire's plain run leaves it out): loads stubs/sample-data.json into the
 * database stand-in, signs in ana@isp.com, launches the manifest's launcher activity under
 * Robolectric and prints what it lists. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("firebase.database.json", "stubs/sample-data.json");
        System.setProperty("firebase.auth.email", "ana@isp.com");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ListView list = activity.findViewById(R.id.lvSesiones);
        System.out.println(activity.getTitle() + " - " + launcher.getSimpleName() + ", signed in as ana@isp.com:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
    }
}
