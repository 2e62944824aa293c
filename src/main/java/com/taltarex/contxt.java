package com.taltarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Static text, distance and digest helpers.
 */
public class contxt {
	// WGS-84 ellipsoid: equatorial radius in metres and flattening.
	private static final double EARTH_RADIUS = 6378137.0;
	private static final double EARTH_FLATTENING = 1 / 298.257223563;

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * True when the whole of s matches regex (not just a part of it). A null s never matches.
	 */
	public static boolean isPatternMatch(String s, String regex) {
		if (null == s || null == regex)
			return false;
		return Pattern.compile(regex).matcher(s).matches();
	}

	/**
	 * True when s is made only of repeats of sub, for example "0000" of "0" or "_empty_empty" of
	 * "_empty". A null or empty s, or an empty sub, gives false, so blank names are kept.
	 */
	public static boolean strIsAllSubStr(String s, String sub) {
		if (null == s || null == sub || 0 == s.length() || 0 == sub.length())
			return false;
		if (0 != (s.length() % sub.length()))
			return false;
		for (int i = 0; i < s.length(); i += sub.length()) {
			if (!s.startsWith(sub, i))
				return false;
		}
		return true;
	}

	/**
	 * Distance in metres between two points (degrees) on the WGS-84 ellipsoid, by the
	 * Andoyer-Lambert formula: a great-circle distance corrected for the earth's flattening.
	 * Identical points give 0; antipodal points give half the equator.
	 */
	public static double getFlatternDistance(double lat1, double lng1, double lat2, double lng2) {
		double f = Math.toRadians((lat1 + lat2) / 2);
		double g = Math.toRadians((lat1 - lat2) / 2);
		double l = Math.toRadians((lng1 - lng2) / 2);

		double sg = Math.sin(g), sl = Math.sin(l), sf = Math.sin(f);
		double cg = Math.cos(g), cl = Math.cos(l), cf = Math.cos(f);

		double s = sg * sg * cl * cl + cf * cf * sl * sl;
		double c = cg * cg * cl * cl + sf * sf * sl * sl;
		if (s <= 0)
			return 0;
		if (c <= 0)
			return Math.PI * EARTH_RADIUS;

		double w = Math.atan(Math.sqrt(s / c));
		double r = Math.sqrt(s * c) / w;
		double d = 2 * w * EARTH_RADIUS;
		double h1 = (3 * r - 1) / (2 * c);
		double h2 = (3 * r + 1) / (2 * s);

		return d * (1 + EARTH_FLATTENING * h1 * sf * sf * cg * cg
				- EARTH_FLATTENING * h2 * cf * cf * sg * sg);
	}

	/**
	 * MD5 of the UTF-8 bytes of s as 32 lower-case hex digits; null for a null s.
	 */
	public static String MD5(String s) {
		if (null == s)
			return null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * MD5 of a file's content as 32 lower-case hex digits; null when it cannot be read.
	 */
	public static String Md5File(File file) {
		if (null == file || !file.isFile())
			return null;
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
