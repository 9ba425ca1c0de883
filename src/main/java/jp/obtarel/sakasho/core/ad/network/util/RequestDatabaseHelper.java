package jp.obtarel.sakasho.core.ad.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Buffers outgoing requests in a SQLite table ordered by priority then id. Every public method is
 * synchronized on this helper, and each one closes the shared connection before returning.
 */
public class RequestDatabaseHelper extends SQLiteOpenHelper {
    
    private static final int DATABASE_VERSION = 1;
    
    public static final String DELIMITER = "\r\n";
    
    // Maximum number of bytes that will be put in a single DB column for buffering.
    public static final int MAX_SIZE = 32 * 1024;
    
    // Attempt to buffer requests, until their total size exceeds SAFE_MAX_CURSOR_SIZE bytes. 
    private static final int SAFE_MAX_CURSOR_SIZE = MAX_SIZE * 24;
    
    // Maximum database size in bytes.
    public static final int MAX_DB_SIZE = 100 * 1024 * 1024;
    
    // Maximum number of records to buffer each time updateIfNecessary is called.
    private static final int MAX_COUNT = 512;
    
    private static final String REQUESTS_TABLE_NAME = "requests";
    /**
     * AUTOINCREMENT creates the sqlite_sequence entry that clearDatabase resets. A lower priority
     * number is served first.
     */
    private static final String REQUESTS_TABLE_CREATE = "CREATE TABLE " + REQUESTS_TABLE_NAME + 
                                                        " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                        "priority INTEGER, " +
                                                        "type TEXT, " +
                                                        "payload TEXT);";
    
    private static final String REQUESTS_TABLE_INIT = "CREATE INDEX idx1 ON " + REQUESTS_TABLE_NAME +
                                                      "(id, priority);";
    
    
    // last (highest priority) requests offset of last "getRequest" call.
    private int offset = 0;
    
    public RequestDatabaseHelper(Context context) {
        // The table name doubles as the database file name.
        super(context, REQUESTS_TABLE_NAME, null, DATABASE_VERSION);
        
        // Open the database briefly so it is created if necessary.
        getDatabase().close();
    }
    
