/*
 * Describes a tab option with an id, name, command, alert text and function name. Items sort by id
 * through compareTo and can be sent as a Parcelable. The parcel carries id, name, cmd and function
 * in that order, and the Parcel constructor reads them back the same way. alert is not written, so
 * it is null after unparceling.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class TabOptItem implements Comparable, Parcelable {

    public static final String TAG = TabOptItem.class.getSimpleName();
    private int id; //id
    private String name; //名称
    private String cmd; //命令名称
    private String alert; //提示 弹窗数据
    private String function; //功能名称

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getFunction() {
        return function;
    }

    public TabOptItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public TabOptItem(int id, String name, String cmd, String function) {
        this(id, name);
        this.cmd = cmd;
        this.function = function;
    }

    @Override
    public int compareTo(Object o) {
        // Orders items by ascending id; for example, id 3 against id 5 gives -2. Passing any
        // non-TabOptItem throws ClassCastException from the cast.
        return id - ((TabOptItem) o).id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match these four writes exactly, or the
        // fields shift into each other.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cmd);
        dest.writeString(this.function);
    }

    public static final Parcelable.Creator<TabOptItem> CREATOR = new Parcelable.Creator<TabOptItem>() {
        public TabOptItem createFromParcel(Parcel source) {
            return new TabOptItem(source);
        }

        public TabOptItem[] newArray(int size) {
            return new TabOptItem[size];
        }
    };

    protected TabOptItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.cmd = in.readString();
        this.function = in.readString();
    }
}
