/*
 * Edits, creates and deletes one stored device record, and talks to the device and to a push web
 * service on background threads. onCreate loads the form from SqlHelper. The save button writes it
 * back through EyeDeviceManager as a plain update, a rename (copy, then remove) or a new record.
 * When the channel count is set to auto, or the record lacks a device identity string, JudChannel
 * starts a worker that logs in over a socket, parses framed replies in data_Buf and posts the
 * channel count to handler. Toggling the alarm box sends an encoded register or unregister
 * request, and handler turns the answer into a toast and a stored alarm flag; fields such as
 * current, totalChannel, getChannel, isGetChannel and isSaveClick carry state between the UI
 * thread, the workers and handler.
 */
package com.video.h264;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentara.ipc.client.Config;
import com.rentara.ipc.client.R;

import torneTia.com.OWSP_StreamDataType;
import torneTia.com.OWSP_StreamType;
import torneTia.com.SourceIdent;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DeviceActivity extends Activity {

    private EditText et_deviceName;
    private EditText et_IP;
    private EditText et_port;
    private EditText et_userName;
    private EditText et_password;
    private EditText et_alarmTime;
    private Spinner sp_channelNum;
    private CheckBox cb_isAlarm;
    private Button save;
    private Button delete;

    private ProgressDialog progressDialog;
    /**
     * Codes for handler messages. Worker threads and the HTTP thread send these so that toasts and
     * view changes run on the main thread. Code 0 (dismissdialog) also serves as the general
     * failure signal of the channel probe. It is sent on resolve, connect, read and login
     * failures, at end of stream, after teardown errors and by the 30-second timer.
     */
    private static final int regsucc = 2;
    private static final int regfail = 3;
    /**
     * The two unregister codes are sent only from the unregister branch of setDeviceAlarm.
     */
    protected static final int unregsucc = 5;
    protected static final int unregfail = 6;
    private static final int dismissdialog = 0;
    private static final int hasadd = 1;
    private static final int changechannel = 4;
    /**
     * abnoerr is negative, so it cannot collide with the other codes. It covers encoding and HTTP
     * failures, non-200 replies, missing bodies and decoded answers containing -1.
     */
    private static final int abnoerr = -1;

    /**
     * True when the probe was started to detect the channel count for a save (JudChannel(0) or the
     * save listener). False when it was started only to fetch the device identity before an alarm
     * request (JudChannel(1)). handler uses it to pick the follow-up step and the failure toast.
     */
    boolean isGetChannel = false;

    /**
     * Created during field initialisation on the main thread, so every message posted from the
     * worker, the timer or the HTTP thread is handled on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message closes any progress dialog first, so each path that shows one must end
            // by posting some message here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            // The record is looked up by current on each message, so after a rename in the save
            // listener it follows the new name.
            EyeDeviceInfo info = deviceMgr.getDeviceInfo(current);
            switch (msg.what) {
                case dismissdialog:
                    // A dismiss that arrives after the probe has finished finds getChannel false
                    // and is ignored. This happens, for example, with the dismiss posted when the
                    // read loop ends after changechannel. Clearing getChannel here also ends the
                    // worker's read loop after its current read and makes the timer cancel itself
                    // on its next tick.
                    if (getChannel) {
                        getChannel = false;
                        if (isGetChannel) {
                            Toast.makeText(DeviceActivity.this,
                                    R.string.zidongshibai, Toast.LENGTH_SHORT)
                                    .show();
                            isGetChannel = false;
                        } else {
                            Toast.makeText(DeviceActivity.this,
                                    R.string.getdeviceinfofailed,
                                    Toast.LENGTH_SHORT).show();
                            // In device-info mode the box shows the stored flag again, so a failed
                            // probe leaves no pending change.
                            cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                        }
                    }
                    break;
                // The service reports the device as already linked, and this is stored as alarm
                // on, exactly like regsucc.
                case hasadd:
                    Toast.makeText(
                            DeviceActivity.this,
                            getResources().getString(R.string.hasadd2),
                            Toast.LENGTH_SHORT).show();
                    // The flag is persisted with saveStore before the box changes. The box
                    // listener reads the stored flag, not the box, to lock or unlock the
                    // connection fields.
                    info.setAlarmOpen(1);
                    deviceMgr.saveStore(current);
                    cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                    break;
                case regsucc:
                    Toast.makeText(DeviceActivity.this,
                            getResources().getString(R.string.regsucc2),
                            Toast.LENGTH_SHORT).show();
                    info.setAlarmOpen(1);
                    deviceMgr.saveStore(current);
                    cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                    break;
                // On failure nothing is stored and the box falls back to the stored flag.
                case regfail:
                    Toast.makeText(DeviceActivity.this,
                            getResources().getString(R.string.regfail2),
                            Toast.LENGTH_SHORT).show();
                    cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                    break;
                // Posted by OnDVSInforRequest only after the device reported a channel count
                // greater than zero.
                case changechannel:
                    if (getChannel) {
                        getChannel = false;
                        String Language = Locale.getDefault().getLanguage();
                        // Maps the count to the spinner positions built in onCreate: 1, 4, 8, 16
                        // and 32 go to positions 1 to 5, and any other count also selects position
                        // 5. For example, a reported 12 shows as 32, and the resumed save below
                        // then reads position 5 and stores 32.
                        if (totalChannel == 1) {
                            sp_channelNum.setSelection(1);
                        } else if (totalChannel == 4) {
                            sp_channelNum.setSelection(2);
                        } else if (totalChannel == 8) {
                            sp_channelNum.setSelection(3);
                        } else if (totalChannel == 16) {
                            sp_channelNum.setSelection(4);
                        } else if (totalChannel == 32) {
                            sp_channelNum.setSelection(5);
                        } else {
                            sp_channelNum.setSelection(5);
                        }
                        if (isGetChannel) {
                            String text = "";
                            // For the ar language the count comes before the text. Otherwise the
                            // text is followed by a colon and the count.
                            if (Language.equals("ar")) {
                                text += String.valueOf(totalChannel) + ":" + getResources().getText(R.string.zidongchenggong);
                                Toast.makeText(DeviceActivity.this, text, Toast.LENGTH_SHORT).show();
                            } else {
                                text = getResources().getText(R.string.zidongchenggong) + ":" + totalChannel;
                                Toast.makeText(DeviceActivity.this, text, Toast.LENGTH_SHORT).show();
                            }
                            // Resuming a save: the save listener returned early to run the probe,
                            // so once the count is known the button is clicked again from code.
                            // isPressed is false then, but isSaveClick is still true from the
                            // earlier press, so the spinner is read and the activity finishes.
                            isGetChannel = true;
                            if (isGetChannel && isSaveClick) {
                                isGetChannel = true;
                                save.performClick();
                            }
                        } else {
                            // Device-info mode, started from the alarm box. The click already put
                            // the box back to the stored flag, so the requested state is the
                            // opposite of what is stored.
                            setDeviceAlarm(!(info.getAlarmOpen() == 1));
                        }
                    }
                    break;
                // A successful unregister clears and persists the flag. Unticking the box then
                // runs the box listener, which unlocks the connection fields.
                case unregsucc:
                    Toast.makeText(DeviceActivity.this,
                            getResources().getString(R.string.unregsucc2),
                            Toast.LENGTH_SHORT).show();
                    info.setAlarmOpen(0);
                    deviceMgr.saveStore(current);
                    cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                    break;
                case unregfail:
                    Toast.makeText(DeviceActivity.this,
                            getResources().getString(R.string.unregfail2),
                            Toast.LENGTH_SHORT).show();
                    cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                    break;
                case abnoerr:
                    Toast.makeText(
                            DeviceActivity.this,
                            getResources().getString(R.string.abnoerr2),
                            Toast.LENGTH_SHORT).show();
                    cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                    break;
            }
        }
    };

    /**
     * Record name of the device being edited, taken from the intent. An empty value means a new
     * device. It may gain the ThisIsaAuto prefix in onCreate and is replaced by the entered name
     * after a rename or an insert.
     */
    private String current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        et_IP = (EditText) findViewById(R.id.editText1);
        et_port = (EditText) findViewById(R.id.editText2);
        et_userName = (EditText) findViewById(R.id.editText3);
        et_password = (EditText) findViewById(R.id.editText4);
        et_alarmTime = (EditText) findViewById(R.id.editText5);
        et_deviceName = (EditText) findViewById(R.id.EditText01);
        sp_channelNum = (Spinner) findViewById(R.id.spinner1);
        cb_isAlarm = (CheckBox) findViewById(R.id.checkBox1);

        et_deviceName.setSingleLine();
        et_IP.setSingleLine();
        et_port.setSingleLine();
        et_userName.setSingleLine();
        et_alarmTime.setSingleLine();
        // The alarm count is editable only when a loaded record has its alarm on; the box listener
        // keeps it that way later.
        et_alarmTime.setEnabled(false);

        // Position 0 is the auto-detect label and positions 1 to 5 hold 1, 4, 8, 16 and 32.
        // onCreate, handler and the save listener all translate counts to and from these
        // positions, so the order must stay in step with them.
        String[] channelList = new String[6];
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                channelList[i] = getResources().getText(R.string.zidong)
                        .toString();
            } else if (i == 1) {
                channelList[i] = "1";
            } else if (i == 2) {
                channelList[i] = "4";
            } else if (i == 3) {
                channelList[i] = "8";
            } else if (i == 4) {
                channelList[i] = "16";
            } else if (i == 5) {
                channelList[i] = "32";
            }
        }

        // Also fires for the setChecked calls made by this class, so the field locking below runs
        // on every change, whether from a touch or from code.
        cb_isAlarm
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1) {
                        EyeDeviceManager deviceMgr = EyeDeviceManager
                                .getInstance();
                        EyeDeviceInfo info = deviceMgr.getDeviceInfo(current);
                        // Enabling follows the stored alarm flag, not the box. While an alarm is
                        // registered, the name and connection fields are locked and only the alarm
                        // count stays editable.
                        et_alarmTime.setEnabled(info.getAlarmOpen() == 1);
                        et_deviceName.setEnabled(!(info.getAlarmOpen() == 1));
                        et_IP.setEnabled(!(info.getAlarmOpen() == 1));
                        et_port.setEnabled(!(info.getAlarmOpen() == 1));
                        et_userName.setEnabled(!(info.getAlarmOpen() == 1));
                        et_password.setEnabled(!(info.getAlarmOpen() == 1));
                        et_alarmTime.setEnabled(info.getAlarmOpen() == 1);
                        sp_channelNum.setEnabled(!(info.getAlarmOpen() == 1));
                        // Only a real touch starts a save and a service request; changes made from
                        // code stop after the field locking above.
                        if (arg0.isPressed()) {
                            // The box goes straight back to the stored state and changes only when
                            // handler receives the service's answer.
                            cb_isAlarm.setChecked(info.getAlarmOpen() == 1);
                            String deviceName = et_deviceName.getText()
                                    .toString();
                            // When renaming through the box, the new name must be unused and the
                            // form must pass checkInfo before anything is saved. An unchanged name
                            // is validated later by the save listener itself.
                            if (!deviceName.equals(current)) {
                                EyeDeviceInfo existInfo = EyeDeviceManager
                                        .getInstance().getDeviceInfo(
                                                deviceName);
                                if (existInfo != null) {
                                    Toast.makeText(DeviceActivity.this,
                                            R.string.deviceNameIsExist,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (checkInfo() == false) {
                                    return;
                                }
                            }
                            // Saves the form first. Unless save was pressed earlier, isSaveClick
                            // is false, so this save skips the spinner, writes with the current
                            // totalChannel and does not close the screen.
                            save.performClick();
                            // The request to the service needs the company|device|name identity
                            // string. Without it the device is probed in info mode, and handler
                            // calls setDeviceAlarm once the reply arrives.
                            if (info.getDeviceInfo() == null
                                    || info.getDeviceInfo().equals("")) {
                                JudChannel(1);
                                return;
                            }
                            setDeviceAlarm(arg1);
                        }
                    }

                });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, channelList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_channelNum.setAdapter(adapter);
        sp_channelNum.setSelection(0);
        save = (Button) findViewById(R.id.button2);
        delete = (Button) findViewById(R.id.button1);
        // An empty string marks a new device, as the delete button setup below checks.
        current = getIntent().getStringExtra("name");
        // The name field shows a hint when touched while disabled, that is, while an alarm is
        // registered.
        et_deviceName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (!arg0.isEnabled()) {
                    Toast.makeText(
                            DeviceActivity.this,
                            getResources().getString(
                                    R.string.cantchangedevicename),
                            Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the touch to the view's normal handling.
                return false;
            }
        });

        // If a record exists under the ThisIsaAuto-prefixed name, that prefixed name becomes the
        // record key from here on.
        SqlHelper sqlHelper = new SqlHelper();
        if (sqlHelper.query("ThisIsaAuto" + current)) {
            current = "ThisIsaAuto" + current;
        }
        // Columns are read by index: 0 name, 1 user, 2 password, 3 host, 4 port, 6 channel count,
        // 7 alarm flag and 8 alarm count. This order must match the query SqlHelper runs.
        Cursor cursor = sqlHelper.getCurosr(String.format(
                "recordname=\"%s\"", current));
        if (cursor.moveToFirst()) {
            et_deviceName.setText(cursor.getString(0));
            et_password.setText(cursor.getString(2));
            et_IP.setText(cursor.getString(3));
            et_port.setText(cursor.getInt(4) + "");
            et_userName.setText(cursor.getString(1));
            et_alarmTime.setText(cursor.getInt(8) + "");
            // Ticking the box here also runs the box listener, which locks the fields according to
            // the stored record.
            if (cursor.getInt(7) == 1) {
                cb_isAlarm.setChecked(true);
                et_alarmTime.setEnabled(true);
                Toast.makeText(
                        DeviceActivity.this,
                        getResources().getString(
                                R.string.cantchangedevicename),
                        Toast.LENGTH_SHORT).show();
            } else {
                cb_isAlarm.setChecked(false);
                et_alarmTime.setEnabled(false);
            }
            // Same count-to-position mapping as handler, except that unknown counts such as 0 or
            // 12 select the auto entry here.
            int chanNum = cursor.getInt(6);
            switch (chanNum) {
                case 1:
                    sp_channelNum.setSelection(1);
                    break;
                case 4:
                    sp_channelNum.setSelection(2);
                    break;
                case 8:
                    sp_channelNum.setSelection(3);
                    break;
                case 16:
                    sp_channelNum.setSelection(4);
                    break;
                case 32:
                    sp_channelNum.setSelection(5);
                    break;
                default:
                    sp_channelNum.setSelection(0);
                    break;
            }
            // totalChannel keeps the stored count even when it has no spinner position. A save
            // triggered from code therefore writes it back unchanged; for example, 12 stays 12.
            totalChannel = chanNum;
        } else {
            // No record means a new device, so the alarm controls are hidden: the alarm flow
            // expects a saved record.
            cb_isAlarm.setVisibility(View.INVISIBLE);
            et_alarmTime.setVisibility(View.INVISIBLE);
            findViewById(R.id.textView5).setVisibility(View.INVISIBLE);
            findViewById(R.id.textView6).setVisibility(View.INVISIBLE);
        }
        // The cursor and helper are closed right after reading; the save listener opens its own.
        cursor.close();
        sqlHelper.close();
        // Runs for user presses and for performClick calls from the box listener and handler. Only
        // a press reads the spinner and closes the screen.
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isPressed is true only for a real touch, so performClick from code leaves
                // isSaveClick as it was.
                if (arg0.isPressed()) {
                    isSaveClick = true;
                }
                // A form that fails checkInfo shows a toast and stores nothing, even when the
                // click came from code.
                if (checkInfo() == true) {
                    if (isSaveClick) {
                        // With auto selected, the probe runs in channel mode and the save resumes
                        // from handler via performClick once the count is known.
                        if (sp_channelNum.getSelectedItemPosition() == 0) {
                            isGetChannel = true;
                            JudChannel(0);
                            return;
                        }
                        // Fixed counts come straight from the spinner position; for example,
                        // position 3 gives 8.
                        int channelIndex = sp_channelNum.getSelectedItemPosition();
                        switch (channelIndex) {
                            case 1:
                                totalChannel = 1;
                                break;
                            case 2:
                                totalChannel = 4;
                                break;
                            case 3:
                                totalChannel = 8;
                                break;
                            case 4:
                                totalChannel = 16;
                                break;
                            case 5:
                                totalChannel = 32;
                                break;
                            default:
                                totalChannel = -1;
                                break;
                        }
                    }
                    // A code-triggered save with no count yet (0 for a new record that was never
                    // probed) stores nothing.
                    if (totalChannel > 0) {
                        String recordName = "";
                        String deviceName = et_deviceName.getText().toString();
                        SqlHelper sqlHelper = new SqlHelper();
                        Cursor cursor = sqlHelper.getCurosr(String.format(
                                "recordname=\"%s\"", current));
                        String IP = et_IP.getText().toString();
                        String user = et_userName.getText().toString();
                        String password = et_password.getText().toString();
                        String port = et_port.getText().toString();
                        boolean isAlarm = cb_isAlarm.isChecked();
                        String alarmTime = et_alarmTime.getText().toString();
                        // Whether a record named current exists selects the update path or the
                        // insert path. The cursor serves only this check and is closed at once.
                        boolean exists = cursor.moveToFirst();
                        cursor.close();
                        sqlHelper.close();
                        if (exists) {
                            // info is the manager's object for the old name and is the source of
                            // every copied field when renaming.
                            EyeDeviceInfo info = EyeDeviceManager.getInstance()
                                    .createDeviceInfo(current);
                            // Rename: the new name is refused if any record already uses it.
                            if (!deviceName.equals(current)) {
                                EyeDeviceInfo existInfo = EyeDeviceManager
                                        .getInstance().getDeviceInfo(
                                                deviceName);
                                if (existInfo != null) {
                                    Toast.makeText(DeviceActivity.this,
                                            R.string.deviceNameIsExist,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The new record gets all stored fields, then the form's user,
                                // password, host, port and count. It is saved before the old one
                                // is removed, and current switches to the new name so later
                                // lookups such as setDeviceAlarm find it.
                                EyeDeviceInfo newInfo = EyeDeviceManager
                                        .getInstance().createDeviceInfo(
                                                deviceName);
                                newInfo.setAlarmCount(info.getAlarmCount());
                                newInfo.setAlarmOpen(info.getAlarmOpen());
                                newInfo.setChanDefault(info.getChanDefault());
                                newInfo.setChanTotal(info.getChanTotal());
                                newInfo.setDeviceInfo(info.getDeviceInfo());
                                newInfo.setHost(info.getHost());
                                newInfo.setPassword(info.getPassword());
                                newInfo.setPort(info.getPort());
                                newInfo.setUser(info.getUser());
                                newInfo.setVeri(info.getVeri());
                                newInfo.setUser(user);
                                newInfo.setPassword(password);
                                newInfo.setHost(IP);
                                // checkInfo has already accepted the port as an integer from 1 to
                                // 65535.
                                newInfo.setPort(Integer.parseInt(port));
                                // The count is stored as a byte; every count the spinner yields,
                                // up to 32, fits unchanged.
                                newInfo.setChanTotal((byte) totalChannel);
                                EyeDeviceManager.getInstance().saveStore(
                                        deviceName);
                                EyeDeviceManager.getInstance().removeDeviceInfo(
                                        current);
                                current = deviceName;
                            } else {
                                // Same name: only the connection fields and channel count change.
                                // In both update paths the alarm flag and alarm count keep their
                                // stored values.
                                info.setUser(user);
                                info.setPassword(password);
                                info.setHost(IP);
                                info.setPort(Integer.parseInt(port));
                                info.setChanTotal((byte) totalChannel);
                                EyeDeviceManager.getInstance().saveStore(current);
                            }
                        } else {
                            // Insert: the entered name must not belong to an existing record.
                            EyeDeviceManager deviceMgr = EyeDeviceManager
                                    .getInstance();
                            EyeDeviceInfo info = deviceMgr
                                    .getDeviceInfo(deviceName);
                            if (info != null) {
                                Toast.makeText(DeviceActivity.this,
                                        R.string.deviceNameIsExist,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // SourceIdent derives the record key from the name. The record is
                            // created and saved under that key, while current takes the entered
                            // name.
                            SourceIdent ident = SourceIdent.createSourceIdent(
                                    deviceName, (byte) 0);
                            ident.setRecordName(deviceName);
                            recordName = ident.getRecordName();
                            info = deviceMgr.createDeviceInfo(recordName);
                            info.setUser(user);
                            info.setPassword(password);
                            info.setHost(IP);
                            info.setPort(Integer.parseInt(port));
                            info.setChanTotal((byte) totalChannel);
                            // The alarm count is parsed only when the box is ticked, which is
                            // exactly when checkInfo has verified it as a positive integer.
                            // Otherwise the count is 1.
                            if (isAlarm) {
                                info.setAlarmOpen(1);
                                info.setAlarmCount(Integer.parseInt(alarmTime));
                            } else {
                                info.setAlarmOpen(0);
                                info.setAlarmCount(1);
                            }
                            // New records start with a verification value of 0.
                            info.setVeri(0);
                            deviceMgr.saveStore(recordName);
                            current = deviceName;
                        }
                        // Only a user-pressed save closes the screen; saves triggered from code
                        // keep it open.
                        if (isSaveClick) {
                            finish();
                        }
                    }
                }
            }
        });
        // For a new device the delete button becomes a cancel that just closes the screen.
        if (current.equals("")) {
            delete.setText(getResources().getString(R.string.cancel));
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DeviceActivity.this.finish();
                }
            });
        } else {
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletion asks first in a dialog built from the confirmdialog layout, whose
                    // two buttons are wired below.
                    final Dialog dialog = new Dialog(DeviceActivity.this,
                            R.style.dialog);
                    dialog.setContentView(R.layout.confirmdialog);
                    TextView tv = (TextView) dialog
                            .findViewById(R.id.textView1);
                    tv.setText(getResources().getString(R.string.deleteConfirm));
                    Button yes = (Button) dialog.findViewById(R.id.button1);
                    yes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Removal goes through the manager by current, and the guard skips it
                            // for a null or empty name. The screen closes either way.
                            if (current != null && !current.equals("")) {
                                EyeDeviceManager.getInstance().removeDeviceInfo(
                                        current);
                            }
                            dialog.dismiss();
                            DeviceActivity.this.finish();
                        }
                    });

                    Button no = (Button) dialog.findViewById(R.id.button2);
                    no.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false: IP not blank,
     * trimmed name not empty, no forbidden character, no leading or trailing dot, port an integer
     * from 1 to 65535, and, if the box is ticked, a positive alarm count.
     */
    protected boolean checkInfo() {
        boolean isCorrect = false;
        String deviceName = et_deviceName.getText().toString().trim();
        if (et_IP.getText() == null
                || et_IP.getText().toString().trim().equals("")) {
            Toast.makeText(this,
                    getResources().getString(R.string.infoNotNull),
                    Toast.LENGTH_SHORT).show();
        } else if (deviceName == null || deviceName.equals("")) {
            Toast.makeText(this,
                    getResources().getString(R.string.deviceNameNotNull),
                    Toast.LENGTH_SHORT).show();
        } else if (isContain(deviceName, "\"\\/:*?<>|")) {
            Toast.makeText(this,
                    getResources().getString(R.string.deviceNameErr),
                    Toast.LENGTH_SHORT).show();
        } else if (deviceName.indexOf(".") == 0
                || deviceName.lastIndexOf(".") == deviceName.length() - 1) {
            Toast.makeText(this,
                    getResources().getString(R.string.deviceNameErr),
                    Toast.LENGTH_SHORT).show();
        } else {
            // An empty or non-numeric port makes parseInt throw, and the catch turns that into the
            // same port error. 0 and 70000 fail the range check.
            String port = et_port.getText().toString();
            try {
                int port_s = Integer.parseInt(port);
                if (port_s <= 0 || port_s > 65535) {
                    Toast.makeText(this,
                            getResources().getString(R.string.portError2),
                            Toast.LENGTH_SHORT).show();
                    return isCorrect;
                }
            } catch (Exception e) {
                Toast.makeText(this,
                        getResources().getString(R.string.portError2),
                        Toast.LENGTH_SHORT).show();
                return isCorrect;
            }
            // The alarm count is checked only while the box is ticked, because only then does the
            // insert path read it.
            if (cb_isAlarm.isChecked()) {
                String numStr = et_alarmTime.getText().toString();
                try {
                    int num = Integer.parseInt(numStr);
                    if (num <= 0) {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.alarmTimeErr),
                                Toast.LENGTH_SHORT).show();
                        return isCorrect;
                    }
                } catch (Exception e) {
                    Toast.makeText(this,
                            getResources().getString(R.string.alarmTimeErr),
                            Toast.LENGTH_SHORT).show();
                    return isCorrect;
                }
            }

            isCorrect = true;
        }
        return isCorrect;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Probe connection, opened and torn down on the worker thread by getChannelrun or
     * huiYangetChannle.
     */
    private Socket socket;

    /**
     * Read buffer of 1448 bytes, reused for every read; the bytes are copied into data_Buf before
     * the next read.
     */
    private byte[] tempBuf;
    /**
     * Channel count. It is set from the stored record, from the spinner in the save listener, and
     * from the device on the worker thread, and it is read by handler and the save listener.
     */
    private int totalChannel;
    /**
     * The probe socket's streams, written by the worker and closed during its teardown.
     */
    InputStream m_Input = null;
    OutputStream m_Output = null;
    /**
     * True while a probe is running. The read loop, the timer and handler all test it, and handler
     * clears it to end the probe.
     */
    private boolean getChannel = false;

    /**
     * Runs on the worker thread started by JudChannel. It resolves the host, connects, sends the
     * login, then feeds every read into the packet parser until getChannel is cleared, the stream
     * ends or an exception occurs.
     */
    public void getChannelrun() {
        // HuiYan devices need their real address resolved first
        if (GlobalUtil.isHuiYan) {
            huiYangetChannle();
        } else {
            try {
                // The host is resolved first only as a check: a failure posts a dismiss at once
                // and no socket is opened.
                InetAddress.getByName(et_IP.getText().toString());
                getChannel = true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(dismissdialog);
                return;
            }
            // errHappen records that an exception ended the attempt, so a final dismiss is posted
            // after teardown.
            boolean errHappen = false;
            isLoginErr = false;
            try {
                // The buffer indices are reset for each connection so that leftovers from an
                // earlier attempt are not parsed.
                m_DataBufWriteIndex = 0;
                m_DataBufReadIndex = 0;
                // Connect times out after 20 seconds. Each read blocks at most 10 seconds, and a
                // read timeout ends the loop through the IOException catch.
                socket = new Socket();
                socket.connect(new InetSocketAddress(et_IP.getText().toString(),
                        Integer.parseInt(et_port.getText().toString())), 20000);
                socket.setKeepAlive(true);
                socket.setSoTimeout(10000);
                m_Input = socket.getInputStream();
                m_Output = socket.getOutputStream();
                // The login goes out before any read; replies then arrive in chunks of up to 1448
                // bytes.
                SendUserPass();
                tempBuf = new byte[1448];
                while (getChannel) {
                    int iGetLength = m_Input.read(tempBuf, 0, tempBuf.length);
                    System.out.println("iGetLength:" + iGetLength);
                    if (iGetLength == -1) {
                        Log.e("", "data = -1");
                        handler.sendEmptyMessage(dismissdialog);
                        break;
                    } else {
                        OnReceiveDataPackage(tempBuf, iGetLength);
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errHappen = true;
                handler.sendEmptyMessage(dismissdialog);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("", "io ex:" + e.getMessage());
                errHappen = true;
                // On a connection reset newSend flips, and when it becomes true the attempt is
                // retried once with the other login format. Trace: false flips to true and the
                // retry runs; a second reset flips it back to false and no further retry follows.
                // A dismiss is still posted after the retry returns.
                if (e.getMessage() != null
                        && e.getMessage().endsWith("Connection reset by peer")) {
                    newSend = !newSend;
                    if (newSend) {
                        closeQuietly(socket);
                        getChannelrun();
                    }
                }
                handler.sendEmptyMessage(dismissdialog);
            } catch (Exception e) {
                errHappen = true;
                handler.sendEmptyMessage(dismissdialog);
            }
            // Teardown always runs after the attempt; socket is set to null so a later attempt
            // starts fresh.
            try {
                if (socket != null) {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                    socket = null;
                }
                if (m_Input != null && m_Output != null) {
                    m_Input.close();
                    m_Output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(dismissdialog);
            }
            if (errHappen) {
                handler.sendEmptyMessage(dismissdialog);
                Log.e("", "errHappen");
            }
        }
    }

    /**
     * resolvedIP and resolvedPort hold the address found by getIp or normal_method.
     * huiYangetChannle connects to it, and the old-format login packet carries resolvedPort.
     */
    int nRes;
    int len;
    int pos;
    int resolvedPort;
    String resolvedIP;
    String redirectInfo;

    /**
     * Same attempt as getChannelrun, except that the address comes from getIp.
     */
    public void huiYangetChannle() {
        try {
            InetAddress.getByName(et_IP.getText().toString());
            int ret = getIp();
            // A non-zero getIp result posts a dismiss but does not return; the connection below
            // uses whatever resolvedIP and resolvedPort hold.
            if (ret != 0) {
                handler.sendEmptyMessage(dismissdialog);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(dismissdialog);
            return;
        }
        getChannel = true;
        boolean errHappen = false;
        isLoginErr = false;
        try {
            m_DataBufWriteIndex = 0;
            m_DataBufReadIndex = 0;
            socket = new Socket();
            // The connection goes to the resolved address, not to the entered host and port.
            socket.connect(new InetSocketAddress(resolvedIP, resolvedPort), 20000);
            socket.setKeepAlive(true);
            socket.setSoTimeout(10000);
            m_Input = socket.getInputStream();
            m_Output = socket.getOutputStream();
            SendUserPass();
            tempBuf = new byte[1448];
            while (getChannel) {
                int iGetLength = m_Input.read(tempBuf, 0, tempBuf.length);
                System.out.println("iGetLength:" + iGetLength);
                if (iGetLength == -1) {
                    Log.e("", "data = -1");
                    handler.sendEmptyMessage(dismissdialog);
                    break;
                } else {
                    OnReceiveDataPackage(tempBuf, iGetLength);
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errHappen = true;
            handler.sendEmptyMessage(dismissdialog);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "io ex:" + e.getMessage());
            errHappen = true;
            // As in getChannelrun, a reset flips newSend and retries once. The retry enters
            // through getChannelrun, which comes back here while GlobalUtil.isHuiYan is true.
            if (e.getMessage() != null
                    && e.getMessage().endsWith("Connection reset by peer")) {
                newSend = !newSend;
                if (newSend) {
                    closeQuietly(socket);
                    getChannelrun();
                }
            }
            handler.sendEmptyMessage(dismissdialog);
        } catch (Exception e) {
            errHappen = true;
            handler.sendEmptyMessage(dismissdialog);
        }
        try {
            if (socket != null) {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                socket = null;
            }
            if (m_Input != null && m_Output != null) {
                m_Input.close();
                m_Output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(dismissdialog);
        }
        if (errHappen) {
            handler.sendEmptyMessage(dismissdialog);
            Log.e("", "errHappen");
        }
    }

    /**
     * newSend selects the login format. The newer one is four byte arrays written in order before
     * one flush; the older one is a single packet that also carries the entered host and
     * resolvedPort.
     */
    private void SendUserPass() throws IOException {
        if (newSend) {
            byte[][] data = EyeProtocolPacker.createUserPassPacketNewSend(
                    et_userName.getText().toString(), et_password.getText()
                            .toString(), (byte) 0,
                    OWSP_StreamType.OWSP_STREAM_MAIN,
                    OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence);
            m_Output.write(data[0], 0, data[0].length);
            m_Output.write(data[1], 0, data[1].length);
            m_Output.write(data[2], 0, data[2].length);
            m_Output.write(data[3], 0, data[3].length);
            m_Output.flush();
        } else {
            byte[] data = EyeProtocolPacker.createUserPassPacketOld(
                    et_IP.getText().toString(), resolvedPort, et_userName.getText()
                            .toString(), et_password.getText().toString(),
                    (byte) 0, m_sequence);
            m_Output.write(data, 0, data.length);
            m_Output.flush();
        }
    }

    /**
     * Reassembly buffer of 30 * 10 KiB = 307200 bytes. Bytes from the read index up to the write
     * index are received but not yet parsed.
     */
    private final int MAXSIZE = 10 * 1024;
    private byte data_Buf[] = new byte[30 * MAXSIZE];
    private int m_DataBufReadIndex = 0;
    private int m_DataBufWriteIndex = 0;

    /**
     * Appends one chunk, compacting first when it would not fit. Example: write index 307000, read
     * index 306900 and a 1448-byte chunk need 308448 > 307200 bytes, so the 100 unread bytes move
     * to offset 0 and the chunk lands at 100..1547. If the unread bytes plus the chunk still
     * exceed the buffer, the unread bytes are dropped.
     */
    private void OnReceiveDataPackage(byte[] data, int iLength) {
        if ((m_DataBufWriteIndex + iLength) > 30 * MAXSIZE) {
            int iUnread = m_DataBufWriteIndex - m_DataBufReadIndex;
            if (iUnread < 0 || iUnread + iLength > 30 * MAXSIZE) {
                iUnread = 0;
            } else {
                System.arraycopy(data_Buf, m_DataBufReadIndex, data_Buf, 0, iUnread);
            }
            m_DataBufWriteIndex = 0;
            m_DataBufReadIndex = 0;
            m_DataBufWriteIndex += iUnread;
        }
        System.arraycopy(data, 0, data_Buf, m_DataBufWriteIndex, iLength);
        m_DataBufWriteIndex += iLength;
        // onReceive consumes at most one packet per call, so the loop repeats until a packet is
        // incomplete or invalid.
        while (true) {
            if (!onReceive())
                break;
            if (!isSocket)
                break;
        }
    }

    /**
     * Login format toggle. JudChannel resets it to false before each probe, and a connection reset
     * flips it.
     */
    private boolean newSend = false;
    /**
     * Passed into every login packet; nothing in this class changes it from 1.
     */
    private int m_sequence = 1;

    /**
     * Parses the login reply whose value starts at the given offset in data_Buf.
     */
    private void OnLoginResponse(int iReadBeforeIndex) {
        TLV_V_LoginResponse loginRespond = null;
        try {
            loginRespond = TLV_V_LoginResponse.deserialize(data_Buf,
                    iReadBeforeIndex);
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(dismissdialog);
        }
        // A result other than 1 ends the probe with a dismiss. On success the probe only logs and
        // keeps waiting for the device-information TLV.
        if (loginRespond.result == 1) {
            Log.e("", "Login success");
        } else {
            Log.e("", "Login Fail");
            handler.sendEmptyMessage(dismissdialog);
        }
    }

    /**
     * Sizes of the 8-byte packet header and the 4-byte TLV header. packet_length counts 4 of the
     * header bytes, so a whole packet spans 8 + packet_length - 4 bytes. For example,
     * packet_length 40 gives 44 bytes, 36 of them TLVs.
     */
    int OWSPACKETSIZE = 8;
    int TVLHEADERSIZE = 4;

    /**
     * Runs on the worker thread when the device reports its information. It takes the channel
     * count, stores the device identity for a saved record, and tells handler whether a count
     * arrived.
     */
    public void OnDVSInforRequest(int iReadBeforeIndex) {
        TLV_V_DVSInfoRequest dvsinfo = null;
        try {
            dvsinfo = TLV_V_DVSInfoRequest.deserialize(data_Buf,
                    iReadBeforeIndex);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(dismissdialog);
        }
        totalChannel = dvsinfo.channleNumber;
        // The identity is saved as company|device|name and later sent by setDeviceAlarm. trim also
        // strips NUL padding, since it removes every character up to a space.
        if (current != null && !current.equals("")) {
            String companyId = new String(dvsinfo.companyIdentity).trim();
            String deviceId = new String(dvsinfo.equipmentIdentity).trim();
            String deviceName = new String(dvsinfo.equipmentName).trim();
            String deviceInfo = companyId + "|" + deviceId + "|" + deviceName;
            EyeDeviceManager mgr = EyeDeviceManager.getInstance();
            EyeDeviceInfo info = mgr.getDeviceInfo(current);
            info.setDeviceInfo(deviceInfo);
            // The whole row is rewritten through SqlHelper.update, matched by record name.
            SqlHelper sqlHelper = new SqlHelper();
            sqlHelper.update(String.format("recordname=\"%s\"", current),
                    current, info.getUser(), info.getPassword(),
                    info.getHost(), info.getPort(), info.getChanDefault(), info.getChanTotal(),
                    info.getAlarmOpen(), info.getAlarmCount(),
                    info.getDeviceInfo(), info.getVeri());
            sqlHelper.close();
        }
        // Zero or a negative count is treated as a failed probe.
        if (totalChannel > 0) {
            handler.sendEmptyMessage(changechannel);
        } else {
            handler.sendEmptyMessage(dismissdialog);
        }
        Log.e("", "m_iTotalCount:" + totalChannel);
    }

    /**
     * Checked after each parsed packet; the parse loop stops when it is false.
     */
    boolean isSocket = true;

    /**
     * Returns false without consuming anything when fewer than 8 bytes are buffered, the header
     * cannot be read, or the packet is still incomplete, which waits for more data. An impossible
     * packet_length below 4 or beyond the buffer discards everything buffered.
     */
    private boolean onReceive() {
        boolean isReceiveRight = false;
        if (m_DataBufReadIndex != m_DataBufWriteIndex
                && m_DataBufWriteIndex - m_DataBufReadIndex >= OWSPACKETSIZE) {
            OwspPacketHeader m_head = null;
            try {
                m_head = OwspPacketHeader.deserialize(data_Buf,
                        m_DataBufReadIndex);
            } catch (IOException e) {
                return isReceiveRight;
            }

            if (m_head.packet_length < 4
                    || OWSPACKETSIZE + m_head.packet_length - 4 > data_Buf.length) {
                m_DataBufReadIndex = m_DataBufWriteIndex;
                return isReceiveRight;
            }

            // Packet complete: its TLVs fill the packet_length - 4 bytes that follow the 8-byte
            // header.
            if (m_DataBufWriteIndex - m_DataBufReadIndex >= OWSPACKETSIZE
                    + m_head.packet_length - 4) {
                int iLeft = m_head.packet_length - 4;
                // TLVs are walked by advancing the read index itself, so each header sits at read
                // index + 8. Trace with packet_length 40 at index 0: 36 left; a 20-byte TLV is
                // read at 8, giving 12 left and index 24; an 8-byte TLV is read at 32, giving 0
                // left and index 36; adding the header makes 44.
                while (iLeft > TVLHEADERSIZE) {
                    TLV_HEADER header = null;
                    try {
                        header = TLV_HEADER.deserialize(data_Buf,
                                m_DataBufReadIndex + OWSPACKETSIZE);
                    } catch (IOException e) {
                        return isReceiveRight;
                    }
                    // A negative length or one longer than what remains skips the rest of the
                    // packet body.
                    if (header.tlv_len < 0
                            || header.tlv_len > iLeft - TVLHEADERSIZE) {
                        m_DataBufReadIndex += iLeft;
                        iLeft = 0;
                        break;
                    }
                    // Only login replies and the two device-information types are acted on; every
                    // other TLV is skipped by its length.
                    switch (header.tlv_type) {
                        case EyeProtocolPacker.TLV_LOGIN_RESPONSE:
                            OnLoginResponse(m_DataBufReadIndex + OWSPACKETSIZE
                                    + TVLHEADERSIZE);
                            break;
                        case EyeProtocolPacker.TLV_DVS_INFO:
                        case EyeProtocolPacker.TLV_DVS_INFO2:
                            OnDVSInforRequest(m_DataBufReadIndex + OWSPACKETSIZE
                                    + TVLHEADERSIZE);
                            System.out.println("返回通道");
                            break;
                        default:
                            break;
                    }
                    iLeft -= TVLHEADERSIZE;
                    iLeft -= header.tlv_len;
                    m_DataBufReadIndex += TVLHEADERSIZE;
                    m_DataBufReadIndex += header.tlv_len;
                }
                // TLV offsets were taken as read index + 8 throughout, so the 8 header bytes are
                // added last to land at the next packet.
                m_DataBufReadIndex += OWSPACKETSIZE;
                isReceiveRight = true;
            }
        }

        return isReceiveRight;
    }

    /**
     * Resolves the device address, following an HTTP redirect on port 80
     * when the entered host answers with a Location header.
     */
    public int getIp() {
        // 0 means resolvedIP and resolvedPort are set; a failing normal_method makes the result
        // -1.
        int ret = 0;
        // ConnectServer leaves autoSocket open on success. If port 80 is unreachable, or the
        // entered host has no dot, the entered host and port are used as they are.
        nRes = ConnectServer(et_IP.getText().toString(), 80);
        if (nRes != 0) {
            ret = normal_method();
        } else {
            int idex = et_IP.getText().toString().indexOf(".");
            if (idex == -1) {
                closeQuietly(autoSocket);
                ret = normal_method();
            } else {
                String url = "";
                try {
                    BufferedWriter wr = new BufferedWriter(
                            new OutputStreamWriter(autoSocket.getOutputStream(), "UTF8"));
                    // Sends a minimal GET over autoSocket with a 10-second read timeout. Any
                    // IOException closes the socket and falls back to normal_method.
                    wr.write("GET / HTTP/1.1\r\n");
                    wr.write(("Accept: */*\r\nAccept-Language: zh-cn\r\nUser-Agent: Mozilla/4.0\r\n"));
                    wr.write(String.format("Host: %s:%d\r\n\r\n", et_IP.getText().toString(), 80));

                    wr.flush();

                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(autoSocket.getInputStream()));
                    String line = "";
                    // Lines are joined without their line breaks until one contains "Location:",
                    // the stream ends or the text passes 1024 characters. Because the loop breaks
                    // on that line, the text after the header is the rest of its line.
                    while ((line = rd.readLine()) != null && url.length() <= 1024) {
                        url += line;
                        if (url.indexOf("Location:") != -1) {
                            break;
                        }

                    }
                    wr.close();
                    rd.close();

                } catch (IOException e) {
                    closeQuietly(autoSocket);
                    return normal_method();
                }
                System.out.println("URL" + url);
                redirectInfo = url;
                int pos = redirectInfo.indexOf("Location:");
                if (pos != -1) {
                    redirectInfo = redirectInfo.substring(pos);

                    if (redirectInfo.length() > 0) {
                        pos = redirectInfo.indexOf("//");
                        if (pos != -1) {
                            // host and port end at the path, if any
                            redirectInfo = redirectInfo.substring(pos + 2).split("/")[0];

                            if (redirectInfo.length() > 0) {
                                pos = redirectInfo.indexOf(":");
                                if (pos != -1) {
                                    resolvedIP = redirectInfo.substring(0, pos);

                                    String Port = redirectInfo.substring(pos + 1);

                                    if (Port != null) {
                                        resolvedPort = Integer.parseInt(Port);
                                    } else {
                                        resolvedPort = Integer.parseInt(et_port.getText().toString());
                                    }
                                } else {
                                    resolvedIP = redirectInfo;
                                    resolvedPort = Integer.parseInt(et_port.getText().toString());
                                }

                            } else {
                                ret = normal_method();
                            }

                        } else {
                            ret = normal_method();
                        }

                    } else {
                        ret = normal_method();
                    }

                } else {
                    ret = normal_method();
                }
            }
        }

        return ret;
    }

    /**
     * Resolves the entered host only as a check. On success it copies the entered host and port
     * into resolvedIP and resolvedPort and returns 0; a failed lookup, which is an IOException,
     * returns -1.
     */
    public int normal_method() {
        int ret = -1;
        try {
            InetAddress add = InetAddress.getByName(et_IP.getText().toString());
            String addString = add.toString();
            if (addString != null) {
                resolvedIP = et_IP.getText().toString();
                resolvedPort = Integer.parseInt(et_port.getText().toString());
                ret = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Port-80 connection opened by ConnectServer and read by getIp.
     */
    Socket autoSocket;

    /**
     * Closes a socket if there is one and only logs a close failure.
     */
    private static void closeQuietly(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the host, then connects autoSocket with a 20-second connect and a 10-second read
     * timeout. Returns 0 once connected and -1 on any lookup or connect failure.
     */
    public int ConnectServer(String host, int u32port) {
        int ret = -1;
        try {
            InetAddress add = InetAddress.getByName(host);
            String addString = add.toString();
            if (addString != null) {
                autoSocket = new Socket();
                try {
                    autoSocket.connect(new InetSocketAddress(host, u32port),
                            20000);
                    autoSocket.setKeepAlive(true);
                    autoSocket.setSoTimeout(10000);
                    ret = 0;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    /**
     * type 0 runs the probe in channel mode and any other value in device-info mode. A progress
     * dialog is shown only if none is already showing, and the worker always starts with the older
     * login format.
     */
    private void JudChannel(int type) {
        getChannel = true;
        if (type == 0) {
            if ((progressDialog == null)
                    || (progressDialog != null && !progressDialog
                    .isShowing())) {
                progressDialog = ProgressDialog.show(this,
                        getText(R.string.wait),
                        getText(R.string.get_channel), true);
            }
            isGetChannel = true;
        } else {
            if ((progressDialog == null)
                    || (progressDialog != null && !progressDialog
                    .isShowing())) {
                progressDialog = ProgressDialog.show(this,
                        getText(R.string.wait),
                        getText(R.string.gettingdeviceinfo),
                        true);
            }
            isGetChannel = false;
        }
        new Thread() {
            public void run() {
                newSend = false;
                getChannelrun();
            }
        }.start();
        // Ticks every second starting at once and cancels itself once getChannel is false. The
        // 30th tick, about 29 seconds in, posts a dismiss that handler reports as a failure if the
        // probe is still running.
        Timer timer = new Timer();
        getChannelTime = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!getChannel) {
                    timer.cancel();
                }
                getChannelTime++;
                if (getChannelTime == 30) {
                    handler.sendEmptyMessage(dismissdialog);
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Tick counter of the probe timer, reset by each JudChannel call.
     */
    private int getChannelTime = 0;

    private boolean isLoginErr = false;

    /**
     * True as soon as any character of pat occurs in src; a null pat gives false. For example,
     * "a/b" with the forbidden set gives true.
     */
    public boolean isContain(String src, String pat) {
        boolean isCon = false;
        if (pat != null) {
            for (int i = 0; i < pat.length(); i++) {
                if (src.indexOf(pat.charAt(i)) >= 0) {
                    return true;
                }
            }
        }
        return isCon;
    }

    /**
     * Set only by a real press on save, and no code here resets it. Once true, later saves
     * triggered from code also read the spinner and close the screen.
     */
    protected boolean isSaveClick = false;

    /**
     * Called from the box listener and from handler. The dialog is shown via handler.post on the
     * main thread, and the request runs on a new thread whose answer comes back as a handler
     * message.
     */
    @SuppressWarnings("deprecation")
    public void setDeviceAlarm(boolean isAlarm) {
        // The record is fetched by current at call time and captured for the request thread.
        final EyeDeviceInfo info = EyeDeviceManager.getInstance()
                .getDeviceInfo(current);
        if (isAlarm) {
            handler.post(new Runnable() {
                public void run() {
                    if ((progressDialog == null)
                            || (progressDialog != null && !progressDialog
                            .isShowing())) {
                        progressDialog = ProgressDialog.show(
                                DeviceActivity.this,
                                getText(R.string.wait),
                                getText(R.string.connecting),
                                true);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Config config = new Config(DeviceActivity.this);
                            String phoneID = config.getPhoneID();
                            String authevent = "3";
                            String language = "1";
                            String enckey = "RC4_KEY_PLACEHOLDER";
                            // Five fields are joined with "|": the device identity string, the
                            // push id prefix plus "/" plus the phone id, two fixed values, and "1"
                            // to register. The result is RC4-encrypted with enckey, Base64-encoded
                            // and sent as the c query parameter with an empty form body.
                            String url = String.format("%s|%s|%s|%s|%s", info.getDeviceInfo(), GlobalUtil.push_IDPrefix + "/" + phoneID, authevent, language, "1");
                            url = new String(Base64.encode(RC4Test.RC4(url.getBytes(), enckey)));
                            url = String.format("http://www.service.example/pd.php?c=%s", url);
                            DefaultHttpClient mHttpClient = new DefaultHttpClient();
                            HttpPost mPost = new HttpPost(url);
                            List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
                            try {
                                mPost.setEntity(new UrlEncodedFormEntity(parames,
                                        "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(abnoerr);
                                return;
                            }
                            try {
                                HttpResponse res = mHttpClient.execute(mPost);
                                int resCode = res.getStatusLine()
                                        .getStatusCode();
                                System.out.println("res1-----resCode1:"
                                        + resCode);
                                if (resCode == 200) {
                                    HttpEntity entity = res.getEntity();
                                    if (entity != null) {
                                        String respText = EntityUtils
                                                .toString(entity);
                                        System.out
                                                .println("返回关联信息-----------"
                                                        + respText);

                                        // The reply body is decoded the reverse way: Base64 first,
                                        // then RC4 with the same key.
                                        String answer = new String(
                                                RC4Test.RC4(Base64.decode(respText
                                                        .getBytes()), enckey));
                                        // Substring tests run in order, and "-1" must come before
                                        // "1" because it contains "1". An answer "12" gives
                                        // hasadd, since "1" is tested before "2". Anything without
                                        // -1, 1 or 2 counts as regfail.
                                        if (answer.indexOf("-1") != -1) {
                                            handler.sendEmptyMessage(abnoerr);
                                        } else if (answer.indexOf("1") != -1) {
                                            handler.sendEmptyMessage(hasadd);
                                        } else if (answer.indexOf("2") != -1) {
                                            handler.sendEmptyMessage(regsucc);
                                        } else if (answer.indexOf("3") != -1) {
                                            handler.sendEmptyMessage(regfail);
                                        } else {
                                            handler.sendEmptyMessage(regfail);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(abnoerr);
                                    }
                                } else {
                                    // Any status other than 200, or a missing body, is reported as
                                    // abnoerr.
                                    handler.sendEmptyMessage(abnoerr);
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(abnoerr);
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(abnoerr);
                            }

                        }
                    }).start();
                }
            });
        } else {
            // Unregister mirrors the register branch with "0" as the last field. Here an encoding
            // failure only logs and the request is still sent.
            handler.post(new Runnable() {
                public void run() {
                    if ((progressDialog == null)
                            || (progressDialog != null && !progressDialog
                            .isShowing())) {
                        progressDialog = ProgressDialog.show(
                                DeviceActivity.this,
                                getText(R.string.wait),
                                getText(R.string.connecting),
                                true);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Config config = new Config(DeviceActivity.this);
                            String phoneID = config.getPhoneID();
                            String authevent = "3";
                            String language = "1";
                            String enckey = "RC4_KEY_PLACEHOLDER";
                            String url = String.format("%s|%s|%s|%s|%s", info.getDeviceInfo(), GlobalUtil.push_IDPrefix + "/" + phoneID, authevent, language, "0");
                            url = new String(Base64.encode(RC4Test.RC4(
                                    url.getBytes(), enckey)));
                            url = String
                                    .format("http://www.service.example/pd.php?c=%s", url);
                            DefaultHttpClient mHttpClient = new DefaultHttpClient();
                            HttpPost mPost = new HttpPost(url);
                            List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
                            try {
                                mPost.setEntity(new UrlEncodedFormEntity(parames,
                                        "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                HttpResponse res = mHttpClient.execute(mPost);
                                int resCode = res.getStatusLine()
                                        .getStatusCode();
                                System.out.println("res1-----resCode1:"
                                        + resCode);
                                if (resCode == 200) {
                                    HttpEntity entity = res.getEntity();
                                    if (entity != null) {
                                        String respText = EntityUtils
                                                .toString(entity);
                                        System.out
                                                .println("返回关联信息-----------"
                                                        + respText);

                                        String answer = new String(
                                                RC4Test.RC4(Base64.decode(respText
                                                        .getBytes()), enckey));
                                        // Same ordered tests: "-1" gives abnoerr and "1" gives
                                        // hasadd, which handler stores as alarm on. "4" means
                                        // unregistered, and "5" or anything else counts as
                                        // unregfail.
                                        if (answer.indexOf("-1") != -1) {
                                            handler.sendEmptyMessage(abnoerr);
                                        } else if (answer.indexOf("1") != -1) {
                                            handler.sendEmptyMessage(hasadd);
                                        } else if (answer.indexOf("4") != -1) {
                                            handler.sendEmptyMessage(unregsucc);
                                        } else if (answer.indexOf("5") != -1) {
                                            handler.sendEmptyMessage(unregfail);
                                        } else {
                                            handler.sendEmptyMessage(unregfail);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(abnoerr);
                                    }
                                } else {
                                    handler.sendEmptyMessage(abnoerr);
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(abnoerr);
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(abnoerr);
                            }
                        }
                    }).start();
                }
            });
        }
    }
}
