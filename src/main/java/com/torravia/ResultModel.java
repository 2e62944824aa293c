package com.torravia;

/**
 * One result of a reverse-geocode reply, read by Gson; only its formatted address is used.
 */
public class ResultModel
{
	private String formatted_address;

	public String getFormatted_address() {
		return formatted_address;
	}

	@Override
	public String toString() {
		return "formatted_address: " + formatted_address;
	}
}
