/*
 * Robolectric tests for MainActivity, RecyclerAdapter and SetTone. They cover the rating dialog on
 * back, the stubbed banner and interstitial, the tone list, the play/pause icons, the permission
 * and write-settings steps, and each "set as" action. Statics are reset before every test because
 * they persist between tests in one JVM.
 */
package ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Must match MainActivity.PERMISSIONS in content and order, since assertArrayEquals compares
     * it with the requested array.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * Prefix expected for every uri that SetTone inserts.
     */
    static final String AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
    static final int PLAY = android.R.drawable.ic_media_play, PAUSE = android.R.drawable.ic_media_pause;

    @Before
    public void reset() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every source is treated as 800 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        RecyclerAdapter.playingFile = "";
        MainActivity.myLocalCount = 0;
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static MainActivity startAllowed() {
        MainActivity main = start();
        // Granted after start, so the grants apply to later taps.
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(main.getApplication()).grantPermissions("android.permission.WRITE_SETTINGS");
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.recyclerViewMain)).getChildAt(position);
    }

    static int[] tap(MainActivity main, int position) {
        row(main, position).findViewById(R.id.imgPlay).performClick();
        return controls(main);
    }

    static int[] controls(MainActivity main) {
        idle();
        int[] controls = new int[3];
        for (int i = 0; i < 3; i++) {
            // getCreatedFromResId gives the drawable's resource id, so the icons can be compared
            // with PLAY and PAUSE.
            controls[i] = shadowOf(((ImageView) row(main, i).findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId();
        }
        return controls;
    }

    static void choose(MainActivity main, int position, int action) {
        row(main, position).findViewById(R.id.btnSet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, 0);
        idle();
    }

    static String snackbar(MainActivity main) {
        idle();
        // The snackbar's text view comes from the support design library.
        return ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    // back on a new screen: the rating dialog's button, or null when it closed
    static View back(int button) {
        MainActivity main = start();
        // Clears earlier dialogs so getLatestDialog can only return one shown by this back press.
        ShadowDialog.reset();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects a dialog exactly when the activity is not finishing.
        assertEquals(dialog == null, main.isFinishing());
        return dialog == null ? null : dialog.getButton(button);
    }

    @Test
    public void backAsksForARatingEveryOtherTimeUntilGiven() {
        // The negative button is expected to close the screen. The next back press shows no
        // dialog. The third shows it again, and its positive button opens the store page.
        back(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(MainActivity.MainActivityThis.isFinishing());
        assertNull(back(0));
        back(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.example.ringtones",
                shadowOf(MainActivity.MainActivityThis).getNextStartedActivity().getDataString());
        assertNull(back(0));
    }

    @Test
    public void theBannerShowsOnceItsAdHasLoaded() {
        // create() alone leaves the banner's posted onAdLoaded in the queue, so it stays GONE
        // until idle runs it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, main.findViewById(R.id.adHomeView).getVisibility());
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adHomeView).getVisibility());
    }

    @Test
    public void theInterstitialShowsWhenLoadedAndCountedUp() {
        start();
        // The count is expected to return to 1 after 5 while the interstitial is loaded. After it
        // has been shown, the reload waits in the looper queue, so the count climbs past 5 until
        // idle runs it.
        for (int count : new int[]{1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 6}) {
            MainActivity.showAdIfLoaded();
            assertEquals(count, MainActivity.myLocalCount);
        }
        idle();
        MainActivity.showAdIfLoaded();
        assertEquals(1, MainActivity.myLocalCount);
    }

    @Test
    public void theListShowsEveryTone() {
        MainActivity main = start();
        for (int i = 0; i < 3; i++) {
            assertEquals(MainActivity.displayRingtone[i], ((TextView) row(main, i).findViewById(R.id.txtTone)).getText());
        }
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerViewMain)).getChildCount());
    }

    @Test
    public void playSwitchPause() {
        MainActivity main = start();
        // Tapping row 0 shows pause on row 0 only. Tapping row 1 moves the pause icon there.
        // Tapping row 1 again pauses it.
        assertArrayEquals(new int[]{PAUSE, PLAY, PLAY}, tap(main, 0));
        assertArrayEquals(new int[]{PLAY, PAUSE, PLAY}, tap(main, 1));
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertArrayEquals(new int[]{PLAY, PLAY, PLAY}, tap(main, 1));
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        tap(main, 2);
        // Leaving the screen is expected to stop playback and reset all icons. The count of 4
        // matches the four taps.
        main.onPause();
        assertArrayEquals(new int[]{PLAY, PLAY, PLAY}, controls(main));
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(4, MainActivity.myLocalCount);
    }

    @Test
    public void anActionAsksForThePermissionsThenTheRightToWriteSettings() {
        MainActivity main = start();
        // Row 1 with action 2 asks to set an alarm.
        choose(main, 1, 2);
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Empty results, as for a cancelled request, and all -1 (denied) both give the permission
        // message. All 0 (granted) leads to the write-settings screen.
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[0]);
        assertEquals(main.getString(R.string.permission_msg), snackbar(main));
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1, -1});
        assertEquals(main.getString(R.string.permission_msg), snackbar(main));
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS package:com.example.ringtones",
                intent.getAction() + " " + intent.getData());
        shadowOf(main.getApplication()).grantPermissions("android.permission.WRITE_SETTINGS");
        // The settings screen returns RESULT_CANCELED. The alarm is still expected to be set
        // because WRITE_SETTINGS has been granted meanwhile.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("beep_middle.mp3 Middle Beep", Const.selFile + " " + Const.selTone);
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM).toString().startsWith(AUDIO));
    }

    @Test
    public void setAsRingtoneNotificationOrAlarm() throws Exception {
        MainActivity main = startAllowed();
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            // Row i with action i covers ringtone, notification and alarm in turn, matching
            // types[i].
            choose(main, i, i);
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(main, types[i]);
            try (InputStream tone = main.getContentResolver().openInputStream(uri);
                 InputStream asset = main.getAssets().open(MainActivity.fileRingtone[i] + ".mp3")) {
                // The stored entry must hold exactly the asset's bytes.
                assertArrayEquals(asset.readAllBytes(), tone.readAllBytes());
            }
            assertTrue(uri.toString().startsWith(AUDIO) && snackbar(main).startsWith(MainActivity.displayRingtone[i]));
        }
    }

    @Test
    public void setAsAContactsRingtone() {
        MainActivity main = startAllowed();
        choose(main, 0, 3);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).toUri(0), pick.toUri(0));
        ShadowContentResolver contacts = shadowOf(main.getContentResolver());
        // A cancelled pick must not update any contact.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(contacts.getUpdateStatements().isEmpty());
        Uri ann = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // The cursor for contact 7 returns "7" for the _id column and "Ann" for any other column.
        contacts.setCursor(ann, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndexOrThrow(String column) {
                return column.equals("_id") ? 0 : 1;
            }

            public String getString(int column) {
                return column == 0 ? "7" : "Ann";
            }

            public void close() {
            }
        });
        // A successful pick is expected to write custom_ringtone with the contact's id as the
        // selection argument.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ann));
        ShadowContentResolver.UpdateStatement update = contacts.getUpdateStatements().get(0);
        assertEquals("7", update.getSelectionArgs()[0]);
        assertTrue(update.getContentValues().getAsString("custom_ringtone").startsWith(AUDIO));
        // Row 0 is "Low Beep".
        assertEquals("Low Beep " + main.getString(R.string.success_contact_ring) + " Ann", snackbar(main));
    }

    @Test
    public void shareSendsTheTone() {
        MainActivity main = startAllowed();
        // Row 2 with action 4 shares the tone.
        choose(main, 2, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " audio/mpeg", intent.getAction() + " " + intent.getType());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(AUDIO));
    }
}
