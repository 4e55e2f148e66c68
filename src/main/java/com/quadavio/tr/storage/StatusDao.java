/*
 * Reads and writes rows of the status table created by SysDB, mapping each row to a StatusEntity
 * column by column. The constructor opens one writable handle that insertDefaultStatus, both
 * find-by methods and updateStatus share. insertDefaultStatus and updateStatus close that handle
 * when they finish, while findAllDevice and delete ask the helper for a fresh handle on each call.
 * Call the find-by methods on a new StatusDao after an insert or update. Lookups, updates and
 * deletes address rows by deviceid; only findStatusById uses the integer id.
 */
package com.quadavio.tr.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quadavio.tr.entity.StatusEntity;

import java.util.ArrayList;
import java.util.List;

public class StatusDao {
    private final String TAG = StatusDao.class.getName();
    private SysDB sys;
    /**
     * Opened once in the constructor and never reopened; after insertDefaultStatus or updateStatus
     * closes it, the methods that use it cannot query through it.
     */
    private SQLiteDatabase db;
    Context context;

    public StatusDao(Context context) {
        this.context = context;
        sys = new SysDB(context);
        // The first open creates the database file and its tables through SysDB.onCreate, or runs
        // onUpgrade if the stored version is older.
        db = sys.getWritableDatabase();
    }

    /**
     * Adds a row holding only deviceid and, when given, devicename; every other column takes its
     * table default, for example signal 1, auto 0 and temptimeset '0'. Returns the new row id.
     */
    public int insertDefaultStatus(String deviceid, String devicename) {
        int id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("deviceid", deviceid);
            if (null != devicename)
                values.put("devicename", devicename);
            // insert itself reports failure as -1, so the result is -1 both when the insert fails
            // and when an exception skips this line.
            id = (int) db.insert("status", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the shared handle on every path, including after the close
            // just above.
            if (null != db) {
                db.close(); // 关闭数据库连接
            }
        }
        return id;
    }

    /**
     * Loads the row with this integer id, or returns null when there is none. It copies the code,
     * temperature, device and connected columns only, so install, sn, type, version, softv, hardv
     * and batteryt stay 0 or null on the result.
     */
    public StatusEntity findStatusById(int id) {
        StatusEntity status = null;
        try {
            // The id is an int joined into the SQL, so it always forms a number literal; an id of
            // 7 gives where id = 7.
            Cursor cursor = db.rawQuery("select * from status where id = " + id,
                    null);
            // id is the primary key, so at most one row matches and the loop body runs zero or one
            // time.
            while (cursor.moveToNext()) {
                status = new StatusEntity();
                status.setSignal(cursor.getInt(cursor.getColumnIndex("signal")));
                status.setBattery(cursor.getInt(cursor.getColumnIndex("battery")));
                status.setTimer(cursor.getInt(cursor.getColumnIndex("timer")));
                status.setAuto(cursor.getInt(cursor.getColumnIndex("auto")));
                status.setProof(cursor.getInt(cursor.getColumnIndex("proof")));
                status.setValve(cursor.getInt(cursor.getColumnIndex("valve")));
                status.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
                status.setWindow(cursor.getInt(cursor.getColumnIndex("window")));
                status.setValves(cursor.getInt(cursor.getColumnIndex("valves")));
                status.setLocks(cursor.getInt(cursor.getColumnIndex("locks")));
                status.setWindows(cursor.getInt(cursor.getColumnIndex("windows")));
                // Temperatures are stored as text ('0' by default) and parsed back; a NULL value
                // makes parseFloat throw NullPointerException, which the catch below handles.
                status.setTempTimeSet(Float.parseFloat(cursor.getString(cursor.getColumnIndex("temptimeset"))));
                status.setTempHandSet(Float.parseFloat(cursor.getString(cursor.getColumnIndex("temphandset"))));
                status.setTempProofSet(Float.parseFloat(cursor.getString(cursor.getColumnIndex("tempproofset"))));
                status.setTempLast(Float.parseFloat(cursor.getString(cursor.getColumnIndex("templast"))));
                status.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
                status.setDevicename(cursor.getString(cursor.getColumnIndex("devicename")));
                status.setConnected(cursor.getInt(cursor.getColumnIndex("connected")));
            }
            cursor.close();
        } catch (NullPointerException e) {
            Log.i(TAG, "data is null");
        } catch (Throwable e) {
            // any other failure returns what was read so far
        }
        return status;
    }

