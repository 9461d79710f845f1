/*
 * Part of the stand-in for the native library and its server: the base of each area's part
 * (*Server.java). A part's public methods named like QihuaJni's natives, with the same signatures, answer
 * those natives; stubs/server/delegates.py writes the matching delegating methods into ShadowQihuaJni.
 */
package com.ixvivik.qihua.shadows;

import com.ixvivik.qihua.jni.QihuaJni;

public abstract class ServerPart {

    protected ShadowQihuaJni.Session session() {
        return ShadowQihuaJni.session;
    }

    protected NativeDatabase db() {
        return ShadowQihuaJni.session.db;
    }

    protected ServerStandIn server() {
        return ShadowQihuaJni.session.server;
    }

    /** The file of the open local database (each person and company has their own). */
    String dbFile() {
        java.util.List<String[]> rows = db().query("PRAGMA database_list");
        return rows.isEmpty() ? "" : rows.get(0)[2];
    }

    /** The logged-in membership, or null. */
    protected ServerStandIn.Member me() {
        return ShadowQihuaJni.session.me;
    }

    protected String myAccount() {
        return me() == null ? "" : me().user.get("account").getAsString();
    }

    protected int myUserId() {
        return me() == null ? 0 : me().user.get("id").getAsInt();
    }

    protected int myCompId() {
        return me() == null ? 0 : me().compId();
    }

    /** What the server sends the logged-in person at login (after the login answer); nothing by default. */
    public void loggedIn() {
    }

    /** The 消息 tab's row of a module (isservice 1), moved to the top. */
    void touchServiceRow(int serviceType) {
        db().write("DELETE FROM qihua_messagenew WHERE isservice = 1 AND servicetype = ?", serviceType);
        java.util.Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
        row.put("account", "service" + serviceType);
        row.put("crtime", NoticesServer.now());
        row.put("isservice", 1);
        row.put("servicetype", serviceType);
        db().insert("qihua_messagenew", row);
    }

    /** Sends an event to the app through its own entry, as the native callback thread does. */
    protected void event(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        QihuaJni.getInstance(null).HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
    }
}
