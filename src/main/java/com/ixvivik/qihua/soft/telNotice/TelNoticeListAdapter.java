/*
 * Draws phone notices as list rows and plays each notice's voice file in place, with at most one
 * file playing or downloading at a time. play decides where the file lives: drafts and failed
 * sends use their local path, while other notices map the server path to a file under the audio
 * folder and download it if it is absent. downloadId tracks the pending download, and
 * updateProgress finishes it by starting playback; recorder callbacks clear the playing row when
 * playback ends. playingId drives the pause icon, so each change to it is followed by a list
 * refresh.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * 电话通知列表：主题、时间与来源、状态（草稿、发送失败、未读、我的答复），可点播语音。
 * 本地没有语音文件时先下载，下载完成（进度 1000）后播放。
 */
public class TelNoticeListAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener {

    private TelNoticeActivity activity;
    /**
     * Page type from TelNoticeFragment; it decides the info line and which state texts apply.
     */
    private int type;
    private QihuaJni jni;
    private ArrayList<TelNotice> list;
    private ListView listView;
    /**
     * Used here only for playback, with this adapter as its state listener.
     */
    private final AudioRecorder2Mp3Util recorder = new AudioRecorder2Mp3Util();
    /**
     * ID of the notice whose row shows the pause icon, set both while it plays and while its file
     * downloads; 0 means none.
     */
    private int playingId = 0;
    /**
     * JNI transfer ID of the pending download, 0 when there is none; progress for any other ID is
     * ignored.
     */
    private int downloadId = 0;
    /**
     * Target file of the current or pending playback; updateProgress reads it once the download
     * finishes.
     */
    private String playingPath;

    public TelNoticeListAdapter(TelNoticeActivity activity, int type, QihuaJni jni, ArrayList<TelNotice> list) {
        this.activity = activity;
        this.type = type;
        this.jni = jni;
        // A null list becomes an empty one, so getCount and getView have a list to read.
        this.list = list == null ? new ArrayList<TelNotice>() : list;
        recorder.setOnStateChangedListener(this);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setList(ArrayList<TelNotice> list) {
        this.list = list == null ? new ArrayList<TelNotice>() : list;
        notifyDataSetChanged();
    }

    /**
     * 语音下载进度；当前等待的下载完成时开始播放
     */
    public void updateProgress(int id, int progress) {
        if (id != 0 && id == downloadId && progress == 1000) {
            downloadId = 0;
            // Playback starts only when the downloaded file is actually on disk.
            if (playingPath != null && new File(playingPath).exists()) {
                recorder.startPlayback(playingPath);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 停止播放和未完成的下载
     */
    public void stopPlay() {
        // The pending download is cancelled first, so its completion cannot start playback later.
        if (downloadId != 0) {
            jni.CancelFile(downloadId);
            downloadId = 0;
        }
        recorder.stopPlayback();
        playingId = 0;
        playingPath = null;
        notifyDataSetChanged();
    }

    private void play(TelNotice notice) {
        // Tapping the row that is playing or downloading stops it, acting as a toggle; a tap on
        // any other row first stops the current one.
        if (playingId == notice.ID) {
            stopPlay();
            return;
        }
        stopPlay();
        String path;
        if (notice.draftflag == 1 || notice.sendfail == 1) {
            // 草稿和发送失败的语音在本机
            path = notice.audiofile;
        } else {
            // The file server host is looked up from the stored path and put in front of it, and
            // the local cache path under the audio folder is derived from that URL.
            String url = "http://" + jni.GetFileServer("" + notice.audiofile) + notice.audiofile;
            path = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
            File dir = new File(Constent.AUDIO_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // If the file is not cached, the download starts and the method returns;
            // updateProgress starts playback when the transfer reports completion.
            if (!new File(path).exists()) {
                playingId = notice.ID;
                playingPath = path;
                downloadId = jni.GetMsgFile(url, path, 1);
                notifyDataSetChanged();
                return;
            }
        }
        // Reached for local files and already cached downloads; a missing or empty path shows a
        // toast instead of playing.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        playingId = notice.ID;
        playingPath = path;
        recorder.startPlayback(path);
        notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(int state) {
        // A state of 0 clears the playing row, except while a download is pending, so the pause
        // icon and target path stay for updateProgress. The refresh is posted to the UI thread
        // instead of being called directly.
        if (state == 0 && downloadId == 0) {
            playingId = 0;
            playingPath = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onError(int error) {
        // Errors are handled like the end of playback.
        onStateChanged(0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_tel_notice, parent, false);
        }
        TextView subject = (TextView) convertView.findViewById(R.id.tel_notice_item_subject);
        TextView info = (TextView) convertView.findViewById(R.id.tel_notice_item_info);
        TextView state = (TextView) convertView.findViewById(R.id.tel_notice_item_state);
        ImageView audio = (ImageView) convertView.findViewById(R.id.tel_notice_item_audio);
        TextView duration = (TextView) convertView.findViewById(R.id.tel_notice_item_duration);

        final TelNotice notice = list.get(position);
        subject.setText(notice.Subject == null ? "" : notice.Subject);
        String time = TextUtils.isEmpty(notice.CreateTime) ? "" : StringUtils.getNewsData(notice.CreateTime);
        // Received notices show the sender name after the time; sent notices show the time alone.
        if (type == TelNoticeFragment.NOTICE_RECEIVED) {
            info.setText(time + "  来自 " + (notice.SendName == null ? "" : notice.SendName));
        } else {
            info.setText(time);
        }
        String stateText = getStateText(notice);
        state.setText(stateText);
        state.setVisibility(TextUtils.isEmpty(stateText) ? View.GONE : View.VISIBLE);

        boolean hasAudio = !TextUtils.isEmpty(notice.audiofile);
        audio.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        duration.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        duration.setText(Utility.formatDuration(notice.audioduration));
        // Icon and click listener are reset on every bind because rows are recycled.
        audio.setImageResource(playingId == notice.ID ? R.drawable.collect_audio_pause : R.drawable.collect_audio_play);
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(notice);
            }
        });
        return convertView;
    }

    /**
     * Checks in priority order: draft, then send failure, then page-specific state. A received
     * notice that has been seen, needs an answer and has choice CHOICE_NOT_JOIN gives 不参加. A sent
     * notice with EndFlag 1 gives 已结束. Any unmatched case gives an empty string, which hides the
     * state view.
     */
    private String getStateText(TelNotice notice) {
        if (notice.draftflag == 1) {
            return "草稿";
        }
        if (notice.sendfail == 1) {
            return "发送失败";
        }
        if (type == TelNoticeFragment.NOTICE_RECEIVED) {
            if (notice.SeeFlag == 0) {
                return "未读";
            }
            if (notice.NeedAnswer == 1) {
                switch (notice.mychoide) {
                    case TelNoticeDetailActivity.CHOICE_JOIN:
                        return "参加";
                    case TelNoticeDetailActivity.CHOICE_NOT_JOIN:
                        return "不参加";
                    case TelNoticeDetailActivity.CHOICE_NOT_DECIDE:
                        return "待定";
                    default:
                        return "未答复";
                }
            }
        } else if (notice.EndFlag == 1) {
            return "已结束";
        }
        return "";
    }
}
