/*
 * Stores integer pairs in two columns, as a link table between two sets of ids. It counts, deletes
 * and inserts pairs, and for one side returns every id paired with it on the other side.
 */
package com.MelveVel.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteRelationsTable extends SQLiteTable
{
	public String field1, field2;
	
	public SQLiteRelationsTable(SQLiteDatabase db, String tableName, String field1, String field2)
	{
		super(db, tableName);
		this.field1=field1;
		this.field2=field2;
	}
	
	public int countRows(int data1, int data2)
	{
		// The two integers are concatenated into the WHERE clause instead of being bound as
		// arguments.
		Cursor cursor=db.query(tableName, new String[]{"COUNT(*)"}, field1+"="+data1+" AND "+field2+"="+data2, null, null, null, null);
		cursor.moveToFirst();
		int ret=cursor.getInt(0);
		cursor.close();
		return ret;
	}
	
	public int countRowsByField1(int data)
	{
		return this.countByID(field1, String.valueOf(data));
	}

	public int countRowsByField2(int data)
	{
		return this.countByID(field2, String.valueOf(data));
	}

	public void delete(int data1, int data2)
	{
		// Calls the inherited delete(String where) with a clause matching both columns.
		this.delete(field1+"="+data1+" AND "+field2+"="+data2);
	}

	public void deleteByField1(int data1)
	{
		this.deleteByID(field1, String.valueOf(data1));
	}

	public void deleteByField2(int data2)
	{
		this.deleteByID(field2, String.valueOf(data2));
	}
	
	public int[] getIDsByField1(int data1)
	{
		// Selects the field2 values of rows whose field1 matches. Example: rows (5,1) and (5,7)
		// with data1 = 5 give [1, 7], in the order the query returns them, since no ORDER BY is
		// given.
		Cursor c=getRowsColumnByID(field2, field1, String.valueOf(data1));
		int[] ret=new int[c.getCount()];
		if(c.moveToFirst())
		{
			do
			{
				// The cursor position serves as the array index, so the array, sized by
				// getCount(), is filled from 0 upward.
				ret[c.getPosition()]=c.getInt(0);
			} while(c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	public int[] getIDsByField2(int data2)
	{
		Cursor c=getRowsColumnByID(field1, field2, String.valueOf(data2));
		int[] ret=new int[c.getCount()];
		if(c.moveToFirst())
		{
			do
			{
				ret[c.getPosition()]=c.getInt(0);
			} while(c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	public void insert(int data1, int data2)
	{
		ContentValues c=new ContentValues();
		c.put(field1, data1);
		c.put(field2, data2);
		insert(c);
	}

}
