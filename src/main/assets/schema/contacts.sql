-- 本地数据库表结构：通讯录（常用组、通话记录）。Qihua_LocalCall 由 Java 自己建表
CREATE TABLE IF NOT EXISTS qihua_commongroup (groupid INTEGER PRIMARY KEY, subject TEXT DEFAULT '', friends TEXT DEFAULT '', createtime TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_commongroupmember (groupid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, friendName TEXT DEFAULT '', friendAcc TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_call (ID INTEGER PRIMARY KEY AUTOINCREMENT, calluser TEXT DEFAULT '', Outcall INTEGER DEFAULT 0, deviceType INTEGER DEFAULT 0, videoflag INTEGER DEFAULT 0, status INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, calltime TEXT DEFAULT '', topstn INTEGER DEFAULT 0, callnumber TEXT DEFAULT '', callname TEXT DEFAULT '');
