/*
 * Immutable pair of an integer alarm type and its message text, both set once in the constructor.
 */
package com.rentara.ipc.client;

public class AlarmMesage {
	private int m_type;
	private String m_message;

	public AlarmMesage(int mtype, String mmess) {
		m_type = mtype;
		m_message = mmess;
	}

	public int type() {
		return m_type;
	}

	public String message() {
		return m_message;
	}

}