    /**
     * Combines records of the given type whose payloads are smaller than MAX_SIZE
     * into larger records, separated by DELIMITER.
     * @param type The type of message to attempt to combine.
     * @return True when the combining has finished.
     */
    public synchronized boolean updateIfNecessary(String type) {
        // The query, the deletes and the inserts all share one transaction. A failure part way
        // leaves no row both deleted and unmerged.
        SQLiteDatabase db = getDatabase();
        
        try {
            db.beginTransaction();
            
            // Each pass merges up to MAX_COUNT small rows. Merged rows under MAX_SIZE match again
            // on the next pass, so the loop only ends once fewer than two small rows of this type
            // remain.
            while (true) {
                // Find items matching type, and with payloads < 32 KB, limited to the first MAX_COUNT.
                Cursor cursor = db.query(REQUESTS_TABLE_NAME, new String[] {"id, priority, payload"}, 
                                            "length(payload) < " + MAX_SIZE +
                                            " AND type=?", new String[] {type}, null, null, 
                                            "id ASC LIMIT " + MAX_COUNT);
                try {
                    // We need at least two items to compact.  No need to combine 1 item.
                    if (cursor.getCount() < 2) {
                        break;
                    }
                    
                    
                    // The merged row takes the priority of the last row folded into it.
                    String payload = "";
                    boolean done = !cursor.moveToNext();
                    int totalLength = 0;
                    while (!done) {
                        // Get the first id for replacement and priority.
                        int id = cursor.getInt(0);
                        int priority = cursor.getInt(1);
                        
                        // Delete the row containing the content we are about to cat.
                        if (db.delete(REQUESTS_TABLE_NAME, "id=" + Integer.toString(id), new String[0]) == 1) {
                            SakashoSystem.log();
                        } else {
                            SakashoSystem.log();
                        }
                    
                        // Append each item to the message, splitting messages with delimiters if necessary.
                        payload = payload + cursor.getString(2) + DELIMITER;
                        done = !cursor.moveToNext();
                        // This adds the running payload length, not the length of the new piece,
                        // so totalLength grows faster than the bytes merged. With three 10-byte
                        // pieces it reaches 10 + 20 + 30 = 60. A pass therefore ends sooner than
                        // SAFE_MAX_CURSOR_SIZE alone suggests.
                        totalLength += payload.length();
                        
                        // If the payload is "full" or we've exhausted the file list, insert in the database.
                        if (payload.length() > MAX_SIZE || done) {
                            
                            ContentValues insert = new ContentValues();
                            insert.put("priority", priority);
                            insert.put("type", type);
                            insert.put("payload", payload);
                            
                            db.insert(REQUESTS_TABLE_NAME, null, insert);
                            SakashoSystem.log();
                            
                            payload = "";
                            
                            // Still few enough items to stay below SAFE_MAX_CURSOR_SIZE, keep going.
                            // Otherwise, end the loop, freeing up the row locks from cursor and re-query.
                            if (totalLength >= SAFE_MAX_CURSOR_SIZE) {
                                done = true;
                            }
                        }
                    }
                    
                } finally {
                    cursor.close();
                }
            }

            // This is reached only through the break, when fewer than two candidate rows are left.
            // If an exception leaves the method, the transaction ends without being marked
            // successful and rolls back.
            db.setTransactionSuccessful();
            
            return true;
            
        } finally {
            db.endTransaction();
            db.close();
        }
        
    }
    
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        db.execSQL(REQUESTS_TABLE_CREATE);
        // The index covers (id, priority), which starts with id, not with the priority-first order
        // the read methods sort by.
        db.execSQL(REQUESTS_TABLE_INIT);
    }
    
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // implement upgrades if needed.
    }

    public synchronized RequestRecord getHighestPriorityRecord() {
        // This resets the cursor used by getNextHighestPriorityRecord. Later "next" calls count
        // from this first record.
        offset = 0;
        
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(REQUESTS_TABLE_NAME, new String[] {"id, priority, type, payload"}, 
                                    null, null, null, null, "priority ASC, id ASC", "1");
        try {
            // On an empty table, moveToNext returns false and getInt throws
            // CursorIndexOutOfBoundsException, which is caught below and becomes null.
            cursor.moveToNext();
            int id = cursor.getInt(0);
            int priority = cursor.getInt(1);
            String type = cursor.getString(2);
            String payload = cursor.getString(3);
            return new RequestRecord(id, priority, type, payload);
        }
        catch (CursorIndexOutOfBoundsException e) {
            // empty set
            return null;
        }
        finally {
            cursor.close();
            db.close();
        }
    }
    
    public synchronized RequestRecord getNextHighestPriorityRecord() {
        // The offset skips the first offset rows in priority order. Rows deleted or inserted since
        // getHighestPriorityRecord shift which row this returns.
        ++offset;
        
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(REQUESTS_TABLE_NAME, new String[] {"id, priority, type, payload"},
                                 null, null, null, null, "priority ASC, id ASC LIMIT " + offset + ", 1");
        
        try {
            cursor.moveToNext();
            int id = cursor.getInt(0);
            int priority = cursor.getInt(1);
            String type = cursor.getString(2);
            String payload = cursor.getString(3);
            return new RequestRecord(id, priority, type, payload);
        }
        catch (CursorIndexOutOfBoundsException e) {
            // empty set
            return null;
        }
        finally {
            cursor.close();
            db.close();
        }
    }    
    
    /**
     * Inserts the provided record into the DB and sets its id.
     * @param record
     * @return The new row id, or -1 if the insert failed.
     */
    public synchronized int putRecord(RequestRecord record) {
        ContentValues cVals = new ContentValues();
        cVals.put("priority", record.getPriority());
        cVals.put("type", record.getType());
        cVals.put("payload", record.getSerializedPayload());
        
        // This stays -1 only if insert throws. The finally block still closes the connection, and
        // the exception still propagates.
        Long id = Long.valueOf(-1);
        try {
            id = getDatabase().insert(REQUESTS_TABLE_NAME, null, cVals);
            if (id < 0L) {
                SakashoSystem.log();
            }
            // An id above Integer.MAX_VALUE would be truncated by intValue().
            record.setId(id.intValue());
        } finally {
            getDatabase().close();
        }
        
        return id.intValue();
    }
    
    
    /**
     * This runs at construction, after the superclass constructor, and opens the database. The
     * method below replaces it on every call.
     */
    SQLiteStatement updateStatement = getDatabase().compileStatement("UPDATE " + REQUESTS_TABLE_NAME +
                " SET payload=payload||? WHERE id=(SELECT id FROM " + REQUESTS_TABLE_NAME +
                " WHERE type=? AND length(payload) < ? ORDER BY id LIMIT 1)");
    /**
     * Appends the payload to the first record of the given type whose payload is shorter
     * than delimiterSize, or inserts a new record if none was updated.
     * @return The new row id if a record was inserted, otherwise 1.
     */
    public synchronized int appendToOrInsertRecordPayload(String type, String payload, int delimiterSize) {
        updateStatement = getDatabase().compileStatement("UPDATE " + REQUESTS_TABLE_NAME + 
                    " SET payload=payload||? WHERE id=(SELECT id FROM " + REQUESTS_TABLE_NAME +
                    " WHERE type=? AND length(payload) < ? ORDER BY id LIMIT 1)");
        
        try {
            updateStatement.bindString(1, payload);
            updateStatement.bindString(2, type);
            updateStatement.bindLong(3, delimiterSize);
            updateStatement.execute();
            
            // If no rows changed, put the payload in a new row.
            Cursor cursor = getDatabase().rawQuery("SELECT total_changes()", null);
            try {
                // If no rows were updated, insert a new row with the content.
                if (!(cursor.moveToNext() && cursor.getInt(0) > 0)) {
    
                    ContentValues cValsInsert = new ContentValues();
                    cValsInsert.put("type", type);
                    cValsInsert.put("payload", payload);
                    // The inserted row has no priority value, so it is NULL. SQLite sorts NULL
                    // first in ascending order, so this row comes ahead of every prioritized row.
                    long id = getDatabase().insert(REQUESTS_TABLE_NAME, null, cValsInsert);
                    
                    return (int) id;
                }
            } finally {
                cursor.close();
            }
            
            // The return value 1 means appended, which cannot be told apart from a new row whose
            // id is 1.
            return 1;
        } finally {
            updateStatement.close();
            getDatabase().close();
        }
        
    }
    
    /**
     * Records the completion of the task by deleting its row from the DB.
     * @param record
     */
    public synchronized void deleteRecord(RequestRecord record) {
        deleteRecord(record.getId());
    }
    
    public synchronized void deleteRecord(int id) {
        getDatabase().delete(REQUESTS_TABLE_NAME, "id=?", new String[] {String.valueOf(id)});
        getDatabase().close();
    }
    
    /**
     * Deletes all table rows and resets the ID sequence.  
     * Performs a vacuum on the database to reclaim free space.
     */
    public synchronized void clearDatabase() {
        getDatabase().delete(REQUESTS_TABLE_NAME, null, null);
        try {
            getDatabase().execSQL("vacuum");
            // This runs after the vacuum, so the next AUTOINCREMENT id starts from 1 again.
            getDatabase().execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name='requests'");
        } finally {
            getDatabase().close();
        }
    }
    
    private SQLiteDatabase database;
    private synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) { 
            database = getWritableDatabase();
            database.setMaximumSize(MAX_DB_SIZE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // rawQuery only compiles the statement until the cursor is read, so it is stepped
                // once and closed.
                Cursor wal = database.rawQuery("PRAGMA journal_mode = WAL", null);
                wal.moveToFirst();
                wal.close();
            } else {
                database.execSQL("PRAGMA synchronous = 0");
            }
        }
        return database;
    }
}
