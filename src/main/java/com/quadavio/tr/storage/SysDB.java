/*
 * Creates and versions the SQLite file t_radiator.db, which holds the timer and status tables.
 * Android calls onCreate when the file is first opened, and onUpgrade when the version given to
 * the constructor is higher than the stored one. onUpgrade drops both tables and rebuilds them, so
 * all stored rows are lost. The create statements use if not exists, so running them over existing
 * tables leaves those tables unchanged.
 */
package com.quadavio.tr.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SysDB extends SQLiteOpenHelper {

	private String createTimerTable = "create table if not exists timer("
			+ "    id integer primary key autoincrement,"
			+ "    deviceid varchar(10),"
			+ "    timername varchar(10),"
			+ "    hou integer default(0),"
			+ "    min integer default(0),"
			+ "    temperature varchar(10),"
			+ "    onoff integer default(0),"
			+ "    mon integer default(0),"
			+ "    tue integer default(0),"
			+ "    wed integer default(0),"
			+ "    thu integer default(0),"
			+ "    fri integer default(0),"
			+ "    sat integer default(0),"
			+ "    sun integer default(0)"
			+ "    )";

	/**
	 * Integer status columns default to 1 except auto, which defaults to 0; temperature columns
	 * are text defaulting to 0, which is why StatusDao parses them as floats. deviceid has no
	 * unique constraint.
	 */
	private String createStatusTable = "create table if not exists status("
			+ "    id integer primary key autoincrement,"
			+ "    signal integer default(1),"
			+ "    battery integer default(1),"
			+ "    timer vinteger default(1),"
			+ "    auto integer default(0),"
			+ "    proof integer default(1),"
			+ "    valve integer default(1),"
			+ "    lock integer default(1),"
			+ "    window integer default(1),"
			+ "    valves integer default(1),"
			+ "    locks integer default(1),"
			+ "    windows integer default(1),"
			+ "    sn varchar(10),"
			+ "    type varchar(10),"
			+ "    version varchar(10),"
			+ "    softv varchar(10),"
			+ "    hardv varchar(10),"
			+ "    batteryt varchar(10),"
			+ "    install varchar(10),"
			+ "    temptimeset varchar(10) default(0),"
			+ "    temphandset varchar(10) default(0),"
			+ "    tempproofset varchar(10) default(0),"
			+ "    connected integer default(1),"
			+ "    deviceid varchar(10),"
			+ "    devicename varchar(10),"
			+ "    templast varchar(10) default(0)"
			+ "    )";

	private String dropTimerTable = "drop table if exists timer";

	private String dropStatusTable = "drop table if exists status";

	public SysDB(Context context) {
		// Version 1; raising this number makes the next open run onUpgrade.
		super(context, "t_radiator.db", null, 1);
	}

	public SysDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTimerTable);
		db.execSQL(createStatusTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(dropTimerTable);
		db.execSQL(dropStatusTable);
		onCreate(db); // 再创建新表
	}
}
