/*
 * Wraps a SQLite database with two tables. The cart table holds rows keyed by device token, school
 * and item, each naming one student and a price; the invoice table is a log of invoice locations.
 * Cart methods add one row per purchase, remove the newest matching row, and read rows back as
 * ProShopStudent objects through the shared query helper, in insertion order. Invoice locations
 * are appended and read back oldest first.
 */
package com.alderen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alderen.model.ProShopStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * The local SQLite store of the pro shop: the cart rows (one per item and student, for this
 * device's token and school) and the paths "group/number" of the invoices bought on this device.
 */
public class DBAccess extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "proshop.db";
    /**
     * Raising this runs onUpgrade, which discards every stored cart row and invoice.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CART = "proshop_cart";
    private static final String TABLE_INVOICE = "proshop_invoice";

    public DBAccess(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives rising ids, which the delete and read methods rely on to find the
        // newest row and to keep insertion order.
        db.execSQL("CREATE TABLE " + TABLE_CART + " (id INTEGER PRIMARY KEY AUTOINCREMENT, device_token TEXT, "
                + "school_id TEXT, item_id TEXT, title TEXT, price REAL, student TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_INVOICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INVOICE);
        onCreate(db);
    }

    /**
     * Adding the same item for several students, or twice for one student, inserts separate rows;
     * nothing merges them.
     */
    public void addProShopItemWithStudent(String deviceToken, String schoolId, String itemId, String title, double price, String student) {
        ContentValues values = new ContentValues();
        values.put("device_token", deviceToken);
        values.put("school_id", schoolId);
        values.put("item_id", itemId);
        values.put("title", title);
        values.put("price", price);
        values.put("student", student);
        getWritableDatabase().insert(TABLE_CART, null, values);
    }

    /**
     * Takes back the row of this item that was added last.
     */
    public void deleteProShopItemWithStudent(String deviceToken, String itemId, String schoolId) {
        // The subquery picks the single highest id among matching rows, so exactly one row goes
        // even when several match. When none match, MAX yields NULL, id = NULL matches nothing,
        // and the call changes nothing.
        getWritableDatabase().delete(TABLE_CART, "id = (SELECT MAX(id) FROM " + TABLE_CART
                + " WHERE device_token = ? AND item_id = ? AND school_id = ?)", new String[]{deviceToken, itemId, schoolId});
    }

    public List<ProShopStudent> getProShopItemWithStudents(String deviceToken, String itemId, String schoolId) {
        return query("device_token = ? AND item_id = ? AND school_id = ?", new String[]{deviceToken, itemId, schoolId});
    }

    public List<ProShopStudent> getAllProShopItemWithStudents(String deviceToken, String schoolId) {
        return query("device_token = ? AND school_id = ?", new String[]{deviceToken, schoolId});
    }

    /**
     * This method has no device_token filter, so it clears the item's rows for every token at that
     * school.
     */
    public void deleteAllProShopItemWithStudents(String schoolId, String itemId) {
        getWritableDatabase().delete(TABLE_CART, "school_id = ? AND item_id = ?", new String[]{schoolId, itemId});
    }

    public void storeInvoiceNumber(String location) {
        ContentValues values = new ContentValues();
        values.put("location", location);
        getWritableDatabase().insert(TABLE_INVOICE, null, values);
    }

    public List<String> getInvoiceNumber() {
        List<String> list = new ArrayList<>();
        // Ordered by id, so the oldest stored location comes first.
        Cursor cursor = getReadableDatabase().query(TABLE_INVOICE, new String[]{"location"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Used by both cart readers. Columns are read by index in the order they are listed, so the
     * projection and the constructor arguments must stay aligned.
     */
    private List<ProShopStudent> query(String selection, String[] args) {
        List<ProShopStudent> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CART, new String[]{"item_id", "title", "price", "student"},
                selection, args, null, null, "id");
        while (cursor.moveToNext()) {
            list.add(new ProShopStudent(cursor.getString(0), cursor.getString(1), cursor.getDouble(2), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }
}
