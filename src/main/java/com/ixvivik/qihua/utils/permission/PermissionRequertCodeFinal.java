/*
 * Request codes for permission requests, numbered in a row: call phone 10, record audio 11, read
 * contacts 12.
 */
package com.ixvivik.qihua.utils.permission;

public class PermissionRequertCodeFinal {
    public static final int CALL_PHONE_REQUEST_CODE = 10 ;
    public static final int RECORD_AUDIO_REQUEST_CODE = CALL_PHONE_REQUEST_CODE + 1 ;
    public static final int READ_CONTACTS_REQUEST_CODE = RECORD_AUDIO_REQUEST_CODE + 1 ;
}
