/*
 * Drives a one-to-one or group chat screen. It pages message history out of the local database on
 * worker threads and shows it in a ListView that has a loading header at the top. It sends text,
 * voice, photo, video and file messages through the native QihuaJni layer. Each outgoing message
 * is added to ListMessage at once under the ID the native send call returns, and later native
 * callbacks (sendMessageStateListener, getMessageFileProgress, HanderRecvMsg) find entries by that
 * same ID to update send state or progress, or to add incoming messages. ListMessage is the list
 * ChatMessageAdapter displays, so the adapter must be notified after it changes; the database
 * loaders hand their results to the UI thread before touching it. onCreate must build the views
 * before reading the intent, initData needs both the logged-in user and the chat target, and
 * onStop stores the last message ID so the next visit can tell which messages are unread.
 */
package com.ixvivik.qihua.message.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.ffmpeg.SmallVideoActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.imageselector.utils.ImageSelectorUtils;
import com.ixvivik.qihua.contacts.GroupSetting;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAdapter.AvatarLongClickListener;
import com.ixvivik.qihua.message.chat.chatAdapter.SeachMessageAdapter;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageResendListener;
import com.ixvivik.qihua.message.chat.chatManager.ChatManager;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.WaterMarkUtils;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.KeyboardLayout;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.ixvivik.qihua.view.UIAlertView;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * The activity is itself the listener for clicks, touches on the record button, list scrolling,
 * the proximity sensor, the unread-tip animations, emoji panel input and native chat callbacks, so
 * each of these arrives at a method of this class rather than at a separate object.
 */
