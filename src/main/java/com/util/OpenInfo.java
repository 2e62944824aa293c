/*
 * Holds an id, nickname and picture URL, each starting as an empty string. toString renders them
 * as a small JSON-style object, and the class can be passed between Android components as a
 * Parcelable. The Parcel constructor reads the three strings back in the same order that
 * writeToParcel writes them, so the two must change together.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenInfo implements Parcelable {

	public static final String JSON_KEY_ID 		= "id";
	public static final String JSON_KEY_NICKNAME 	= "name";
	public static final String JSON_KEY_PIC_URL 	= "pic";

	public String 	m_szId;
	public String 	m_szNickName;
	public String 	m_szPicUrl;

	public OpenInfo() {
		m_szId 		= "";
		m_szNickName= "";
		m_szPicUrl 	= "";
	}

	@Override
	public String toString() {
		String szJson = "";

		szJson = szJson + "{";
			// The id is always emitted, while name and pic appear only when non-empty; for
			// example, id "7" with an empty name and pic gives {"id":"7"}.
			szJson = szJson + "\"" + JSON_KEY_ID + "\":\"" + m_szId + "\"";
			if (!m_szNickName.equals(""))
				szJson = szJson + ",\"" + JSON_KEY_NICKNAME + "\":\"" + m_szNickName + "\"";
			if (!m_szPicUrl.equals(""))
				szJson = szJson + ",\"" + JSON_KEY_PIC_URL + "\":\"" + m_szPicUrl + "\"";
		szJson = szJson + "}";

		return szJson;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.m_szId);
		dest.writeString(this.m_szNickName);
		dest.writeString(this.m_szPicUrl);
	}

	public static final Parcelable.Creator<OpenInfo> CREATOR = new Parcelable.Creator<OpenInfo>() {
		public OpenInfo createFromParcel(Parcel source) {
			return new OpenInfo(source);
		}

		public OpenInfo[] newArray(int size) {
			return new OpenInfo[size];
		}
	};

	protected OpenInfo(Parcel in) {
		this.m_szId = in.readString();
		this.m_szNickName = in.readString();
		this.m_szPicUrl = in.readString();
	}
}
