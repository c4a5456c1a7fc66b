/*
 * Lists the bundled ringtones and holds the MediaPlayer, with banner and interstitial ads and a
 * rate-the-app prompt on back. Static fields hold the running activity, the player and the ad
 * counter, so they can be reached without an instance. Applying a tone runs as a chain:
 * GrantAllPermissions requests storage and contacts permissions, onRequestPermissionsResult moves
 * on to askManageWriteSettings, and that either starts SetTone at once or opens the system
 * write-settings screen and resumes in onActivityResult with request code 3. Request code 1 in
 * onActivityResult handles a picked contact by storing Const.selUrl as its custom ringtone.
 */
package ringtone;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so showAdIfLoaded can reach it without an instance; it is reloaded after each close.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Set in onCreate; the static permission and settings helpers start activities and SetTone
     * through it, so they must not run before onCreate.
     */
    public static MainActivity MainActivityThis;
    public static String[] displayRingtone;
    public static String[] fileRingtone;
    public static View mLayout;
    public static MediaPlayer mediaPlayer;
    /**
     * Counts showAdIfLoaded calls since the last interstitial and is compared against adCount.
     */
    public static int myLocalCount = 0;
    public static SharedPreferences prefs;
    public static int adCount = 5;
    /**
     * Requested together under request code 1; onRequestPermissionsResult checks only the result
     * for the first entry.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    RecyclerView mainRecyclerView;
    public RecyclerAdapter recycleAdapterRegular;
    private AdView mAdView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main);
        mLayout = findViewById(R.id.main_layout);
        MainActivityThis = this;
        init();
        initAd();
    }

    public void onPause() {
        super.onPause();
        // Pauses any preview, clears RecyclerAdapter.playingFile, then refreshes the list so the
        // rows are redrawn with no playing file.
        mediaPlayer.pause();
        RecyclerAdapter.playingFile = "";
        this.recycleAdapterRegular.notifyDataSetChanged();
    }

    public void onResume() {
        super.onResume();
    }

    public void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.stop();
        displayRingtone = getResources().getStringArray(R.array.display_ringtone_list);
        fileRingtone = getResources().getStringArray(R.array.file_ringtone_list);
        this.mainRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewMain);
        this.mainRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.mainRecyclerView.addItemDecoration(new DividerItemDecoration(this.mainRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        List<Item> items = new ArrayList<>();
        // displayRingtone and fileRingtone are paired by index, so both arrays must share the same
        // order; a shorter fileRingtone throws ArrayIndexOutOfBoundsException. Each file name gets
        // .mp3 appended.
        for (int i = 0; i < displayRingtone.length; i++) {
            items.add(new Item(displayRingtone[i], fileRingtone[i] + ".mp3"));
        }
        this.recycleAdapterRegular = new RecyclerAdapter(this, items);
        this.mainRecyclerView.setAdapter(this.recycleAdapterRegular);
    }

    public void initAd() {
        this.mAdView = (AdView) findViewById(R.id.adHomeView);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        // The banner is made visible only after an ad has loaded.
        this.mAdView.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdFailedToLoad(int i) {
            }

            public void onAdLeftApplication() {
            }

            public void onAdOpened() {
            }

            public void onAdLoaded() {
                MainActivity.this.mAdView.setVisibility(View.VISIBLE);
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int i) {
            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            // Loads the next interstitial as soon as one closes, so a later showAdIfLoaded call
            // has one ready.
            public void onAdClosed() {
                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Shows the interstitial when it is loaded and at least adCount calls have passed, then always
     * increments: starting from 0, the sixth call is the first that can show, and after a show the
     * counter restarts at 1, so the next show needs five more calls. If no ad is loaded, the count
     * keeps rising and the next call with a loaded ad shows it.
     */
    public static void showAdIfLoaded() {
        if (mInterstitialAd.isLoaded() && myLocalCount >= adCount) {
            mInterstitialAd.show();
            myLocalCount = 0;
        }
        myLocalCount++;
    }

    @SuppressLint({"NewApi"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 returns from the write-settings screen, and the tone is applied only if that
        // permission is now granted. Request 1 is a contact pick and needs RESULT_OK.
        if (requestCode != 1) {
            if (requestCode == 3 && Settings.System.canWrite(this)) {
                new SetTone(Const.selFile, Const.selTone, Const.selType, this).execute("");
            }
        } else if (resultCode == RESULT_OK) {
            try {
                // Reads the picked contact's id and display name; a failure here, such as a null
                // cursor or no row, is caught below and its message shown in a snackbar.
                Cursor cursor = getContentResolver().query(data.getData(), new String[]{"_id", "display_name"}, null, null, null);
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String contactName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                cursor.close();
                ContentValues contentValues = new ContentValues();
                contentValues.put("custom_ringtone", Const.selUrl);
                // Writes Const.selUrl into custom_ringtone for that one contact id.
                getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contentValues, "_id = ?", new String[]{contactId});
                showSnackbar(Const.selTone + " " + getString(R.string.success_contact_ring) + " " + contactName);
            } catch (Exception e) {
                showSnackbar(e.getMessage());
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the storage permission, decides; the contacts results are not
        // checked here. On refusal an indefinite snackbar lets the user ask again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            askManageWriteSettings();
        } else {
            Snackbar.make(mLayout, R.string.permission_msg, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity.GrantAllPermissions();
                }
            }).setActionTextColor(Color.GREEN).show();
        }
    }

    /**
     * WRITE_SETTINGS cannot be granted through the runtime dialog, so when it is missing this
     * opens the app's page in system settings with request code 3 and returns, and
     * onActivityResult runs SetTone later. When it is already granted, SetTone runs at once with
     * the selection held in Const.
     */
    public static void askManageWriteSettings() {
        String permission = "android.permission.WRITE_SETTINGS";
        if (ContextCompat.checkSelfPermission(MainActivityThis, permission) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + MainActivityThis.getPackageName()));
            MainActivityThis.startActivityForResult(intent, 3);
            return;
        }
        new SetTone(Const.selFile, Const.selTone, Const.selType, MainActivityThis).execute("");
    }

    /**
     * Always returns false; the outcome arrives later in onRequestPermissionsResult with request
     * code 1.
     */
    public static boolean GrantAllPermissions() {
        ActivityCompat.requestPermissions(MainActivityThis, PERMISSIONS, 1);
        return false;
    }

    void showSnackbar(String message) {
        Snackbar.make(mLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Counts back presses for users who have not rated: when ratingCnt is 0 or equals
     * Const.rateCnt it resets to 1 and the dialog shows, otherwise the count rises and the
     * activity finishes. With rateCnt 2 the presses go dialog, finish, dialog, finish, and so on;
     * once rated, back just finishes.
     */
    public void ratingDialog() {
        if (!prefs.getBoolean("ratingGiven2", false)) {
            if (prefs.getInt("ratingCnt", 0) == Const.rateCnt || prefs.getInt("ratingCnt", 0) == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ratingCnt", 1);
                editor.apply();
                dialogBox();
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ratingCnt", prefs.getInt("ratingCnt", 0) + 1);
            editor.apply();
            finish();
            return;
        }
        finish();
    }

    public void dialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.rate) + " " + getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.rate_msg));
        // OK marks the rating as given so the dialog never returns, then opens the store app; if
        // no app handles the market scheme, it opens the web link built from a string resource.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putBoolean("ratingGiven2", true);
                editor.apply();
                try {
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.ringtones")));
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getResources().getString(R.string.menu_share_link) + "com.example.ringtones")));
                }
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * super.onBackPressed is not called, so leaving this screen depends on ratingDialog or the
     * dialog buttons calling finish.
     */
    public void onBackPressed() {
        ratingDialog();
    }
}
