/*
 * Keeps the in-memory list of EyeDeviceInfo entries, looked up by name, and mirrors it to a
 * database through SqlHelper and to SharedPreferences. loadStoreAll fills the list from the
 * database once. After that, createDeviceInfo and getDeviceInfo add and find entries, saveStore
 * updates or inserts one entry's row, and removeDeviceInfo drops an entry from both the list and
 * the database. One shared instance from getInstance holds this state. Each database call opens a
 * new SqlHelper in mHelper and closes it before returning.
 */
package syririo.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.video.h264.SqlHelper;
import com.rentara.ipc.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EyeDeviceManager {
	/**
	 * Created on the first getInstance call and then shared by every caller, including the static
	 * settings helpers.
	 */
	private static EyeDeviceManager mInstance = null;
	/**
	 * Preference keys. Values written under them by setToSettings are read back by
	 * getFromSettings, so renaming a key loses access to data saved under the old spelling.
	 */
	public static  String SET_USERNAME = "username";
    public static  String SET_PASSWORLD = "passworld";
    public static  String SET_SERVER = "server";
    public static  String SET_PORT = "port";
    public static String SET_DEFALTCHANNEL = "default_channel";
    public static String SET_RECORDNAME = "recordname";
    public static String SET_TOTALCOUNT = "totalcount";
    public static String SET_RECORDID ="record_id";
    public static String ALARM_OPEN ="alarm_open";
    public static String ALARM_COUNT ="alarm_count";
    public static String DEVICEINFO ="deviceinfo";
    public static String VERIFICATION = "verication";

	/**
	 * Kept in insertion or load order. createDeviceInfo never appends a second entry for a
	 * non-empty name that is already present.
	 */
	private LinkedList<EyeDeviceInfo> mDevices = null;
	
	 private SqlHelper mHelper = null;
	 /**
	  * Set once loadStoreAll has run, even if the database read failed, so later calls neither
	  * reload nor clear the list.
	  */
	 private boolean mLoaded = false;
	public EyeDeviceManager() {
		 mDevices = new LinkedList<EyeDeviceInfo>();
	}
	
	public  static EyeDeviceManager getInstance() {
        if (mInstance == null)
            mInstance = new EyeDeviceManager();
        return mInstance;
    }
	
	public boolean isEmpty() {
		return mDevices.isEmpty();
	}
	
	public int size() {
		return mDevices.size();
	}
	
	/**
	 * Returns the existing entry for the name, or appends a new one; nothing reaches the database
	 * until saveStore. A null name makes the constructor throw, so null is returned. An empty name
	 * is never found by getDeviceInfo, so each call with "" appends another entry.
	 */
	public EyeDeviceInfo createDeviceInfo(String record)
    {
        EyeDeviceInfo info = getDeviceInfo(record);
        if (info == null) {
            try {
                info = new EyeDeviceInfo(record);
                mDevices.add(info);
            } catch (Exception e) {
                info = null;
            }
        }
        return info;
    }
	
	/**
	 * Removes the first entry with this name from the list, then deletes its database row. If
	 * SqlHelper cannot be created, the list entry is already gone but the row stays. An unknown
	 * name changes nothing.
	 */
	public void removeDeviceInfo(String record)
    {
        int index = getDeviceInfoIndex(record);
        if (index != -1) {
            mDevices.remove(index);
            
            try {
                mHelper = new SqlHelper();
            } catch (Exception e) {
                return;
            }
            // Each double quote is doubled so the name stays inside the quoted SQL literal. For
            // example, a"b becomes recordname="a""b".
            mHelper.delete(String.format("recordname=\"%s\"", record.replace("\"", "\"\"")));
            mHelper.close();
            mHelper = null;
        }
        
    }
	
	/**
	 * Linear search by exact, case-sensitive name; returns the first match. Null or empty input
	 * returns null without searching.
	 */
	public EyeDeviceInfo getDeviceInfo(String record)
    {
		  if (record == null || record.length() == 0) {
	            return null;
	        }
	        int count = mDevices.size();
	        for (int i = 0; i < count; i++) {
	            EyeDeviceInfo info = mDevices.get(i);
	            if (info.getName().equals(record)) {
	                return info;
	            }
	        }
	        return  null;
    }
	
	/**
	 * Same search as getDeviceInfo, but returns the list position, or -1 when the name is absent,
	 * null or empty.
	 */
	public int getDeviceInfoIndex(String record)
    {
        if (record == null || record.length() == 0) {
            return -1;
        }
        int count = mDevices.size();
        for (int i = 0; i < count; i++) {
        	EyeDeviceInfo info = mDevices.get(i);
            if (info.getName().equals(record)) {
                return i;
            }
        }
        return -1;
    }
	
	public boolean isLoaded() {
		return mLoaded;
	}
	
	/**
	 * Rebuilds the list with one EyeDeviceInfo per database row, only on the first call.
	 */
	public void loadStoreAll() {
		if (mLoaded)
            return;
        // Clearing discards entries created before the first load; only those already saved come
        // back from the database.
        mDevices.clear();
        
        SqlHelper.IterateCallBack callBack = new SqlHelper.IterateCallBack() {
            @Override
            public void onIterate(Cursor c) {
                // Column positions must follow SqlHelper's row layout: name, user, password, host,
                // port, default channel, channel total, alarm open, alarm count, device info,
                // verification.
                String record = c.getString(0);
            	String user = c.getString(1);
                String password = c.getString(2);
                String host = c.getString(3);
                int port = c.getInt(4);
                // The byte casts keep only the low 8 bits, so a stored 300 becomes 44.
                byte chanDefault = (byte) c.getInt(5);
                byte chanTotal = (byte) c.getInt(6);
                int alarmOpen = c.getInt(7);
                int alarmCount = c.getInt(8);
                String deviceinfo = c.getString(9);
                int veri = c.getInt(10);
               
                EyeDeviceInfo info = null;
                try {
                  
                    info = new EyeDeviceInfo(record);
                    info.setUser(user);
                    info.setPassword(password);
                    info.setHost(host);
                    info.setPort(port);
                    info.setChanDefault(chanDefault);
                    info.setChanTotal(chanTotal);
                    info.setAlarmOpen(alarmOpen);
                    info.setAlarmCount(alarmCount);
                    // setDeviceInfo replaces the stored string's last '|' segment with this row's
                    // name.
                    info.setDeviceInfo(deviceinfo);
                    info.setVeri(veri);
                } catch (Exception e) {
                    // A row that fails to build, such as one with a null name, is not added to the
                    // list.
                    return;
                }

                mDevices.add(info);
            }
         };
          
         try {
             mHelper = new SqlHelper();
             mHelper.iterate(callBack);
             mHelper.close();
         } catch (Exception e) {
        	 if(mHelper != null)
        		 mHelper.close();
         }
         mHelper = null;
         mLoaded = true;
	}
	
	 /**
	  * Writes the named entry to the database: an existing row, as reported by SqlHelper.query, is
	  * updated; otherwise a row is inserted. Returns false when the name is not in the list or
	  * SqlHelper cannot be created.
	  */
	 public boolean saveStore(String record)
	    {
	        EyeDeviceInfo info = getDeviceInfo(record);
	        if (info == null)
	            return false;

	        
	        try {
	            mHelper = new SqlHelper();
	        } catch (Exception e) {
	            if (mHelper != null)
	                mHelper.close();
	            return false;
	        }
	        if (mHelper.query(record)) {
	            // The name is quoted the same way as in removeDeviceInfo.
	            mHelper.update(String.format("recordname=\"%s\"", record.replace("\"", "\"\"")), record,
	            		info.getUser(), info.getPassword(), info.getHost(), info.getPort(), info.getChanDefault(), 
	            		info.getChanTotal(), info.getAlarmOpen(), info.getAlarmCount(), info.getDeviceInfo(), info.getVeri());
	        } else {
	            mHelper.insert(record, info.getUser(), info.getPassword(), info.getHost(), info.getPort(), info.getChanDefault(), 
	            		info.getChanTotal(), info.getAlarmOpen(), info.getAlarmCount(), info.getDeviceInfo(), info.getVeri());
	        }
	        if (mHelper != null)
	            mHelper.close();
	        mHelper = null;
	        return true;
	    }
	 
	 /**
	  * Appends to four caller-supplied lists, one item per device in list order, so index i in
	  * name, chan, groupData and childData always refers to the same device. Existing contents are
	  * kept.
	  */
	 public void genListData(List<Map<String, String>> groupData,
	            List<List<Map<String, String>>> childData, 
	            List<String> name, List<Integer>chan, Context context, boolean showChannel) {
	        String record = null;
	        String host = null;
	        int channelCount = 0;
	        List<Map<String, String>> children = null;
	        Map<String, String> curGroupMap = null;
	        for (EyeDeviceInfo info : mDevices) {
	            record = info.getName();
	            host = info.getHost();
	            channelCount = info.getChanTotal();
	            name.add(record);
	            chan.add(channelCount);
	            
	            curGroupMap = new HashMap<String, String>();
	            groupData.add(curGroupMap);
	            // The group label is the name followed by the host in brackets, for example
	            // cam1[hostA].
	            curGroupMap.put("g_text", record + "[" + host + "]");
	            
	            children = new ArrayList<Map<String, String>>();
	            if (showChannel) {
	                // A channel total whose byte is negative produces no children.
	                for (int j = 0; j < channelCount; j++) {
	                    Map<String, String> curChildMap = new HashMap<String, String>();
	                    children.add(curChildMap);
	                    String channeldao = "";
	                    if(context != null)
	                    	 channeldao = context.getResources().getString(R.string.tongdao);
	                    // Labels are 1-based. With 3 channels the children read label1, label2,
	                    // label3, where label is the string resource, or empty when there is no
	                    // context.
	                    curChildMap.put("c_text1",   channeldao + (j + 1));
	                }
	            }
	            // An empty child list is still added when showChannel is false, keeping childData
	            // aligned with groupData.
	            childData.add(children);
	        }
	    }
	 
	 /**
	  * Copies the named device's connection fields, channel values and verification value into
	  * preferences, or does nothing if the name is unknown. commit writes synchronously. Alarm
	  * values and device info are not stored.
	  */
	 public static void setToSettings(SharedPreferences settings,String record) {
	        EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo(record);
	        if(info == null)
	        	return;
	        SharedPreferences.Editor e = settings.edit();
	        e.putString(SET_RECORDNAME,record);
	        e.putString(SET_USERNAME, info.getUser());
	        e.putString(SET_PASSWORLD, info.getPassword());
	        e.putString(SET_SERVER, info.getHost());
	        e.putInt(SET_PORT, info.getPort());
	        e.putInt(SET_DEFALTCHANNEL,info.getChanDefault());
	        e.putInt(SET_TOTALCOUNT,info.getChanTotal());
	        e.putInt(EyeDeviceManager.VERIFICATION,info.getVeri());
	        e.commit();
	 }
	 
	 /**
	  * Applies the stored user, password, host, port and verification to info, using "" and 0 when
	  * a key is missing. The name and channel fields of info are left unchanged.
	  */
	 public static void getFromSettings(SharedPreferences settings,EyeDeviceInfo info) {
	        String user = settings.getString(SET_USERNAME, "");
	        String pass = settings.getString(SET_PASSWORLD, "");
	        String host = settings.getString(SET_SERVER, "");
	        int portNum = settings.getInt(SET_PORT, 0);
	        byte chanTotal = (byte)settings.getInt(SET_TOTALCOUNT,0);
	        int veri = settings.getInt(EyeDeviceManager.VERIFICATION,0);
	            	
	        info.setUser(user);
	        info.setPassword(pass);
	        info.setHost(host);
	        info.setPort(portNum);
	        info.setVeri(veri);
	    }
	 
	 /**
	  * Returns the manager's own list, so changes made through it alter the manager's state
	  * directly.
	  */
	 public LinkedList<EyeDeviceInfo> getAllDeviceInfos( ){
		 return mDevices;
	 }
}
