/*
 * Shows one saved collection item (text, image, file, voice or video) and lets the user open,
 * download, play or delete it. The item arrives as an intent extra and is replaced by the stored
 * database copy when one exists; setContent then reveals only the view group matching its type.
 * Files and videos download through mQihuaJni, which reports progress back through
 * getMessageFileProgress and HanderRecvMsg, matched against loadFileId. Voice clips are fetched
 * into the image loader's disk cache and played by mRecorder, whose state changes drive a 100 ms
 * ticker that updates the countdown and progress bar. onDestroy cancels any unfinished download,
 * detaches the chat listener and stops playback.
 */
package com.ixvivik.qihua.soft.collect;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.TitleBarMenu;
import com.ixvivik.qihua.view.TouchImageView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectDetailActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener, AudioRecorder2Mp3Util.OnStateChangedListener {
    private TextView title;
    private RelativeLayout more;
    private ImageView userIcon;
    private TextView userName;
    private TextView time;
    private TextView collectMsg;
    private TouchImageView collectImage;
    private LinearLayout collectFile;
    private TextView fileName;
    private Button fileCheck;
    private LinearLayout collectDownload;
    private ProgressBar fileProgress;
    private Button fileCancel;
    private LinearLayout collectAudio;
    private TextView audioDuration;
    private ProgressBar audioProgress;
    private ImageView soundImage;
    private FrameLayout collectVideo;
    private ImageView videoImage;
    /**
     * Id of the download this screen started, or -1 when none has been requested; progress
     * callbacks for other ids are ignored.
     */
    private int loadFileId = -1;
    /**
     * Set once a progress value of 1000 arrives, so cancelFile no longer cancels a finished
     * transfer.
     */
    private boolean downloadComplete = false;
    /**
     * Local target of the download under the sdcard "collect" folder; checkFile may replace it
     * with a timestamped or previously saved path.
     */
    private String path="";
    private String url="";
    private DisplayImageOptions holdOptions;
    private AudioRecorder2Mp3Util mRecorder;
    private CollectInfo info;
    private Bitmap bitmap;
    private TitleBarMenu titleBarMenu;
    private List<String> menus=new ArrayList<>();

    /**
     * Milliseconds of voice playback elapsed, advanced 100 at a time by the ticker handler and
     * reset to 0 on stop or error.
     */
    private int sec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        initData();
        initView();
        setContent();
    }

    private void initData(){
        holdOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The database copy is preferred over the intent extra because it may carry a saved
        // filepath from an earlier download.
        info = (CollectInfo) getIntent().getSerializableExtra("collect");
        CollectInfo value = dbSevice.getCollectInfoById(info.id);
        if (value!=null){
           info=value;
        }
        mQihuaJni.chatMessageListener = this;
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);
        // The collect folder is created, or recreated when a plain file holds its name, before any
        // path inside it is used as a download target.
        String sdPath = Utility.CreatSdcard() + "/collect/";
        File pathFile = new File(sdPath);
        if (!pathFile.exists() || pathFile.isFile()) {
            pathFile.mkdirs();
        }
        if (info!=null){
            // File items (type 2) take the local name from subject, while other types derive it
            // from the content URL.
            if (info.type==2){
                path = sdPath + FileUtils.UrlFileName(info.subject);
            }else {
                path = sdPath + FileUtils.UrlFileName(info.content);
            }
            url = getSeverUrl(info.content) + info.content;
        }
    }

    private void initView(){
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("详情");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

         more = (RelativeLayout) findViewById(R.id.title_layout_right_more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);

        userIcon = (ImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        time = (TextView) findViewById(R.id.time);
        collectMsg = (TextView) findViewById(R.id.collect_msg);
        collectImage = (TouchImageView) findViewById(R.id.collect_image);
        collectFile = (LinearLayout) findViewById(R.id.collect_file);
        fileName = (TextView) findViewById(R.id.file_name);
        fileCheck = (Button) findViewById(R.id.file_check);
        collectDownload = (LinearLayout) findViewById(R.id.collect_file_download);
        fileProgress = (ProgressBar) findViewById(R.id.file_progress);
        fileCancel = (Button) findViewById(R.id.file_cancel);
        collectAudio = (LinearLayout) findViewById(R.id.collect_audio);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        soundImage = (ImageView) findViewById(R.id.sound_image);
        collectVideo = (FrameLayout) findViewById(R.id.collect_video);
        videoImage = (ImageView) findViewById(R.id.video_image);

        titleBarMenu = new TitleBarMenu(this);

        // The stored peer name wins; the user record's Name is only a fallback when the peer name
        // is empty.
        String displayName = info.peername;
        UserInfor infor = dbSevice.getUserInfor(info.peeruser);
        if (infor!=null){
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(infor.user_icon) + infor.user_icon)
                    .placeholder(R.drawable.moren_icon)// 加载完成前需要显示的图片，防止加载缓慢时出现空白的情况
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(userIcon);
            if (TextUtils.isEmpty(displayName)){
                displayName = infor.Name;
            }
        }
        userName.setText(displayName);
        time.setText(StringUtils.getNewsData(info.createtime));
    }


    /**
     * Builds a one-entry menu; confirming the delete dialog asks the native layer to remove the
     * collection by id and then closes the screen without waiting for a reply.
     */
    public void showMenu(View v){
        menus.clear();
        menus.add("删除");
        titleBarMenu.show(v, menus, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int position, String str) {
                if (str.equals("删除")){
                    UIAlertView alertView = new UIAlertView();
                    alertView.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isConfirm) {
                            if (isConfirm){
                                mQihuaJni.RemCollection(info.id);
                                finish();
                            }

                        }
                    },CollectDetailActivity.this);

                }
            }
        });
    }

    private void setContent(){
        if (info==null){
            finish();
            return;
        }
        // Every group starts hidden in the layout, so only the matching case becomes visible; a
        // type outside 0 to 4 shows only the header.
        switch ( info.type){
            case 0://文本
                collectMsg.setVisibility(View.VISIBLE);
                collectMsg.setText(info.content);
                break;
            case 1://图片
                collectImage.setVisibility(View.VISIBLE);
                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(info.content) + info.content)
                        .placeholder(R.drawable.pic_default_round)// 加载完成前需要显示的图片，防止加载缓慢时出现空白的情况
                        .into(collectImage);
                break;
            case 2://文件
                collectFile.setVisibility(View.VISIBLE);
                fileName.setText(FileUtils.UrlFileName(info.subject));
                fileCheck.setOnClickListener(this);
                fileCancel.setOnClickListener(this);
                break;
            case 3://语音
                collectAudio.setVisibility(View.VISIBLE);
                soundImage.setOnClickListener(this);
                // The duration is shown in seconds with a trailing double quote, the same format
                // setProgress uses while counting down.
                audioDuration.setText(info.duration+"\"");
                break;
            case 4://视频
                collectVideo.setVisibility(View.VISIBLE);
                collectVideo.setOnClickListener(this);
                // A thumbnail appears only if the video was already downloaded; otherwise it is
                // drawn after the download completes.
                setVideoImage();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_layout_leftRel:
                // Leaving through the back button cancels an unfinished download before closing.
                cancelFile();
                finish();
                break;
            case R.id.file_check:
                checkFile();
                break;
            case R.id.file_cancel:
                cancelFile();
                break;
            case R.id.collect_video:
                playVideo();
                break;
            case R.id.title_layout_right_more:
                showMenu(more);
                break;
            case R.id.sound_image:
                // The clip is looked up by the same server URL built for url, but it is fetched
                // through the image loader rather than mQihuaJni.
                webSound(mRecorder, getSeverUrl(info.content) + info.content);
                break;
        }
    }

    /**
     * Takes a frame from the local video, scales it to 207 by 117 dp and shows it; nothing happens
     * when the file is absent, and the retriever is released in every case.
     */
    private void setVideoImage(){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            File file = new File(path);
            if (file.exists()){
                media.setDataSource(path);
                bitmap = media.getFrameAtTime();
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, DataTools.dip2px(QIhuaAPP.getInstance(), 207.0F), DataTools.dip2px(QIhuaAPP.getInstance(), 117.0F));
                videoImage.setImageBitmap(bitmap);
            }


        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                media.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens an existing local copy; otherwise starts a download, whose completion in
     * getMessageFileProgress draws the thumbnail and then opens the file.
     */
    private void playVideo(){
        if (!canOpenFile()){
            loadFileId = mQihuaJni.GetMsgFile(url,path, 1);
        }
    }


    /**
     * Without a saved filepath, a fresh download starts, and an existing file at the target gets a
     * timestamped name so it is not overwritten. With a saved filepath, the file opens if it is
     * still on disk, and is downloaded again to the same place if not. Either way info.filepath is
     * set now, but the database is updated only when the download reaches 1000.
     */
    private void checkFile(){
        String filepath=info.filepath;
        if (TextUtils.isEmpty(filepath)){
            File file=new File(path);
            if (file.exists()){
                path= Utility.addTimestampToPath(path);
            }
            collectDownload.setVisibility(View.VISIBLE);
            fileCheck.setVisibility(View.GONE);
            loadFileId = mQihuaJni.GetMsgFile(url,path, 1);
            info.filepath = path;
        }else {
            path=filepath;
            if (new FileUtils().isFilePathExist(filepath)){
                Utility.OpenFile(filepath,this);
            }else {
                collectDownload.setVisibility(View.VISIBLE);
                fileCheck.setVisibility(View.GONE);
                loadFileId = mQihuaJni.GetMsgFile(url,path, 1);
            }
            info.filepath = path;
        }
    }

    /**
     * Returns true and opens the file only if it exists at path, letting callers decide whether a
     * download is needed.
     */
    private boolean canOpenFile(){
        FileUtils fileUtils = new FileUtils();
        if (fileUtils.isFilePathExist(path)){
            Utility.OpenFile(path,QIhuaAPP.getInstance());
            return true;
        }
        return false;
    }

    /**
     * Skips cancelling when no download was started or it has already finished, so the native
     * layer is not asked to cancel an unknown or completed id.
     */
    private void cancelFile(){
        if( loadFileId != -1 && !downloadComplete ) {
            mQihuaJni.CancelFile(loadFileId);
        }
    }

	@Override
	public void sendMessageFileProgress(int msgId, int state) {
		
	}

    @Override
    public void getMessageFileProgress(final int id, final int progress) {
        // The callback may arrive off the UI thread, so the view updates are posted to the
        // handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadFileId == id) {
                    // Progress runs from 0 to 1000, with 1000 meaning finished; other values are
                    // divided by 10 for the bar, so 450 shows 45.
                    if (progress == 1000) {
                        collectDownload.setVisibility(View.GONE);
                        fileCheck.setVisibility(View.VISIBLE);
                        downloadComplete = true;
                        if (info.type==4){
                            setVideoImage();
                        }
                        if (info.type==2){
                            // Only file items persist their local path, which lets a later visit
                            // open the file without downloading it again.
                            dbSevice.saveCollectFilePath(info.id,path);
                        }
                        canOpenFile();
                    }
                    else
                        fileProgress.setProgress(progress / 10);
                }
            }
        });
    }

	@Override
	public void addMessage(int cid) {
		
	}

	@Override
	public void sendAddTeam(int i, int j, int groupId, String panId,
			String failReason, String item) {
		
	}

	@Override
	public void sendMessageStateListener(int msgId, int state) {
		
	}

    private void webSound(final AudioRecorder2Mp3Util mRecorder , String url) {
        // The loader is used only to pull the bytes into its disk cache. Whether it reports
        // decoding success or failure, playback starts from the cached file when one is found, and
        // a toast appears otherwise.
        ImageLoader.getInstance().loadImage(url, null,holdOptions,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                File cachefile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                if (cachefile != null) {
                    mRecorder.startPlayback2(cachefile.getAbsolutePath());
                }else{
                    Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File cachefile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                if (cachefile != null) {
                    mRecorder.startPlayback2(cachefile.getAbsolutePath());
                }else{
                    Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Ticks every 100 ms while the recorder reports state 2, adding to sec and refreshing the
     * display; the chain stops on the first tick in any other state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRecorder.state()==2) {
                sec += 100;
                setProgress();
                handler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };

    private void setProgress(){

        // Example: a duration of "10" with sec at 3500 gives 10 - 3 = 7 seconds left and 3500 *
        // 100 / 10000 = 35 percent. A zero duration shows 100 percent, and both values are clamped
        // once playback overruns.
        int duration = Integer.valueOf(info.duration);
        int second = duration - sec / 1000;
        if (second < 0) {
            second = 0;
        }
        int progres = duration > 0 ? sec * 100 / (duration * 1000) : 100;
        if (progres > 100) {
            progres = 100;
        }
        audioDuration.setText(second + "\"");
        audioProgress.setProgress(progres);
    }

	/**播放状态*/
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 2:
                // Entering state 2 starts the ticker and swaps in the pause icon; state 3 only
                // restores the play icon and leaves sec unchanged.
                handler.sendEmptyMessageDelayed(2, 100);
                soundImage.setImageResource(R.drawable.collect_audio_pause);
                break;
            case 3:
                soundImage.setImageResource(R.drawable.collect_audio_play);
                break;
            case 0:
                // State 0 restores the full duration text, rewinds the counter and empties the
                // bar, so the next playback counts from the start.
                audioDuration.setText(info.duration + "\"");
                sec = 0;
                audioProgress.setProgress(0);
                soundImage.setImageResource(R.drawable.collect_audio_play);
                break;
        }
    }

    @Override
    public void onError(int error) {
        // Resets the countdown and bar as state 0 does, but leaves the button icon as it was.
        audioDuration.setText(info.duration + "\"");
        sec = 0;
        audioProgress.setProgress(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelFile();
        // The listener is cleared so progress and message callbacks no longer reach a destroyed
        // activity.
        mQihuaJni.chatMessageListener = null;
        if (bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        try {
            if (this.mRecorder != null) {
                // Playback is stopped in state 2 or 3 before close; any exception during cleanup
                // is only logged.
                if (this.mRecorder.state() == 2) {
                    this.mRecorder.stopPlayback();
                } else if (this.mRecorder.state() == 3) {
                    this.mRecorder.stopPlayback();
                }

                this.mRecorder.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	public void HanderRecvMsg(int msgFlag, int retFlag, int id, String msgId, String subject,String fromuser) {
		super.HanderRecvMsg(msgFlag, retFlag, id, msgId, subject,fromuser);
		// Only this message flag is handled, and only for file items whose id matches the current
		// download; a nonzero retFlag shows a cancel toast and returns the row to its check button
		// with the bar reset.
		if (msgFlag==100204){
			if (info.type==2){
				if (id != loadFileId) {
					return;
				}
				if (retFlag!=0){
					Toast.makeText(this,"已取消",Toast.LENGTH_SHORT).show();
					collectDownload.setVisibility(View.GONE);
					fileCheck.setVisibility(View.VISIBLE);
					fileProgress.setProgress(0);
				}
			}
		}
	}

    public String getSeverUrl(String fileUrl){
        String server = mQihuaJni.GetFileServer(""+fileUrl);
        return "http://"+server;
    }
}
