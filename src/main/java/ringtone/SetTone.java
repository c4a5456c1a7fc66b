/*
 * A background task that copies an asset mp3 into a new external audio entry, marked as ringtone,
 * notification or alarm according to type. Back on the main thread it applies the new uri in one
 * of three ways: as the default tone, by keeping it and opening a contact picker, or by sharing
 * it. The error field carries an IOException message from the background step to onPostExecute.
 */
package ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTone extends AsyncTask<String, Void, Uri> {

    /**
     * AsyncTask makes fields written in doInBackground visible in onPostExecute, so error needs no
     * locking.
     */
    String file, tone, error;
    /**
     * Either a RingtoneManager TYPE_ value or Const.TYPE_CONTACT or Const.TYPE_SHARE.
     */
    int type;
    MainActivity activity;

    public SetTone(String file, String tone, int type, MainActivity activity) {
        this.file = file;
        this.tone = tone;
        this.type = type;
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(String... params) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, tone);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // For contact and share, all three flags are false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        ContentResolver resolver = activity.getContentResolver();
        // Every run inserts a new entry, so setting the same tone twice creates two.
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Both streams are closed by try-with-resources, even when the copy fails.
        try (InputStream in = activity.getAssets().open(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1. For example, a 20,000-byte asset is
            // written as 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return uri;
        } catch (IOException e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            activity.showSnackbar(error);
        } else if (type == Const.TYPE_CONTACT) {
            // The uri is kept in Const because the chosen contact only arrives later, in the
            // activity result for request code 1.
            Const.selUrl = uri.toString();
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
        } else if (type == Const.TYPE_SHARE) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/mpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);
        } else {
            // Any type other than ringtone or notification reaching this branch gets the alarm
            // message.
            RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
            int success = type == RingtoneManager.TYPE_RINGTONE ? R.string.success_ringtone
                    : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.success_notification : R.string.success_alarm;
            activity.showSnackbar(tone + " " + activity.getString(success));
        }
    }
}
