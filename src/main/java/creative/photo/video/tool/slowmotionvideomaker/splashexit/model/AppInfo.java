/*
 * Holds one promoted app's name, link, icon link and banner, and lets that record travel between
 * Android components as a Parcelable. Nothing here fills the fields; AppDataFetcher.parseAppList
 * sets them from the server JSON.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {

    private String name;
    private String link;
    private String iconLink;
    private String banner;

    /**
     * Reads the four strings in the order writeToParcel writes them: name, link, iconLink, banner.
     * Changing either order without the other shifts every field.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            AppInfo appInfo = new AppInfo();
            appInfo.name = in.readString();
            appInfo.link = in.readString();
            appInfo.iconLink = in.readString();
            appInfo.banner = in.readString();
            return appInfo;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(link);
        parcel.writeString(iconLink);
        parcel.writeString(banner);
    }
}
