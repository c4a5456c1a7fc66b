/*
 * Robolectric tests for the HomeAd launch screen, run against the local AdService on a free port.
 * They check which apps are shown, what is stored in Preference (the response, the cache version
 * and the next-call date), when the stored list is used without a request, and the intents sent by
 * taps. AsyncTasks run inline, so the fetch and the icon downloads finish inside start().
 */
package ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adservice.AdService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeAdTest {

    HttpServer service;
    Preference preference = new Preference(RuntimeEnvironment.getApplication());

    @Before
    public void startService() throws Exception {
        // Runs each AsyncTask body on the calling thread instead of a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port. The folder holds ads.properties and the icons.
        service = AdService.start(0, Paths.get("stubs/adservice"));
        // The server's URL is passed through the ad.service.url system property.
        System.setProperty("ad.service.url", "http://127.0.0.1:" + service.getAddress().getPort() + "/get.php");
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    static HomeAd start() {
        HomeAd home = Robolectric.buildActivity(HomeAd.class).setup().get();
        // Runs queued main-looper work, such as onPostExecute, before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static RecyclerView grid(HomeAd home) {
        return home.findViewById(R.id.my_recycler_view);
    }

    static String names(RecyclerView grid) {
        String names = "";
        // Only child views currently laid out are counted. Each name is followed by ";", for
        // example "Alarm Clock;Flashlight;".
        for (int i = 0; i < grid.getChildCount(); i++) {
            names += ((TextView) grid.getChildAt(i).findViewById(R.id.txtAppName)).getText() + ";";
        }
        return names;
    }

    @Test
    public void firstStartShowsAndKeepsTheAccountsApps() {
        RecyclerView grid = grid(start());
        assertEquals("Alarm Clock;Flashlight;Notes;Weather;", names(grid));
        // The fourth row's icon is the one served by AdService, 64 pixels wide.
        assertEquals(64, ((ImageView) grid.getChildAt(3).findViewById(R.id.imgIcon)).getDrawable().getIntrinsicWidth());
        assertTrue(preference.getString("response").contains("Flashlight"));
        assertEquals(3, (int) preference.getInteger("cache"));
        long fiveDays = Const.addDays(new Date(), 5).getTime();
        // The next call is expected about five days ahead, within one minute of tolerance.
        assertTrue(Math.abs(preference.getDate("nxtCallDt").getTime() - fiveDays) < 60_000);
    }

    @Test
    public void withinFiveDaysOrOfflineTheStoredListShowsWithoutARequest() {
        start();
        // With the service down, the second start must still show the four stored apps.
        service.stop(0);
        assertEquals(4, grid(start()).getChildCount());
        // Moving the next-call date back to 0 and removing the network checks that being offline
        // also falls back to the stored list.
        preference.putDate("nxtCallDt", 0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(4, grid(start()).getChildCount());
    }

    @Test
    public void anUnchangedListKeepsTheStoredOne() {
        // The stored cache version equals the one the service holds, so the service answers
        // without apps. With no stored response, nothing is shown.
        preference.setInteger("cache", 3);
        assertEquals(0, grid(start()).getChildCount());
        preference.setString("response", "{\"apps\":[{\"appName\":\"Kept\",\"iconURL\":\"\",\"appURL\":\"\"}]}");
        assertEquals("Kept;", names(grid(start())));
    }

    @Test
    public void anUnreachableServiceLeavesTheGridEmpty() {
        service.stop(0);
        assertEquals(0, grid(start()).getChildCount());
    }

    @Test
    public void tappingAnAppOpensIt() {
        // The second row is Flashlight in the served order.
        grid(start()).getChildAt(1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.flashlight", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void shareSendsTheStoreLinkAndGoMainOpensTheList() {
        HomeAd home = start();
        home.findViewById(R.id.imgShare).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", intent.getAction() + " " + intent.getType());
        assertEquals("Get free ringtones with Ringtones\n\nhttps://play.google.com/store/apps/details?id=com.example.ringtones",
                intent.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.goMain).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
