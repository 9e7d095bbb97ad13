/*
 * Stores favourite channels in a single SQLite table and converts between its rows and Channel
 * objects. The one-argument constructor fixes the file name and schema version. onCreate sets the
 * column order, and both the private insert and getChannelsFromCursor depend on that order. Each
 * public method opens the database, does its work and closes it again, so callers need no setup or
 * teardown between calls. Rows are looked up and deleted by their stream id text rather than by
 * the autoincrement key.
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

public class FavChannelHelper  extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every saved favourite with it.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "FavChannelHelper";
    private static final String DATABASE_NAME = "favChannelData.db";
    private static final String TABLE_NAME = "favChannelData";
    private static final String ID = "_id";
    private static final String STREAM_ID = "stream_id";
    private static final String ARCHIVE_DURATION = "archive_duration";
    private static final String CATEGORY_NAME = "category_name";
    private static final String CATEGORY_ID = "category_id";
    private static final String CHANNEL_NAME = "channel_name";
    private static final String STREAM_TYPE = "stream_type";
    private static final String TYPE_NAME = "type_name";
    private static final String STREAM_ICON_URL = "stream_icon";
    private static final String NUM = "_num";


    public FavChannelHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public FavChannelHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The column order here sets the positions that getChannelsFromCursor reads by index: 0
        // _id, 1 category_id, 2 category_name, 3 channel_name, 4 stream_type, 5 stream_id, 6
        // type_name, 7 stream_icon, 8 _num, 9 archive_duration. Adding or reordering columns means
        // changing those indexes as well.
        String sql = "CREATE TABLE " + TABLE_NAME +" ("
                + ID + " INTEGER primary key autoincrement,"
                + CATEGORY_ID + " INTEGER,"
                + CATEGORY_NAME + " text,"
                + CHANNEL_NAME + " text,"
                + STREAM_TYPE + " text,"
                + STREAM_ID + " text,"
                + TYPE_NAME + " text,"
                + STREAM_ICON_URL + " text,"
                + NUM + " INTEGER,"
                + ARCHIVE_DURATION + " text);";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No data is migrated, so any version change starts from an empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    //Delete all rows of the table
    public void refresh() {
        Log.i(TAG, "refresh the table.");
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row but keeps the table itself.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    // Adding new channel data lists
    public void insert(ArrayList<Channel> channels) {
        Log.i(TAG, "insert a list of data.");
        // One connection serves the whole list and is closed after the last row, instead of one
        // connection per channel as in the single-channel overload. Each row is still its own
        // insert, with no surrounding transaction.
        SQLiteDatabase db = getWritableDatabase();
        for (Channel channel : channels) {
            insert(db, channel);
        }
        db.close();
    }

    // Adding new data
    public void insert(Channel channel) {
        SQLiteDatabase db = getWritableDatabase();
        insert(db, channel);
        db.close();
    }

    /**
     * Reports whether any saved row has this stream id. The int is quoted into the query and
     * compared as text, so 42 matches a stored "42" but not "042".
     */
    public boolean isChannelAlreadyExists(int id) {

        String query = "SELECT  * FROM favChannelData WHERE stream_id='" + id + "'";
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs on the early true return, so the cursor and database
                // are closed on every path out of the try.
                if (cursor != null)
                    cursor.close();
                sqldb.close();
            }
            return false;
        }
        if (cursor != null)
            cursor.close();
        sqldb.close();
        return false;
    }

    /**
     * Returns an empty list when there are no favourites. If reading a row throws, the rows
     * converted before it are still returned.
     */
    public ArrayList<Channel> getFavChannelDataList() {

        Log.e(TAG, "getFavChannelDataList: ");
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<Channel> channelslist = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Channel channel = getChannelsFromCursor(cursor);
                        channelslist.add(channel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
            return channelslist;
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return channelslist;
    }

    /**
     * Maps one row to a Channel by column position and turns each null column into "-", so callers
     * get a placeholder instead of null. Stream id is the exception: a null there just skips its
     * setter.
     */
    private Channel getChannelsFromCursor(Cursor cursor) {
        Channel channel = new Channel();


        // category_id and _num are INTEGER columns read with getString, so a stored 7 comes back
        // as "7".
        if (null != cursor.getString(1)) {
            channel.setCategoryId(cursor.getString(1));
        } else {
            channel.setCategoryId("-");
        }

        if (null != cursor.getString(2)) {
            channel.setCategoryName(cursor.getString(2));
        } else {
            channel.setCategoryName("-");
        }

        if (null != cursor.getString(3)) {
            channel.setName(cursor.getString(3));
        } else {
            channel.setName("-");
        }

        if (null != cursor.getString(4)) {
            channel.setStreamType(cursor.getString(4));
        } else {
            channel.setStreamType("-");
        }

        if (null != cursor.getString(5)) {
            channel.setStreamId(cursor.getString(5));
        }

        if (null != cursor.getString(6)) {
            channel.setTypeName(cursor.getString(6));
        } else {
            channel.setTypeName("-");
        }

        if (null != cursor.getString(7)) {
            channel.setStreamIcon(cursor.getString(7));
        } else {
            channel.setStreamIcon("-");
        }

        if (null != cursor.getString(8)) {
            channel.setNum(cursor.getString(8));
        } else {
            channel.setNum("-");
        }

        if (null != cursor.getString(9)) {
            channel.setTvArchiveDuration(cursor.getString(9));
        } else {
            channel.setTvArchiveDuration("-");
        }

        return channel;
    }

    /**
     * Returns null, not an empty list, when the table has no rows. Otherwise it returns a list
     * holding the channel_name value at column 3 of the first row.
     */
    public ArrayList<String> queryFavoritesChannels() {

        ArrayList<String> channelNames = null;
        String selectQuery = "SELECT  * FROM favChannelData";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            channelNames = new ArrayList<>();

            Log.e(TAG, "getCategoryIdFromDB: " + cursor.getColumnIndex(CHANNEL_NAME));
            String val = cursor.getString(3);
            Log.e(TAG, "getCategoryIdFromDB: " + val);
            channelNames.add(val);
        }

        cursor.close();
        db.close();
        return channelNames;
    }

    /**
     * Clears the table with a raw DELETE statement, which has the same result as refresh.
     */
    public void deleteAllChannels() {
        Log.e(TAG, "deleteAllChannels: ");
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from " + TABLE_NAME;
        db.execSQL(query);
        db.close();

    }

    /**
     * Shared by both public insert methods. The caller owns db and must close it. _id is left out
     * so SQLite assigns the next autoincrement key.
     */
    private void insert(SQLiteDatabase db, Channel c) {
        ContentValues values = new ContentValues();

        values.put(CATEGORY_NAME, c.getCategoryName());
        values.put(CATEGORY_ID, c.getCategoryId());
        values.put(CHANNEL_NAME, c.getName());
        values.put(STREAM_TYPE, c.getStreamType());
        values.put(TYPE_NAME, c.getTypeName());
        values.put(STREAM_ICON_URL, c.getStreamIcon());
        values.put(NUM, c.getNum());
        values.put(STREAM_ID, c.getStreamId());
        values.put(ARCHIVE_DURATION, c.getTvArchiveDuration());
        // Inserting Row

        db.insert(TABLE_NAME, null, values);
    }


    /**
     * Deletes every row whose stream_id equals the channel's stream id, so duplicates from
     * repeated inserts are all removed together. The id is bound as an argument rather than joined
     * into the SQL text. Any exception is printed and not rethrown.
     */
    public void deleteFavChannel(final Channel channel) {

        Log.e(TAG, "deleteFavChannel: " + channel.getName());
        try {

            final String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + STREAM_ID + " = ?";
            Log.e(TAG, "deleteFavChannel: " + sql);

            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL(sql, new Object[]{channel.getStreamId()});
            sqLiteDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
