/*
 * Checks the launch path: the manifest's launcher intent must resolve to the splash screen, and
 * once built that activity must show the small logo drawable as the first child of its root
 * layout.
 */
package com.belvinor.pinshiftmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinor.pinshiftmanager.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherFromManifestShowsSplashScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.name);

        // setup() takes the activity through create, start and resume so its layout is inflated.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Assumes the content root's first child is a view group whose first child is the logo
        // image.
        ImageView logo = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.logo_sm, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
