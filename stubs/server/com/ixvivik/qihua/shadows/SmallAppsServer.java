/*
 * Part of the stand-in for the native library and its server (see ShadowQihuaJni): favourites (收藏),
 * the company file cabinet (文件柜), the colleague showcase (盟友风采) and file downloads. The server keeps
 * favourites per account and cabinet and showcase per company; the Get* natives copy them into the local
 * tables the screens read and answer with the event the screen waits for. File bytes live on the
 * server's file service (HttpStandIn.FILES), which GetMsgFile downloads from.
 */
package com.ixvivik.qihua.shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmallAppsServer extends ServerPart {

    public static SmallAppsServer get() {
        return ShadowQihuaJni.session.part(SmallAppsServer.class);
    }

    private int nextId = 100;

    // ---------------------------------------------------------------- favourites

    /** The server's favourites, by account. */
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<String, List<Map<String, Object>>>();

    private List<Map<String, Object>> collectionsOf(String account) {
        List<Map<String, Object>> list = collections.get(account);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            collections.put(account, list);
        }
        return list;
    }

    /**
     * Adds a favourite of account (type 0 text, 1 picture, 2 file, 3 voice, 4 video, 5 notice, 6 announcement,
     * 7 news, 8 meeting notice, 9 meeting summary), as collected on any device; file bytes go to the file
     * service under content (or subject, for a file).
     *
     * @return the server id; 0 when the same item is already collected
     */
    public int collect(String account, int type, String peeruser, String peername, String relationacc, int relationid,
                       String subject, String content, String picturefile, int filesize, int duration, byte[] file) {
        for (Map<String, Object> c : collectionsOf(account)) {
            if (((Integer) c.get("type")) == type && ((Integer) c.get("relationid")) == relationid
                    && String.valueOf(c.get("content")).equals(String.valueOf(content))) {
                return 0;
            }
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", nextId++);
        c.put("type", type);
        c.put("peeruser", peeruser);
        c.put("peername", peername);
        c.put("relationacc", relationacc);
        c.put("relationid", relationid);
        c.put("subject", subject);
        c.put("content", content);
        c.put("picturefile", picturefile);
        c.put("filesize", filesize);
        c.put("duration", String.valueOf(duration));
        c.put("createtime", NotifyServer.now());
        collectionsOf(account).add(c);
        if (file != null) {
            HttpStandIn.FILES.put(serverPath(type == 2 ? subject : content), file);
        }
        return (Integer) c.get("id");
    }

    /** Collect from a chat or a page: stored for me, copied locally, answered with 200105 (1 = already). */
    public int AddCollection(int type, String peeruser, String peername, String relationacc, int relationid,
                             String subject, String content, String picturefile, int filesize, int duration) {
        if (me() == null) {
            event(200105, 2, 0, "", "", "");
            return 0;
        }
        int id = collect(myAccount(), type, peeruser, peername, relationacc, relationid, subject, content,
                picturefile, filesize, duration, null);
        if (id == 0) {
            event(200105, 1, 0, "", "", "");
            return 1;
        }
        copyCollectionsToLocal();
        event(200105, 0, id, String.valueOf(id), "", "");
        return 1;
    }

    /** The favourites list: the local table becomes the server's list, then 200104. */
    public int GetCollection() {
        if (me() == null) {
            event(200104, 1, 0, "", "", "");
            return 0;
        }
        copyCollectionsToLocal();
        event(200104, 0, 0, "", "", "");
        return 1;
    }

    /** Removes one favourite: 200106 with the id in dialogid (status 0 done, 1 not found). */
    public int RemCollection(int id) {
        if (me() == null) {
            event(200106, 1, id, "", "", "");
            return 0;
        }
        boolean found = false;
        for (Map<String, Object> c : new ArrayList<Map<String, Object>>(collectionsOf(myAccount()))) {
            if (((Integer) c.get("id")) == id) {
                collectionsOf(myAccount()).remove(c);
                found = true;
            }
        }
        db().write("delete from qihua_collection where id = ?", id);
        event(200106, found ? 0 : 1, id, "", "", "");
        return 1;
    }

    private void copyCollectionsToLocal() {
        db().write("delete from qihua_collection");
        for (Map<String, Object> c : collectionsOf(myAccount())) {
            db().insert("qihua_collection", c);
        }
    }

    /** Seen mark of an app message (SetSeeInfo kind 7; NoticesServer.SetSeeInfo hands that kind here). */
    void seeInfo(int kind, int id) {
        if (kind == 7) {
            db().write("update qihua_appmessage set SeeFlag = 1 where ID = ?", id);
        }
    }

    // ---------------------------------------------------------------- file cabinet

    /** Classes (folders) and files of each company's cabinet. */
    private final Map<Integer, List<Map<String, Object>>> fileClasses = new HashMap<Integer, List<Map<String, Object>>>();
    private final Map<Integer, List<Map<String, Object>>> companyFiles = new HashMap<Integer, List<Map<String, Object>>>();

    private static List<Map<String, Object>> listOf(Map<Integer, List<Map<String, Object>>> map, int compId) {
        List<Map<String, Object>> list = map.get(compId);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            map.put(compId, list);
        }
        return list;
    }

    /** A folder of the company's cabinet under parentId (0 = top); returns its id (= its file class). */
    public int addCabinetClass(int compId, int parentId, String subject) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        int id = nextId++;
        c.put("id", id);
        c.put("fileclass", id);
        c.put("subject", subject);
        c.put("createtime", NotifyServer.now());
        c.put("parentid", parentId);
        listOf(fileClasses, compId).add(c);
        return id;
    }

    /** A file put into folder fileclass (0 = top) by sendAccount; its bytes go to the file service. */
    public int addCabinetFile(int compId, int fileclass, String subject, String filename, byte[] bytes,
                              String sendAccount, String sendName, boolean allowDownload) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        int id = nextId++;
        String path = "/cabinet/" + id + "/" + filename;
        f.put("id", id);
        f.put("fileclass", fileclass);
        f.put("subject", subject);
        f.put("summary", "");
        f.put("filename", filename);
        f.put("filesize", bytes.length);
        f.put("filepath", path);
        f.put("senduser", sendAccount);
        f.put("sendname", sendName);
        f.put("createtime", NotifyServer.now());
        f.put("allowdownload", allowDownload ? 1 : 0);
        listOf(companyFiles, compId).add(f);
        HttpStandIn.FILES.put(path, bytes);
        return id;
    }

    /** The cabinet of my company into qihua_fileclass / qihua_companyfile, then 200027. */
    public int GetCompanyFile() {
        if (me() == null) {
            return 0;
        }
        Map<Integer, String> localPaths = new HashMap<Integer, String>();
        for (String[] row : db().query("select id, localpath from qihua_companyfile")) {
            localPaths.put(Integer.parseInt(row[0]), row[1]);
        }
        db().write("delete from qihua_fileclass");
        db().write("delete from qihua_companyfile");
        for (Map<String, Object> c : listOf(fileClasses, myCompId())) {
            db().insert("qihua_fileclass", c);
        }
        for (Map<String, Object> f : listOf(companyFiles, myCompId())) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(f);
            String local = localPaths.get((Integer) f.get("id"));
            row.put("localpath", local == null ? "" : local);
            db().insert("qihua_companyfile", row);
        }
        event(200027, 0, 0, "", "", "");
        return 1;
    }

    // ---------------------------------------------------------------- colleague showcase

    private final Map<Integer, List<Map<String, Object>>> showcases = new HashMap<Integer, List<Map<String, Object>>>();

    /** A showcase card of the company (shown highest sortindex first). */
    public int addShowcase(int compId, String username, String compname, String duty, String mobile,
                           String industryname, int sortindex, String url) {
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        int id = nextId++;
        s.put("id", id);
        s.put("compname", compname);
        s.put("username", username);
        s.put("duty", duty);
        s.put("jointime", NotifyServer.now().substring(0, 10));
        s.put("pictrue", "");
        s.put("bigpicurue", "");
        s.put("mobile1", mobile);
        s.put("industry", "");
        s.put("industryname", industryname);
        s.put("sortindex", sortindex);
        s.put("url", url);
        s.put("createtime", NotifyServer.now());
        listOf(showcases, compId).add(s);
        return id;
    }

    /** The showcase of my company into qihua_usershow, then 200041. */
    public int GetUserShow() {
        if (me() == null) {
            return 0;
        }
        db().write("delete from qihua_usershow");
        for (Map<String, Object> s : listOf(showcases, myCompId())) {
            db().insert("qihua_usershow", s);
        }
        event(200041, 0, 0, "", "", "");
        return 1;
    }

    // ---------------------------------------------------------------- downloads

    private int nextTransfer = 1;
    private final Map<Integer, Boolean> cancelled = new HashMap<Integer, Boolean>();

    /** The file service path of a server file name or a full http address. */
    static String serverPath(String name) {
        String path = name == null ? "" : name;
        if (path.startsWith("http://")) {
            int slash = path.indexOf('/', 7);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    /**
     * Downloads a server file (its name or http address) to localPath: progress 100207 (1000 = done) and the
     * result 100204 (0 done, 1 failed), each with the transfer id in dialogid.
     */
    public int GetMsgFile(String name, String localPath, int flag) {
        int id = nextTransfer++;
        byte[] bytes = HttpStandIn.FILES.get(serverPath(name));
        boolean ok = false;
        if (bytes != null && localPath != null) {
            File file = new File(localPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
        }
        if (ok) {
            event(100207, 500, id, name, localPath, "");
            event(100207, 1000, id, name, localPath, "");
            event(100204, 0, id, name, localPath, "");
        } else {
            event(100204, 1, id, name, localPath == null ? "" : localPath, "");
        }
        return id;
    }

    public void CancelFile(int id) {
        cancelled.put(id, true);
    }
}
