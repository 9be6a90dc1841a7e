/*
 * Start command of the app in its host (README): starts the stand-in server on loopback, launches SplashActivity
 * under Robolectric with the manifest's real Application, idles until the splash hands over, and prints each screen
 * it reaches. Run with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.belrerex.anniversaryvideomaker.act.HomeActivity;
import com.belrerex.anniversaryvideomaker.act.SplashActivity;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import api.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            ApiClient.baseUrl = server.baseUrl();
            android.app.Application app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
            System.out.println("Application: " + app.getClass().getName() + ", server " + server.baseUrl());
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Reached " + screen.getClass().getSimpleName());
            long end = System.currentTimeMillis() + 30000;
            while (!(screen instanceof HomeActivity) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    System.out.println("Reached " + screen.getClass().getSimpleName());
                }
            }
            Assert.assertTrue("HomeActivity not reached", screen instanceof HomeActivity);
        } finally {
            server.stop();
        }
    }
}
