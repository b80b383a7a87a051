/*
 * Treats a table as a vocabulary of id/value pairs, with both column names given at construction.
 * Values can be inserted, looked up by id, and ids looked up by value; every lookup, update and
 * delete goes through SQLiteTable's single-column helpers.
 */
package com.MelveVel.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class SQLiteVacabularyTable extends SQLiteTable
{
	private String FIELD_ID;
	private String FIELD_VALUE;
	
	public SQLiteVacabularyTable(SQLiteDatabase db, String tableName, String idColumnName,  String valueColumnName)
	{
		super(db, tableName);
		this.FIELD_ID=idColumnName;
		this.FIELD_VALUE=valueColumnName;
	}
	
	public long insert(String value)
	{
		ContentValues c=new ContentValues();
		c.put(FIELD_VALUE, value);
		// Only the value is set, so the id is left for the database to assign; the result is the
		// new row id, or -1 on error.
		return insert(c);
	}
	
	public void set(String id, String value)
	{
		// Updates existing rows only; an id with no row changes nothing.
		this.updateColumnByID(FIELD_ID, id, FIELD_VALUE, value);
	}
	
	/**
	 * delete record by given vacabulary id
	 * @param id
	 */
	@Override
	public void delete(String id)
	{
		this.deleteByID(FIELD_ID, id);
	}
	
	/**
	 * delete record by given vacabulary value
	 * @param value
	 */
	public void deleteByValue(String value)
	{
		// Removes every row holding this value, not just the first one.
		this.deleteByID(FIELD_VALUE, value);
	}
	
	public String get(String id)
	{
		return this.getRowColumnByID(FIELD_VALUE, FIELD_ID, id);
	}
	
	public String getID(String value)
	{
		// Reverse lookup that returns the id of the first row with this value, or null.
		return this.getRowColumnByID(FIELD_ID, FIELD_VALUE, value);
	}
	
	public HashMap<String, String> getRecords(int offset, int limit)
	{
		// Same paging rule as the base class: a limit of 0 or less reads all rows. The result maps
		// id to value in a HashMap, so row order is lost.
		Cursor cursor=db.query(tableName, new String[]{FIELD_ID, FIELD_VALUE}, null, null, null, null, null, limit>0?offset+","+limit:null);
		HashMap<String, String> ret=new HashMap<String, String>();
		if(cursor.moveToFirst())
		{
			do
			{
				ret.put(cursor.getString(0), cursor.getString(1));
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}
	

		
}
