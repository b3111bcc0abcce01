/*
 * Holds one device's record: its name, connection host, port and credentials, default and total
 * channel counts, alarm values, a '|'-separated info string and a verification value. The name is
 * fixed at construction and also becomes the last segment of the info string. All other fields are
 * filled one setter at a time, as EyeDeviceManager does when it loads from the database or from
 * preferences.
 */
package syririo.device;

import java.io.Serializable;

public class EyeDeviceInfo implements Serializable {

	 private String mName = null;
	    private String mHost = null;
	    private int mPort = 0;
	    private String mUser = null;
	    private String mPassword = null;
	    /**
	     * Channel values are bytes, so a count above 127 reads back as a negative number.
	     */
	    private byte mDefaultChan = 0;
	    private byte mChanTotal = 0;
	    private int mAlarmOpen = 0;
	    private int mAlarmCount = 0;
	    private String mDeviceInfo = null;
	    private int veri = 0;
	    
		public int getVeri() {
			return veri;
		}
		
		/**
		 * The assert only runs when assertions are enabled. Otherwise a null name makes new
		 * String(name) throw NullPointerException, which createDeviceInfo and loadStoreAll catch
		 * and turn into "no entry". The string fields start as empty strings, not null.
		 */
		public EyeDeviceInfo(String name)
	    {
	        assert name != null;

			this.mName = new String(name);
			this.mHost = new String("");
			this.mPort = 0;
			this.mUser = new String("");
			this.mPassword = new String("");
			this.mChanTotal = 0;
			this.mAlarmOpen = 0;
			this.mAlarmCount = 0;
			this.mDeviceInfo = new String("");
			this.veri = 0;
	    }
		
		
		
	    public String getName()
	    {
	    	 return mName;
	    }
	    
	    public String getHost()
	    {
	        return mHost;
	    }
	    
	    public void setVeri(int val)
	    {
	    	veri = val;
	    }

	    /**
	     * Unlike the constructor's empty defaults, a null argument is kept as null, so getters can
	     * return null after a setter call.
	     */
	    public void setHost(String val)
	    {
	        if (val != null) {
	            mHost = new String(val);
	        } else
	            mHost = null;
	    }

	    public int getPort()
	    {
	        return mPort;
	    }

	    public void setPort(int val)
	    {
	        mPort = val;
	    }

	    public String getUser()
	    {
	        return mUser;
	    }
	    
	    public void setUser(String val)
	    {
	        if (val != null) {
	            mUser = new String(val);
	        } else
	            mUser = null;
	    }

	    public String getPassword()
	    {
	        return mPassword;
	    }
	    
	    public void setPassword(String val)
	    {
	        if (val != null) {
	            mPassword = new String(val);
	        } else
	            mPassword = null;
	    }
	    
	    public byte getChanDefault() {
	        return mDefaultChan;
	    }

	    public void setChanDefault(byte chanDefault) {
	        this.mDefaultChan = chanDefault;
	    }

	    public byte getChanTotal()
	    {
	        return mChanTotal;
	    }
	    
	    public void setChanTotal(byte val) {
	        this.mChanTotal = val;
	    }
	    
	    public int getAlarmOpen() {
	        return mAlarmOpen;
	    }

	    public void setAlarmOpen(int val) {
	        this.mAlarmOpen = val;
	    }
	    
	    public int getAlarmCount()
	    {
	        return mAlarmCount;
	    }
	    
	    public void setAlarmCount(int val)
	    {
	        this.mAlarmCount = val;
	    }
	    
	    public String getDeviceInfo() {
	        return mDeviceInfo;
	    }
	    
	    /**
	     * Stores the given string with the part after its last '|' replaced by this device's name.
	     * For example, with name cam1, "a|b|old" becomes "a|b|cam1". Null, empty or
	     * whitespace-only input stores "" instead.
	     */
	    public void setDeviceInfo(String val) {
	        if (val == null || val.trim().equals("")) {
	            mDeviceInfo = "";
	            return;
	        }
	        // replace the last '|' segment with this device's name
	        String info = val.substring(0, val.lastIndexOf("|"));
	        mDeviceInfo = info+"|"+mName;
	    }

}
