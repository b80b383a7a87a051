/*
 * Wraps one table as a string key/value store, with the key and value column names given at
 * construction. Reads, counts, updates and deletes go through SQLiteTable helpers that bind the
 * key as a query argument.
 */
package com.MelveVel.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class SQLiteKeyValueTable extends SQLiteTable
{
	private String FIELD_KEY;
	private String FIELD_VALUE;
	
	public SQLiteKeyValueTable(SQLiteDatabase database, String tableName, String fieldKey, String fieldValue)
	{
		super(database, tableName);
		this.FIELD_KEY=fieldKey;
		this.FIELD_VALUE=fieldValue;
	}
	
	public long insert(String key, String value)
	{
		ContentValues c=new ContentValues();
		c.put(FIELD_KEY, key);
		c.put(FIELD_VALUE, value);
		return db.insert(tableName, null, c);
	}
	
	public String getValue(String key)
	{
		// Returns the value of the first row with this key, or null when the key is absent.
		return this.getRowColumnByID(FIELD_VALUE, FIELD_KEY, key);
	}
	
	public void setValue(String key, String value)
	{
		// Checking the count and then writing takes two separate statements; when the key already
		// exists, every row with it is updated.
		if(this.countByID(FIELD_KEY, key)>0)
		{
			this.updateColumnByID(FIELD_KEY, key, FIELD_VALUE, value);
		}
		else
		{
			insert(key, value);
		}
	}
	
	/**
	 * delete record with given key
	 * @param key
	 */
	@Override
	public void delete(String key)
	{
		this.deleteByID(FIELD_KEY, key);
	}
	
	/**
	 * get key/value pairs, all of them when limit is not positive
	 */
	public HashMap<String, String> getValues(int offset, int limit)
	{
		// A limit of 0 or less means no LIMIT clause, and the offset is then ignored. Rows are put
		// into a HashMap, so row order is lost and a repeated key keeps its last value.
		Cursor cursor=db.query(tableName, new String[]{FIELD_KEY, FIELD_VALUE}, null, null, null, null, null, limit>0?offset+","+limit:null);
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
