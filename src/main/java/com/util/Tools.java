/*
 * Static helpers with no shared state: they reformat a dash-separated date, take the first
 * formatted address from a reverse-geocoding JSON reply, rebuild a bitmap from a drawable
 * resource, write and read UTF-8 text files, find an app folder on external storage, list
 * activities that accept shared plain text, test the default locale's language, and write or read
 * one Java-serialized object. Only getShareAppList and isChineseLang build on other methods here,
 * calling getShareApps and getLang.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.ixdevel.tracker.R;
import com.google.gson.Gson;
import com.torravia.ListModel;
import com.torravia.ResultModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tools  {

	public final static String TAG = Tools.class.getSimpleName();
	public Tools() {
	}

	/** 2014-03-20 --> 20/3 */
	public static final String shortDate(String szYYYY_MM_DD) {
		// The month comes from characters 5-6 and the day from 8-9, each parsed in base 10 so
		// leading zeros drop: "2014-11-05" gives "5/11". Input shorter than 10 characters throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		int m = Integer.parseInt(szYYYY_MM_DD.substring(5, 7), 10);
		int d = Integer.parseInt(szYYYY_MM_DD.substring(8, 10), 10);
		return (d + "/" + m);
	}

	/**
	 * Returns the first result's formatted address only when the reply parses, its status equals
	 * OK ignoring case and the results list is not empty. Otherwise it returns the localized
	 * unknown-address string.
	 */
	public static final String googleReverseGeocodeJson(Context cxt, String szGoogleJson) {
		Gson gson = new Gson();
		ListModel tmp = gson.fromJson(szGoogleJson, ListModel.class);
		String szVal = null;
		if ( tmp != null && tmp.getStatus().equalsIgnoreCase("OK") && tmp.getResults().size() != 0 ) {
			szVal = ((ResultModel) tmp.getResults().get(0)).getFormatted_address();
		} else {
			szVal = cxt.getString(R.string.str_mksearch_address_unknow);
		}
		return szVal;
	}

	/**
	 * Decodes the resource and builds a bitmap over its full width and height with no transform
	 * matrix, so the result keeps the source's size and orientation. Each break in the
	 * do-while(false) skips to returning null when the context, its resources or the decoded
	 * bitmap is null.
	 */
	public static final Bitmap rotateBitmapResource(Context cxt, int bmpResId) {
		Bitmap bmpRet = null, bmpSrc = null;
		do {
			if ( null == cxt ) break;
			Resources res = cxt.getResources();
			if ( null == res ) break;

			bmpSrc = BitmapFactory.decodeResource(res, bmpResId);
			if ( null == bmpSrc ) break;

			int w = bmpSrc.getWidth();
			int h = bmpSrc.getHeight();
			bmpRet = Bitmap.createBitmap(bmpSrc, 0, 0, w, h);

		} while (false);
		return bmpRet;
	}

	/* Writes the text to the file in UTF-8, in place of what it held. */
	public static final void saveFile(String szFilePath, String szCxt) {
		File file = new File(szFilePath);
		// A relative path (the debug dumps under the empty getLogPath()) names no folder of the
		// app: nothing is written, as on a device.
		if (!file.isAbsolute())
			return;
		FileOutputStream fout = null;
		try {
			// Opening without append truncates an existing file. An IOException, including one
			// from a missing parent folder, is only printed, so callers cannot tell that a write
			// failed.
			fout = new FileOutputStream(file);
			fout.write(szCxt.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fout != null)
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/* 读文件,返回内容 */
	public static final String readFile(String szFilePath) {
		// Returns the whole file decoded as UTF-8, or an empty string when the file does not
		// exist. On a read error it returns the characters gathered so far.
		String finalString = "";
		BufferedReader reader = null;
		File file = new File(szFilePath);
		if (!file.exists())
			return finalString;
		try {
			FileInputStream fin = new FileInputStream(file);
			InputStreamReader in = new InputStreamReader(fin, "UTF-8");
			reader = new BufferedReader(in);// 读入到一个buffer里
			char[] buf = new char[4096];
			int n;
			// Reads up to 4096 characters per call until read returns -1, appending only the n
			// characters actually filled.
			while ((n = reader.read(buf)) != -1)
				finalString += new String(buf, 0, n);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return finalString;
	}

	/**
	 * Returns the external-storage root plus an app folder name with a trailing slash when storage
	 * is mounted and the folder either exists or mkdir creates it. Otherwise it returns an empty
	 * string.
	 */
	public static final String getAppSdCardDirAbsolutePath() {
		String szPath = "", sPath = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			sPath = sdCardDir.getAbsolutePath() + "/Keelin/";
			File path = new File(sPath);
			if (path.exists() || path.mkdir())// 创建目录,也可以判断是否存在
				szPath = sPath;
		}
		return szPath;
	}

	public static final String getLogPath() {
		return "";
	}

	public static final List<ResolveInfo> getShareApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		PackageManager mPackageManager = context.getPackageManager();
		List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(intent, 0);
		return mApps;
	}

	/**
	 * Returns null when there is no PackageManager or the query gives null. Otherwise it returns
	 * one AppInfo per match, in query order, holding the package name, activity class name, label
	 * and icon; the list is empty when nothing matches.
	 */
	public static final List<AppInfo> getShareAppList(Context context) {
		List<AppInfo> appInfos = null;
		PackageManager packageManager = context.getPackageManager();
		if (null == packageManager)	return null;
		List<ResolveInfo> pakegeInfos = getShareApps(context);
		
		do {
			if ( null == pakegeInfos )	break;
			appInfos = new ArrayList<AppInfo>();
			for (ResolveInfo resolveInfo : pakegeInfos) {
				AppInfo appInfo = new AppInfo(
						resolveInfo.activityInfo.packageName, 
						resolveInfo.activityInfo.name, 
						resolveInfo.loadLabel(packageManager).toString(), 
						resolveInfo.loadIcon(packageManager));
				appInfos.add(appInfo);
			}
		} while (false);
		
		return appInfos;
	}
	
	public static final String getLang() {
		return Locale.getDefault().getLanguage();
	}
	
	public static final boolean isChineseLang() {
		boolean bRet = false;
		String szLang = getLang();
		szLang.toUpperCase(Locale.getDefault());
		// True for any language code beginning with zh, zh itself included.
		if (szLang.equals("zh") || szLang.startsWith("zh"))
			bRet = true;
		return bRet;
	}
	
	
	/**
	 * Writes one object through a new ObjectOutputStream. Closing that stream also closes os, so
	 * the caller cannot write more to os. An object that is not serializable raises
	 * NotSerializableException, which is an IOException and is printed rather than thrown.
	 */
	public static void putSerializable(Object obj,FileOutputStream os){//不用finally了
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
    }
    
    /**
     * Reads one object and returns it, or null when is is null or reading fails; the stream is
     * left open for the caller. The ObjectInputStream constructor reads the stream header, so an
     * empty or non-serialized stream fails at that point.
     */
    public static Object getSerializable(FileInputStream is){
        Object retObject = null;
        
        if (is == null)
        	return retObject;
        
        Log.i(TAG, "begin read");
        ObjectInputStream oi;
        try {
            oi = new ObjectInputStream(is);
            
            retObject = oi.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return retObject;
    }


}
