/*
 * Plain holder for one pushed app. Gson reads and writes fields by their names, so renaming a
 * field changes the stored keys, and entries already queued under the old name lose that value.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

/**
 * One app from a push message. The queue of these is kept as Gson JSON under "GCMList".
 */
public class NotificationApp {

    private int id;
    private String appName;
    private String message;
    private String bannerUrl;
    /**
     * Has a setter but no getter, yet Gson still stores and restores it because Gson works on
     * fields.
     */
    private String iconUrl;
    private String playLink;
    private String milliTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public String getMilliTime() {
        return milliTime;
    }

    public void setMilliTime(String milliTime) {
        this.milliTime = milliTime;
    }
}
