/*
 * Holds one app entry's name, icon URL and store URL; setApp fills all three at once, and the
 * getters return them unchanged, or null until setApp runs.
 */
package ringtone;

public class AdJsonGetterSetter {

    String appName, iconURL, appURL;

    public void setApp(String appName, String iconURL, String appURL) {
        this.appName = appName;
        this.iconURL = iconURL;
        this.appURL = appURL;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getAppURL() {
        return appURL;
    }
}
