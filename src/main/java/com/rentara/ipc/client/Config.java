/*
 * Persists the client's connection and login settings in a private SharedPreferences file named
 * IPCClient, with one typed key per setting. Each setter writes one value and commits it at once.
 * Each getter returns an empty string, false or 0 when the key was never stored, so callers cannot
 * tell an unset value from a stored default.
 */
package com.rentara.ipc.client;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	Context c;

	SharedPreferences share;

	/**
	 * Preference key names; renaming any of them leaves values already stored under the old key
	 * unreachable.
	 */
	final String IP = "IP";
	final String port = "port";
	final String userName = "userName";
	final String password = "password";
	final String isRemeber = "isRemeber";
	final String deviceName = "deviceName";
	final String veri = "veri";
	final String phoneID = "phoneID";
	final String isPhoneReg = "isPhoneReg";
	final String notificationID = "notificationID";

	public Config(Context c) {
		this.c = c;
		// Every Config instance opens the same named file, so a value written through one instance
		// is read back through another.
		share = c.getSharedPreferences("IPCClient", Context.MODE_PRIVATE);
	}

	public void setNotificationID(int id) {
		// commit() writes to disk on the calling thread before it returns; its boolean result is
		// ignored by every setter here.
		share.edit().putInt(notificationID, id).commit();
	}

	public int getNotificationID() {
		return share.getInt(notificationID, 0);
	}

	public void setIsPhoneReg(boolean f) {
		share.edit().putBoolean(isPhoneReg, f).commit();
	}

	public boolean getIsPhoneReg() {
		return share.getBoolean(isPhoneReg, false);
	}

	public String getPhoneID() {
		return share.getString(phoneID, "");
	}

	public void setPhoneID(String id) {
		share.edit().putString(phoneID, id).commit();
	}

	public void setVeri(int i) {
		share.edit().putInt(veri, i).commit();
	}

	public void setIP(String IP) {
		share.edit().putString(this.IP, IP).commit();
	}

	public void setDeviceName(String name) {
		share.edit().putString(deviceName, name).commit();
	}

	public void setPort(String port) {
		share.edit().putString(this.port, port).commit();
	}

	public void setUserName(String userName) {
		share.edit().putString(this.userName, userName).commit();
	}

	public void setPassword(String password) {
		share.edit().putString(this.password, password).commit();
	}

	public void setIsRemeber(boolean isRemeber) {
		share.edit().putBoolean(this.isRemeber, isRemeber).commit();
	}

	public String getIP() {
		return share.getString(IP, "");
	}

	public String getPort() {
		return share.getString(port, "");
	}

	public String getUserName() {
		return share.getString(userName, "");
	}

	public String getPassword() {
		return share.getString(password, "");
	}

	public String getDeviceName() {
		return share.getString(deviceName, "");
	}

	public boolean getIsRemeber() {
		return share.getBoolean(isRemeber, false);
	}

	public int getVeri() {
		return share.getInt(veri, 0);
	}
}
