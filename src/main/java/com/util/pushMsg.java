/*
 * Push-message record that moves three ways: as public fields, as a Parcel between Android
 * components, and as a 9-value array for a database row. The status constants mark a message read
 * or unread, the MT constants are message type codes and the JN constants are JSON key names.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

//============================================================================================================
//========================	pushMsg
//============================================================================================================
public class pushMsg implements Parcelable {
	public static final int STATUS_READED	= 1;
	public static final int STATUS_UNREAD	= 0;
	
	public static final String MT_ALARM	= "1";
	public static final String MT_REPORT	= "2";

	
	public static final String JN_NAME	= "dname";
	public static final String JN_TYPE	= "mt";
	public static final String JN_TIME	= "time";
	public static final String JN_LNG	= "lng";
	public static final String JN_LAT	= "lat";
	public static final String JN_ALIAS	= "alias";

	/**
	 * Fills the fields with placeholder text and empty coordinates, with status unread.
	 */
	public pushMsg( ) {
		m_szId		= "ncId";
		m_szAlias	= "Usr";
		m_szType	= "type";
		m_szTime	= "yyyy-MM-dd HH:mm:ss";
		m_szDevName	= "NAME";
		m_szContxt	= "Context";
		m_szLat		= "";
		m_szLng		= "";
		m_iStatus	= STATUS_UNREAD;
	}
	public pushMsg(String szNcId,
			String szUsr,
			String szType,
			String szTime,
			String szDevName,
			String szContxt,
			String szLat,
			String szLng,
			int iStatus) {
		m_szId		= szNcId;
		m_szAlias	= szUsr;
		m_szType	= szType;
		m_szTime	= szTime;
		m_szDevName	= szDevName;
		m_szContxt	= szContxt;
		m_szLat		= szLat;
		m_szLng		= szLng;
		m_iStatus	= iStatus;
	}
	
	/**
	 * Usr stores its argument in m_szAlias. The coordinates have no setter and are set through the
	 * constructor or the public fields.
	 */
	public void ncId(String szNcId) { m_szId = szNcId; };
	public void Usr(String szUsr) { m_szAlias = szUsr; };
	public void Type(String szType) { m_szType = szType; };
	public void Time(String szTime) { m_szTime = szTime; };
	public void DevName(String szDevName) { m_szDevName = szDevName; };
	public void Contxt(String szContxt) { m_szContxt = szContxt; };
	public void Status(int iStatus) { m_iStatus = iStatus; };
	
	/**
	 * Same order as the constructor's parameters and the Parcel layout: id, alias, type, time,
	 * device name, text, latitude, longitude, status.
	 */
	public Object[] toDbObject( ) {
		Object[] ob = { m_szId,
				m_szAlias,
				m_szType,
				m_szTime,
				m_szDevName,
				m_szContxt,
				m_szLat,
				m_szLng,
				m_iStatus,
				};
		return ob;
	}

	public	String	m_szId;
	public	String	m_szAlias;
	public	String	m_szType;
	public	String	m_szTime;
	public	String	m_szDevName;
	public	String	m_szContxt;
	public	String	m_szLat;
	public	String	m_szLng;
	public	int		m_iStatus;
	
	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_szId);
		dest.writeString(m_szAlias);
		dest.writeString(m_szType);
		dest.writeString(m_szTime);
		dest.writeString(m_szDevName);
		dest.writeString(m_szContxt);
		dest.writeString(m_szLat);
		dest.writeString(m_szLng);
		
		dest.writeInt(m_iStatus);
	}
	
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray
     * supplies typed arrays.
     */
    public static final Parcelable.Creator<pushMsg> CREATOR = new Parcelable.Creator<pushMsg>() {
        public pushMsg createFromParcel(Parcel in) {
            return new pushMsg(in);
        }

        public pushMsg[] newArray(int size) {
            return new pushMsg[size];
        }
    };

    protected pushMsg(Parcel in) {
        m_szId			= in.readString();
        m_szAlias		= in.readString();
        m_szType		= in.readString();
        m_szTime		= in.readString();
        m_szDevName		= in.readString();
        m_szContxt		= in.readString();
        m_szLat			= in.readString();
        m_szLng			= in.readString();
        m_iStatus		= in.readInt();
    }
    
}
