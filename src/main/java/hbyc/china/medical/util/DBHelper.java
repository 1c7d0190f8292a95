/*
 * Manages a local SQLite database with two tables: user, holding name, newsid and artid rows, and
 * collected, holding saved items tagged TYPE_NEWS or TYPE_ARTICLE. Most methods share one cached
 * handle through getCurrentDB; insert instead opens a writable handle and closes it. Query methods
 * return open Cursors that the caller must close. A raised schema version drops both tables and
 * recreates them empty.
 */
package hbyc.china.medical.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "user.db";
	
	public static final String READED_NAME = "name";
	public static final String READED_NEWSID = "newsid";
	public static final String READED_ARTICLEID = "artid";
	private static final String TBL_NAME = "user";

	public static final String COLLECT_SOURCEID = "sourceid";
	public static final String COLLECT_TITLE = "title";
	public static final String COLLECT_SOURCETIME = "sourceTime";
	public static final String COLLECT_DES = "description";
	public static final String COLLECT_CREATTIME = "createTime";
	public static final String COLLECT_TYPE = "type";
	private static final String TBL_COLLECT_NAME = "collected";
	public static final int TYPE_NEWS = 0;// 新闻
	public static final int TYPE_ARTICLE = 1;// 文章

	

	private static final String CREATE_TBL = " create table  " + TBL_NAME
			+ " (_id integer primary key autoincrement,name text, newsid text, artid text) ";
	private static final String CREATE_COLLECTED_TABLE = " create table  "
			+ TBL_COLLECT_NAME
			+ " (_id integer primary key autoincrement, " + "" + COLLECT_SOURCEID + " text, "
			+ "" + COLLECT_TITLE + " text, " + ""
			+ COLLECT_SOURCETIME + " text, " + ""
			+ COLLECT_DES + " text, " + ""
			+ COLLECT_CREATTIME + " text, " + "" + COLLECT_TYPE
			+ " integer) ";

	private SQLiteDatabase db;

	public DBHelper(Context c) {
		// Version 3: on a device holding an older version, the first open runs onUpgrade.
		super(c, DB_NAME, null, 3);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_TBL);
		db.execSQL(CREATE_COLLECTED_TABLE);

	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_NAME, null, values);
		// SQLiteOpenHelper normally hands out the same database object from both getters, so this
		// also closes the handle getCurrentDB cached; its isOpen check then opens a fresh one on
		// the next call.
		db.close();
	}

	/**
	 * Returns every user row with all columns, including _id; the caller owns the Cursor and must
	 * close it.
	 */
	public Cursor query() {
		SQLiteDatabase db = getCurrentDB();
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	public Cursor newsid() {
		SQLiteDatabase db = getCurrentDB();
		// Same rows as query, but limited to three columns in this order: index 0 is name, 1 is
		// artid and 2 is newsid.
		Cursor c = db.query(TBL_NAME, new String[] { READED_NAME,
				READED_ARTICLEID, READED_NEWSID }, null, null, null, null, null);
		return c;
	}

	/**
	 * Returns the cached handle while it is open; otherwise it opens one and caches it. A failure
	 * to open reaches the caller as it was thrown.
	 */
	private SQLiteDatabase getCurrentDB() {
		SQLiteDatabase db = null;
		try {
			if (this.db != null && this.db.isOpen()) {
				db = this.db;
			} else {
				db = this.getReadableDatabase();
				this.db = db;
			}
		} catch (Exception ex) {
			throw ex;
		}
		return db;
	}

	public void del(int id) {
		SQLiteDatabase db = getCurrentDB();
		db.delete(TBL_NAME, "_id=?", new String[] { String.valueOf(id) });

	}
	/**
	 * 加入收藏功能 
	 */
	public void insertCollect(String sourceId, String title,
			String sourceTime, String description, String creatTime, int type) {
		ContentValues values = new ContentValues();
		values.put(COLLECT_SOURCEID, sourceId);
		values.put(COLLECT_TITLE, title);
		values.put(COLLECT_SOURCETIME, sourceTime);
		values.put(COLLECT_DES, description);
		values.put(COLLECT_CREATTIME, creatTime);
		values.put(COLLECT_TYPE, type);
		// Nothing checks for an existing row with the same sourceId, so saving the same item twice
		// stores two rows.
		SQLiteDatabase db = getCurrentDB();
		db.insert(TBL_COLLECT_NAME, null, values);
	}
	/**
	 * 获取记录item内容的接口
	 */
	public Cursor getCollected() {
		String[] clomns = { COLLECT_SOURCEID, COLLECT_TITLE, COLLECT_SOURCETIME,
				COLLECT_DES, COLLECT_CREATTIME, COLLECT_TYPE };
		SQLiteDatabase db = getCurrentDB();
		// _id DESC puts the most recently inserted row first, because autoincrement ids only grow.
		Cursor cursor = db.query(TBL_COLLECT_NAME, clomns, null, null, null,
				null, "_id DESC");
		return cursor;
	}
	/**
	 * 获取指定的id数据接口
	 */
	public Cursor getSourceById(String sourceId) {
		SQLiteDatabase db = getCurrentDB();
		// String.valueOf returns a String argument unchanged, except that a null sourceId becomes
		// the four-letter text "null", which then matches only rows stored with that text.
		Cursor cursor = db.query(TBL_COLLECT_NAME, null, COLLECT_SOURCEID + " = ?",
				new String[] { String.valueOf(sourceId) }, null, null, null);
		return cursor;
	}
	/**
	 * 根据生成的唯一标识删除数据
	 */
	public void deleteCollectById(String sourceId) {
		SQLiteDatabase db = getCurrentDB();
		db.delete(TBL_COLLECT_NAME, COLLECT_SOURCEID + "=?", new String[] { sourceId });

	}

	@Override
	public void close() {
		// getCurrentDB opens a handle if the cached one is closed, so this call ends with the
		// handle closed even after insert has already closed it.
		SQLiteDatabase db = getCurrentDB();
		db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row in both tables is dropped; no data is migrated to the new schema.
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS collected");
		onCreate(db);

	}

}
