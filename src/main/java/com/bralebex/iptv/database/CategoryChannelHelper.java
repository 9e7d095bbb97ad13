/*
 * Keeps a flat list of category rows (id, type, name, parent id) in one local SQLite table.
 * Callers write rows through the insert methods and read them back as Category objects or as a
 * list of category ids. The table is cleared by refresh or deleteAllChannels, and deleteCategory
 * removes rows by category id. Every public method opens its own database handle and closes it
 * before returning, so the only set-up is building the helper with a Context. Each schema upgrade
 * drops and recreates the table, discarding the stored rows.
 */
package com.bralebex.iptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralebex.iptv.data.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryChannelHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "category.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which empties the table.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "category";
    private static final String TAG = "CategoryChannelHelper";
    //Table Columns names
    private static final String ID = "_id";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_TYPE = "category_type";
    private static final String CATEGORY_NAME = "category_name";
    private static final String PARENT_ID = "parent_id";

    /**
     * Lets a caller choose the file name and version while the table and its columns stay the
     * same, so helpers built with different names hold separate copies of one schema.
     */
    public CategoryChannelHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CategoryChannelHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions read by getCategoriesFromCursor and getData: 0
        // _id, 1 category_id, 2 category_type, 3 category_name, 4 parent_id.
        String sql = "CREATE TABLE " + TABLE_NAME
                + " (" + ID + " INTEGER primary key autoincrement,"
                + CATEGORY_ID + " INTEGER,"
                + CATEGORY_TYPE + " text,"
                + CATEGORY_NAME + " text,"
                + PARENT_ID + " text"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no data migration: every upgrade drops the table before recreating it, so
        // stored categories must be fetched again.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public void refresh() {
        Log.i(TAG, "refresh the table.");
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the schema; because _id is
        // AUTOINCREMENT, later rows do not reuse the old ids.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    public void insert(ArrayList<Category> categoryDataList) {
        Log.i(TAG, "insert a list of data.");
        getCategoryDataList();

        // All rows share one handle, which is opened once and closed after the loop. The inserts
        // run without a transaction, so a row that fails does not stop the rest.
        SQLiteDatabase db = this.getWritableDatabase();
        for (Category categoryData : categoryDataList) {
            insert(db, categoryData);
        }
        db.close();
    }

    public void insert(Category categoryData) {
        Log.e(TAG, "insert: " + categoryData.getCategoryType());
        SQLiteDatabase db = this.getWritableDatabase();
        insert(db, categoryData);

        db.close();
    }

    /**
     * Gets the category ids stored in the db, or null when the table is empty
     */
    public List<Integer> getCategoryIdFromDB() {
        SQLiteDatabase db = getReadableDatabase();
        List<Integer> categoryIds = null;
        Cursor cursor = db.rawQuery("Select * from " + TABLE_NAME, null);
        // The list is created only once a first row exists, which is how an empty table yields
        // null rather than an empty list.
        if (cursor.moveToFirst()) {
            categoryIds = new ArrayList<>();
            // The column is looked up by name, so this read does not depend on the column order in
            // onCreate.
            int idIndexColumn = cursor.getColumnIndex(CATEGORY_ID);
            do {
                categoryIds.add(cursor.getInt(idIndexColumn));
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return categoryIds;
    }

    /**
     * Deletes all the categories from database
     */
    public void deleteAllChannels() {
        Log.e(TAG, "deleteAllChannels: ");
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from " + TABLE_NAME;
        db.execSQL(sql);
        db.close();
    }

    public void getData() {
        Log.e(TAG, "getData: ");
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "select * from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        try {
            while (cursor.moveToNext()) {
                // Logs positions 0 to 3 only, so parent_id never appears; a null column prints as
                // the text null.
                Log.e(TAG, "getData: " + cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
    }

    public ArrayList<Category> getCategoryDataList() {
        Log.e(TAG, "getCategoryDataList: ");
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Category> categoryDataList = new ArrayList<Category>();

        String query = "select * from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        try {
            // An exception while reading is printed, and the rows read before it are still
            // returned.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        categoryDataList.add(getCategoriesFromCursor(cursor));
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return categoryDataList;
    }

    private Category getCategoriesFromCursor(Cursor cursor) {
        Category category = new Category();
        // A null column becomes "-", and a null parent becomes 0, so every field set here gets a
        // value. parent_id is a text column but is read with getInt.
        if (cursor.getString(1) != null) {
            category.setCategoryId(cursor.getString(1));
        } else {
            category.setCategoryId("-");
        }

        if (cursor.getString(2) != null) {
            category.setCategoryType(cursor.getString(2));
        } else {
            category.setCategoryType("-");
        }
        if (cursor.getString(3) != null) {
            category.setCategoryName(cursor.getString(3));
        } else {
            category.setCategoryName("-");
        }
        if (cursor.getString(4) != null) {
            category.setParentId(cursor.getInt(4));
        } else {
            category.setParentId(0);
        }
        return category;
    }

    private void insert(SQLiteDatabase db, Category categoryData) {
        Log.e(TAG, "insert: " + categoryData.getCategoryType());
        ContentValues values = new ContentValues();
        values.put(CATEGORY_ID, categoryData.getCategoryId());
        values.put(CATEGORY_TYPE, categoryData.getCategoryType());
        values.put(CATEGORY_NAME, categoryData.getCategoryName());
        values.put(PARENT_ID, categoryData.getParentId());

        // The row id that insert returns is ignored, so a failed insert leaves no row and raises
        // nothing here.
        db.insert(TABLE_NAME, null, values);
    }

    public void deleteCategory(String category_id) {
        // The id is bound as an argument, not joined into the SQL, and every row with that
        // category_id is removed.
        String deleteData = "DELETE FROM " + TABLE_NAME + " WHERE " + CATEGORY_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(deleteData, new Object[]{category_id});
        db.close();
    }
}
