/*
 * Wraps one private SharedPreferences file with typed getters and setters, and each setter writes
 * through the single shared editor and commits synchronously. This file is separate from the
 * default preferences that MainActivity uses.
 */
package ringtone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class Preference {

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "dev.instapicaso";

    public Preference(Context context) {
        this.pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.editor = pref.edit();
    }

    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false here, as 0 for integers and as null for strings.
     */
    public Boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void setInteger(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public Integer getInteger(String key) {
        return pref.getInt(key, 0);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }

    public void clearPrefrence() {
        editor.clear();
        editor.commit();
    }

    /**
     * A missing key yields the current time instead of a fixed date, so a deadline that was never
     * stored counts as already reached.
     */
    public Date getDate(String key) {
        if (!pref.contains(key)) {
            return new Date(System.currentTimeMillis());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(pref.getLong(key, 0));
            return calendar.getTime();
        }
    }

    public void putDate(String key, long value) {
        // apply stores the value, and the commit that follows writes synchronously like the other
        // setters.
        editor.putLong(key, value).apply();
        editor.commit();
    }


}
