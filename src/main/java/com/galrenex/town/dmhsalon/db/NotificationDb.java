/*
 * Keeps the cached business in one SQLite table, "business", inside database "NotificationDb" at
 * version 1. insertRegisterData appends a row with all eight columns. getAllCartValues reads back
 * only the theme colour, background flag and logo of every row. deleteAllCart empties the table.
 * Nothing here limits the table to one row, because each insert adds another, so a caller that
 * wants a single cached business has to call deleteAllCart first.
 */
package com.galrenex.town.dmhsalon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrenex.town.dmhsalon.bean.BusinessData;

import java.util.ArrayList;
import java.util.List;

/** The SQLite store of the cached business that the splash screens show. */
public class NotificationDb extends SQLiteOpenHelper {
    private static final String TABLE_BUSINESS = "business";

    public NotificationDb(Context context) {
        // A null cursor factory gives the default cursors; the version number is what decides
        // whether onUpgrade is called.
        super(context, "NotificationDb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file does not exist yet, so a later
        // change to this statement does not reach an existing install.
        db.execSQL("CREATE TABLE " + TABLE_BUSINESS + " (business_id TEXT, theme_color TEXT, background_type TEXT,"
                + " pay_btn TEXT, app_name TEXT, pay_btn_text TEXT, share_link TEXT, logo BLOB)");
    }

    /**
     * The empty body means a version change keeps the existing table and rows exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertRegisterData(String business_id, String theme_color, String background_type, String pay_btn,
                                   String app_name, String pay_btn_text, String share_link, byte[] logo) {
        ContentValues values = new ContentValues();
        values.put("business_id", business_id);
        values.put("theme_color", theme_color);
        values.put("background_type", background_type);
        values.put("pay_btn", pay_btn);
        values.put("app_name", app_name);
        values.put("pay_btn_text", pay_btn_text);
        values.put("share_link", share_link);
        // A null logo is stored as SQL NULL, which getBlob later returns as null; the tests rely
        // on that for a row without a logo.
        values.put("logo", logo);
        getWritableDatabase().insert(TABLE_BUSINESS, null, values);
    }

    public List<BusinessData> getAllCartValues() {
        List<BusinessData> items = new ArrayList<>();
        // The projection order fixes the column indexes read below: 0 is the theme colour, 1 the
        // background flag and 2 the logo.
        Cursor cursor = getReadableDatabase().query(TABLE_BUSINESS, new String[]{"theme_color", "background_type", "logo"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            items.add(new BusinessData(cursor.getString(0), cursor.getString(1), cursor.getBlob(2)));
        }
        cursor.close();
        return items;
    }

    public void deleteAllCart() {
        getWritableDatabase().delete(TABLE_BUSINESS, null, null);
    }
}
