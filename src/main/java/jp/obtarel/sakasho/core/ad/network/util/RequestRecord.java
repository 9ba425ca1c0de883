/*
 * Holds one queued request row: id, priority, type, and a payload kept only as a string.
 * HttpRequest payloads are turned into that string with ObjectCodec.serialize on the way in and
 * read back with ObjectCodec.deserialize, so RequestDatabaseHelper stores and reads the string
 * form alone through getSerializedPayload.
 */
package jp.obtarel.sakasho.core.ad.network.util;

import jp.obtarel.sakasho.core.ad.network.HttpRequest;

import unnamed.ObjectCodec;

public class RequestRecord {
    private int id;
    private int priority;
    private String type;
    private String payload;
    
    public RequestRecord(int id, int priority, String type, HttpRequest payload) {
        this.id = id;
        this.priority = priority;
        this.type = type;
        
        // A null request leaves payload null, and getPayload then returns null instead of
        // deserializing.
        if (payload != null) {
            this.payload = ObjectCodec.serialize(payload);
        }
    }
    
    public RequestRecord(int id, int priority, String type, String payload) {
        this.id = id;
        this.priority = priority;
        this.type = type;
        this.payload = payload;
    }
    
    /**
     * The id stays 0 here; RequestDatabaseHelper.putRecord sets it from the new row id after
     * inserting.
     */
    public RequestRecord(int priority, String type, String payload) {
        this.priority = priority;
        this.type = type;
        this.payload = payload;
    }
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getPriority() {
        return priority;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public HttpRequest getPayload() {
        if (payload == null) {
            return null;
        }
        // The cast holds only for strings that were serialized from an HttpRequest.
        return (HttpRequest) ObjectCodec.deserialize(payload);
    }
    
    public String getSerializedPayload() {
        return payload;
    }
    
    public void setPayload(HttpRequest payload) {
        // A null argument leaves the stored payload as it was rather than clearing it.
        if (payload != null) {
            this.payload = ObjectCodec.serialize(payload);
        }
    }
}