@SuppressLint("InflateParams")
public class ChatMessageAcivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, OnClickListener, OnKeyListener, ChatMessageListener,
        OnTouchListener, OnScrollListener, SensorEventListener, Animation.AnimationListener, ChatMessageResendListener {
    /**
     * Maps a message ID in ListMessage to the ID the native layer uses for that download.
     * getDownLoadMessageId reads the map in reverse, and the download-result event removes the
     * entry. Because it is static, it is shared by every instance of this screen and outlives any
     * one of them.
     */
    public static final HashMap<Integer, Integer> downloadFiles = new HashMap<>();//文件下载队列
    /**
     * Set only when the screen was opened for a group; null in one-to-one chats, where userInfor
     * is set instead.
     */
    public ChatGroup chatGroup;
    /**
     * Equals the literal 10096 that BtnVideo and onRequestPermissionsResult use as the permission
     * request code, so the permission request and the recorder's activity result share one number.
     */
    public static final int VIDEO_MESSAGE_REQUEST_CODE = 10096;
    public static final int MORE_MESSAGE_REQUEST_CODE = 10099;
    /**
     * Used when an '@' is typed in a group, and again in onActivityResult, where the chosen users'
     * text is inserted at the cursor.
     */
    public static final int CHAT_CHOSE_USER_REQUEST_CODE = 2001;
    private static final int REQUEST_CODE_FLIE = 6384;
    /**
     * Last distance reading from the proximity sensor, compared with the sensor's maximum range in
     * onSensorChanged.
     */
    private float f_proximiny;
    /**
     * Message type codes written to Message.msgtype and passed as the type argument of
     * SendMsgFile; HanderRecvMsg also uses them to pick the failure toast.
     */
    public static final int SEND_MESSAGE_TYPE_TEXT = 0;
    public static final int SEND_MESSAGE_TYPE_FILE = 5;
    public static final int SEND_MESSAGE_TYPE_PHOTO = 6;
    public static final int SEND_MESSAGE_TYPE_SOUND = 7;
    public static final int SEND_MESSAGE_TYPE_VIDEO = 8;
    public static final int CHAT_MESSAGE_STATU_SENDING = 1;//消息正在发送
    public static final int CHAT_MESSAGE_STATU_SEND_OK = 0;// 消息发送成功
    public static final int CHAT_MESSAGE_STATU_SEND_FAIL = 1;// 消息发送失败
    /**
     * Bundle keys under which the two PauseOnScrollListener flags survive recreation of the
     * activity.
     */
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    /**
     * Set on ACTION_DOWN when a recording starts and cleared when it ends, is cancelled or fails;
     * while it is true, a second press on the record button is refused.
     */
    protected boolean recordOverFlag;// 当前录音标记
    /**
     * Logged-in user taken from ChatManager. initData stops early when it is null, so the adapter
     * is never created in that case.
     */
    private UserInfor MyUser;
    private ListView MessageListView;
    private RelativeLayout chat_bottom_layout;
    private ListView SeachListView;
    private KeyboardLayout keyboardlayout;
    private ImageView Biaoqing;
    private ImageView voice;
    private LinearLayout EmojiLayout;// 表情布局
    private LinearLayout MoreLayout;// 更多布局
    protected LinearLayout ChatPressOff;// 默认“按住说话”
    protected LinearLayout ChatPressON;// 按住说话时显示
    private Button TxtSend;// 文本发送按钮
    private Button btnPicture;// 拍照按钮
    private ImageView More;// 更多按钮
    private TextView txtTitle;// 标题
    private ChatManager chatManager;
    private LocalBroadcastManager broadcastManager;
    private Button callpone;
    private Button meeting;
    private ImageView imgMore;
    private Button btnVideo;// 视屏按钮

    private TextView SeachCancle;
    private EditText MessageSeachEditText;
    private EditText SendMessageEditText;
    private TextView ChatPlayText;
    private LinearLayout LayoutSeach;// 查询界面
    private ChatMessageAdapter adapter;
    private SeachMessageAdapter searchAdapter;
    private TextView ChatReadCount;
    protected LinearLayout ChatPlay;
    private LinearLayout chat_menu_bar2;
    private Button VideoCall;
    private Button BtnOpenForder_0;
    /**
     * The other party in a one-to-one chat, read from the 'User' intent extra; null in group
     * chats.
     */
    private UserInfor userInfor;
    private ImageView ImageCount;
    /**
     * CreatRecorder replaces it with a new instance for each recording. The instance made in
     * initQihuaJni is the one handed to the adapter in initData.
     */
    private AudioRecorder2Mp3Util mRecorder;// 录音
    /**
     * Whole seconds counted by RecoridTime. A value of 60 ends the recording, and a value under 1
     * makes sendrecordMsg reject it as too short.
     */
    private int recoridTime = 0;// 录音时间
    /**
     * Created together with the activity, so it posts to the main thread. It carries the recording
     * timer, the amplitude animation and the delayed scroll-to-bottom runnables.
     */
    private Handler mhHandler = new Handler();
    /**
     * Taken from ImageCount's drawable on each press; the one-second timer restarts it while
     * recording runs.
     */
    private AnimationDrawable aDrawable;// 语音音波
    private boolean isUserChat = true;
    /**
     * Results shown by SeachListView; SeachMessageAdapter is handed this list again after each
     * change.
     */
    private ArrayList<Message> ListSeachMessage = new ArrayList<>();// 搜索消息
    /**
     * Scratch list that the loaders replace with the pages they return before those pages are
     * merged into ListMessage.
     */
    private ArrayList<Message> tempList = new ArrayList<>();
    /**
     * Backing list of ChatMessageAdapter, in display order. Sent, received and loaded messages are
     * all added here and later found again by ID.
     */
    private ArrayList<Message> ListMessage = new ArrayList<>();
    /**
     * Unread messages loaded on refresh when a last-seen ID existed. Its size sets where the jump
     * to the first unread message lands.
     */
    private ArrayList<Message> unReadList = new ArrayList<>();// 未读消息
    /**
     * Decides what ACTION_UP does: true sends the recording, false cancels it. Sliding more than
     * 10 pixels above or to the left of the button sets it false.
     */
    private boolean Soundflag = false;
    /**
     * Makes EndRecord and recordError run at most once per recording, and turns CancleRecord into
     * a no-op after either has run; ACTION_DOWN resets it.
     */
    private boolean isExecuteEndMethod = false;// 录音结束标记
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Disk cache directory of the image loader, with a trailing slash; voice recordings are
     * written under it.
     */
    private String sFileurl;
    private String Url;
    private String fileName;
    /**
     * Maps a message ID to its list index, for file messages added by AddMessage.
     */
    private Map<Integer, Integer> progreMap = new HashMap<>();
    private int count = 0;
    /**
     * False until the first recording has been set up. After that, each new recorder is told to
     * clean its file before it starts recording.
     */
    private boolean canClean = false;
    /**
     * Gate for loading an older page. It is cleared while a load runs, and it stays false once a
     * page brings nothing at all or nothing new, so reaching the top again runs no further query.
     */
    private boolean moreFlag = true;
    private boolean VisitItemFlag = true;
    /**
     * Zero-based page index for history queries. A refresh resets it to 0, and each load of older
     * messages increments it before querying.
     */
    private int pageNo = 0;
    private int pageSize = 15;
    /**
     * Stored in onStop. A non-zero value makes the first refresh also load unread messages, and
     * that refresh then resets it to 0.
     */
    private int lastId = 0;// 上次进入聊天界面最后的消息id
    /**
     * Number of unread messages shown beyond the first page on refresh; it is passed as the extra
     * argument to every later page query.
     */
    private int unReadExtNum = 0; // 非阅读消息数量
    /**
     * Header row of MessageListView. It takes position 0, so index i of ListMessage sits at
     * ListView position i + 1.
     */
    private View headView;
    private ProgressBar headView_progressbar;// 下拉刷新进度条
    private TextView tv_lastUnReadMsg;// 底部未读消息提示
    private TranslateAnimation showMenuAnimation;// 显示底部未读按钮动画
    private TranslateAnimation hideMenuAnimation;// 隐藏底部未读按钮动画
    private MakeCallPopupWindow makeCallPopupWindow = null;// 通讯方式弹窗
    private MessageDraftUtil messageDraftUtil = null;// 消息草稿工具
    /**
     * When it is 1, the title is replaced, the call and video buttons are hidden, and photos are
     * always sent with send type 1.
     */
    private int fileHelper = 0;// 是否是文件助手发消息，1为文件助手
    /**
     * 内容区域触摸监听
     */
    private OnTouchListener messageListViewOnTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event to the ListView, so a touch on the messages hides
            // the keyboard and both panels but still scrolls the list.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 隐藏软键盘
                    hideChateditToken();
                    if (EmojiLayout.getVisibility() == View.VISIBLE || MoreLayout.getVisibility() == View.VISIBLE) {
                        EmojiLayout.setVisibility(View.GONE);
                        MoreLayout.setVisibility(View.GONE);
                        More.setBackgroundResource(R.drawable.dialog_more);
                        Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it. One
     * action reloads the message list; the other replaces the title when a 'title' extra is
     * present.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY".equals(intent.getAction())) {
                // 刷新
                getRefrushMessageDatas();
            } else if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE".equals(intent.getAction())) {
                String title = intent.getStringExtra("title");
                if (title != null) {
                    txtTitle.setText(title);
                }
            }
        }
    };
    private AvatarLongClickListener avatarLongClickListener = new AvatarLongClickListener() {
        @Override
        public void avatarLongClick(String userAccount) {
            int index = SendMessageEditText.getSelectionStart();
            if (index != -1){
                SendMessageEditText.getText().insert(index, "@" + userAccount + " ");
            } else {
                SendMessageEditText.setText(SendMessageEditText.getText().toString() + "@" + userAccount + " ");
            }
        }
    };
    /**
     * Scrolls the chat to the message whose ID matches the chosen result, provided that message is
     * in the loaded pages. It then clears the search text and restores the title bar.
     */
    private OnItemClickListener searchListOnItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Integer searchId = ListSeachMessage.get(position).ID;
            for (int i = 0; i < ListMessage.size(); i++) {
                if (searchId != null && searchId.equals(ListMessage.get(i).ID)) {
                    MessageListView.setSelection(i);
                    break;
                }
            }
            MessageSeachEditText.setText("");
            LayoutSeach.setVisibility(View.GONE);
            SeachListView.setVisibility(View.GONE);
            SeachCancle.setVisibility(View.GONE);
            imgMore.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
            findViewById(R.id.back).setVisibility(View.VISIBLE);
        }
    };
    /**
     * When the keyboard appears, the emoji and more panels close. The relayout and the scroll to
     * the last row are posted, so they run after this callback has returned and the layout has
     * taken the keyboard into account.
     */
    private KeyboardLayout.onKybdsChangeListener kybdsChangeListener = new KeyboardLayout.onKybdsChangeListener() {
        @Override
        public void onKeyBoardStateChange(int state) {
            switch (state) {
                case KeyboardLayout.KEYBOARD_STATE_SHOW:
                    EmojiLayout.setVisibility(View.GONE);
                    MoreLayout.setVisibility(View.GONE);
                    More.setBackgroundResource(R.drawable.dialog_more);
                    final Runnable mUpdateResults = new Runnable() {
                        public void run() {
                            if (keyboardlayout != null) {
                                keyboardlayout.requestLayout();
                            }
                            if (MessageListView != null && adapter != null) {
                                MessageListView.setSelection(adapter.getCount());
                            }
                        }
                    };
                    mhHandler.post(mUpdateResults);
                    break;
            }
        }
    };
    private TextWatcher sendMessageTextWatcher = new TextWatcher() {

        // Opens the member chooser only in a group chat and only when exactly one character, an
        // '@', was entered. Pasting '@name' enters several characters at once and does not open
        // it.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (chatGroup != null && count == 1 && s.charAt(start) == '@') {
                Intent intent = new Intent(ChatMessageAcivity.this, ChatChooseUserActivity.class);
                intent.putExtra("chatGroup", chatGroup);
                startActivityForResult(intent, CHAT_CHOSE_USER_REQUEST_CODE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Non-empty text swaps the More button for the send button, and clearing the text swaps
        // them back, so sending is offered only when there is text.
        @Override
        public void afterTextChanged(Editable s) {
            if (SendMessageEditText.getText().toString().length() >= 1) {

                TxtSend.setVisibility(View.VISIBLE);
                More.setVisibility(View.GONE);
            } else {
                More.setVisibility(View.VISIBLE);
                TxtSend.setVisibility(View.GONE);
            }
        }
    };
    private TextWatcher searchMessageTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Shows the result list as soon as the query is about to change.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            SeachListView.setVisibility(View.VISIBLE);
        }

        // Each non-empty change runs a full database search; an empty query clears the results
        // instead of querying.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                SeachEdite();

            } else if (s.toString().length() == 0) {
                if (SeachListView != null) {
                    ListSeachMessage.clear();
                    searchAdapter.setSearchData(ListSeachMessage);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Flags for PauseOnScrollListener: image loading pauses during flings but not during slow
     * scrolls, unless a saved state restores other values.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {


        // Position 0 opens the photo picker, whose result comes back under request code 10080.
        // Position 1 asks for camera, storage and audio permission under code 10086 before the
        // camera starts.
        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    ImageSelectorUtils.openPhoto(ChatMessageAcivity.this, 10080, false, 5, fileHelper == 1 ? 1 : 0);
                    break;
                case 1:
                    initPermission(permissionVideo, 10086);
                    break;
            }
        }
    };
    /**
     * Requested both before taking a photo and before recording a video.
     */
    private String[] permissionVideo = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    // 录音音量动画
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Picks a level image from the recorder amplitude: values up to 10, 50, 60, 70 and 80
            // map to images 1 to 5, values above 100 also map to 5, and a value between 80 and 100
            // keeps the current image. For example, 55 shows chat_03. It then re-posts itself
            // through TimerSound every 70 ms until it is removed.
            double ratio = mRecorder.getSwing();
            if (ratio <= 10) {
                ImageCount.setBackgroundResource(R.drawable.chat_01);
            } else if (ratio <= 50) {
                ImageCount.setBackgroundResource(R.drawable.chat_02);
            } else if (ratio <= 60) {
                ImageCount.setBackgroundResource(R.drawable.chat_03);
            } else if (ratio <= 70) {
                ImageCount.setBackgroundResource(R.drawable.chat_04);
            } else if (ratio <= 80) {
                ImageCount.setBackgroundResource(R.drawable.chat_05);
            } else if (ratio > 100) {
                ImageCount.setBackgroundResource(R.drawable.chat_05);
            }
            TimerSound();
        }
    };

    /**
     * Order matters here. The views must exist before getIntentData sets the title, initQihuaJni
     * creates the recorder that initData gives to the adapter, and the chat target found by
     * getIntentData decides what initData loads and shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_chat_message);
        initView();
        chatManager = new ChatManager(this, mQihuaJni, dbSevice);
        initQihuaJni();
        makeCallPopupWindow = new MakeCallPopupWindow(this, mQihuaJni);
        messageDraftUtil = new MessageDraftUtil(getApplication());
        getIntentData();
        initData();
        registReceiver();
    }

    // 注册广播接收者
    private void registReceiver() {
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    // 获取意图数据
    private void getIntentData() {
        // A 'User' extra takes priority over a 'ChatGroup' extra. With neither, or without a
        // database service, both targets stay null and most actions on the screen do nothing.
        // lastId is read here so that the first refresh can fetch unread messages.
        if (getIntent() != null && getIntent().getSerializableExtra("User") != null && dbSevice != null) {
            isUserChat = true;
            userInfor = (UserInfor) getIntent().getSerializableExtra("User");
            lastId = dbSevice.getLastMsgId(userInfor.Account);
            txtTitle.setText(userInfor.Name);
            fileHelper = getIntent().getIntExtra("fileHelper", 0);
            if (fileHelper == 1) {
                txtTitle.setText("文件助手");
            }
        } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null && dbSevice != null) {
            isUserChat = false;
            chatGroup = (ChatGroup) getIntent().getSerializableExtra("ChatGroup");
            lastId = dbSevice.getLastMsgId(chatGroup.GroupAccount);
            txtTitle.setText(mQihuaJni.GetGroupName(chatGroup.GroupAccount));
        }
    }

    // 保存草稿
    private void saveDraft() {
        // Stores the current text even when it is empty, so clearing the box also clears the saved
        // draft. The last argument is 0 for a one-to-one draft and 1 for a group draft.
        String draft = SendMessageEditText.getText().toString();
        if (userInfor != null) {
            // 单聊消息草稿
            messageDraftUtil.setMessageDraft(userInfor.Account, draft, 0);
        } else if (chatGroup != null) {
            // 群聊消息草稿
            messageDraftUtil.setMessageDraft(chatGroup.GroupAccount, draft, 1);
        }
    }

    // 设置草稿
    private void setDraft() {
        // Setting the text fires sendMessageTextWatcher, so a restored draft shows the send button
        // right away.
        if (userInfor != null) {
            SendMessageEditText.setText(messageDraftUtil.getDraft(userInfor.Account));
        } else if (chatGroup != null) {
            SendMessageEditText.setText(messageDraftUtil.getDraft(chatGroup.GroupAccount));
        }
    }

    /**
     * Clearing chatMessageListener first stops native callbacks from reaching a destroyed screen.
     * A recorder in state 1 is stopped and converted, and one in state 2 stops playback. Any
     * exception here is printed and skips the remaining cleanup steps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQihuaJni.chatMessageListener = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
            if (mRecorder != null) {
                if (mRecorder.state() == 1) {
                    mRecorder.stopRecordingAndConvertFile();
                }
                if (mRecorder.state() == 2) {
                    mRecorder.stopPlayback();
                }
                adapter.stopPlayBack();
                mRecorder.close();
            }
            mhHandler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this screen for native chat callbacks only when no listener is registered yet. The
     * voice directory comes from the image loader's disk cache, so the loader must be initialised
     * before this runs.
     */
    private void initQihuaJni() {
        if (mRecorder == null) {
            mRecorder = new AudioRecorder2Mp3Util();
        }
        if (mQihuaJni.chatMessageListener == null) {
            mQihuaJni.setChatMessageListener(this);
        }
        sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";
        // GetLoginDevice is skipped on devices whose manufacturer string starts with the prefix
        // checked here.
        if (!Build.MANUFACTURER.startsWith("Xiaomi")) {
            mQihuaJni.GetLoginDevice();
        }
    }

    // 初始化控件
    private void initView() {
        // Wires every button to onClick and builds the slide animations for the unread tip.
        findViewById(R.id.back).setOnClickListener(this);
        keyboardlayout = (KeyboardLayout) this.findViewById(R.id.layout_keyboardlayout);
        keyboardlayout.setOnkbdStateListener(kybdsChangeListener);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        MessageSeachEditText = (EditText) findViewById(R.id.EdSeach);
        MessageSeachEditText.addTextChangedListener(searchMessageTextWatcher);
        SendMessageEditText = (EditText) findViewById(R.id.MsgEdit);
        SendMessageEditText.setFocusable(true);
        SendMessageEditText.setFocusableInTouchMode(true);
        SendMessageEditText.requestFocus();
        SendMessageEditText.requestFocusFromTouch();
        SendMessageEditText.setOnClickListener(this);
        SendMessageEditText.addTextChangedListener(sendMessageTextWatcher);
        voice = (ImageView) findViewById(R.id.voice);
        voice.setOnClickListener(this);
        chat_bottom_layout = (RelativeLayout) findViewById(R.id.chat_bottom_layout);

        // The refresh header is added here, before initData calls setAdapter; older ListView
        // versions show headers only when they are added before the adapter is set.
        headView = LayoutInflater.from(this).inflate(R.layout.chatlistview_refresh_headview, null);
        headView_progressbar = (ProgressBar) headView.findViewById(R.id.headview_progressbar);

        MessageListView = (ListView) findViewById(R.id.Message_listview);
        MessageListView.addHeaderView(headView);
        MessageListView.setOnTouchListener(messageListViewOnTouch);
        MessageListView.setOnScrollListener(this);
        SeachListView = (ListView) findViewById(R.id.listview_Seach);
        SeachListView.setOnItemClickListener(searchListOnItemClick);


        ChatReadCount = (TextView) findViewById(R.id.txtReadCount);
        ChatReadCount.setOnClickListener(this);
        ChatReadCount.setVisibility(View.GONE);

        callpone = (Button) findViewById(R.id.callPhone);
        callpone.setOnClickListener(this);
        meeting = (Button) findViewById(R.id.meeting);
        meeting.setOnClickListener(this);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        imgMore.setOnClickListener(this);
        btnVideo = (Button) findViewById(R.id.BtnVideo);
        btnVideo.setOnClickListener(this);
        SeachCancle = (TextView) findViewById(R.id.SeachCancle);
        SeachCancle.setOnClickListener(this);
        chat_menu_bar2 = (LinearLayout) findViewById(R.id.chat_menu_bar2);
        VideoCall = (Button) findViewById(R.id.VideoCall);
        VideoCall.setOnClickListener(this);
        BtnOpenForder_0 = (Button) findViewById(R.id.BtnOpenFilefoler);// 发送文件按钮
        BtnOpenForder_0.setOnClickListener(this);
        LayoutSeach = (LinearLayout) findViewById(R.id.SeachLayout);
        LayoutSeach.setVisibility(View.GONE);
        TxtSend = (Button) findViewById(R.id.txtSend);
        TxtSend.setOnClickListener(this);
        btnPicture = (Button) findViewById(R.id.btnPhoto);
        btnPicture.setOnClickListener(this);
        ImageCount = (ImageView) findViewById(R.id.chat_image_count_id);
        ChatPlay = (LinearLayout) findViewById(R.id.chat_bottom_Play);
        ChatPlay.setOnTouchListener(this);
        ChatPlayText = (TextView) findViewById(R.id.chat_bottom_paly_text);
        ChatPressOff = (LinearLayout) findViewById(R.id.chat_press_off);
        ChatPressON = (LinearLayout) findViewById(R.id.chat_press_on);
        EmojiLayout = (LinearLayout) findViewById(R.id.emojiconsLayout);
        Biaoqing = (ImageView) findViewById(R.id.biaoqing);
        Biaoqing.setOnClickListener(this);
        MoreLayout = (LinearLayout) findViewById(R.id.more_bottom_layout);
        More = (ImageView) findViewById(R.id.more);
        More.setOnClickListener(this);
        tv_lastUnReadMsg = (TextView) findViewById(R.id.tv_lastunreadmsg);
        tv_lastUnReadMsg.setOnClickListener(this);

        // 未读按钮动画
        showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        // Both slides move horizontally by the view's own width over 200 ms: the show animation
        // enters from the right, and the hide animation leaves toward it. onAnimationEnd sets the
        // final visibility.
        showMenuAnimation.setDuration(200);
        showMenuAnimation.setAnimationListener(this);

        hideMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        hideMenuAnimation.setDuration(200);
        hideMenuAnimation.setAnimationListener(this);
    }

    /**
     * Can run more than once, after some activity results. Each run builds a fresh adapter over
     * the same ListMessage and reloads from the database.
     */
    private void initData() {
        MyUser = chatManager.getLoginUser();
        // Returns before any list setup when no user is logged in, so the adapter stays null.
        if (MyUser == null)
            return;
        MLog.i("chatmessage", MyUser.Name);

        // The adapter is given ListMessage itself, so later changes to that list reach the screen
        // through notifyDataSetChanged or setMessages.
        adapter = new ChatMessageAdapter(this, MessageListView, ListMessage, mRecorder, MyUser, mQihuaJni, dbSevice);
        adapter.setAvartaLongClickListener(avatarLongClickListener);
        adapter.setChatMessageResendListener(this);
        MessageListView.setAdapter(adapter);
        searchAdapter = new SeachMessageAdapter(ListSeachMessage, this);
        SeachListView.setVisibility(View.GONE);
        SeachListView.setAdapter(searchAdapter);
        getRefrushMessageDatas();

        // One-to-one chats show the call and file buttons and hide the meeting button. The file
        // helper also hides calling, video and the second menu bar, and video calling disappears
        // when service 6 is not supported or not authorised.
        if (userInfor != null) {
            callpone.setVisibility(View.VISIBLE);
            meeting.setVisibility(View.GONE);
            BtnOpenForder_0.setVisibility(View.VISIBLE);
            findViewById(R.id.bt_occupying).setVisibility(View.INVISIBLE);
            findViewById(R.id.suibian).setVisibility(View.INVISIBLE);
            findViewById(R.id.jjtz).setVisibility(View.INVISIBLE);
            VideoCall.setVisibility(View.VISIBLE);
            if (fileHelper == 1) {
                //文件助手控制
                VideoCall.setVisibility(View.GONE);
                callpone.setVisibility(View.GONE);
                chat_menu_bar2.setVisibility(View.GONE);
                btnVideo.setVisibility(View.GONE);
            }
            if (mQihuaJni.SupportService(6) == 0
                    || mQihuaJni.AuthServiceCreate(6) == 0) {
                VideoCall.setVisibility(View.GONE);
                chat_menu_bar2.setVisibility(View.GONE);
            }
        } else {
            // Group chats never show the phone or video call; the meeting button follows whether
            // service 5 is supported.
            callpone.setVisibility(View.GONE);
            if (mQihuaJni.SupportService(5) == 0) {             // 判断是否开通会议功能
                meeting.setVisibility(View.GONE);
            } else {
                meeting.setVisibility(View.VISIBLE);
            }

            BtnOpenForder_0.setVisibility(View.VISIBLE);
            findViewById(R.id.bt_occupying).setVisibility(View.GONE);
            findViewById(R.id.suibian).setVisibility(View.GONE);
            findViewById(R.id.jjtz).setVisibility(View.GONE);
            VideoCall.setVisibility(View.GONE);
            chat_menu_bar2.setVisibility(View.GONE);
        }

        // Marks the conversation's messages as seen in the database, using type 0 for a person and
        // 1 for a group.
        if (isUserChat && userInfor != null) {
            dbSevice.updateMessageSeeFlagRead(0, userInfor.Account);
        } else if (chatGroup != null) {
            dbSevice.updateMessageSeeFlagRead(1, chatGroup.GroupAccount);
        }

        setDraft();     // 设置聊天草稿

        // 设置水印背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The watermark, built from the user's name and mobile, is applied only on API 23 and
            // later; onPause recycles its bitmap.
            BitmapDrawable bitmapDrawable = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this, MyUser.Name, MyUser.Mobile);
            if (bitmapDrawable != null) {
                MessageListView.setBackgroundDrawable(bitmapDrawable);
            }
        }


    }

    /**
     * Loads an older page when scrolling stops with the header row visible and no load running.
     * This still fires after onResume, because PauseOnScrollListener is given this activity and
     * forwards scroll events to it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 监听是否滑动到顶部
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && MessageListView.getFirstVisiblePosition() == 0 && moreFlag) {
            getMoreMessageDatas();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored search text fires searchMessageTextWatcher, which shows SeachListView; the
        // search bar itself is not restored, so the list is hidden again.
        if (LayoutSeach.getVisibility() != View.VISIBLE) {
            SeachListView.setVisibility(View.GONE);
        }
        // The defaults match the field initialisers, so a missing key changes nothing.
        pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
        pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
    }

    /**
     * Runs on every resume, replacing the list's scroll listener with a new wrapper around this
     * activity.
     */
    private void applyScrollListener() {
        if (MessageListView != null)
            MessageListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling, this));
    }

    /**
     * A reading at or above the sensor's maximum range counts as nothing near and sets
     * ChatManager's output mode to true; anything closer sets it to false. With a maximum range of
     * 5, a reading of 0 selects false. Devices matching the manufacturer prefix are left alone.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        if (f_proximiny >= chatManager.getProximiny().getMaximumRange()) {
            if (!Build.MANUFACTURER.startsWith("Xiaomi")) {
                chatManager.changeOutputMode(true);
            }
        } else {
            if (!Build.MANUFACTURER.startsWith("Xiaomi")) {
                chatManager.changeOutputMode(false);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Saves the two pause flags that onRestoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    /**
     * 搜索消息的记录
     */
    public void SeachEdite() {
        // One-to-one searches pass both accounts; group searches pass only the group account. A
        // null result leaves the previous results in place, and the adapter is refreshed either
        // way.
        ArrayList<Message> messages = null;
        if (userInfor != null) {
            messages = dbSevice.GetListUserSeachMessge(MyUser.Account, userInfor.Account,
                    MessageSeachEditText.getText().toString());
        } else if (chatGroup != null) {
            messages = dbSevice.GetListUserSeachMessge(chatGroup.GroupAccount, MessageSeachEditText.getText().toString());
        }
        if (messages != null) {
            ListSeachMessage.clear();
            ListSeachMessage.addAll(messages);
        }
        searchAdapter.setSearchData(ListSeachMessage);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 点击表情 Updates the {@link EditText} when an emoji is clicked on
     *
     * @param emoji the Emoji that was clicked
     */
    @Override
    public void onEmojiconClicked(Emojicon emoji) {
        EmojiconsFragment.input(SendMessageEditText, emoji);
    }

    /**
     * 表情点击删除 Sets the delete button when creating an {@link EmojiconsFragment}
     *
     * @param view the {@link View} that was clicked
     */
    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(SendMessageEditText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on API 23 and later. Any denied entry shows the matching toast and finishes
        // the whole chat screen. The action for the request code starts when the loop reaches the
        // last entry and that entry is granted: 10086 opens the camera, and 10096 opens the video
        // recorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            showToast("相机权限已拒绝，请打开设置手动开启");
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            showToast("sd卡权限获取失败，请打开设置手动开启");
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            showToast("录音权限获取失败，请打开设置手动开启");
                        }
                        this.finish();
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (i == grantResults.length - 1) {
                            if (requestCode == 10086) {
                                if (intentCamera()) return;
                            } else if (requestCode == 10096) {
                                startActivityForResult(new Intent(this, SmallVideoActivity.class), VIDEO_MESSAGE_REQUEST_CODE);
                            }
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when CameraUtil reports the camera unavailable. It returns false when the
     * SD card is not mounted and after the camera has been started. The photo goes to a
     * timestamped file whose path is kept in CoreApp.picTempPath, which onActivityResult reads for
     * request 10086.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean intentCamera() {
        if (CameraUtil.isCameraEnable()) {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  //检测sd是否可用
                showToast("请检查内存卡");
                return false;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            CoreApp.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
            if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                FileHelper.deleteFile(CoreApp.picTempPath);
            }
            File filePath = new File(CoreApp.picTempPath);
            Uri uri = Uri.fromFile(filePath);
            Uri selectUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                selectUri = FileProvider.getUriForFile(this, "com.ixvivik.qihua.fileprovider", filePath);
            } else {
                selectUri = uri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, selectUri);
            startActivityForResult(intent, 10086);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Requests only the permissions not yet granted, under the same request code, so that
     * onRequestPermissionsResult can continue the action. When all are already granted, it acts at
     * once. Below API 23, only request 10086 has a branch here.
     */
    private void initPermission(String[] permission, int request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> grantedNeedPermissions = new ArrayList<>();
            for (int i = 0; i < permission.length; ++i) {
                if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    grantedNeedPermissions.add(permission[i]);
                }
            }
            if (!grantedNeedPermissions.isEmpty()) {
                startRequestPermission(grantedNeedPermissions, request);
            } else {
                if (request == 10086) {
                    if (intentCamera()) return;
                } else if (request == 10096) {
                    startActivityForResult(new Intent(this, SmallVideoActivity.class), VIDEO_MESSAGE_REQUEST_CODE);
                }
            }
        } else {
            if (request == 10086) {
                if (intentCamera()) return;
            }
        }
    }

    /**
     * Does nothing for an empty list.
     */
    private void startRequestPermission(List<String> permissions, int request) {
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), request);
        }
    }

    /**
     * 返回
     */
    private void back() {
        // Stops recording or playback, hides the keyboard and saves the draft before finishing.
        // The back arrow uses this path, while the hardware back key saves the draft in onKeyDown.
        if (mRecorder != null) {
            if (mRecorder.state() == 1) {
                mRecorder.stopRecordingAndConvertFile();
            }
            if (mRecorder.state() == 2) {
                mRecorder.stopPlayback();
            }
        }
        hideChateditToken();
        saveDraft();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // 返回
                back();
                break;
            // The chooser's result comes back under REQUEST_CODE_FLIE.
            case R.id.BtnOpenFilefoler:
                // 文件发送
                Intent intentfile = new Intent(ChatMessageAcivity.this, FileChooserManageActivity.class);
                startActivityForResult(intentfile, REQUEST_CODE_FLIE);
                break;
            case R.id.BtnVideo: // 视频发送
                initPermission(permissionVideo, 10096);
                break;
            case R.id.MsgEdit:
                // 编辑框
                EmojiLayout.setVisibility(View.GONE);
                MoreLayout.setVisibility(View.GONE);
                More.setBackgroundResource(R.drawable.dialog_more);
                Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                break;
            // Opens the settings screen under this request code; its result codes 12, 777 and 1022
            // are handled in onActivityResult. A one-to-one chat with the user's own account is
            // marked as the file helper.
            case R.id.imgMore:  // 更多
                if (userInfor != null) {
                    Intent intent = new Intent(ChatMessageAcivity.this, GroupSetting.class);
                    intent.putExtra("UserInfor", MyUser);
                    intent.putExtra("ToUserInfor", userInfor);
                    if (userInfor.Account.equals(mQihuaJni.GetUserAccount()))
                        intent.putExtra("fileHelper", 1);//文件助手
                    startActivityForResult(intent, MORE_MESSAGE_REQUEST_CODE);
                } else if (chatGroup != null) {
                    Intent intent = new Intent(ChatMessageAcivity.this, GroupSetting.class);
                    intent.putExtra("chatGroup", chatGroup);
                    startActivityForResult(intent, MORE_MESSAGE_REQUEST_CODE);

                }
                break;
            // Leaves search mode and shows the chat's bottom bar again.
            case R.id.SeachCancle:  // 搜索取消
                imgMore.setVisibility(View.VISIBLE);
                SeachCancle.setVisibility(View.INVISIBLE);
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                LayoutSeach.setVisibility(View.GONE);
                MessageSeachEditText.setText("");
                SeachListView.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                chat_bottom_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.callPhone:    // 拨打电话
                makeCallPopupWindow.showMakeCallPopup(v, userInfor);
                break;
            // Checks in order: service 6 supported and authorised, the peer's mobile number
            // visible, then ConUtil.isShowDialog. On a 2G or 3G connection the user must confirm
            // first. Both paths check the recording permission before starting TongHuaActivity
            // with video set to '1'.
            case R.id.VideoCall:
                if (mQihuaJni.SupportService(6) == 0                                //未开通该服务
                        || mQihuaJni.AuthServiceCreate(6) == 0) {                  //未开通该服务权限
                    Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(userInfor.Mobile) || mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
                        showToast(userInfor.Name + "的联系方式保密，不能拨打。");
                        return;
                    }
                    if (userInfor != null && QihuaJni.getInstance(QIhuaAPP.getInstance()) != null) {
                        if (ConUtil.isShowDialog(this, userInfor.Mobile)) {
                            NetWorkUtil util = new NetWorkUtil();
                            String currentNetworkType = util.getCurrentNetworkType();
                            if (currentNetworkType.equals("3G") || currentNetworkType.equals("2G")) {
                                UIAlertView uiAlertView = new UIAlertView();
                                uiAlertView.show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                                    @Override
                                    public void onCallBack(boolean result) {
                                        if (result) {
                                            if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP
                                                    .getInstance())) {
                                                showToast("请确认录音权限是否已经打开");
                                                return;
                                            }
                                            Intent intent = new Intent(ChatMessageAcivity.this, TongHuaActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("user", userInfor);
                                            intent.putExtra("video", "1");
                                            startActivity(intent);
                                        }
                                    }
                                }, this);

                            } else {
                                if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                                    showToast("请确认录音权限是否已经打开");
                                    return;
                                }
                                Intent intent = new Intent(ChatMessageAcivity.this, TongHuaActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("user", userInfor);
                                intent.putExtra("video", "1");
                                startActivity(intent);
                            }


                        }
                    }
                }

                break;

            // A group passes itself to the meeting confirmation screen. A one-to-one chat needs
            // service 5 creation rights and passes a two-person list of the user and the peer,
            // each with isincompany 0 and its account in the moble field.
            case R.id.meeting:  // 会议

                if (mQihuaJni.SupportService(5) == 0) {        //未开通该服务
                    Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
                } else {
                    if (chatGroup != null) {
                        Intent intent = new Intent(ChatMessageAcivity.this, ConfirmationMeetingInforAcitvity.class);
                        intent.putExtra("chatGroup", chatGroup);
                        startActivity(intent);
                    } else if (userInfor != null) {
                        if (mQihuaJni.AuthServiceCreate(5) == 0) {         //没有召开会议权限
                            showToast("没有召开会议权限");
                        } else {
                            ArrayList<SelectMeetingPerson> sp = new ArrayList<>();
                            SelectMeetingPerson meeting;
                            meeting = new SelectMeetingPerson();
                            meeting.isincompany = 0;
                            meeting.name = MyUser.Name;
                            meeting.Account = MyUser.Account;
                            meeting.moble = MyUser.Account;
                            SelectMeetingPerson meeting2 = new SelectMeetingPerson();
                            meeting2.isincompany = 0;
                            meeting2.name = userInfor.Name;
                            meeting2.Account = userInfor.Account;
                            meeting2.moble = userInfor.Account;
                            sp.add(meeting);
                            sp.add(meeting2);
                            Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
                            intent.putExtra("data", sp);
                            this.startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.txtSend:  // 发送
                sendTextMessage(v);
                break;
            // The list is scrolled to the end 50 ms later, so the last message stays in view after
            // the popup opens.
            case R.id.btnPhoto: // 图片
                ListPopup mpopup = new ListPopup(this);
                List<String> list = new ArrayList<String>();
                list.add("相册");
                list.add("拍照");
                mpopup.show(findViewById(R.id.btnPhoto), list, listener);
                mhHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MessageListView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;
            // Toggles between the emoji panel and the keyboard, and also leaves voice mode and
            // closes the more panel. The delayed scroll keeps the newest message visible once the
            // panel height has changed.
            case R.id.biaoqing:     //表情
                ChatPlay.setVisibility(View.GONE);
                SendMessageEditText.setVisibility(View.VISIBLE);
                voice.setBackgroundResource(R.drawable.dialog_voice);
                if (MoreLayout.getVisibility() == View.VISIBLE) {
                    More.setBackgroundResource(R.drawable.dialog_more);
                    MoreLayout.setVisibility(View.GONE);
                }
                if (EmojiLayout.getVisibility() == View.VISIBLE) {
                    ConUtil.showKeyBoard(this, v);
                    EmojiLayout.setVisibility(View.GONE);
                    Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                } else {
                    ConUtil.hideKeyBoard(this, v);
                    EmojiLayout.setVisibility(View.VISIBLE);
                    Biaoqing.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                }
                adapter.notifyDataSetChanged();
                mhHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MessageListView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;
            // Toggles between the hold-to-talk button and the text box, closing the keyboard and
            // both panels either way.
            case R.id.voice:
                // 录音
                if (ChatPlay.getVisibility() == View.GONE) {
                    ChatPlay.setVisibility(View.VISIBLE);
                    SendMessageEditText.setVisibility(View.GONE);
                    voice.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                } else {
                    ChatPlay.setVisibility(View.GONE);
                    SendMessageEditText.setVisibility(View.VISIBLE);
                    voice.setBackgroundResource(R.drawable.dialog_voice);
                }
                hideChateditToken();
                MoreLayout.setVisibility(View.GONE);
                EmojiLayout.setVisibility(View.GONE);
                Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                More.setBackgroundResource(R.drawable.dialog_more);
                mhHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MessageListView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;
            case R.id.txtReadCount:
                MessageListView.setSelection(adapter.getCount());
                break;
            // Toggles the more panel and closes the keyboard and the emoji panel.
            case R.id.more:
                hideChateditToken();
                if (EmojiLayout.getVisibility() == View.VISIBLE) {
                    EmojiLayout.setVisibility(View.GONE);
                }
                Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                if (MoreLayout.getVisibility() == View.GONE) {
                    More.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                    MoreLayout.setVisibility(View.VISIBLE);
                } else {
                    More.setBackgroundResource(R.drawable.dialog_more);
                    MoreLayout.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                mhHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MessageListView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;
            // Jumps to the first unread message. With 20 loaded and 5 unread, the position is 20 -
            // 5 = 15; when as many as or more than the loaded count are unread, the position is 0.
            // The unread list is then emptied and the tip slides out.
            case R.id.tv_lastunreadmsg: // 最后未读消息提示
                if (tv_lastUnReadMsg.isShown()) {
                    int position;
                    if (ListMessage.size() - unReadList.size() > 0) {
                        position = ListMessage.size() - unReadList.size();
                    } else {
                        position = 0;
                    }
                    MessageListView.setSelection(position);
                    unReadList.clear(); // 将未读消息集合清空
                    tv_lastUnReadMsg.startAnimation(hideMenuAnimation);
                }
                break;
        }
    }

    /***
     * 发送文本消息
     *
     * @param v
     */
    private void sendTextMessage(View v) {
        // Without a connection, only a toast is shown and the send is still attempted. A native ID
        // of 0 means the send failed: it is logged and the typed text is kept. Otherwise the
        // message is added with sending = 1 under that ID, which sendMessageStateListener later
        // uses to mark it sent or failed.
        if (!ConUtil.isConn(this)) {
            showToast("请检查网络连接");
        }
        if (userInfor == null && chatGroup == null) {
            DebugUtils.writeSendMsgErrorLog("send msg null , ","","");
        }
        if (userInfor != null ){
            String s = SendMessageEditText.getText().toString();
            int messageID = mQihuaJni.SendMsgIM("" + userInfor.Account, s, 0, "");
            MLog.i("sendMsg", "==SendMsgIM=返回值=" + messageID);
            if (messageID == 0){
                DebugUtils.writeSendMsgErrorLog("send msg id 0 ,msg: " + s, userInfor.Account, userInfor.Name);
            } else {
                // 消息发送成功
                Message message = new Message();
                message.fromuser = MyUser.Account;
                message.touser = userInfor.Account;
                message.userInfor = MyUser;
                message.content = s;
                message.msgtype = 0;
                message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()),
                        "yyyy-MM-dd HH:mm:ss");
                message.deviceType = 2;
                message.sending = 1;
                message.ID = messageID;
                message.totype = 0;
                ListMessage.add(message);
                SendMessageEditText.setText("");
                mhHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageListView.setSelection(adapter.getCount());
                    }
                }, 50);
            }
        }else if (chatGroup!=null){
            // Group sends are added by sendChatGroup; the box is cleared here whether or not that
            // send got an ID.
            sendChatGroup(v);
            SendMessageEditText.setText("");
            adapter.notifyDataSetChanged();
            mhHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageListView.setSelection(adapter.getCount());
                }
            }, 50);
        }



    }




    /**
     * Sends the box text to the group. When the native call returns a non-zero ID, the message is
     * added with totype 1 under that ID.
     */
    public void sendChatGroup(View v) {
        int messageID = mQihuaJni.SendMsgIM("" + chatGroup.GroupAccount, "" + SendMessageEditText.getText().toString(),
                0, "");
        if (messageID != 0) {
            Message message = new Message();
            message.fromuser = MyUser.Account;
            message.touser = chatGroup.GroupAccount;
            message.content = SendMessageEditText.getText().toString();
            message.userInfor = MyUser;
            message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            message.msgtype = 0;
            message.ID = messageID;
            message.totype = 1;
            ListMessage.add(message);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Names the file from an MD5 of 'qihuaSound' plus the current time. mkdirs first makes a
     * directory at that path; because it then exists, it is deleted and replaced with an empty
     * file. The recorder itself writes to fileName plus '.raw' and '.mp3'.
     */
    private void CreatRecorder() {
        try {
            Url = "qihuaSound" + System.currentTimeMillis();
            File file = new File(sFileurl + "/" + (new Md5FileNameGenerator()).generate(Url) + ".mp3");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            fileName = file.getAbsolutePath();
            PressVisibility(PressVi.Pon);
            mRecorder = new AudioRecorder2Mp3Util(this, fileName + ".raw", fileName + ".mp3");
            mRecorder.stopPlayback();
            mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
                @Override
                public void onStateChanged(int state) {

                }

                @Override
                public void onError(int error) {
                    recordError();
                }
            });
            // From the second recording on, the new recorder is asked to clean its file, with
            // argument 1, before it starts.
            if (canClean) {
                mRecorder.cleanFile(1);
            }
            mRecorder.startRecording();
            recoridTime = 0;
            // Drops every pending post on mhHandler, including delayed scrolls and an old timer,
            // before the one-second timer starts again from zero.
            mhHandler.removeCallbacksAndMessages(null);
            RecoridTime();
            canClean = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机麦克风没声音的情况
     */
    private void recordError() {
        // Recorder errors may arrive off the UI thread, so the UI reset is posted with
        // runOnUiThread. It shares isExecuteEndMethod with EndRecord, so a failed recording is
        // neither sent nor reported twice.
        if (isExecuteEndMethod) return;
        isExecuteEndMethod = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatMessageAcivity.this, "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限",
                        Toast.LENGTH_SHORT).show();
                mhHandler.removeCallbacks(runnable);
                ChatPlayText.setText(getResources().getString(R.string.play));
                ChatPlayText.setTextColor(Color.parseColor("#222222"));
                ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
                PressVisibility(PressVi.Pgone);
                recordOverFlag = false;
            }
        });

    }

    /**
     * 录音记时器
     */
    public void RecoridTime() {
        // Ticks once a second while the recorder is not in state 0. Tick n raises recoridTime to
        // n, so the tick after the 60th, about 61 seconds in, finds 60 and ends the recording.
        mhHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (aDrawable != null) {
                    aDrawable.setOneShot(false);
                    aDrawable.start();
                }
                if (recoridTime >= 60) {
                    Soundflag = false;
                    EndRecord();
                } else {
                    recoridTime++;
                    if (mRecorder.state() == 0)
                        return;
                    RecoridTime();
                }

            }
        }, 1000);
    }

    /**
     * 结束录音
     */
    public void EndRecord() {
        // Stops and converts the recording on a new thread, then sends it on the UI thread.
        // recordOverFlag stays true until then, so a new press cannot start a recording while the
        // file is being converted.
        if (isExecuteEndMethod) return;
        isExecuteEndMethod = true;
        mhHandler.removeCallbacks(runnable);
        ChatPlayText.setText(getResources().getString(R.string.play));
        ChatPlayText.setTextColor(Color.parseColor("#222222"));
        ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
        PressVisibility(PressVi.Pgone);
        if (mRecorder != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mRecorder.stopRecordingAndConvertFile();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendrecordMsg();
                            recordOverFlag = false;
                        }
                    });
                }
            }).start();
        } else {
            recordOverFlag = false;
        }
    }

    /**
     * 发送录音文件
     */
    public void sendrecordMsg() {
        // Closes the recorder before checking the length, so a short recording is discarded:
        // releasing after half a second leaves recoridTime at 0, and only the toast appears. The
        // message is added with the ID SendMsgFile returns, which stays 0 when there is no chat
        // target.
        if (mRecorder != null) {
            mRecorder.cleanFile(1);
            mRecorder.close();
        }
        mhHandler.removeCallbacks(runnable);
        if (recoridTime < 1) {
            Toast.makeText(ChatMessageAcivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }

        int messageID = 0;
        Message message = new Message();
        message.fromuser = MyUser.Account;
        message.localpath = fileName + ".mp3";
        message.filepath = FileUtils.UrlFileName(fileName);
        message.userInfor = MyUser;
        message.sending = 1;
        message.duration = recoridTime + "";
        message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        message.msgtype = SEND_MESSAGE_TYPE_SOUND;
        if (userInfor != null) {
            message.touser = userInfor.Account;
            message.totype = 0;
            messageID = mQihuaJni.SendMsgFile("" + userInfor.Account, fileName + ".mp3", SEND_MESSAGE_TYPE_SOUND, "",
                    recoridTime, 1, 0);
        } else if (chatGroup != null) {
            message.totype = 1;
            messageID = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, fileName + ".mp3", SEND_MESSAGE_TYPE_SOUND,
                    "", recoridTime, 1, 0);
        }
        message.ID = messageID;
        ListMessage.add(message);
        adapter.notifyDataSetChanged();
        MessageListView.setSelection(adapter.getCount());
    }

    /**
     * 取消录音
     */
    public void CancleRecord() {
        // Does nothing if EndRecord or recordError has already run for this recording. Otherwise
        // it stops and converts on the calling thread and sends nothing.
        if (isExecuteEndMethod) return;
        ChatPlayText.setText(getResources().getString(R.string.play));
        ChatPlayText.setTextColor(Color.parseColor("#222222"));
        ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
        PressVisibility(PressVi.Pgone);
        if (mRecorder != null) {
            mRecorder.stopRecordingAndConvertFile();
            mRecorder.close();
        }
        mhHandler.removeCallbacks(runnable);
        recordOverFlag = false;
    }

    @Override
    public void addMessage(int MessageID) {
        mhHandler.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Pon shows ChatPressON, Poff shows ChatPressOff, and Pgone hides both.
     */
    public enum PressVi {
        Poff, Pon, Pgone
    }

    public void PressVisibility(PressVi pressType) {
        switch (pressType) {
            case Pon:
                ChatPressOff.setVisibility(View.GONE);
                ChatPressON.setVisibility(View.VISIBLE);
                break;
            case Poff:
                ChatPressOff.setVisibility(View.VISIBLE);
                ChatPressON.setVisibility(View.GONE);
                break;
            case Pgone:
                ChatPressOff.setVisibility(View.GONE);
                ChatPressON.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Touch handler of the hold-to-talk button. Returning true claims the whole gesture, so MOVE,
     * UP and CANCEL keep arriving here.
     */
    @TargetApi(20)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is refused when FastClickUtil.isFastClick(1000) is true, or when a
                // recording is already active.
                if (FastClickUtil.isFastClick(1000)) {
                    return false;
                }
                if (recordOverFlag)// 当前是否在录音
                    return false;
                isExecuteEndMethod = false;
                recordOverFlag = true;
                ImageCount.setImageResource(R.drawable.recorder_animation_top);
                aDrawable = (AnimationDrawable) ImageCount.getDrawable();
                Soundflag = true;
                ChatPlayText.setText(getResources().getString(R.string.stop_record));
                ChatPlayText.setTextColor(Color.parseColor("#ffffffff"));
                ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_checked);
                CreatRecorder();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recordOverFlag) {
                    // Coordinates are relative to the button, so a y of -15 means the finger is 15
                    // pixels above it: the release will cancel, and the ChatPressOff hint returns.
                    // Only the top and left edges are checked.
                    if (event.getY() < -10 || event.getX() < -10) {
                        Soundflag = false;
                        if (ChatPressOff.getVisibility() == View.GONE) {
                            PressVisibility(PressVi.Poff);
                        }
                    } else {
                        Soundflag = true;
                        if (ChatPressOff.getVisibility() == View.VISIBLE) {
                            PressVisibility(PressVi.Pon);
                        }
                    }
                }
                break;
            // Release sends the recording when the finger is still on the button and cancels it
            // otherwise.
            case MotionEvent.ACTION_UP:

                if (Soundflag) {
                    EndRecord();
                    if (aDrawable.isRunning()) {
                        aDrawable.stop();
                    }
                } else {
                    CancleRecord();
                }
                break;
            // A cancelled gesture that was still on the button ends the recording after 500 ms
            // instead of at once.
            case MotionEvent.ACTION_CANCEL:
                if (Soundflag) {
                    mhHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EndRecord();
                        }
                    }, 500);
                } else {
                    CancleRecord();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Schedules the amplitude runnable 70 ms ahead. That runnable calls this method again each
     * time, forming a loop that stops when runnable is removed from mhHandler.
     */
    public void TimerSound() {
        mhHandler.postDelayed(runnable, 70);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result code 100099 reloads the screen for any request and skips the switch.
        if (resultCode == 100099) {
            initData();
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        switch (requestCode) {
            // Codes from the settings screen: 12 reloads, 777 switches into message search mode
            // with the bottom bar hidden, and 1022 closes the chat.
            case MORE_MESSAGE_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    if (resultCode == 12) {
                        initData();
                    } else if (resultCode == 777) {
                        EmojiLayout.setVisibility(View.GONE);
                        MoreLayout.setVisibility(View.GONE);
                        More.setBackgroundResource(R.drawable.dialog_more);
                        imgMore.setVisibility(View.GONE);
                        SeachCancle.setVisibility(View.VISIBLE);
                        findViewById(R.id.back).setVisibility(View.GONE);
                        LayoutSeach.setVisibility(View.VISIBLE);
                        txtTitle.setVisibility(View.GONE);
                        chat_bottom_layout.setVisibility(View.GONE);
                    } else if (resultCode == 1022) {
                        finish();
                    }
                }
                break;
            // The path is resolved from the returned URI and, failing that, from a 'path' extra;
            // with neither, nothing is sent. The video is added to the list even when SendMsgFile
            // returns 0.
            case VIDEO_MESSAGE_REQUEST_CODE:

                if (resultCode == RESULT_OK) {
                    if (intent != null) {

                        Uri uri1 = intent.getData();
                        try {
                            String videoPath = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, uri1);
                            if (TextUtils.isEmpty(videoPath)){
                                videoPath = intent.getStringExtra("path");
                            }

                            if (TextUtils.isEmpty(videoPath)){
                                return;
                            }

                            int ID = 0;

                            if (userInfor != null) {
                                ID = mQihuaJni.SendMsgFile(userInfor.Account, videoPath, SEND_MESSAGE_TYPE_VIDEO, "", 0,
                                        1, 0);
                            } else if (chatGroup != null) {
                                ID = mQihuaJni.SendMsgFile(chatGroup.GroupAccount, videoPath, SEND_MESSAGE_TYPE_VIDEO,
                                        "", 0, 1, 0);
                            }
                            AddMessageVideo(videoPath, ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            // Camera result: the photo at CoreApp.picTempPath is sent with send type 1, but only
            // if the file exists.
            case 10086:
                if (resultCode == RESULT_OK) {
                    if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                        AddMessagePhoto(CoreApp.picTempPath, 1);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Each selected path becomes its own photo message, and all of them share the 'yuantu'
            // value the picker returned.
            case 10080: // 图片选择
                if (resultCode == RESULT_OK) {
                    ArrayList<String> paths = intent.getStringArrayListExtra("select_result");
                    int yuantu = intent.getIntExtra("yuantu",0);
                    for (int i = 0; i < paths.size(); i++) {
                        String path = paths.get(i);
                        AddMessagePhoto(path,yuantu);
                    }
                    adapter.notifyDataSetChanged();
                    mhHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            MessageListView.setSelection(adapter.getCount());
                        }
                    }, 50);
                }
                break;
            case REQUEST_CODE_FLIE:     // 文件封装类

                if (resultCode == 10010) {
                    if (intent != null) {
                        Document doc = (Document) intent.getSerializableExtra("file");
                        try {
                            String path = doc.filePath;
                            MLog.i("aaa", "path.replace11==" + path);

                            int messageID = 0;
                            if (userInfor != null) {
                                messageID = mQihuaJni.SendMsgFile("" + userInfor.Account, "" + path, SEND_MESSAGE_TYPE_FILE,
                                        "", 0, 1, 0);
                            } else if (chatGroup != null) {
                                messageID = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, "" + path,
                                        SEND_MESSAGE_TYPE_FILE, "", 0, 1, 0);
                            }
                            if (messageID == 0) {
                                Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            AddMessage(path, messageID, 1);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        Uri data = intent.getData();
                        String fileName = data.toString();
                        fileName = Uri.decode(fileName.substring(7));
                        int messageID = 0;
                        if (userInfor != null) {
                            messageID = mQihuaJni.SendMsgFile("" + userInfor.Account, "" + fileName,
                                    SEND_MESSAGE_TYPE_FILE, "", 0, 1, 0);
                        } else if (chatGroup != null) {
                            messageID = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, "" + fileName,
                                    SEND_MESSAGE_TYPE_FILE, "", 0, 1, 0);
                        }
                        if (messageID == 0) {
                            Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AddMessage(fileName, messageID, 1);
                    } catch (Exception e) {
                    }
                }
                break;
            // Inserts the chosen users' text at the cursor, after the '@' that opened the chooser.
            case CHAT_CHOSE_USER_REQUEST_CODE: // @人选择
                if (intent != null) {
                    String users = intent.getStringExtra("selectedUser");
                    if (!TextUtils.isEmpty(users)) {
                        int index = SendMessageEditText.getSelectionStart();
                        if (index != -1){
                            SendMessageEditText.getText().insert(index, users);
                        } else {
                            SendMessageEditText.setText(SendMessageEditText.getText().toString() + users);
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 添加文件消息
     *
     * @param path
     * @param messgaeID
     * @param sendProgressType
     */
    public void AddMessage(String path, int messgaeID, int sendProgressType) {
        // Adds a sending file message and records its list index in progreMap. It then scrolls to
        // position ListMessage.size(), which is the last message because the header holds position
        // 0.
        Message message = new Message();
        if (userInfor != null) {
            message.touser = userInfor.Account;
            message.totype = 0;
        } else if (chatGroup != null) {
            message.touser = chatGroup.GroupAccount;
            message.totype = 1;
        }
        message.userInfor = MyUser;
        message.fromuser = MyUser.Account;
        message.msgtype = SEND_MESSAGE_TYPE_FILE;
        message.localpath = path;
        message.sending = 1;
        message.filepath = FileUtils.UrlFileName(path);
        message.ID = messgaeID;
        message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        message.sendProgressType = sendProgressType;
        ListMessage.add(message);
        progreMap.put(messgaeID, ListMessage.size() - 1);
        adapter.notifyDataSetChanged();
        MessageListView.setSelection(ListMessage.size());
    }

    /**
     * 添加视屏消息
     *
     * @param path
     * @param localid
     */
    public void AddMessageVideo(String path, int localid) {
        // Works like AddMessage for a video, but adds no progreMap entry and does not set the
        // sending flag.
        Message message = new Message();
        message.localpath = path;
        message.filepath = FileUtils.UrlFileName(path);
        if (userInfor != null) {
            message.touser = userInfor.Account;
            message.totype = 0;
        } else if (chatGroup != null) {
            message.totype = 1;
            message.touser = chatGroup.GroupAccount;
        }
        message.ID = localid;
        message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        message.userInfor = MyUser;
        message.fromuser = MyUser.Account;
        message.msgtype = SEND_MESSAGE_TYPE_VIDEO;
        message.sendProgressType = 1;
        ListMessage.add(message);
        adapter.notifyDataSetChanged();
        MessageListView.setSelection(ListMessage.size());
    }

    /**
     * Runs on a new thread because it compresses the image with NewZipFile and writes a thumbnail
     * before calling SendMsgFile. The message is added through mHandler, not mhHandler. When
     * several photos are sent, each gets its own thread, so they enter the list in the order their
     * threads finish.
     */
    public void AddMessagePhoto(final String path,final int sendTyoe){
        new Thread(){
            @Override
            public void run() {
                final Message message = new Message();
                message.localpath = path;
                message.filepath = FileUtils.UrlFileName(path);
                if (userInfor != null) {
                    message.touser = userInfor.Account;
                    message.totype = 0;
                } else if (chatGroup != null) {
                    message.totype = 1;
                    message.touser = chatGroup.GroupAccount;
                }
                message.fromuser = MyUser.Account;
                message.msgtype = SEND_MESSAGE_TYPE_PHOTO;
                message.sendProgressType = 1;
                message.sending = 1;
                message.sendProgressInt = 0;
                message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                message.userInfor = MyUser;
                String newPath = mQihuaJni.NewZipFile(path);
                if (!TextUtils.isEmpty(newPath)){
                    // 生成缩略图
                    BitmapUtils.getThumbUploadPath(path,newPath,1000);
                }
                int sendType = sendTyoe;
                // File helper chats always use send type 1, whatever the caller passed.
                if (fileHelper == 1){
                    sendType = 1;
                }
                message.ID = mQihuaJni.SendMsgFile("" + message.touser, "" + path, SEND_MESSAGE_TYPE_PHOTO, "", 0, 1, sendType);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ListMessage.add(message);
                        adapter.notifyDataSetChanged();
                        MessageListView.setSelection(ListMessage.size());
                    }
                });
            }
        }.start();
    }

    /**
     * Each press undoes one layer: first the keyboard, then an open panel, then search mode. Only
     * when none of these is showing does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (hideChateditToken()) {
            return;
        }
        if (EmojiLayout.getVisibility() == View.VISIBLE || MoreLayout.getVisibility() == View.VISIBLE) {
            EmojiLayout.setVisibility(View.GONE);
            More.setBackgroundResource(R.drawable.dialog_more);
            MoreLayout.setVisibility(View.GONE);
            return;
        }
        if (LayoutSeach.getVisibility() == View.VISIBLE || SeachListView.getVisibility() == View.VISIBLE) {
            imgMore.setVisibility(View.VISIBLE);
            SeachCancle.setVisibility(View.INVISIBLE);
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            LayoutSeach.setVisibility(View.GONE);
            SeachListView.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
            chat_bottom_layout.setVisibility(View.VISIBLE);
            MessageSeachEditText.setText("");
            return;
        }
        super.onBackPressed();
    }

    /**
     * Saves the draft on every back key press. When search is active, it leaves search and
     * consumes the key; otherwise super.onKeyDown lets the platform go on to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            if (SeachCancle.getVisibility() == View.VISIBLE) {
                imgMore.setVisibility(View.VISIBLE);
                SeachCancle.setVisibility(View.INVISIBLE);
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                LayoutSeach.setVisibility(View.GONE);
                SeachListView.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                chat_bottom_layout.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sendMessageFileProgress(int messageId, int progress) {
        adapter.updateSendFileProgress(messageId, progress);
    }

    /**
     * 隐藏聊天就键盘界面
     *
     * @return
     */
    protected boolean hideChateditToken() {
        // Returns what the first hide request reports, and repeats the request when it reports
        // true; onBackPressed stops at this step when it returns true.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.hideSoftInputFromWindow(SendMessageEditText.getWindowToken(), 0)) {
            inputMethodManager.hideSoftInputFromWindow(SendMessageEditText.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /***
     * 获取文件消息下载进度
     *
     * @param jniMessageId
     * @param progress
     */
    @Override
    public void getMessageFileProgress(final int jniMessageId, final int progress) {
        // Posted to mhHandler so the list is changed on the UI thread. The native download ID is
        // mapped back to a list ID through downloadFiles, and the list is scanned from the newest
        // end. Progress 1000 marks completion: the local path is saved to the database and the
        // progress display is cleared, while any other value keeps it showing.
        mhHandler.post(new Runnable() {
            @Override
            public void run() {
                int myMessageId = getDownLoadMessageId(jniMessageId);
                int position = -1;
                for (int i = ListMessage.size() - 1; i >= 0; i--) {
                    Message message = ListMessage.get(i);
                    if (message.ID != myMessageId)
                        continue;
                    position = i;
                    message.sendProgressInt = progress;
                    if (progress == 1000) {
                        message.sendProgressType = 0;
                        dbSevice.saveMessageLocalPath(message.msgid, message.fromuser, message.touser,
                                message.localpath);
                        adapter.notifyDataSetChanged();
                    } else {
                        message.sendProgressType = 1;
                        adapter.updateFileDownloadProgress(ListMessage.get(position));
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        });

    }

    /**
     * Reverse lookup in downloadFiles: returns the first key whose value equals jniMessageId, or 0
     * when none does.
     */
    private int getDownLoadMessageId(int jniMessageId) {
        int myMessageId = 0;
        for (int key : downloadFiles.keySet()) {
            if (downloadFiles.get(key) == jniMessageId) {
                myMessageId = key;
                break;
            }
        }
        return myMessageId;

    }

    /**
     * 获取消息发送状态 This method will be invoked when get message state
     *
     * @param id     消息id
     * @param status 消息状态 0 OK 1 FAIL
     */
    @Override
    public void sendMessageStateListener(final int id, final int status) {
        // Also called directly from HanderRecvMsg. runOnUiThread keeps the list changes on the UI
        // thread, whichever thread calls it.
        MLog.i("jniMessage", "==消息发送= " + "id = " + id + "==status==" + status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 1 marks the message failed and clears its progress; any other status
                // marks it sent. The list entries are changed on the UI thread, and the adapter is
                // refreshed there as well.
                if (status == 1) {
                    for (int i = ListMessage.size() - 1; i >= 0; i--) {
                        if (ListMessage.get(i).ID == id) {
                            ListMessage.get(i).sendfail = 1;
                            ListMessage.get(i).sending = 0;
                            ListMessage.get(i).sendProgressType = 0;
                            ListMessage.get(i).sendProgressInt = 0;
                            break;
                        }
                    }
                } else {
                    for (int i = ListMessage.size() - 1; i >= 0; i--) {
                        if (ListMessage.get(i).ID == id) {
                            ListMessage.get(i).sendfail = 0;
                            ListMessage.get(i).sending = 0;
                            break;
                        }
                    }
                }
                // The inner runOnUiThread runs at once, because this code is already on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            MLog.i("jniMessage", "==消息发送状态更新,刷新列表= ");
                            adapter.notifyDataSetChanged();
                            if (VisitItemFlag) {
                                MessageListView.setSelection(ListMessage.size());
                            }
                        }
                    }
                });
            }
        });


    }

    @Override
    public void sendAddTeam(int type, int errcode, int id, String groupname, String LoginName, String sFlag) {

    }

    /**
     * Counts messages that arrived while the list was not following new ones, and shows the total
     * on the counter button.
     */
    public void SetCountRead() {
        ChatReadCount.setVisibility(View.VISIBLE);
        count++;
        ChatReadCount.setText(count + "");
    }

    /**
     * 刷新消息列表
     */
    private void getRefrushMessageDatas() {
        // Paging restarts at the first page. tempList and unReadList are cleared here, and the
        // lists loaded on the worker thread replace them on the UI thread.
        pageNo = 0;
        final int firstPage = pageNo;
        tempList.clear();
        unReadList.clear();
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<Message> loadedList = new ArrayList<>();
                final ArrayList<Message> loadedUnReadList = new ArrayList<>();
                if (dbSevice != null && userInfor != null && MyUser != null && isUserChat) {
                    // Unread messages are fetched only when a last-seen ID existed. The final
                    // argument is 1 for a person and 2 for a group.
                    if (lastId != 0) {    // 如果有上次进来的最后id，需要添加未读消息集合
                        loadedUnReadList.addAll(dbSevice.GetUnReadMessges(MyUser.Account,
                                userInfor.Account, lastId, 1));
                    }
                    loadedList = dbSevice.GetListUserMessge(MyUser.Account, userInfor.Account, firstPage, pageSize, 0);
                } else if (chatGroup != null) {
                    if (lastId != 0) {    // 如果有上次进来的最后id，需要添加未读消息集合
                        loadedUnReadList.addAll(dbSevice.GetUnReadMessges(QIhuaAPP.getUserAccount(ChatMessageAcivity.this),
                                chatGroup.GroupAccount, lastId, 2));
                    }
                    loadedList = dbSevice.GetListUserMessge(chatGroup.GroupAccount, firstPage, pageSize, 0);
                }

                // Reset so that only the first refresh after opening the chat loads unread
                // messages; later refreshes load just the first page.
                lastId = 0; // 置空，因为未读消息数据已经获取，再下一次刷新就不需要了
                // Both lists are reversed before display, and getMoreMessageDatas reverses its
                // pages the same way, so the first page and the older pages keep one order.
                Collections.reverse(loadedList);
                Collections.reverse(loadedUnReadList);
                final ArrayList<Message> pageList = loadedList;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tempList = pageList;
                        unReadList = loadedUnReadList;
                        /*
                         * 向外扩展非阅读消息， tempList 有，ListMessage 无。
						 */
                        if (ListMessage.size() == 0 && unReadList.size() > tempList.size()) {
                            // Applies only on the first fill, when more messages are unread than
                            // fit on a page: all unread messages are shown instead. With 20 unread
                            // and a page of 15, unReadExtNum becomes 5 and the list shows 20 rows.
                            unReadExtNum = unReadList.size() - tempList.size();
                            tempList.clear();
                            tempList.addAll(unReadList);
                        } else {
                            unReadExtNum = 0;
                        }

                        // The list is refilled in place, so the adapter keeps the same backing
                        // object.
                        ListMessage.clear();
                        ListMessage.addAll(tempList);

                        adapter.setMessages(ListMessage);
                        MessageListView.setSelection(adapter.getCount());
                    }

                });
            }

        });

    }

    /**
     * 加载更多消息记录
     */
    private void getMoreMessageDatas() {
        // The page number advances before the query. A null or empty page leaves moreFlag false
        // for good, and a page whose messages are all already shown also stops further loads.
        pageNo++;
        moreFlag = false;
        headView_progressbar.setVisibility(View.VISIBLE);
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<Message> loadedList = new ArrayList<>();
                // The chat type is taken from the intent extras again here, as well as from the
                // fields, to choose the query.
                if (getIntent() != null && getIntent().getSerializableExtra("User") != null && userInfor != null) {
                    loadedList = dbSevice.GetListUserMessge(MyUser.Account, userInfor.Account, pageNo, pageSize,
                            unReadExtNum);
                } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null
                        && chatGroup != null) {
                    loadedList = dbSevice.GetListUserMessge(chatGroup.GroupAccount, pageNo, pageSize, unReadExtNum);
                }

                final ArrayList<Message> pageList = loadedList;
                if (pageList != null && pageList.size() != 0) {
                    Collections.reverse(pageList);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            tempList = pageList;
                            int firstItem = MessageListView.getFirstVisiblePosition();
                            // Drops messages already in the list by ID, scanning backwards so that
                            // removals do not shift indexes still to be checked.
                            for (int i = tempList.size() - 1; i >= 0; i--) {
                                if (containsMessageId(ListMessage, tempList.get(i))) {
                                    tempList.remove(i);
                                }
                            }
                            ListMessage.addAll(0, tempList);
                            if (adapter == null) {
                                adapter = new ChatMessageAdapter(ChatMessageAcivity.this, MessageListView,
                                        ListMessage, mRecorder, MyUser, mQihuaJni, dbSevice);
                                MessageListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                                MessageListView.setSelection(adapter.getCount());
                            }
                            moreFlag = true;
                            if (tempList.size() == 0) {
                                moreFlag = false;
                            }
                            headView_progressbar.setVisibility(View.INVISIBLE);
                            // Selects firstItem plus the number of messages added. With the first
                            // visible position at 0 and 15 older messages inserted, position 15 is
                            // selected, keeping the view near where it was instead of jumping to
                            // the oldest messages.
                            MessageListView.setSelection(firstItem + tempList.size());


                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            headView_progressbar.setVisibility(View.INVISIBLE);

                        }
                    });

                }

            }
        });

    }

    /**
     * Linear scan comparing IDs as int values. It is called once per loaded message, so the cost
     * grows with page size times list length.
     */
    private boolean containsMessageId(List<Message> list, Message message) {
        for (Message item : list) {
            if ((int) item.ID == message.ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-applies the scroll listener, starts proximity updates and sets the chat-open flag;
     * onPause undoes the last two.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyScrollListener();
        if (chatManager != null && chatManager.getSensorManager() != null)
            chatManager.getSensorManager().registerListener(this, chatManager.getProximiny(),
                    SensorManager.SENSOR_DELAY_NORMAL);
        Save.setChatState(getApplicationContext(), true); // 聊天界面的标志
    }

    /**
     * Stores the newest message's ID on a worker thread; getIntentData reads it back as lastId on
     * the next visit to tell which messages are unread.
     */
    @Override
    protected void onStop() {
        super.onStop();

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 保存最后退出时最后一条消息的id,为了区分下次进入时的非阅读消息
                try {
                    if (ListMessage != null && ListMessage.size() - 1 >= 0) {
                        Message message = ListMessage.get(ListMessage.size() - 1);
                        if (isUserChat && userInfor != null) {
                            dbSevice.updateLastMsgId(userInfor.Account, message.ID);
                        } else if (chatGroup != null) {
                            dbSevice.updateLastMsgId(chatGroup.GroupAccount, message.ID);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops sensor updates, clears the chat-open flag and recycles the watermark bitmap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (chatManager != null && chatManager.getSensorManager() != null)
            chatManager.getSensorManager().unregisterListener(this);
        Save.setChatState(getApplicationContext(), false);
        WaterMarkUtils.getInstance().recycleBitmap();// 回收内存
    }

    /**
     * 处理底层上报的消息事件
     */
    @Override
    public void HanderRecvMsg(int event, int status, int id, String account, String filePath, String arg3) {
        // The message is looked up by id before the switch and may be null, which several cases
        // check. The case comments follow the meanings given in the log labels.
        super.HanderRecvMsg(event, status, id, account, filePath, arg3);
        Message message = dbSevice.GetUserMessage(id);
        switch (event) {
            // File-send failure: file messages get no toast here, while the other types get a
            // toast for their type.
            case 100201:
                MLog.i("jniMessage", "==_EVENT_SENDMSGFILE_FAIL=100201=文件类型消息发送失败==status==" + status);
                if (message == null || message.msgtype == SEND_MESSAGE_TYPE_FILE) {
                    break;
                }
                if (message.msgtype == SEND_MESSAGE_TYPE_PHOTO) {
                    showToast("发送图片失败");
                } else if (message.msgtype == SEND_MESSAGE_TYPE_SOUND) {
                    showToast("发送音频文件失败");
                } else if (message.msgtype == SEND_MESSAGE_TYPE_VIDEO) {
                    showToast("发送视频文件失败");
                } else {
                    showToast("发送失败，请检查网络");
                }
                break;
            case 100202:
                MLog.i("jniMessage", "==_EVENT_SENDMSG_FAIL=100202=消息发送失败==status==" + status);
                break;
            // Incoming message. Logged in as A and chatting with B, messages from A to B and from
            // B to A belong here, but B to C does not; in a group, any message addressed to the
            // group does. Other messages are broadcast to the notification receiver with type 1
            // and are not shown.
            case 100203:
                MLog.i("jniMessage", "==_EVENT_COMING_MSG=100203=接收聊天消息==status==" + status);
                if (message == null) {
                    return;
                }
                boolean isCurrentChat = userInfor != null
                        && (QIhuaAPP.getUserAccount(this).equals(message.fromuser) && userInfor.Account.equals(message.touser)
                        || QIhuaAPP.getUserAccount(this).equals(message.touser) && userInfor.Account.equals(message.fromuser));
                if (chatGroup != null && chatGroup.GroupAccount.equals(message.touser)) {
                    isCurrentChat = true;
                }
                if (!isCurrentChat) {
                    // 不属于当前会话的消息，交给通知处理
                    Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                    intent.putExtra("ID", id);
                    intent.putExtra("arg3", arg3);
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                    return;
                }
                // When the list is following new messages, it scrolls to the end; otherwise the
                // unread counter goes up.
                ListMessage.add(message);
                dbSevice.updateMessageSeeflag(id);
                adapter.notifyDataSetChanged();
                if (VisitItemFlag) {
                    MessageListView.setSelection(ListMessage.size());
                } else {
                    SetCountRead();
                }
                break;
            // Download result. On success, the entry's download mapping is removed, its progress
            // is cleared, and the file is opened if it exists. On failure, every entry with the
            // mapped ID gets a toast and the same reset.
            case 100204:    // 文件下载结果
                if (status == 0) {
                    if (ListMessage != null) {
                        for (Message item : ListMessage) {
                            if (item.ID == getDownLoadMessageId(id)) {
                                downloadFiles.remove(item.ID);
                                item.sendProgressType = 0;
                                adapter.notifyDataSetChanged();
                                if (new FileUtils().isFilePathExist(filePath)) {
                                    Utility.OpenFile(filePath, this);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    int downloadMessageId = getDownLoadMessageId(id);
                    for (Message item : ListMessage) {
                        if (item.ID == downloadMessageId) {
                            showToast("文件下载失败");
                            downloadFiles.remove(item.ID);
                            item.sendProgressType = 0;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 100207:
                adapter.updateSendFileProgress(id, status);
                break;
            // Send success reloads the first page from the database and marks the message as sent.
            case 100208:
                getRefrushMessageDatas();
                sendMessageStateListener(id, 0);
                MLog.i("jniMessage", "==_EVENT_SENDMSG_OK=100208=消息发送成功==status==" + status);
                break;
            // File-send success marks the message as sent; photos also get full progress (1000)
            // and a reload.
            case 100209:
                MLog.i("jniMessage", "==_EVENT_SENDMSGFILE_OK=100209=文件类型消息发送成功==status==" + status);
                if (message == null) {
                    break;
                }
                sendMessageStateListener(id, 0);
                if (message.msgtype == SEND_MESSAGE_TYPE_PHOTO) {
                    adapter.updateSendFileProgress(id, 1000);
                    getRefrushMessageDatas();
                }
                break;
            case 100211:    // 撤回消息
                if (status == 0) {
                    adapter.revokeMsg(id);
                } else {
                    showToast("撤回消息失败");
                }
                break;
            // These events close the screen; 100304 does so only when the reported account is the
            // open group.
            case 100302:
                finish();
                break;
            case 100304:
                if (chatGroup != null && account != null && account.equals(chatGroup.GroupAccount)) {
                    finish();
                }
                break;
            // Favourite result: 0 means added, 1 means already present, and anything else means it
            // failed.
            case 200105:    // 收藏
                if (status == 0) {
                    showToast("收藏成功");
                } else if (status == 1) {
                    showToast("已收藏");
                } else {
                    showToast("收藏失败");
                }
                break;
            case 200204:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returning to the screen sets the output mode back to true, except on devices matching the
     * manufacturer prefix.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!Build.MANUFACTURER.startsWith("Xiaomi")) {//小米手机不用判断了
            chatManager.changeOutputMode(true);
        }
    }

    @Override
    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * The translate animation does not keep the view moved, so the final state is set through
     * visibility once the animation ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == showMenuAnimation) {
            tv_lastUnReadMsg.setVisibility(View.VISIBLE);
        } else {
            tv_lastUnReadMsg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 重发消息
     *
     * @param message
     */
    @Override
    public void onResendMessage(Message message) {

    }

    /**
     * 转发消息后添加消息
     */
    public void addForwardMsg(String toUserAccount) {
        // Reloads the list only when the message was forwarded into this same conversation. An
        // empty target, or no open conversation, returns at once.
        String currentUserAccount;
        if (userInfor != null) {
            currentUserAccount = userInfor.Account;
        } else if (chatGroup != null) {
            currentUserAccount = chatGroup.GroupAccount;
        } else {
            currentUserAccount = "";
        }
        if (TextUtils.isEmpty(toUserAccount) || TextUtils.isEmpty(currentUserAccount))
            return;
        if (toUserAccount.equals(currentUserAccount)) {
            getRefrushMessageDatas();
        }
    }
}
