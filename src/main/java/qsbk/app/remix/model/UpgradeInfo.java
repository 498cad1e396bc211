/*
 * Parcelable holder of an upgrade prompt's texts and targets. Only the Parcel constructor assigns
 * fields here, and the public no-arg constructor leaves them all null. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package qsbk.app.remix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 升级信息：有 downloadLink 时下载安装包，否则打开 jumpUrl。
 */
public class UpgradeInfo implements Parcelable {

    private String title;
    private String subTitle;
    private String content;
    private String button;
    /**
     * Boxed so it can be null; unboxing a null getForceUpgrade() throws NullPointerException.
     */
    private Boolean forceUpgrade;
    private String downloadLink;
    private String jumpUrl;

    public UpgradeInfo() {
    }

    protected UpgradeInfo(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        content = in.readString();
        button = in.readString();
        // readValue restores what writeValue wrote, including null, which a primitive boolean read
        // could not.
        forceUpgrade = (Boolean) in.readValue(Boolean.class.getClassLoader());
        downloadLink = in.readString();
        jumpUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public String getButton() {
        return button;
    }

    public Boolean getForceUpgrade() {
        return forceUpgrade;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(content);
        dest.writeString(button);
        dest.writeValue(forceUpgrade);
        dest.writeString(downloadLink);
        dest.writeString(jumpUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this to rebuild instances from a Parcel; newArray sizes arrays for typed
     * array reads.
     */
    public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel in) {
            return new UpgradeInfo(in);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };
}
