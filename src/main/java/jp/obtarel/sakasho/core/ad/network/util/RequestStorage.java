package jp.obtarel.sakasho.core.ad.network.util;

import android.content.Context;

import java.util.concurrent.Semaphore;

import jp.obtarel.sakasho.core.ad.network.HttpRequest;

/**
 * This is a thin front over RequestDatabaseHelper. It also holds a one-permit semaphore that
 * callers use to keep read passes from overlapping.
 */
public class RequestStorage {

    private RequestDatabaseHelper dbHelper;
    
    // Use a semaphore to allow only one token to access the read lock.  
    private Semaphore readLock = new Semaphore(1);
    
    public RequestStorage(Context context, RequestDatabaseHelper dbHelper) {
        if (dbHelper == null) {
            // Passing null builds a helper for the given context. Passing a helper reuses it.
            this.dbHelper = new RequestDatabaseHelper(context);
        } else {
            this.dbHelper = dbHelper;
        }
    }
    
    /**
     * @return True if the read lock has been granted.  Otherwise false.
     */
    public boolean tryAcquireReadLock() {
        // This does not block and returns false while another caller holds the permit. Release
        // only after a successful acquire, or the permit count grows past one.
        return readLock.tryAcquire(1);
    }
    
    /** 
     * Releases the read lock. 
     */
    public void releaseReadLock() {
        // Semaphore.release has no owner check. An extra call adds a permit and lets two readers
        // in.
        readLock.release();
    }
    
    
    public void purge() {
    }

    /**
     * Gets the priority level corresponding to the provided type string.
     * @param priority The request type.
     * @return 0 for bank, 1 for analytics, otherwise 2.
     */
    private int getPriority(String priority) {
        // if the priority is bank, the number is zero for highest priority.
        if ("bank".equals(priority)) { 
            return 0;
        }
        
        // if the priority is analytics, the number is one for second highest priority.
        if ("analytics".equals(priority)) {
            return 1;
        }
        
        // Default priority level if not specified.
        return 2;
    }
     
    /**
     * Creates a new thread that updates the Database and combines requests with common topics.
     * @param type
     */
    public void updateDatabase(final String type) {
        // This starts a new thread on every call, and all of them contend for the helper's
        // monitor. updateIfNecessary holds that monitor until the merging finishes.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                dbHelper.updateIfNecessary(type);
            }
        });
        t.start();
    }
    
    /**
     * Adds the payload to the backing store with type as its type.
     * @param type - Type of request to be stored.
     * @param payload - HttpRequest, which stores the url and payload information.
     */
    public void addRequest(String type, HttpRequest payload) {
        // The -1 id is a placeholder. putRecord overwrites it with the new row id.
        RequestRecord record = new RequestRecord(-1, getPriority(type), type, payload);
        dbHelper.putRecord(record);
    }
    
    public void addRequest(String type, String payload) {
        RequestRecord record = new RequestRecord(-1, getPriority(type), type, payload);
        dbHelper.putRecord(record);
    }
    
    /**
     * Appends the payload to the database entry of type specified, adding an additional 
     * row if no size suitable records with type exist.
     * @param type
     * @param payload
     * @param delimiterSize
     */
    public void appendToOrInsertRecordPayload(String type, String payload, int delimiterSize) {
        dbHelper.appendToOrInsertRecordPayload(type, payload, delimiterSize);
    }
    
    /** 
     * Attempts to obtain a request of the highest priority for processing.
     * @return RequestRecord corresponding to the highest priority request.
     */
    public RequestRecord getRequest() {
        return this.dbHelper.getHighestPriorityRecord();
    }
    
    /**
     * Works similarly to getRequest, but this method is for on-sequence requests, it method get next 
     * request from database.
     * @return The next record if exists, or return null.
     */
    public RequestRecord getNextRequest() {
        return this.dbHelper.getNextHighestPriorityRecord();
    }
    
    /**
     * Deletes the request and updates the database.
     * @param id
     */
    public void deleteRequest(int id) {
        dbHelper.deleteRecord(id);
    }
    
    public void deleteRequest(RequestRecord record) {
        deleteRequest(record.getId());
    }
    
    /**
     * Closes the database.
     */
    public void closeDatabase() {
        dbHelper.close();
    }
}
