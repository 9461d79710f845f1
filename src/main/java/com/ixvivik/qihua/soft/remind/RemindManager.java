/*
 * Holds shared remind helpers. It copies the bundled default remind recording to a fixed path on
 * storage, reads that file's length in whole seconds, and turns a chosen remind option plus an
 * event time into a concrete time string. getAudioDuration returns 0 while the file is missing, so
 * copyDefaultAudio has to run first for a real duration.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.utils.Constent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 提醒的公共处理：默认提醒录音（随应用打包，复制到 SD 卡供上传和播放）和提醒时间的换算。
 */
public class RemindManager {

    private static final String DEFAULT_AUDIO_NAME = "default_remind.wav";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Context context;

    public RemindManager(Context context) {
        // Keeps the application context, so a manager that lives longer than its caller does not
        // hold that activity or service.
        this.context = context.getApplicationContext();
    }

    /**
     * 默认提醒录音的本地路径
     */
    public static String getDefaultAudioPath() {
        return Constent.DEFAULT_REMIND_AUDIO + DEFAULT_AUDIO_NAME;
    }

    /**
     * 默认录音不在 SD 卡上时从应用资源复制过去
     */
    public void copyDefaultAudio() {
        File target = new File(getDefaultAudioPath());
        // A file that exists with nonzero length counts as already copied; an empty leftover is
        // written over.
        if (target.exists() && target.length() > 0) {
            return;
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(R.raw.gc);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted, so the next call copies again instead of keeping a
            // truncated recording.
            target.delete();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 默认录音的时长（秒），取不到时为 0
     */
    public static int getAudioDuration(Context context) {
        File file = new File(getDefaultAudioPath());
        if (!file.exists()) {
            return 0;
        }
        MediaPlayer player = null;
        try {
            player = MediaPlayer.create(context, Uri.fromFile(file));
            if (player == null) {
                return 0;
            }
            int ms = player.getDuration();
            // Rounds up to whole seconds: 2500 ms gives 3 and 2000 ms gives 2. A zero or negative
            // duration gives 0.
            return ms > 0 ? (ms + 999) / 1000 : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * 把提醒行的选择换成具体的提醒时间（yyyy-MM-dd HH:mm:ss）。
     * spinnerTime 是"立即发送"、"提前15分钟"…"事件发生时"，或自定义的时间；
     * eventTime 是事件时间（会议开始、报名截止、电话通知答复截止），提前量以它为准。
     */
    public String fortmatRemindTime(String spinnerTime, String eventTime) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        Date now = new Date();
        // The checks run in order. An empty value, 立即发送 or the bare 自定义 label gives the current
        // time. Text that parses as a date is a custom time and is used as is. Only after that is
        // the event time needed, and if it does not parse, the current time is used.
        if (TextUtils.isEmpty(spinnerTime) || "立即发送".equals(spinnerTime) || "自定义".equals(spinnerTime)) {
            return format.format(now);
        }
        Date custom = DateUtils.getDateParse(spinnerTime);
        if (custom != null) {
            return format.format(custom);
        }
        Date event = DateUtils.getDateParse(eventTime);
        if (event == null) {
            return format.format(now);
        }
        if ("事件发生时".equals(spinnerTime)) {
            return format.format(event);
        }
        // Example: an event at 10:00 with 提前2小时 gives 120 minutes and a remind time of 08:00. An
        // unrecognised label gives 0 minutes, which is the event time itself.
        int minutes = getBeforeMinutes(spinnerTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(event);
        calendar.add(Calendar.MINUTE, -minutes);
        return format.format(calendar.getTime());
    }

    /**
     * "提前15分钟" → 15，"提前2小时" → 120，"提前1天" → 1440；不认识的为 0
     */
    static int getBeforeMinutes(String text) {
        if (text == null || !text.startsWith("提前")) {
            return 0;
        }
        // Drops the two-character prefix 提前, then the unit suffix, which is two characters for 分钟
        // and 小时 and one for 天. For example, 提前30分钟 leaves 30, times 1.
        String body = text.substring(2);
        int unit;
        String number;
        if (body.endsWith("分钟")) {
            unit = 1;
            number = body.substring(0, body.length() - 2);
        } else if (body.endsWith("小时")) {
            unit = 60;
            number = body.substring(0, body.length() - 2);
        } else if (body.endsWith("天")) {
            unit = 1440;
            number = body.substring(0, body.length() - 1);
        } else {
            return 0;
        }
        try {
            // A middle part that is not an integer yields 0 instead of throwing.
            return Integer.parseInt(number.trim()) * unit;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