    /**
     * Loads the row for a device id, reading every persisted column, including install and the
     * version strings, and returns null when nothing matches. deviceid has no unique constraint,
     * so when several rows share it the last one the cursor yields wins.
     */
    public StatusEntity findStatusByDeviceId(String deviceId) {
        StatusEntity status = null;
        try {
            // The device id goes in as a bind argument and is matched literally as a value, never
            // as SQL text.
            Cursor cursor = db.rawQuery("select * from status where deviceid = ?",
                    new String[]{deviceId});
            while (cursor.moveToNext()) {
                status = new StatusEntity();
                status.setSignal(cursor.getInt(cursor.getColumnIndex("signal")));
                status.setBattery(cursor.getInt(cursor.getColumnIndex("battery")));
                status.setTimer(cursor.getInt(cursor.getColumnIndex("timer")));
                status.setAuto(cursor.getInt(cursor.getColumnIndex("auto")));
                status.setProof(cursor.getInt(cursor.getColumnIndex("proof")));
                // install is declared varchar in the table; getInt converts its text, so '4' reads
                // back as 4.
                status.setInstall(cursor.getInt(cursor.getColumnIndex("install")));
                status.setValve(cursor.getInt(cursor.getColumnIndex("valve")));
                status.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
                status.setWindow(cursor.getInt(cursor.getColumnIndex("window")));
                status.setValves(cursor.getInt(cursor.getColumnIndex("valves")));
                status.setLocks(cursor.getInt(cursor.getColumnIndex("locks")));
                status.setWindows(cursor.getInt(cursor.getColumnIndex("windows")));
                status.setTempTimeSet(Float.parseFloat(cursor.getString(cursor.getColumnIndex("temptimeset"))));
                status.setTempHandSet(Float.parseFloat(cursor.getString(cursor.getColumnIndex("temphandset"))));
                status.setTempProofSet(Float.parseFloat(cursor.getString(cursor.getColumnIndex("tempproofset"))));
                status.setTempLast(Float.parseFloat(cursor.getString(cursor.getColumnIndex("templast"))));
                status.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
                status.setDevicename(cursor.getString(cursor.getColumnIndex("devicename")));
                status.setConnected(cursor.getInt(cursor.getColumnIndex("connected")));
                status.setSn(cursor.getString(cursor.getColumnIndex("sn")));
                status.setType(cursor.getString(cursor.getColumnIndex("type")));
                status.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                status.setSoftv(cursor.getString(cursor.getColumnIndex("softv")));
                status.setHardv(cursor.getString(cursor.getColumnIndex("hardv")));
                status.setBatteryt(cursor.getString(cursor.getColumnIndex("batteryt")));
            }
            cursor.close();
        } catch (NullPointerException e) {
            Log.i(TAG, "data is null");
        } catch (Throwable e) {
            // any other failure returns what was read so far
        }
        return status;
    }

