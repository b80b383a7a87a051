/*
 * Tests the SQLite table helpers on an in-memory database: a key-value table, a vocabulary of IDs
 * and values, a relations table of ID pairs, and a general table. A cursor factory records every
 * cursor the database creates. After each test all of them must be closed, which covers cursors
 * the helpers open internally and the ones the test receives.
 */
package com.MelveVel.SQLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTablesTest
{
	private List<Cursor> cursors=new ArrayList<Cursor>();
	/**
	 * SQLiteDatabase.create opens an in-memory database, and this factory adds every query's
	 * cursor to the list.
	 */
	private SQLiteDatabase db=SQLiteDatabase.create((database, driver, editTable, query) -> {
		Cursor cursor=new SQLiteCursor(driver, editTable, query);
		cursors.add(cursor);
		return cursor;
	});

	@After
	public void tablesCloseTheCursorsTheyRead()
	{
		// Runs after each test, so a helper that leaves any cursor open fails whichever test used
		// it.
		for(Cursor cursor : cursors)
		{
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void keyValueTableUpdatesASetKey()
	{
		db.execSQL("CREATE TABLE kv (k TEXT, v TEXT)");
		SQLiteKeyValueTable table=new SQLiteKeyValueTable(db, "kv", "k", "v");
		table.setValue("a", "1");
		table.setValue("a", "2");
		table.setValue("b", "3");
		assertEquals("2", table.getValue("a"));
		// Setting "a" twice updates the row: two keys, two rows, no duplicate.
		assertEquals(2, table.count(null));
		table.delete("a");
		assertNull(table.getValue("a"));
		// With arguments (0, 0) the one remaining pair comes back, so zeros do not restrict the
		// result.
		assertEquals(Collections.singletonMap("b", "3"), table.getValues(0, 0));
	}

	@Test
	public void vocabularyTableFindsValuesAndIDsFromEachOther()
	{
		db.execSQL("CREATE TABLE voc (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT)");
		SQLiteVacabularyTable table=new SQLiteVacabularyTable(db, "voc", "id", "value");
		table.insert("snow");
		table.insert("rain");
		table.insert("fog");
		// AUTOINCREMENT IDs start at 1, so the third insert gets 3; getID returns IDs as strings.
		assertEquals(3, table.getLastInsertID());
		assertEquals("2", table.getID("rain"));
		table.set("1", "hail");
		assertEquals("hail", table.get("1"));
		// After "hail" replaced "snow" at ID 1, arguments (1, 1) skip one record and return only
		// ID 2.
		assertEquals(Collections.singletonMap("2", "rain"), table.getRecords(1, 1));
		table.delete("1");
		table.deleteByValue("rain");
		// Deleting by ID and by value removes IDs 1 and 2, leaving only "fog".
		assertEquals(Collections.singletonMap("3", "fog"), table.getRecords(0, 0));
	}

	@Test
	public void relationsTableFindsCountsAndDeletesFromEitherSide()
	{
		db.execSQL("CREATE TABLE rel (a INTEGER, b INTEGER)");
		SQLiteRelationsTable table=new SQLiteRelationsTable(db, "rel", "a", "b");
		table.insert(1, 10);
		table.insert(1, 11);
		table.insert(2, 10);
		table.insert(3, 12);
		assertEquals(1, table.countRows(1, 10));
		assertEquals(2, table.countRowsByField1(1));
		assertEquals(2, table.countRowsByField2(10));
		// IDs come back in insert order: field1 value 1 pairs with 10 and 11.
		assertArrayEquals(new int[]{10, 11}, table.getIDsByField1(1));
		assertArrayEquals(new int[]{1, 2}, table.getIDsByField2(10));
		table.delete(1, 10);
		assertEquals(0, table.countRows(1, 10));
		table.deleteByField1(1);
		table.deleteByField2(10);
		// After (1, 10) is gone, deleteByField1(1) removes (1, 11) and deleteByField2(10) removes
		// (2, 10), leaving only (3, 12).
		assertEquals(1, table.count(null));
	}

	@Test
	public void tablePagesReplacesAndUpdatesRows()
	{
		db.execSQL("CREATE TABLE flakes (id INTEGER PRIMARY KEY, kind TEXT, name TEXT)");
		SQLiteTable table=new SQLiteTable(db, "flakes");
		for(int i=1; i<=4; i++)
		{
			table.insert(row(i, "star", "f"+i));
		}
		// Ids 4 to 1 sorted descending, offset 1, limit 2: this skips 4 and yields 3 and 2, so the
		// first row is 3.
		Cursor page=table.getRowsByID("kind", "star", 1, 2, "id DESC");
		page.moveToFirst();
		assertEquals(2, page.getCount());
		assertEquals(3, page.getInt(0));
		Cursor all=table.getRowsByID("kind", "star");
		assertEquals(4, all.getCount());
		table.replace(row(2, "plate", "p2"), null);
		// Replacing id 2 keeps four rows, because the primary-key conflict removes the old row.
		assertEquals(4, table.count(null));
		assertEquals(1, table.countByID("kind", "plate"));
		table.updateByID("id", "3", row(3, "plate", "p3"));
		Cursor row=table.getRowByID("kind", "plate");
		row.moveToFirst();
		// Ids 2 and 3 are both plates now; the test expects the id 2 row, whose name is p2.
		assertEquals("p2", row.getString(2));
		// These cursors came from the table, so the test must close them before the @After check.
		page.close();
		all.close();
		row.close();
		assertEquals("p3", table.getRowColumnByID("name", "id", "3"));
		table.updateColumn("kind", "needle");
		// updateColumn sets the kind on every row, all four.
		assertEquals(4, table.countByID("kind", "needle"));
		table.deleteAll();
		assertEquals(0, table.count(null));
	}

	private static ContentValues row(int id, String kind, String name)
	{
		ContentValues values=new ContentValues();
		values.put("id", id);
		values.put("kind", kind);
		values.put("name", name);
		return values;
	}
}
