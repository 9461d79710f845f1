-- Approvals: custom application forms (flow2), car and seal applications (yqflow) and the shared
-- approval inbox. Columns are the ones the Java SQL names (soft/customApply/db/ApplyDbManager,
-- db/CoreDbManager, db/DBSevice flow and approval-message queries, soft/apply/YqflowDbHelper),
-- and for the Flow2* entities their public fields without @DBInject(false).

CREATE TABLE IF NOT EXISTS qihua_flow2_group (
    ID INTEGER PRIMARY KEY, name TEXT DEFAULT '', sortindex INTEGER DEFAULT 0,
    crname TEXT DEFAULT '', crtime TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flow2_template (
    ID INTEGER PRIMARY KEY, groupid INTEGER DEFAULT 0, title TEXT DEFAULT '', descinfo TEXT DEFAULT '',
    seeinfo TEXT DEFAULT '', crname TEXT DEFAULT '', crtime TEXT DEFAULT '', fwuser TEXT DEFAULT '',
    approveuser TEXT DEFAULT '', sortindex INTEGER DEFAULT 0, state INTEGER DEFAULT 0,
    picurl TEXT DEFAULT '', version INTEGER DEFAULT 0);

CREATE TABLE IF NOT EXISTS qihua_flow2_component (
    ID INTEGER PRIMARY KEY, relationid INTEGER DEFAULT 0, name TEXT DEFAULT '', type INTEGER DEFAULT 0,
    sortindex INTEGER DEFAULT 0, isdetail INTEGER DEFAULT 0, descinfo TEXT DEFAULT '',
    crname TEXT DEFAULT '', crtime TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flow2_flowinfo (
    id INTEGER PRIMARY KEY, servid INTEGER DEFAULT 0, senduser INTEGER DEFAULT 0, sendname TEXT DEFAULT '',
    mbid INTEGER DEFAULT 0, mbversion INTEGER DEFAULT 0, mbname TEXT DEFAULT '', fasttype INTEGER DEFAULT 0,
    fasttext TEXT DEFAULT '', content TEXT DEFAULT '', docfile TEXT DEFAULT '', LocalDocFile TEXT DEFAULT '',
    picfile TEXT DEFAULT '', LocalPicFile TEXT DEFAULT '', recfile TEXT DEFAULT '', LocalRecFile TEXT DEFAULT '',
    approvalusers TEXT DEFAULT '', fwuser TEXT DEFAULT '', fwflag INTEGER DEFAULT 0, approvflag INTEGER DEFAULT 0,
    handlestate INTEGER DEFAULT 0, Revoke INTEGER DEFAULT 0, RevokeTime TEXT DEFAULT '', crtime TEXT DEFAULT '',
    updatetime TEXT DEFAULT '', sendflag INTEGER DEFAULT 0, recvflag INTEGER DEFAULT 0,
    sendstatus INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, seeflag INTEGER DEFAULT 0,
    draftflag INTEGER DEFAULT 0, descinfo TEXT DEFAULT '', prompttext TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flow2_approvalinfo (
    userid INTEGER DEFAULT 0, flowID INTEGER DEFAULT 0, sortorder INTEGER DEFAULT 0, crtime TEXT DEFAULT '',
    state INTEGER DEFAULT 0, content TEXT DEFAULT '', PRIMARY KEY (flowID, userid));

-- ID is the flow's id, MsgID the comment's own id.
CREATE TABLE IF NOT EXISTS qihua_flow2_text (
    ID INTEGER DEFAULT 0, MsgID INTEGER PRIMARY KEY, userid INTEGER DEFAULT 0, content TEXT DEFAULT '',
    crtime TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_yqflowinfo (
    id INTEGER PRIMARY KEY, ServID INTEGER DEFAULT 0, flowtype INTEGER DEFAULT 0, starttime TEXT DEFAULT '',
    endtime TEXT DEFAULT '', reason TEXT DEFAULT '', docfile TEXT DEFAULT '', LocalDocFile TEXT DEFAULT '',
    isfast INTEGER DEFAULT 0, approvalusers TEXT DEFAULT '', exeuser TEXT DEFAULT '', usecartype INTEGER DEFAULT 0,
    driverman TEXT DEFAULT '', fromplace TEXT DEFAULT '', toplace TEXT DEFAULT '', passplace TEXT DEFAULT '',
    personcount INTEGER DEFAULT 0, sealtype INTEGER DEFAULT 0, sealcount INTEGER DEFAULT 0,
    Revoke INTEGER DEFAULT 0, RevokeTime TEXT DEFAULT '', revokename TEXT DEFAULT '', crtime TEXT DEFAULT '',
    sendflag INTEGER DEFAULT 0, recvflag INTEGER DEFAULT 0, sendstatus INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0, seeflag INTEGER DEFAULT 0, draftflag INTEGER DEFAULT 0,
    approvflag INTEGER DEFAULT 0, handleflag INTEGER DEFAULT 0, handlefinish INTEGER DEFAULT 0,
    sendUser INTEGER DEFAULT 0, sendname TEXT DEFAULT '', handlestate INTEGER DEFAULT 0,
    updatetime TEXT DEFAULT '', prompttext TEXT DEFAULT '', handletext TEXT DEFAULT '', canceldesc TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flowapproval (
    flowID INTEGER DEFAULT 0, userid INTEGER DEFAULT 0, usertype INTEGER DEFAULT 0, state INTEGER DEFAULT 0,
    content TEXT DEFAULT '', sortorder INTEGER DEFAULT 0, crtime TEXT DEFAULT '');

-- id is the flow's id, msgId the message's own id.
CREATE TABLE IF NOT EXISTS qihua_flowtext (
    id INTEGER DEFAULT 0, userID INTEGER DEFAULT 0, content TEXT DEFAULT '', crtime TEXT DEFAULT '',
    msgId INTEGER PRIMARY KEY);

CREATE TABLE IF NOT EXISTS qihua_flowhandle (
    id INTEGER PRIMARY KEY, flowid INTEGER DEFAULT 0, userid INTEGER DEFAULT 0, state INTEGER DEFAULT 0,
    content TEXT DEFAULT '', crtime TEXT DEFAULT '', deleted INTEGER DEFAULT 0);

CREATE TABLE IF NOT EXISTS qihua_flowcarinfo (
    carnumber TEXT PRIMARY KEY, cartype INTEGER DEFAULT 0, carstate INTEGER DEFAULT 0, carbrand TEXT DEFAULT '',
    carmodel TEXT DEFAULT '', kmvalue INTEGER DEFAULT 0, cardesc TEXT DEFAULT '', crtime TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flowlimitinfo (
    week INTEGER DEFAULT 0, weekday INTEGER DEFAULT 0, content TEXT DEFAULT '', crtime TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flowdriverinfo (
    userid INTEGER PRIMARY KEY, crtime TEXT DEFAULT '');

CREATE TABLE IF NOT EXISTS qihua_flowtypetoname (
    type INTEGER DEFAULT 0, subtype INTEGER DEFAULT 0, name TEXT DEFAULT '', crtime TEXT DEFAULT '',
    PRIMARY KEY (type, subtype));

CREATE TABLE IF NOT EXISTS qihua_flowdesc (
    type INTEGER PRIMARY KEY, url TEXT DEFAULT '');

-- servtype: 1 news, 2 meeting leave, 3 car/seal flow, 4 custom flow (flow2), 5 room order.
CREATE TABLE IF NOT EXISTS qihua_approvemsg (
    ID INTEGER PRIMARY KEY, LocalID INTEGER DEFAULT 0, ServID INTEGER DEFAULT 0, fromuser INTEGER DEFAULT 0,
    fromname TEXT DEFAULT '', msgdesc TEXT DEFAULT '', servtype INTEGER DEFAULT 0, ExtData TEXT DEFAULT '',
    msgtime TEXT DEFAULT '', localtime TEXT DEFAULT '', Deleted INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0,
    State INTEGER DEFAULT 0, Revoke INTEGER DEFAULT 0, Endflag INTEGER DEFAULT 0, Reason TEXT DEFAULT '');