    /**
     * Writes the fields of status onto every row whose deviceid equals status.getDeviceid(). Int
     * and float fields equal to 0, and null strings, are left out, so those columns keep their
     * stored values. For example, signal 3, battery 0 and deviceid 'A', with everything else
     * unset, updates only signal, battery and deviceid.
     */
    public void updateStatus(StatusEntity status) {
        try {
            ContentValues values = new ContentValues();
            // The match key is read first; a null status throws here, and the NullPointerException
            // catch prints it.
            String[] args = {status.getDeviceid()};
            if (status.getSignal() != 0)
                values.put("signal", status.getSignal());
            // battery has no zero check, so a battery of 0 overwrites the stored value.
            values.put("battery", status.getBattery());
            if (status.getTimer() != 0)
                values.put("timer", status.getTimer());
            if (status.getAuto() != 0)
                values.put("auto", status.getAuto());
            if (status.getProof() != 0)
                values.put("proof", status.getProof());
            if (status.getInstall() != 0)
                values.put("install", status.getInstall());
            if (status.getValve() != 0)
                values.put("valve", status.getValve());
            if (status.getLock() != 0)
                values.put("lock", status.getLock());
            if (status.getWindow() != 0)
                values.put("window", status.getWindow());
            if (status.getValves() != 0)
                values.put("valves", status.getValves());
            if (status.getLocks() != 0)
                values.put("locks", status.getLocks());
            if (status.getWindows() != 0)
                values.put("windows", status.getWindows());
            // Floats are compared with 0, so a setting of exactly 0.0 is never written here;
            // nonzero values land in text columns, e.g. 21.5 becomes '21.5'.
            if (status.getTempTimeSet() != 0)
                values.put("temptimeset", status.getTempTimeSet());
            if (status.getTempHandSet() != 0)
                values.put("temphandset", status.getTempHandSet());
            if (status.getTempProofSet() != 0)
                values.put("tempproofset", status.getTempProofSet());
            if (status.getTempLast() != 0)
                values.put("templast", status.getTempLast());
            // deviceid is written back with the same value it was matched on, so the key of the
            // matched rows does not change.
            if (status.getDeviceid() != null)
                values.put("deviceid", status.getDeviceid());
            if (status.getDevicename() != null)
                values.put("devicename", status.getDevicename());
            if (status.getConnected() != 0)
                values.put("connected", status.getConnected());
            if (status.getSn() != null)
                values.put("sn", status.getSn());
            if (status.getType() != null)
                values.put("type", status.getType());
            if (status.getVersion() != null)
                values.put("version", status.getVersion());
            if (status.getSoftv() != null)
                values.put("softv", status.getSoftv());
            if (status.getHardv() != null)
                values.put("hardv", status.getHardv());
            if (status.getBatteryt() != null)
                values.put("batteryt", status.getBatteryt());
            // Because battery is always present, values is never empty and update always has a
            // column to set; the returned row count, 0 when no row has this deviceid, is only
            // logged.
            int i = db.update("status", values, "deviceid = ?", args);
            Log.i(TAG, "现在插入:" + i + "=" + status.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // The shared handle is closed on every path, as in insertDefaultStatus.
            db.close();
        }

    }

    /**
     * Returns every row as a StatusEntity in ascending id order, or an empty list when the table
     * is empty. There is no catch here, so a NULL temperature column or any other read error
     * reaches the caller.
     */
    public List<StatusEntity> findAllDevice() {
        List<StatusEntity> list = new ArrayList<StatusEntity>();
        StatusEntity status;
        // This local handle from the helper shadows the field, so the method works even after the
        // shared handle was closed; it is closed before returning.
        SQLiteDatabase db = sys.getWritableDatabase();
        // where 1 = 1 is always true and filters nothing.
        Cursor cursor = db.rawQuery("select * from status where 1 = 1 order by id",
                null);
        while (cursor.moveToNext()) {
            status = new StatusEntity();
            status.setSignal(cursor.getInt(cursor.getColumnIndex("signal")));
            status.setBattery(cursor.getInt(cursor.getColumnIndex("battery")));
            status.setTimer(cursor.getInt(cursor.getColumnIndex("timer")));
            status.setAuto(cursor.getInt(cursor.getColumnIndex("auto")));
            status.setProof(cursor.getInt(cursor.getColumnIndex("proof")));
            status.setInstall(cursor.getInt(cursor.getColumnIndex("install")));
            status.setValve(cursor.getInt(cursor.getColumnIndex("valve")));
            status.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
            status.setWindow(cursor.getInt(cursor.getColumnIndex("window")));
            status.setValves(cursor.getInt(cursor.getColumnIndex("valves")));
            status.setLocks(cursor.getInt(cursor.getColumnIndex("locks")));
            status.setWindows(cursor.getInt(cursor.getColumnIndex("windows")));
            status.setTempTimeSet(Float.parseFloat((cursor.getString(cursor.getColumnIndex("temptimeset")))));
            status.setTempHandSet(Float.parseFloat((cursor.getString(cursor.getColumnIndex("temphandset")))));
            status.setTempProofSet(Float.parseFloat((cursor.getString(cursor.getColumnIndex("tempproofset")))));
            status.setTempLast(Float.parseFloat((cursor.getString(cursor.getColumnIndex("templast")))));
            status.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
            status.setDevicename(cursor.getString(cursor.getColumnIndex("devicename")));
            status.setConnected(cursor.getInt(cursor.getColumnIndex("connected")));
            status.setSn(cursor.getString(cursor.getColumnIndex("sn")));
            status.setType(cursor.getString(cursor.getColumnIndex("type")));
            status.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            status.setSoftv(cursor.getString(cursor.getColumnIndex("softv")));
            status.setHardv(cursor.getString(cursor.getColumnIndex("hardv")));
            status.setBatteryt(cursor.getString(cursor.getColumnIndex("batteryt")));
            list.add(status);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Removes every row with this device id and does nothing when none matches; its own handle
     * from the helper is closed in finally.
     */
    public void delete(String deviceid) {
        SQLiteDatabase db = sys.getWritableDatabase();
        try {
            db.delete("status", " deviceid = ?", new String[]{deviceid});

        } catch (NullPointerException e) {
            Log.i(TAG, "no choosed device");
        } finally {
            db.close();
        }
    }

}
