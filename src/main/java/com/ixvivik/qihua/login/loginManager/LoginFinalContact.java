/*
 * Declares three constant string key names for login values; nothing in this file reads or writes
 * them.
 */
package com.ixvivik.qihua.login.loginManager;

public class LoginFinalContact {
    public static final String LOGIN_CHECK_CODE="login_check_code_key_name";
    public static final String LOGIN_USER_ACCOUNT_CODE="login_user_account_key_name";
    public static final String LOGIN_USER_PWD_CODE="login_user_password_key_name";
}
