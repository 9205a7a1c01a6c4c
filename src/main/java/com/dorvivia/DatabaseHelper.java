/*
 * Opens the version-1 SQLite file city.db; onCreate and onUpgrade are empty, so it creates no
 * tables and changes nothing on a version change.
 */
package com.dorvivia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	public DatabaseHelper(Context context) 
	{
		super(context, "city.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
}
