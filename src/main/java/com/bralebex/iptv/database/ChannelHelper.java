/*
 * Persists channel rows in one local SQLite table and maps them to and from Channel objects.
 * Writes go through insert, updateChannel, the favourite path and deleteChannel, each filling
 * ContentValues for the columns it writes. Reads turn rows into Channel objects through
 * getChannelsFromCursor, which reads columns by position. Removal is either soft, by setting
 * is_deleted to 1 for a stream id, or hard, by deleting rows by row id, parent id or the whole
 * table. stream_id carries no unique constraint, so methods keyed on it can touch several rows.
 */
package com.bralebex.iptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralebex.iptv.data.bean.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "channelData.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which empties the table.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "channelData";
    private static final String TAG = "ChannelHelper";
    //Table Columns names
    private static final String NUM = "_num";
    private static final String ID = "_id";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String CHANNEL_NAME = "channel_name";
    private static final String STREAM_TYPE = "stream_type";
    private static final String TYPE_NAME = "type_name";
    private static final String STREAM_ID = "stream_id";
    private static final String STREAM_ICON_URL = "stream_icon";
    private static final String PARENT_ID = "parent_id";
    private static final String IS_TIMESHIFT = "is_timeshift";
    private static final String IS_FAVOURITE = "is_fav";
    private static final String IS_DELETED = "is_deleted";

    public ChannelHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ChannelHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions are 0 _id, 1 category_id, 2 category_name, 3 channel_name, 4
        // stream_type, 5 stream_id, 6 type_name, 7 stream_icon, 8 _num, 9 parent_id, 10
        // is_timeshift, 11 is_deleted, 12 is_fav. getChannelsFromCursor and the log lines read by
        // these indexes, so a new column must go at the end.
        String sql = "CREATE TABLE " + TABLE_NAME
                + " (" + ID + " INTEGER primary key autoincrement,"
                + CATEGORY_ID + " INTEGER,"
                + CATEGORY_NAME + " text,"
                + CHANNEL_NAME + " text,"
                + STREAM_TYPE + " text,"
                + STREAM_ID + " text,"
                + TYPE_NAME + " text,"
                + STREAM_ICON_URL + " text,"
                + NUM + " INTEGER,"
                + PARENT_ID + " text,"
                + IS_TIMESHIFT + " text,"
                + IS_DELETED + " INTEGER,"
                + IS_FAVOURITE + " text"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table with all channels, favourite flags and soft-delete marks,
        // then recreates it empty.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public void refresh() {
        Log.i(TAG, "refresh the table.");
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row, with the same effect as deleteAllChannels.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    public void insert(List<Channel> channels) {
        Log.i(TAG, "insert a list of data.");

        // One handle serves the whole list and is closed after the loop. There is no transaction,
        // so each row commits on its own.
        SQLiteDatabase db = this.getWritableDatabase();
        for (Channel channel : channels) {
            insert(db, channel);
        }
        db.close();
    }

    public void insert(Channel channel) {
        SQLiteDatabase db = this.getWritableDatabase();
        insert(db, channel);
        db.close();
    }

    /**
     * Looks up the row id of the channel by its stream id; -1 if not found
     */
    public int getChannelId(Channel channel) {
        Log.e(TAG, "DB: STREAM_ID: " + channel.getStreamId());
        SQLiteDatabase db = getReadableDatabase();
        // The result stays -1 when no row matches or the query throws.
        int rowId = -1;

        // The same stream can sit in several rows, for example one per category. Only the first
        // row the cursor returns supplies the id.
        Cursor cursor = db.query(TABLE_NAME, null, STREAM_ID + "= ?", new String[]{String.valueOf(channel.getStreamId())}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Positions 0, 3 and 5 are _id, channel_name and stream_id.
                    Log.e(TAG, "ID: " + cursor.getInt(0) + " <==> Name: " + cursor.getString(3) + " <==> STREAM_ID: " + cursor.getString(5));
                    int idIndexColumn = cursor.getColumnIndex(ID);
                    rowId = cursor.getInt(idIndexColumn);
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
        Log.e(TAG, "DB: CHANNEL_INDEX_IN_DB: " + rowId);
        return rowId;
    }

    /**
     * Updates the channel row with the given id
     */
    public void updateChannel(int rowId, Channel channel) {
        Log.e(TAG, "updateChannel: CHANNEL_INDEX_IN_DB: " + rowId);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(CATEGORY_NAME, channel.getCategoryName());
            values.put(CATEGORY_ID, channel.getCategoryId());
            values.put(CHANNEL_NAME, channel.getName());
            values.put(STREAM_TYPE, channel.getStreamType());
            values.put(TYPE_NAME, channel.getTypeName());
            values.put(STREAM_ICON_URL, channel.getStreamIcon());
            values.put(NUM, channel.getNum());
            values.put(STREAM_ID, channel.getStreamId());
            values.put(PARENT_ID, channel.getParentId());
            values.put(IS_TIMESHIFT, channel.getTvArchiveDuration());
            // Writing 0 clears any soft-delete mark set by deleteChannel, so updating a row also
            // restores it.
            values.put(IS_DELETED, 0);
            values.put(IS_FAVOURITE, channel.isFavorite());
            try {
                // Matching on _id changes one row or none. The logged count is 0 when the id is
                // not in the table.
                int rowCreated = db.update(TABLE_NAME, values, ID + " = ?", new String[]{String.valueOf(rowId)});
                Log.e(TAG, "Result: " + rowCreated);
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes a specific channel from DB
     */
    public void deleteChannelFromDBByID(int id) {
        // The int id is joined into the SQL text. This is a hard delete, unlike the is_deleted
        // flag that deleteChannel sets.
        String deleteData = "DELETE FROM " + TABLE_NAME + " WHERE " + ID + "=" + String.valueOf(id);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(deleteData);
        db.close();
    }

    /**
     * Logs the id, name and stream id of every stored channel
     */
    public void getChannelIndexIdFromDB() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Positions 0, 3 and 5 are _id, channel_name and stream_id.
                        Log.e(TAG, "ID: " + cursor.getInt(0) + " <==> Name: " + cursor.getString(3) + " <==> STREAM_ID: " + cursor.getString(5));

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
    }

    public ArrayList<Channel> getAvailableChannelDataList(boolean shouldSkipDeleted) {
        Log.e(TAG, "getCategoryDataList: ");
        String query;
        // With true the query has no filter, so soft-deleted rows are returned too. With false,
        // only rows whose is_deleted is 0 are returned.
        if (shouldSkipDeleted) {
            query = "select * from " + TABLE_NAME;
        } else {
            query = "select * from " + TABLE_NAME + " WHERE " + IS_DELETED + "=" + 0;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Channel> channelDataList = new ArrayList<Channel>();
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        channelDataList.add(getChannelsFromCursor(cursor));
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
        return channelDataList;
    }

    public ArrayList<Channel> getChannelCategoryIdFromDB(String categoryId) {
        SQLiteDatabase db = getReadableDatabase();
        // Rows are matched on the parent_id column, not category_id, and soft-deleted rows are
        // included.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + PARENT_ID + " = ?";
        ArrayList<Channel> channelDataList = new ArrayList<Channel>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(categoryId)});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        channelDataList.add(getChannelsFromCursor(cursor));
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
        return channelDataList;
    }

    /**
     * Marks or unmarks the channel as favourite in the db
     */
    public void addToFav(Channel channel, boolean isFav) {
        Log.e(TAG, "addToFav: " + isFav);
        // The stream id becomes the update key, and isFav, not channel.isFavorite(), decides the
        // stored flag.
        updateFavoritesChannel(String.valueOf(channel.getStreamId()), channel, isFav);
    }

    private void replace(SQLiteDatabase db, Channel channel) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_NAME, channel.getCategoryName());
        values.put(CATEGORY_ID, channel.getCategoryId());
        values.put(CHANNEL_NAME, channel.getName());
        values.put(STREAM_TYPE, channel.getStreamType());
        values.put(TYPE_NAME, channel.getTypeName());
        values.put(STREAM_ICON_URL, channel.getStreamIcon());
        values.put(NUM, channel.getNum());
        values.put(STREAM_ID, channel.getStreamId());
        values.put(PARENT_ID, channel.getParentId());
        values.put(IS_TIMESHIFT, channel.getTvArchiveDuration());
        values.put(IS_DELETED, 0);
        values.put(IS_FAVOURITE, channel.isFavorite());
        Log.e(TAG, "replace: "+channel.isFavorite());
        db.replace(TABLE_NAME, null, values);
    }

    /**
     * Returns nothing: it walks the rows with this stream id, logs each cursor position and
     * discards the Channel objects it builds.
     */
    public void getFavChannelData(String channelId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + TABLE_NAME + " WHERE " + STREAM_ID + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(channelId)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        getChannelsFromCursor(cursor);
                        Log.e(TAG, "FAV STATUS: " + cursor.getPosition());
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }


    /**
     * Columns are read by position in the onCreate order. Every field set here gets "-" or 0 when
     * its column is null, except stream id, which keeps the Channel's own default when position 5
     * is null.
     */
    private Channel getChannelsFromCursor(Cursor cursor) {
        Channel channelData = new Channel();
        if (cursor.getString(0) != null) {
            channelData.setId(cursor.getInt(0));
        } else {
            channelData.setId(0);
        }
        if (cursor.getString(0) != null) {
            channelData.setNum(cursor.getString(0));
        } else {
            channelData.setNum("-");
        }

        if (cursor.getString(1) != null) {
            channelData.setCategoryId(cursor.getString(1));
        } else {
            channelData.setCategoryId("-");
        }

        if (cursor.getString(2) != null) {
            channelData.setCategoryName(cursor.getString(2));
        } else {
            channelData.setCategoryName("-");
        }

        if (cursor.getString(3) != null) {
            channelData.setName(cursor.getString(3));
        } else {
            channelData.setName("-");
        }

        if (cursor.getString(4) != null) {
            channelData.setStreamType(cursor.getString(4));
        } else {
            channelData.setStreamType("-");
        }
        if (cursor.getString(5) != null) {
            channelData.setStreamId(cursor.getString(5));
        }

        if (cursor.getString(6) != null) {
            channelData.setTypeName(cursor.getString(6));
        } else {
            channelData.setTypeName("-");
        }

        if (cursor.getString(7) != null) {
            channelData.setStreamIcon(cursor.getString(7));
        } else {
            channelData.setStreamIcon("-");
        }

        if (cursor.getString(9) != null) {
            channelData.setParentId(cursor.getString(9));
        } else {
            channelData.setParentId("-");
        }

        if (cursor.getString(10) != null) {
            channelData.setTvArchiveDuration(cursor.getString(10));
        } else {
            channelData.setTvArchiveDuration("-");
        }
        // The null check uses getString, and the value is then read as an int, so a stored 1 marks
        // the channel as soft-deleted.
        if (cursor.getString(11) != null) {
            channelData.setDeleted(cursor.getInt(11));
        } else {
            channelData.setDeleted(0);
        }
        if (cursor.getString(12) != null) {
            channelData.setFavorite(cursor.getString(12));
        } else {
            channelData.setFavorite("-");
        }
        return channelData;
    }

    /**
     * Rewrites the matching row from the channel, clears its soft-delete mark and sets is_fav from
     * the flag. Any exception, from building the values or from the update, is only printed.
     */
    private void updateFavoritesChannel(String streamId, Channel channel, boolean isFav) {
        try {
            ContentValues values = new ContentValues();
            values.put(CATEGORY_NAME, channel.getCategoryName());
            values.put(CATEGORY_ID, channel.getCategoryId());
            values.put(CHANNEL_NAME, channel.getName());
            values.put(STREAM_TYPE, channel.getStreamType());
            values.put(TYPE_NAME, channel.getTypeName());
            values.put(STREAM_ICON_URL, channel.getStreamIcon());
            values.put(NUM, channel.getNum());
            values.put(STREAM_ID, channel.getStreamId());
            values.put(PARENT_ID, channel.getParentId());
            values.put(IS_TIMESHIFT, channel.getTvArchiveDuration());
            values.put(IS_DELETED, 0);
            // The flag is stored as the text "1" or "0" in the text column is_fav.
            values.put(IS_FAVOURITE, isFav ? "1" : "0");

            SQLiteDatabase database = getWritableDatabase();
            // Called before and after the update only to log the rows for this stream id; these
            // calls change no data.
            getFavChannelData(streamId);

            Log.e(TAG, "updateFavoritesChannel QUERY: " + streamId);
            try {
                // Only rows for this stream whose category_name is "All Channels" are updated, so
                // copies under other category names keep their old is_fav. The matched row's
                // category_name is also overwritten with the channel's own, so a channel from
                // another category moves that row out of "All Channels".
                int updatedRow = database.update(TABLE_NAME, values, STREAM_ID + " = ? AND " + CATEGORY_NAME + " = ?", new String[]{streamId, "All Channels"});
                Log.e(TAG, "updateFavoritesChannel updatedRow: " + updatedRow);
                getFavChannelData(streamId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes all the channels from database
     */
    public void deleteAllChannels() {
        Log.e(TAG, "deleteAllChannels: ");
        SQLiteDatabase db = this.getWritableDatabase();
        // Same effect as refresh, done through raw SQL; the schema stays in place.
        String sql = "delete from " + TABLE_NAME;
        db.execSQL(sql);
        db.close();
    }

    private void insert(SQLiteDatabase db, Channel channel) {
        Log.e(TAG, "insert channelData: " + channel.isFavorite());
        ContentValues values = new ContentValues();
        values.put(CATEGORY_NAME, channel.getCategoryName());
        values.put(CATEGORY_ID, channel.getCategoryId());
        values.put(CHANNEL_NAME, channel.getName());
        values.put(STREAM_TYPE, channel.getStreamType());
        values.put(TYPE_NAME, channel.getTypeName());
        values.put(STREAM_ICON_URL, channel.getStreamIcon());
        values.put(NUM, channel.getNum());
        values.put(STREAM_ID, channel.getStreamId());
        values.put(PARENT_ID, channel.getParentId());
        values.put(IS_TIMESHIFT, channel.getTvArchiveDuration());
        values.put(IS_DELETED, 0);
        // New rows always start live with is_deleted 0, and is_fav is copied from the channel.
        values.put(IS_FAVOURITE, channel.isFavorite());
        // insert returns the new row id, or -1 on failure; the value is only logged.
        long result = db.insert(TABLE_NAME, null, values);
        Log.e(TAG, "insertTODB: " + result);
    }

    /**
     * Marks every row with this stream id as deleted, in all categories, and rewrites its other
     * columns from the channel, is_fav included.
     */
    public void deleteChannel(Channel channel) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_NAME, channel.getCategoryName());
        values.put(CATEGORY_ID, channel.getCategoryId());
        values.put(CHANNEL_NAME, channel.getName());
        values.put(STREAM_TYPE, channel.getStreamType());
        values.put(TYPE_NAME, channel.getTypeName());
        values.put(STREAM_ICON_URL, channel.getStreamIcon());
        values.put(NUM, channel.getNum());
        values.put(STREAM_ID, channel.getStreamId());
        values.put(PARENT_ID, channel.getParentId());
        values.put(IS_TIMESHIFT, channel.getTvArchiveDuration());
        // 1 is the mark that getDeletedChannels("1") reads back. The rows stay in the table until
        // a hard delete.
        values.put(IS_DELETED, 1);
        values.put(IS_FAVOURITE, channel.isFavorite());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // No row is added when none matches, and the changed-row count is only logged.
            int deletedRow = db.update(TABLE_NAME, values, STREAM_ID + " = ? ", new String[]{channel.getStreamId()});
            Log.e(TAG, "deleteChannel deletedRow: " + deletedRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public void deleteChannelFromDB(String categoryId) {
        // Hard-deletes every row whose parent_id equals the bound value, soft-deleted rows
        // included.
        String deleteData = "DELETE FROM " + TABLE_NAME + " WHERE " + PARENT_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(deleteData, new Object[]{categoryId});
        db.close();
    }

    public ArrayList<Channel> getDeletedChannels(String isDeleted) {
        SQLiteDatabase db = getReadableDatabase();
        // is_deleted is an INTEGER column compared with a text argument, and SQLite's numeric
        // affinity converts "1" or "0" to a number. So "1" lists rows marked by deleteChannel and
        // "0" lists the live ones.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + IS_DELETED + " = ?";
        ArrayList<Channel> channelDataList = new ArrayList<Channel>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(isDeleted)});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        channelDataList.add(getChannelsFromCursor(cursor));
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
        return channelDataList;
    }
}
