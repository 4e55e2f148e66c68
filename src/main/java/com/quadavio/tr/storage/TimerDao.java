/*
 * Reads and writes rows of the SQLite "timer" table, each holding an hour and minute, a
 * temperature, an on/off flag, seven weekday flags, a device id and a timer name. The constructor
 * opens one writable database through SysDB, and every method reuses that handle, so calls are
 * only valid after construction. Rows map field by field to TimerEntity in both directions, and
 * lists come back newest id first. Each method catches errors itself and answers with -1, a partly
 * filled result or nothing at all.
 */
package com.quadavio.tr.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quadavio.tr.entity.TimerEntity;

import java.util.ArrayList;
import java.util.List;

public class TimerDao
{
    /**
     * The fully qualified class name, used as the log tag by the two find methods.
     */
    private final String TAG = TimerDao.class.getName();
    
    Context context;
    
    /**
     * Source of the database handle; kept for the object's lifetime.
     */
    private SysDB sys;
    
    /**
     * Obtained once in the constructor and shared by every query and write below.
     */
    private SQLiteDatabase db;
    
    
    public TimerDao(Context context)
    {
        this.context = context;
        this.sys = new SysDB(context);
        //打开数据库的读写权限  
        db = sys.getWritableDatabase();
    }
    
    /**
     * Builds a ContentValues from the entity and inserts it, returning the new row id, or -1 when
     * the insert fails or anything throws.
     */
    public long insertTimer(TimerEntity entity)
    {
        try
        {
            ContentValues cv = new ContentValues();
            
            // A zero or null field is never written, so the column falls back to its table
            // default; temperature has none, so it is always written.
            if (entity.getHou() != 0)
            {
                cv.put("hou", entity.getHou());
            }
            
            if (entity.getMin() != 0)
            {
                cv.put("min", entity.getMin());
            }
            
            cv.put("temperature", entity.getTemperature());
            
            if (entity.getOnoff() != 0)
            {
                cv.put("onoff", entity.getOnoff());
            }
            
            if (entity.getMon() != 0)
            {
                cv.put("mon", entity.getMon());
            }
            
            if (entity.getTue() != 0)
            {
                cv.put("tue", entity.getTue());
            }
            
            if (entity.getWed() != 0)
            {
                cv.put("wed", entity.getWed());
            }
            
            if (entity.getThu() != 0)
            {
                cv.put("thu", entity.getThu());
            }
            
            if (entity.getFri() != 0)
            {
                cv.put("fri", entity.getFri());
            }
            
            if (entity.getSat() != 0)
            {
                cv.put("sat", entity.getSat());
            }
            
            if (entity.getSun() != 0)
            {
                cv.put("sun", entity.getSun());
            }
            
            if (entity.getDeviceid() != null)
            {
                cv.put("deviceid", entity.getDeviceid());
            }
            
            if (entity.getTimername() != null)
            {
                cv.put("timername", entity.getTimername());
            }
            /*return the id inserted or -1 */
            return db.insert("timer", null, cv);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception was caught above.
        return -1;
    }
    
    /**
     * Returns every row as a new TimerEntity; an empty table or an early failure gives an empty or
     * partial list, never null.
     */
    public List<TimerEntity> findAllTimer()
    {
        List<TimerEntity> teList = new ArrayList<TimerEntity>();
        try
        {
            // Descending id puts the highest ids, normally the latest inserts, first in the list.
            Cursor cursor = db.rawQuery("select * from timer order by id desc",null);
            while(cursor.moveToNext())
            {
               TimerEntity te = new TimerEntity();
               te.setId(cursor.getInt(cursor.getColumnIndex("id")));
               te.setHou(cursor.getInt(cursor.getColumnIndex("hou")));
               te.setMin(cursor.getInt(cursor.getColumnIndex("min")));
               // Temperature is read as text and parsed, e.g. "21.5" becomes 21.5f; a NULL column
               // makes parseFloat throw NullPointerException, which is caught below.
               te.setTemperature(Float.parseFloat(cursor.getString(cursor.getColumnIndex("temperature"))));
               te.setOnoff(cursor.getInt(cursor.getColumnIndex("onoff")));
               te.setMon(cursor.getInt(cursor.getColumnIndex("mon")));
               te.setTue(cursor.getInt(cursor.getColumnIndex("tue")));
               te.setWed(cursor.getInt(cursor.getColumnIndex("wed")));
               te.setThu(cursor.getInt(cursor.getColumnIndex("thu")));
               te.setFri(cursor.getInt(cursor.getColumnIndex("fri")));
               te.setSat(cursor.getInt(cursor.getColumnIndex("sat")));
               te.setSun(cursor.getInt(cursor.getColumnIndex("sun")));
               te.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
               te.setTimername(cursor.getString(cursor.getColumnIndex("timername")));
               
               teList.add(te);
            }
            //关闭游标
            cursor.close();
        }
        catch (NullPointerException e)
        {
            // Logged at info level only; the list built before the failure is still returned.
            Log.i(TAG, "there has null");
        }
        catch (Throwable e)
        {
            // any other failure yields the rows read so far
        }
        return teList;
    }
    
    /**
     * Returns a fresh entity; if no row has this id, the loop never runs and every field keeps its
     * default value.
     */
    public TimerEntity findTimerById(int id)
    {
        TimerEntity te = new TimerEntity();
        try
        {
            // The id is an int, so only digits are appended to the SQL.
            Cursor cursor = db.rawQuery("select * from timer where id = " + id,null);
            // If several rows ever matched, the last one read would win.
            while(cursor.moveToNext())
            {
               te.setId(cursor.getInt(cursor.getColumnIndex("id")));
               te.setHou(cursor.getInt(cursor.getColumnIndex("hou")));
               te.setMin(cursor.getInt(cursor.getColumnIndex("min")));
               te.setTemperature(Float.parseFloat(cursor.getString(cursor.getColumnIndex("temperature"))));
               te.setOnoff(cursor.getInt(cursor.getColumnIndex("onoff")));
               te.setMon(cursor.getInt(cursor.getColumnIndex("mon")));
               te.setTue(cursor.getInt(cursor.getColumnIndex("tue")));
               te.setWed(cursor.getInt(cursor.getColumnIndex("wed")));
               te.setThu(cursor.getInt(cursor.getColumnIndex("thu")));
               te.setFri(cursor.getInt(cursor.getColumnIndex("fri")));
               te.setSat(cursor.getInt(cursor.getColumnIndex("sat")));
               te.setSun(cursor.getInt(cursor.getColumnIndex("sun")));
               te.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
               te.setTimername(cursor.getString(cursor.getColumnIndex("timername")));
            }
            cursor.close();
        }
        catch (NullPointerException e)
        {
            // A NULL temperature on the matching row ends up here, leaving only the fields set
            // before it filled.
            Log.i(TAG, "there has no timeentity");
        }
        catch (Throwable e)
        {
            // any other failure yields the entity as filled so far
        }
        return te;
    }
    
    /**
     * Overwrites the row whose id equals te.getId(); if no row matches, nothing changes and
     * nothing is reported.
     */
    public void updateTimer(TimerEntity te)
    {
        try
        {
            // The id becomes the bound string for the "?" in the where clause, e.g. id 7 gives
            // "7".
            String[] args = {te.getId()+""};
            //ContentValues初始化，本质是一个Map  
            ContentValues cv = new ContentValues();
            
            // Every number is written, zero too; a null string means "leave unchanged".
            cv.put("hou", te.getHou());
            cv.put("min", te.getMin());
            cv.put("temperature", te.getTemperature());
            cv.put("onoff", te.getOnoff());
            cv.put("mon", te.getMon());
            cv.put("tue", te.getTue());
            cv.put("wed", te.getWed());
            cv.put("thu", te.getThu());
            cv.put("fri", te.getFri());
            cv.put("sat", te.getSat());
            cv.put("sun", te.getSun());
            
            if (te.getDeviceid() != null)
            {
                cv.put("deviceid", te.getDeviceid());
            }
            
            if (te.getTimername() != null)
            {
                cv.put("timername", te.getTimername());
            }
            
            // The count of affected rows is discarded.
            db.update("timer", cv, "id = ?", args);
        }
        catch(NullPointerException e)
        {
            // Only NullPointerException is caught here; any other exception from the update
            // reaches the caller.
            e.printStackTrace();
        }
    }
}
