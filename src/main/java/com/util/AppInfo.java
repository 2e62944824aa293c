package com.util;

import android.graphics.drawable.Drawable;

/**
 * One share target: the package and launcher activity to start, and the label and icon shown in
 * the share list.
 */
public class AppInfo {
	private String m_szPkgName;
	private String m_szLauncherClassName;
	private String m_szAppName;
	private Drawable m_icon;

	public AppInfo(String pkgName, String launcherClassName, String appName, Drawable icon) {
		m_szPkgName = pkgName;
		m_szLauncherClassName = launcherClassName;
		m_szAppName = appName;
		m_icon = icon;
	}

	public String pkgName() {
		return m_szPkgName;
	}

	public String launcherClassName() {
		return m_szLauncherClassName;
	}

	public String appName() {
		return m_szAppName;
	}

	public Drawable icon() {
		return m_icon;
	}
}
