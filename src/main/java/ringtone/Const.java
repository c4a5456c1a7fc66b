/*
 * Static state for the ringtone being applied, which MainActivity reads when it applies a tone,
 * plus a helper that shifts a date by whole days.
 */
package ringtone;

import java.util.Date;
import java.util.GregorianCalendar;

public class Const {

    public static final int TYPE_CONTACT = 104;
    public static final int TYPE_SHARE = 105;
    public static String data = "data";
    public static String selFile, selTone;
    public static int selType, rateCnt = 2;
    public static String selUrl;


    /**
     * GregorianCalendar rolls over month ends, so the 30th of a 31-day month plus 5 days lands on
     * the 4th of the next month.
     */
    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DATE, days);
        return cal.getTime();
    }
}
