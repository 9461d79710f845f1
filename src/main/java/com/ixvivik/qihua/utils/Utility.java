/*
 * Collects independent static helpers that share no state. They check the network type, create the
 * app's storage root, and open a local file in another app using a MIME type taken from its
 * extension. They also look up a contact name by phone number, check date strings, and format chat
 * times, file sizes, voice durations and call timers. getExtension feeds both the MIME lookup and
 * the attachment icon choice, and parseDate backs both date checks.
 */
package com.ixvivik.qihua.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用静态方法：网络、存储目录、打开文件、时间和大小的格式化等。
 */
public class Utility {

    /**
     * Authority passed to FileProvider.getUriForFile. It has to match the provider authority
     * declared for the app; otherwise the lookup throws, and OpenFile shows a toast and returns.
     */
    private static final String FILE_PROVIDER = "com.ixvivik.qihua.fileprovider";

    /** 两条聊天消息相隔超过这么久才再显示一次时间 */
    private static final long CHAT_TIME_GAP = 5 * 60 * 1000L;

    /**
     * 网络状态：0 没有网络，1 WiFi（或有线），2 其他网络（移动数据等）。
     */
    @SuppressWarnings("deprecation")
    public static int isNetworkAvailable(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info;
        try {
            // getActiveNetworkInfo throws SecurityException when the network-state permission is
            // missing. That case is reported as 0, the same as no network.
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return 0;
        }
        if (info == null || !info.isConnected()) {
            return 0;
        }
        int type = info.getType();
        // Ethernet is grouped with WiFi as 1. Every other connected type, such as mobile data,
        // gives 2.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return 1;
        }
        return 2;
    }

    /**
     * 建好应用在存储上的根目录（Constent.BasePath，即 …/qihua）并返回它的路径，末尾不带 "/"。
     */
    public static String CreatSdcard() {
        String path = Constent.BasePath;
        // Trailing slashes are stripped, but a lone "/" is kept, so "/x/qihua//" becomes
        // "/x/qihua". Callers can then append "/name" without getting a double slash.
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 用系统中能处理该类型的应用打开本地文件（按扩展名判断类型）。文件不存在或没有可用的应用时给出提示。
     */
    public static void OpenFile(String filePath, Context context) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            ConUtil.showToast(context, "文件不存在");
            return;
        }
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring("file://".length());
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            ConUtil.showToast(context, "文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            } catch (IllegalArgumentException e) {
                // 不在 FileProvider 可共享的目录中
                ConUtil.showToast(context, "无法打开此文件");
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, getMimeType(file.getName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ConUtil.showToast(context, "没有可以打开此文件的应用");
        }
    }

    private static String getMimeType(String fileName) {
        String ext = getExtension(fileName);
        if (ext.length() == 0) {
            return "*/*";
        }
        if (ext.equals("doc")) return "application/msword";
        if (ext.equals("docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        if (ext.equals("xls")) return "application/vnd.ms-excel";
        if (ext.equals("xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if (ext.equals("ppt")) return "application/vnd.ms-powerpoint";
        if (ext.equals("pptx")) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        if (ext.equals("pdf")) return "application/pdf";
        if (ext.equals("txt") || ext.equals("log")) return "text/plain";
        if (ext.equals("htm") || ext.equals("html")) return "text/html";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("png")) return "image/png";
        if (ext.equals("gif")) return "image/gif";
        if (ext.equals("bmp")) return "image/bmp";
        if (ext.equals("mp3")) return "audio/mpeg";
        if (ext.equals("amr")) return "audio/amr";
        if (ext.equals("wav")) return "audio/x-wav";
        if (ext.equals("mp4")) return "video/mp4";
        if (ext.equals("3gp")) return "video/3gpp";
        if (ext.equals("zip")) return "application/zip";
        if (ext.equals("rar")) return "application/x-rar-compressed";
        if (ext.equals("apk")) return "application/vnd.android.package-archive";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    /** 小写的扩展名，不带点；没有扩展名时为空串 */
    private static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        // The directory part is cut off first so a dot in a folder name is never taken for an
        // extension. Examples: "/a.b/readme" gives "", "report.PDF" gives "pdf", "x.tar.gz" gives
        // "gz", and "name." gives "".
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language is.
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * 在手机通讯录中按号码查联系人姓名；查不到（或没有读通讯录的权限）时返回 null。
     */
    public static String queryContactName(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The number becomes the last path segment of the lookup URI, so it is URI-encoded.
            // Only the display-name column is requested.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // When several contacts share the number, only the first row returned is used.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 时间（"yyyy-MM-dd HH:mm:ss"，也接受 "yyyy-MM-dd HH:mm" 和 "yyyy-MM-dd"）是否已经过去。
     * 空值或无法解析时返回 false。
     */
    public static boolean isEnd(String time) {
        Date date = parseDate(time);
        return date != null && date.before(new Date());
    }

    /**
     * 是否是一个有效的日期时间：能按 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd" 解析，
     * 且年份晚于 1900（服务器用全零或 1900 年表示没有设置）。
     */
    public static boolean isDateAvailable(String time) {
        Date date = parseDate(time);
        if (date == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Unparseable values have already been rejected above, so this line only filters out a
        // parsed year of 1900 or earlier.
        return c.get(Calendar.YEAR) > 1900;
    }

    private static Date parseDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        // Patterns are tried longest first, and each one only when the text is at least that long.
        // Only the pattern's own length is parsed. So a 19-character value with seconds uses the
        // first pattern, and a 16-character value falls through to the second. Extra trailing
        // text, such as a fraction of a second, is ignored.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            if (t.length() < p.length()) {
                continue;
            }
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.getDefault());
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over into the next year.
            f.setLenient(false);
            try {
                return f.parse(t.substring(0, p.length()));
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }

    /**
     * 提示。duration 为 1（Toast.LENGTH_LONG）时显示长提示，其余显示短提示。可在任何线程调用。
     */
    public static void showToast(Context context, String msg, int duration) {
        // Any duration other than LENGTH_LONG, for example 0 or 5, becomes LENGTH_SHORT.
        ConUtil.toast(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * 文件大小的显示文字，同 StringUtils.formatFileSize，如 "512Byte(s)"、"12KB"、"1.5MB"。负数按 0 算。
     */
    public static String formatThemeSize(long size) {
        // Negative sizes are clamped first, so -1 is displayed the same as 0.
        return StringUtils.formatFileSize(size < 0 ? 0 : size);
    }

    /**
     * 按文件名的扩展名给附件设图标（不分大小写）；认不出的类型用通用图标。
     */
    public static void setFujianIcon(ImageView imageView, String fileName) {
        if (imageView == null) {
            return;
        }
        // The extension is already lowercased, so "A.DOCX" and "a.docx" get the same icon.
        String ext = getExtension(fileName);
        int res;
        if (ext.equals("txt")) {
            res = R.drawable.geshi04;
        } else if (ext.equals("doc") || ext.equals("docx")) {
            res = R.drawable.geshi03;
        } else if (ext.equals("gif")) {
            res = R.drawable.geshi02;
        } else if (ext.equals("psd")) {
            res = R.drawable.geshi01;
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            res = R.drawable.geshi06;
        } else if (ext.equals("png")) {
            res = R.drawable.geshi07;
        } else if (ext.equals("zip") || ext.equals("rar")) {
            res = R.drawable.geshi09;
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            res = R.drawable.geshi08;
        } else {
            res = R.drawable.geshi05;
        }
        imageView.setImageResource(res);
    }

    /**
     * 在文件名和扩展名之间插入当前毫秒时间，得到一个不与原文件冲突的新路径：
     * "/a/b/plan.doc" → "/a/b/plan_1700000000000.doc"，没有扩展名时加在末尾。
     */
    public static String addTimestampToPath(String path) {
        if (path == null) {
            return null;
        }
        String stamp = "_" + System.currentTimeMillis();
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot has to lie in the last path segment and must not be its first character. So
        // "/a/b.c/file" and "/a/.hidden" get the stamp appended at the end, while "/a/plan.doc"
        // gets it just before ".doc".
        if (dot > slash + 1) {
            return path.substring(0, dot) + stamp + path.substring(dot);
        }
        return path + stamp;
    }

    /**
     * 聊天列表中是否在本条消息上方显示时间。上一条的时间为 0（第一条）或与本条相隔 5 分钟以上时，
     * 返回本条的时间文字（今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"），
     * 否则返回空串。本条时间为 0（未知）时返回空串。
     */
    public static String formatChatTime(long oldTime, long nowTime) {
        if (nowTime <= 0) {
            return "";
        }
        // Math.abs makes the order of the two times irrelevant. With a gap of 300000 ms, messages
        // 4 minutes apart return "", while messages 5 or 6 minutes apart return the formatted
        // time.
        if (oldTime > 0 && Math.abs(nowTime - oldTime) < CHAT_TIME_GAP) {
            return "";
        }
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(nowTime);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found by stepping the calendar back one day, which also works across a year
        // boundary. sameDay then compares year and day-of-year in the device's time zone.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(msg, today)) {
            pattern = "HH:mm";
        } else if (sameDay(msg, yesterday)) {
            // The single quotes make the Chinese word a literal in the pattern rather than a set
            // of format letters.
            pattern = "'昨天' HH:mm";
        } else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(nowTime));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 语音时长的显示文字：不到一分钟 "45\""，否则 "1'05\""。负数按 0 算。
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds < 60) {
            return seconds + "\"";
        }
        // Seconds are zero-padded but minutes are not: 65 gives 1'05", 600 gives 10'00", and 45
        // gives 45".
        return (seconds / 60) + "'" + String.format(Locale.US, "%02d", seconds % 60) + "\"";
    }

    /**
     * 通话计时的显示文字：不到一小时 "mm:ss"，否则 "HH:mm:ss"。负数按 0 算。
     */
    public static String secToTime(int time) {
        if (time < 0) {
            time = 0;
        }
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        // Example: 3725 s gives hour 1, minute 2, second 5, so "01:02:05"; 125 s gives "02:05".
        // Locale.US keeps the digits ASCII.
        int second = time % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * 应用是否在前台（有界面正显示给用户）。
     */
    @SuppressWarnings("deprecation")
    public static boolean isRunningForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // The first process whose name equals the package decides the result. Its importance must
        // be exactly IMPORTANCE_FOREGROUND; any other level returns false.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName != null && info.processName.equals(packageName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // 取不到进程信息时看最上层任务的界面是否属于本应用
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // This fallback runs only when the process list was null or had no process with the
        // package name. getRunningTasks(1) asks for the top task only.
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return packageName.equals(tasks.get(0).topActivity.getPackageName());
        }
        return false;
    }
}
