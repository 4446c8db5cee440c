/*
 * Stores favourite goods and favourite barcodes in two tables of a local SQLite database, keyed by
 * the goods id and by the code. Inserts, counts, full listings newest first and deletes all go
 * through one SQLiteOpenHelper, which creates both tables the first time the database is opened.
 * SQLiteDatabase.insert reports a duplicate key through its return value instead of throwing, and
 * that value is ignored here, so CaptureActivity checks getCountByCode before InsertCode.
 */
package com.fentezo.wuzhitao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentezo.wuzhitao.model.TaoBaoGoods;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的商品和条码
 */
public class WuZhiTaoDao {

	private SQLiteOpenHelper helper;

	public WuZhiTaoDao(Context context) {
		// Version 1 with an empty onUpgrade: raising the version number would leave existing
		// tables as they are.
		helper = new SQLiteOpenHelper(context, "wuzhitao.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE taobao (num_iid TEXT PRIMARY KEY, title TEXT, pic_url TEXT, price TEXT, click_url TEXT, flag TEXT)");
				db.execSQL("CREATE TABLE barcode (code TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * @param flag "0":从搜索列表收藏 "1":从商品页收藏
	 */
	public void InsertTaoBao(TaoBaoGoods goods, String flag) {
		ContentValues values = new ContentValues();
		values.put("num_iid", goods.getNum_iid());
		values.put("title", goods.getTitle());
		values.put("pic_url", goods.getPic_url());
		values.put("price", goods.getPrice());
		values.put("click_url", goods.getClick_url());
		values.put("flag", flag);
		// A duplicate num_iid breaks the primary key; insert logs the error and returns -1, which
		// is dropped, so the existing row stays unchanged.
		helper.getWritableDatabase().insert("taobao", null, values);
	}

	public int getCountByNumId(String numId) {
		return count("SELECT COUNT(*) FROM taobao WHERE num_iid = ?", numId);
	}

	public List<TaoBaoGoods> getTaoBaoGoods() {
		List<TaoBaoGoods> goods = new ArrayList<TaoBaoGoods>();
		// Ordering by rowid DESC lists the most recently inserted rows first.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT num_iid, title, pic_url, price, click_url, flag FROM taobao ORDER BY rowid DESC", null);
		while (cursor.moveToNext()) {
			TaoBaoGoods item = new TaoBaoGoods();
			// Column indexes follow the SELECT list: 0 is num_iid through 5 is flag.
			item.setNum_iid(cursor.getString(0));
			item.setTitle(cursor.getString(1));
			item.setPic_url(cursor.getString(2));
			item.setPrice(cursor.getString(3));
			item.setClick_url(cursor.getString(4));
			item.setFlag(cursor.getString(5));
			goods.add(item);
		}
		cursor.close();
		return goods;
	}

	public void deleteByNumId(String numId) {
		// Deleting an id that is not stored changes nothing.
		helper.getWritableDatabase().delete("taobao", "num_iid = ?", new String[] { numId });
	}

	public void InsertCode(String code) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		helper.getWritableDatabase().insert("barcode", null, values);
	}

	public int getCountByCode(String code) {
		return count("SELECT COUNT(*) FROM barcode WHERE code = ?", code);
	}

	public List<String> getCodes() {
		List<String> codes = new ArrayList<String>();
		// Newest code first, by the same rowid ordering as the goods list.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT code FROM barcode ORDER BY rowid DESC", null);
		while (cursor.moveToNext()) {
			codes.add(cursor.getString(0));
		}
		cursor.close();
		return codes;
	}

	public void deleteByCode(String code) {
		helper.getWritableDatabase().delete("barcode", "code = ?", new String[] { code });
	}

	/**
	 * COUNT(*) always returns exactly one row, so moveToFirst succeeds and column 0 holds the
	 * count, 0 when nothing matches.
	 */
	private int count(String sql, String arg) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[] { arg });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
