/*
 * Holds a database and a table name and wraps common SQLiteDatabase query, insert, update and
 * delete calls on that table. The ...ByID helpers match one column against a value bound as a "?"
 * argument, while count(where) and delete(where) take a raw clause. Methods that return a Cursor
 * leave closing it to the caller, while methods that return values close their own cursors.
 */
package com.MelveVel.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteTable
{
	protected SQLiteDatabase db;
	protected String tableName;
	
	public SQLiteTable(SQLiteDatabase db, String tableName)
	{
		this.db=db;
		this.tableName=tableName;
	}

	/**
	 * can be run only after insert
	 * @return last inserted ID
	 */
	public long getLastInsertID()
	{
		long ret=0;
		// sqlite_sequence only has rows for AUTOINCREMENT tables; its seq is the largest id ever
		// issued for the table, and 0 is returned when the table has no entry there.
		Cursor cursor=db.query("sqlite_sequence", new String[]{"seq"}, "name = ?", new String[]{tableName}, null, null, null, null);
		if(cursor.moveToFirst())
		{
			ret=cursor.getLong(cursor.getColumnIndex("seq"));
		}
		cursor.close();
		return ret;
	}
	
	public void delete(String where)
	{
		db.delete(tableName, where, null);
	}
	
	public void deleteByID(String idColumnName, String idColumnValue)
	{
		db.delete(tableName, idColumnName+"=?", new String[]{idColumnValue});
	}
	
	public int countByID(String idColumnName, String idColumnValue)
	{
		// COUNT(*) always yields one row, so moveToFirst is not checked.
		Cursor cursor=db.query(tableName, new String[]{"COUNT(*)"}, idColumnName+"=?", new String[]{idColumnValue}, null, null, null);
		cursor.moveToFirst();
		int ret=cursor.getInt(0);
		cursor.close();
		return ret;
	}
	
	public int count(String where)
	{
		// A null where counts every row.
		Cursor cursor=db.query(tableName, new String[]{"COUNT(*)"}, where, null, null, null, null);
		cursor.moveToFirst();
		int ret=cursor.getInt(0);
		cursor.close();
		return ret;
	}
	
	public Cursor getRowByID(String idColumnName, String idColumnValue)
	{
		// The limit "0,1" returns at most the first matching row.
		return db.query(tableName, null, idColumnName+"=?", new String[]{idColumnValue}, null, null, null, "0,1");
	}

	public Cursor getRowsByID(String idColumnName, String idColumnValue, int offset, int limit, String orderBy)
	{
		// A limit of 0 or less passes no LIMIT clause and the offset is ignored, which is how the
		// two-argument overload gets all rows.
		return db.query(tableName, null, idColumnName+"=?", new String[]{idColumnValue}, null, null,orderBy, limit>0?offset+","+limit:null);
	}

	public Cursor getRowsByID(String idColumnName, String idColumnValue)
	{
		return getRowsByID(idColumnName, idColumnValue, 0, 0, null);
	}
	
	public Cursor getRowsColumnByID(String column, String idColumnName, String idColumnValue)
	{
		return db.query(tableName, new String[]{column}, idColumnName+"=?", new String[]{idColumnValue}, null, null, null);
	}
	
	public String getRowColumnByID(String column, String idColumnName, String idColumnValue)
	{
		String ret=null;
		// Reads only the first match and returns null when no row matches.
		Cursor cursor=db.query(tableName, new String[]{column}, idColumnName+"=?", new String[]{idColumnValue}, null, null, null, "0,1");
		if(cursor.moveToFirst())
		{
			ret=cursor.getString(0);
		}
		cursor.close();
		return ret;
	}
	
	public long insert(ContentValues contentValues)
	{
		return db.insert(tableName, null, contentValues);
	}
	
	public void deleteAll()
	{
		db.delete(tableName, null, null);
	}
	
	public void updateByID(String idColumnName, String idColumnValue, ContentValues values)
	{
		db.update(tableName, values, idColumnName+"=?", new String[]{idColumnValue});
	}
	
	/**
	 * Updates this column in every row of the table, since no WHERE clause is passed.
	 */
	public void updateColumn(String column, String value)
	{
		ContentValues c=new ContentValues();
		c.put(column, value);
		db.update(tableName, c, null, null);
	}
	
	public void updateColumnByID(String idColumnName, String idColumnValue, String column, String value)
	{
		ContentValues c=new ContentValues();
		c.put(column, value);
		this.updateByID(idColumnName, idColumnValue, c);
	}
	
	/**
	 * inserts the row, replacing an existing one that conflicts with it
	 * @param values
	 * @param nullColumnHack
	 * @return row ID of the inserted row, or -1 on error
	 */
	public long replace(ContentValues values, String nullColumnHack)
	{
		// The table name is passed first, and values and nullColumnHack swap order to match
		// SQLiteDatabase.replace.
		return db.replace(this.tableName, nullColumnHack, values);
	}
	
	public String getName()
	{
		return tableName;
	}
	
	public void setName(String name)
	{
		tableName=name;
	}
	
	
	
}
