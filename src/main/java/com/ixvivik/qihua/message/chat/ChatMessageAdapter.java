/*
 * Binds a list of chat Message records to rows of one shared chat_message_item layout, deciding
 * for each message whether it appears on the left as received, on the right as sent, or as a
 * centered notice, and which text, voice, file, picture or video sub-views to reveal. Click and
 * long-click handlers on those rows start voice playback, open or download files and videos, open
 * a picture gallery, or pop up a menu for copy, cancel, resend, delete, forward, withdraw and
 * collect; most of these menu actions call into QihuaJni. Transfer progress arrives through
 * updateSendFileProgress and the update*Progress methods. These change the message fields on
 * mhHandler and then either redraw the whole list or patch the visible row found by its message-ID
 * tag. The messages list, PlayPostion and SOUND_STATE_PLAYING are shared state: handlers change
 * them and then call notifyDataSetChanged so that getView redraws from them.
 */
package com.ixvivik.qihua.message.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageResendListener;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.ThreadPool;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ProgressWheel;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The adapter is its own click and long-click listener for every row; onClick and onLongClick tell
 * the views apart by id and read the message position from each view's tag.
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener{

	private ArrayList<Message> messages;
	private ChatMessageAcivity activity;
	private PopupWindow menuPushPopup;
	/**
	 * Single-thread pool field; the shown methods never submit work to it.
	 */
	private ThreadPool pool = new ThreadPool(1, 1, 1, 5);
	/**
	 * Shared voice player and recorder; both sides' voice bubbles install their state listener on
	 * it before starting or stopping playback.
	 */
	private AudioRecorder2Mp3Util mRecorder;
	/**
	 * Position of the voice message whose bubble shows the spinner in place of the speaker icon;
	 * -1 means none. Click handlers set it and the player's state callbacks reset it.
	 */
	private int PlayPostion = -1;
	/**
	 * Tracks whether the player last reported the playing state (2). It decides whether the next
	 * tap on a voice bubble starts or stops playback.
	 */
	private boolean SOUND_STATE_PLAYING = false;
	/**
	 * Created with the adapter and bound to that thread's looper; delayed redraws and progress
	 * updates are posted through it.
	 */
	private Handler mhHandler = new Handler();
	private QihuaJni qihuaJni;
	private ListView listView;
	private DBSevice dbSevice;
	private UserInfor My;
	/**
	 * Lowest y, in pixels, at which a popup menu is placed, so it never rides off the top of the
	 * screen.
	 */
	private static final int POP_MIN_Y_OFFSET = 100;
	private AvatarLongClickListener avatarLongClickListener;
	private ChatMessageResendListener chatMessageResendListener;
	/**
	 * Press-down and release times shared by the touch listener below; both text views use the
	 * same pair.
	 */
	long t1 = 0;
	long t2 = 0;
	/**
	 * Lets a long press on a text bubble open the menu without the release also firing a link or
	 * click in the text view. Example: down at 1000 ms and up at 1600 ms gives 600 > 500, so the
	 * up event is consumed and never reaches the view; an up after 300 ms goes on to
	 * v.onTouchEvent.
	 */
	private View.OnTouchListener autoLinkTouchListener = new View.OnTouchListener(){

		public boolean onTouch(View v,MotionEvent event){
			if(event.getAction()==MotionEvent.ACTION_UP){
				t2 = System.currentTimeMillis();
				// Any hold longer than half a second counts as a long press here, and the release
				// is swallowed.
				if(t2-t1>500){
					return true;
				}
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				t1 = System.currentTimeMillis();
			}
			// Every other event, including the down that starts the timing, is handed to the
			// view's normal handling.
			return v.onTouchEvent(event);
		}
	};

	/**
	 * Keeps references to the caller's list, player, JNI bridge and database service; getView and
	 * the handlers rely on all of them being non-null.
	 */
	public ChatMessageAdapter(ChatMessageAcivity activity,
							  ListView listView,
							  ArrayList<Message> messages,
							  AudioRecorder2Mp3Util mRecorder,
							  UserInfor My,
							  QihuaJni qihuaJni,
							  DBSevice dbSevice) {
		super();
		this.activity = activity;
		this.listView = listView;
		this.messages = messages;
		this.mRecorder = mRecorder;
		this.dbSevice = dbSevice;
		this.My = My;
		this.qihuaJni = qihuaJni;
		// Options for the universal image loader, used by webSound to fetch voice files. Disk
		// caching matters there, because playback reads the downloaded file back from the disk
		// cache.
		holdOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon) // resource or drawable
				.showImageForEmptyUri(R.drawable.moren_icon) // resource or drawable
				.showImageOnFail(R.drawable.moren_icon) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * Optional; the resend button reports the resent message to this listener when it is set.
	 */
	public void setChatMessageResendListener(ChatMessageResendListener chatMessageResendListener){
		this.chatMessageResendListener = chatMessageResendListener;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show up
	 * after the next notifyDataSetChanged.
	 */
	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/**
	 * 设置视频预览图片
	 */
	private void setVideoImage(String path, ImageView imageView, TextView textView) {
		try {
			if (new File(path).exists()) {
				File folder = new File(Constent.VIDEO_COVER_PATH);
				// Creates the cover folder if it is absent or a plain file sits in its place.
				if (!folder.exists() || folder.isFile()) {
					folder.mkdirs();
				}
				 String baseName=path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
				String url = Constent.VIDEO_COVER_PATH + baseName + ".jpg";
				// The cover is built only when its jpg does not exist yet, so each video is
				// decoded at most once.
				if(!new File(url).exists()){
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					Bitmap bitmap;
					try {
						mmr.setDataSource(path);
						bitmap = mmr.getFrameAtTime();
					} finally {
						// The retriever is released even if reading the frame throws.
						mmr.release();
					}
					// Covers are cut to a 100 dp square in pixels, so on a density-2 screen the
					// thumbnail is 200 x 200.
					int width = DataTools.dip2px(QIhuaAPP.getInstance(), 100);
					int height = DataTools.dip2px(QIhuaAPP.getInstance(), 100);
					Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bitmap, width, height);
					BitmapUtils.saveBitmap(bitmap2, url);
					// Both bitmaps are recycled only after the thumbnail has been written to disk;
					// Glide then loads the saved file.
					bitmap.recycle();
					bitmap2.recycle();
				}
				Glide.with(QIhuaAPP.getInstance())
						.load("file://"+url).into(imageView);
			} else {//没有这个文件

				if (textView != null) {
					textView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return this.messages == null ? 0 : this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position only, so ids shift when messages are added or removed.
		return position;
	}



	public void setAvartaLongClickListener(AvatarLongClickListener avatarLongClickListener){
		this.avatarLongClickListener = avatarLongClickListener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessageViewHolder holder = null;
		if (convertView == null) {
			holder = new ChatMessageViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, null);
			holder.send_message_center_hide_strText = (TextView) convertView.findViewById(R.id.send_message_center_hide_strText);
			holder.send_message_center_hide_time = (TextView) convertView.findViewById(R.id.send_message_center_hide_time);
			holder.sendMessageItem_left_parentLayout_Ll = (LinearLayout) convertView.findViewById(R.id.sendMessageItem_left_parentLayout_Ll);
			holder.sendMessageItem_right_parentLayout_Rl = (RelativeLayout) convertView.findViewById(R.id.sendMessageItem_right_parentLayout_Rl);
			holder.RightContent = convertView.findViewById(R.id.layoutRightContent);
			holder.LeftContent = convertView.findViewById(R.id.layoutLeftContent);
			holder.sendMessageItem_left_user_headImg = (ImageView) convertView.findViewById(R.id.sendMessageItem_left_user_headImg);
			holder.sendMessageItem_right_user_headImg = (ImageView) convertView.findViewById(R.id.sendMessageItem_right_user_headImg);
			holder.sendMessageItem_left_userName_Tv = (TextView) convertView.findViewById(R.id.sendMessageItem_left_userName_Tv);
			holder.sendMessageItem_left_unReadIcon_img = (ImageView) convertView.findViewById(R.id.sendMessageItem_left_unReadIcon_img);
			holder.sendMessageItem_left_text_EmojiconTv = (TextView) convertView.findViewById(R.id.sendMessageItem_left_text_EmojiconTv);
			holder.sendMessageItem_right_text_EmojiconTv = (TextView) convertView.findViewById(R.id.sendMessageItem_right_text_EmojiconTv);
			holder.imgRightVideoPlay = (ImageView)convertView.findViewById(R.id.imgRightVideoPlay);
			holder.video_play_right_img = (ImageView)convertView.findViewById(R.id.video_play_right_img);
			holder.video_touch_right_tv = (TextView)convertView.findViewById(R.id.video_touch_right_tv);
			holder.imgLeftVideoPlay = (ImageView)convertView.findViewById(R.id.imgLeftVideoPlay);
			holder.video_play_left_img = (ImageView)convertView.findViewById(R.id.video_play_left_img);
			holder.video_touch_left_tv = (TextView)convertView.findViewById(R.id.video_touch_left_tv);
			holder.RightWheel = (ProgressWheel) convertView.findViewById(R.id.imgRightVideoProgress);
			holder.LeftWheel = (ProgressWheel) convertView.findViewById(R.id.imgLeftVideoProgress);
			holder.proRight = (ProgressBar)convertView.findViewById(R.id.proRight);
			holder.proRight1 = (ProgressBar)convertView.findViewById(R.id.proRight1);
			holder.sendMessageItem_left_ProgressBar = (ProgressBar) convertView.findViewById(R.id.sendMessageItem_left_ProgressBar);
			holder.layout_image_right = (FrameLayout) convertView.findViewById(R.id.layout_image_right);
			holder.pb_image_progressbar_right = (ProgressBar) convertView.findViewById(R.id.pb_image_progressbar_right);
			holder.sendMessageItem_right_sendImg_progressbar_Tv = (TextView) convertView.findViewById(R.id.sendMessageItem_right_sendImg_progressbar_Tv);
			holder.sendMessageItem_right_picture_Img = (ImageView) convertView.findViewById(R.id.sendMessageItem_right_picture_Img);
			holder.sendMessageItem_left_picture_Img = (ImageView) convertView.findViewById(R.id.sendMessageItem_left_picture_Img);
			holder.sendMessageItem_left_sound_parentLayout_Ll = (LinearLayout) convertView.findViewById(R.id.sendMessageItem_left_sound_parentLayout_Ll);
			holder.sendMessageItem_right_sound_parentLayout_Ll = (LinearLayout) convertView.findViewById(R.id.sendMessageItem_right_sound_parentLayout_Ll);
			holder.sendMessageItem_left_soundTimeLenth_Tv = (TextView) convertView.findViewById(R.id.sendMessageItem_left_soundTimeLenth_Tv);
			holder.sendMessageItem_right_soundTimeLenth_Tv = (TextView) convertView.findViewById(R.id.sendMessageItem_right_soundTimeLenth_Tv);
			holder.sendMessageItem_right_video_parentLayout_Rl = (RelativeLayout) convertView.findViewById(R.id.sendMessageItem_right_video_parentLayout_Rl);
			holder.sendMessageItem_left_video_parentLayout_Rl = (RelativeLayout) convertView.findViewById(R.id.sendMessageItem_left_video_parentLayout_Rl);
			holder.send_message_right_sendError_icon = (ImageView) convertView.findViewById(R.id.send_message_right_sendError_icon);
			holder.ErrorRight1 = (ImageView) convertView.findViewById(R.id.ErrorRight1);
			holder.LeftSoundImage = (ImageView)convertView.findViewById(R.id.Leftsoundimg);
			holder.LeftProgressSound = (ProgressBar)convertView.findViewById(R.id.Leftsoundprogress);
			holder.RightSoundImage = (ImageView)convertView.findViewById(R.id.Rightsoundimg);
			holder.RightProgressSound = (ProgressBar)convertView.findViewById(R.id.Rightsoundprogress);
			holder.progressBarFile = (ProgressBar) convertView.findViewById(R.id.Right_progress);
			holder.Left_progress = (ProgressBar) convertView.findViewById(R.id.Left_progress);

			holder.sendMessageItem_left_fileMsg_parentLayout_Ll = (LinearLayout) convertView.findViewById(R.id.sendMessageItem_left_fileMsg_parentLayout_Ll);
			holder.sendMessageItem_right_fileMsg_parentLayout_Ll = (LinearLayout) convertView.findViewById(R.id.sendMessageItem_right_fileMsg_parentLayout_Ll);
			holder.sendMessageItem_right_fileHead_Img = (ImageView) convertView.findViewById(R.id.sendMessageItem_right_fileHead_Img);
			// The right file name is looked up inside the right file layout, not the whole row.
			holder.sendMessageItem_right_fileName_Tv = (TextView) holder.sendMessageItem_right_fileMsg_parentLayout_Ll.findViewById(R.id.sendMessageItem_right_fileName_Tv);
			holder.sendMessageItem_right_fileSize_Tv = (TextView) convertView.findViewById(R.id.sendMessageItem_right_fileSize_Tv);
			holder.sendMessageItem_right_fileStatus_Tv = (TextView) convertView.findViewById(R.id.sendMessageItem_right_fileStatus_Tv);
			convertView.setTag(holder);
		} else {
			holder = (ChatMessageViewHolder) convertView.getTag();
		}




		// A recycled row keeps whatever the previous message showed, so every optional view is
		// hidden here before configView reveals only the ones this message needs.
		holder.sendMessageItem_right_text_EmojiconTv.setVisibility(View.GONE);
		holder.sendMessageItem_left_text_EmojiconTv.setVisibility(View.GONE);
		holder.sendMessageItem_left_ProgressBar.setVisibility(View.GONE);
		holder.proRight.setVisibility(View.GONE);
		holder.proRight1.setVisibility(View.GONE);
		holder.sendMessageItem_left_sound_parentLayout_Ll.setVisibility(View.GONE);
		holder.sendMessageItem_right_sound_parentLayout_Ll.setVisibility(View.GONE);
		holder.send_message_right_sendError_icon.setVisibility(View.GONE);
		holder.ErrorRight1.setVisibility(View.GONE);
		holder.RightWheel.setVisibility(View.GONE);
		holder.sendMessageItem_left_unReadIcon_img.setVisibility(View.GONE);

		holder.send_message_center_hide_strText.setVisibility(View.GONE);
		holder.send_message_center_hide_time.setVisibility(View.GONE);

		holder.sendMessageItem_right_fileMsg_parentLayout_Ll.setVisibility(View.GONE);
		holder.sendMessageItem_left_fileMsg_parentLayout_Ll.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the space of the size label in the file bubble.
		holder.sendMessageItem_right_fileSize_Tv.setVisibility(View.INVISIBLE);
		holder.sendMessageItem_right_sendImg_progressbar_Tv.setVisibility(View.GONE);
		holder.sendMessageItem_right_video_parentLayout_Rl.setVisibility(View.GONE);
		holder.sendMessageItem_left_video_parentLayout_Rl.setVisibility(View.GONE);
		holder.video_touch_left_tv.setVisibility(View.GONE);
		holder.video_touch_right_tv.setVisibility(View.GONE);
		holder.video_play_left_img.setVisibility(View.GONE);
		holder.video_play_right_img.setVisibility(View.GONE);

		// Listeners are rebound on every bind; the position tags set here and in the config
		// methods are what onClick and onLongClick use to find the message.
		holder.LeftContent.setOnClickListener(this);
		holder.LeftContent.setOnLongClickListener(this);
		holder.sendMessageItem_right_text_EmojiconTv.setOnLongClickListener(this);
		holder.sendMessageItem_right_text_EmojiconTv.setTag(position);
		holder.RightContent.setOnClickListener(this);
		holder.RightContent.setOnLongClickListener(this);
		holder.sendMessageItem_left_text_EmojiconTv.setOnLongClickListener(this);
		holder.sendMessageItem_left_text_EmojiconTv.setTag(position);
		// Both text bubbles share the long-press filter, so a long press shows the menu without
		// also triggering the text view's own tap handling.
		holder.sendMessageItem_right_text_EmojiconTv.setOnTouchListener(autoLinkTouchListener);
		holder.sendMessageItem_left_text_EmojiconTv.setOnTouchListener(autoLinkTouchListener);
		holder.send_message_right_sendError_icon.setOnClickListener(this);
		holder.ErrorRight1.setOnClickListener(this);

		configView(position, holder);
		return convertView;
	}


	/**
	 * Decides the time header and the side of the row. Position 0 has no earlier message, so
	 * oldDateTime stays 0 and the comparison is against time 0.
	 */
	private void configView(int position, ChatMessageViewHolder holder) {

		Date date = null;


		long oldDateTime = 0;
		// A previous message whose sendtime fails to parse is treated like no previous message.
		if (position > 0 && (date = StringUtils.parseDate(messages.get(position - 1).sendtime)) != null) {
			oldDateTime = date.getTime();
		}

		long nowDateTime = 0;
		date = StringUtils.parseDate(messages.get(position).sendtime);
		if (date != null) {
			nowDateTime = date.getTime();
		}

		String formatTimeString = Utility.formatChatTime(oldDateTime, nowDateTime);
		// Utility.formatChatTime returns an empty string when no header is needed; the header text
		// itself comes from StringUtils.getNewsData, not from that returned string.
		if (!TextUtils.isEmpty(formatTimeString)) {

			holder.send_message_center_hide_time.setVisibility(View.VISIBLE);
			holder.send_message_center_hide_time.setText(""+StringUtils.getNewsData(messages.get(position).sendtime));

		}


		// Type 9 is drawn as a centered line of text with both bubble sides hidden.
		if (messages.get(position).msgtype == 9) {

			holder.send_message_center_hide_strText.setText(messages.get(position).content);
			holder.send_message_center_hide_strText.setVisibility(View.VISIBLE);
			holder.sendMessageItem_left_parentLayout_Ll.setVisibility(View.GONE);
			holder.sendMessageItem_right_parentLayout_Rl.setVisibility(View.GONE);

		} else {

			// Messages from the logged-in account go on the right. Messages the account sent to
			// itself are split by deviceType: 2 goes on the right and anything else on the left.
			if (messages.get(position).fromuser.equals(My.Account)) {
				if (messages.get(position).fromuser.equals(messages.get(position).touser)) {
					if (messages.get(position).deviceType == 2) {//手机端
						configSendView(position, holder);
					} else {//PC端
						configReceiveView(position, holder);
					}
				} else {
					configSendView(position, holder);//自己发送的消息
				}
			} else {
				configReceiveView(position, holder);//别人发给自己的消息
			}
		}

	}


	/**
	 * Fills the left (received) side. It sets the sender label and avatar, then the one sub-view
	 * that matches msgtype: 0 text, 7 voice, 5 file, 6 picture, 8 video.
	 */
	private void configReceiveView(int position, ChatMessageViewHolder holder) {


		Message msg = messages.get(position);

		// The ID string tag lets updateFileDownloadProgress find this file bubble with
		// listView.findViewWithTag while the row is on screen.
		holder.sendMessageItem_left_fileMsg_parentLayout_Ll.setTag(msg.ID + "");
		if (msg.userInfor != null) {

			String Acount = "";
			// Deleted senders get the "(deleted)" suffix; a missing userInfor shows "deleted :"
			// instead.
			if (msg.userInfor.Deleted == 1) {
				Acount = msg.userInfor.Name + "(已删除)";
			} else {
				Acount = msg.userInfor.Name + ":";
			}
			holder.sendMessageItem_left_userName_Tv.setText(Acount);

		} else {
			holder.sendMessageItem_left_userName_Tv.setText("已删除 :");
		}
		holder.sendMessageItem_left_userName_Tv.setVisibility(View.VISIBLE);
		holder.sendMessageItem_left_user_headImg.setOnClickListener(this);
		holder.sendMessageItem_left_user_headImg.setOnLongClickListener(this);
		holder.sendMessageItem_left_user_headImg.setTag(position);
		if (msg.userInfor != null) {
			String imagUrl = QIhuaAPP.getSeverUrl(msg.userInfor.user_icon) + msg.userInfor.user_icon;

			Glide.with(QIhuaAPP.getInstance())
					.load(imagUrl)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.placeholder(R.drawable.moren_icon)
					.into(holder.sendMessageItem_left_user_headImg);
		} else {
			Glide.with(QIhuaAPP.getInstance())
					.load(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.placeholder(R.drawable.moren_icon)
					.into(holder.sendMessageItem_left_user_headImg);
		}

		// A message to oneself shows the fixed device icon instead of a user avatar and hides the
		// name. This second Glide request replaces the avatar loaded just above.
		if (msg.fromuser.equals(msg.touser)) {
			Glide.with(QIhuaAPP.getInstance())
					.load(R.drawable.message_ispc)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.into(holder.sendMessageItem_left_user_headImg);

			holder.sendMessageItem_left_userName_Tv.setVisibility(View.GONE);
		}
		holder.sendMessageItem_left_parentLayout_Ll.setVisibility(View.VISIBLE);
		holder.sendMessageItem_right_parentLayout_Rl.setVisibility(View.GONE);
		holder.sendMessageItem_left_picture_Img.setVisibility(View.GONE);
		holder.Left_progress.setVisibility(View.GONE);
		holder.imgLeftVideoPlay.setVisibility(View.GONE);
		holder.LeftWheel.setVisibility(View.GONE);

		// Position tags on the left layouts: onClick reads LeftContent's tag, and
		// leftItemContentClick finds the progress bar through the clicked view's parent.
		holder.sendMessageItem_left_parentLayout_Ll.setTag(position);
		holder.LeftContent.setTag(position);

		if (msg.msgtype == 0) {

			holder.sendMessageItem_left_text_EmojiconTv.setVisibility(View.VISIBLE);
			// A bare carriage return is widened to CR LF so line breaks show in the text view.
			holder.sendMessageItem_left_text_EmojiconTv.setText(msg.content.replace("\r", "\r\n"));

		} else if (msg.msgtype == 7) { //表示语音类型的消息

			holder.sendMessageItem_left_soundTimeLenth_Tv.setText(msg.duration + "\"");
			holder.sendMessageItem_left_text_EmojiconTv.setText("声音");
			holder.sendMessageItem_left_sound_parentLayout_Ll.setVisibility(View.VISIBLE);
			// The bubble width grows with the clip length: 10 seconds gives 10 * 2 + 50 = 70 dp,
			// converted to pixels. duration must be a numeric string or Integer.valueOf throws.
			int paohweidth = (Integer.valueOf(msg.duration) * 2) + 50;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.sendMessageItem_left_sound_parentLayout_Ll.getLayoutParams();
			layoutParams.width = DataTools.dip2px(activity, paohweidth);
			holder.sendMessageItem_left_sound_parentLayout_Ll.setLayoutParams(layoutParams);

			// Only the row whose position equals PlayPostion shows the spinner; every other voice
			// row shows the speaker icon.
			if (PlayPostion == position) {
				holder.LeftSoundImage.setVisibility(View.GONE);
				holder.LeftProgressSound.setVisibility(View.VISIBLE);
			} else {
				holder.LeftSoundImage.setVisibility(View.VISIBLE);
				holder.LeftProgressSound.setVisibility(View.GONE);
			}

			// A voice message still marked unseen (seeflag 0) shows the unread dot;
			// leftItemContentClick sets seeflag to 1 when it is played.
			if (msg.seeflag != null && msg.seeflag == 0) {
				holder.sendMessageItem_left_unReadIcon_img.setVisibility(View.VISIBLE);
			} else {
				holder.sendMessageItem_left_unReadIcon_img.setVisibility(View.GONE);
			}
		} else if (msg.msgtype == 5) {//如果是文件类型
			holder.sendMessageItem_left_fileMsg_parentLayout_Ll.setVisibility(View.VISIBLE);

			ImageView fileIcon = (ImageView) holder.sendMessageItem_left_fileMsg_parentLayout_Ll.findViewById(R.id.sendMessageItem_left_fileHead_Img);
			Utility.setFujianIcon(fileIcon, msg.filepath);

			TextView fileName = (TextView) holder.sendMessageItem_left_fileMsg_parentLayout_Ll.findViewById(R.id.sendMessageItem_left_fileName_Tv);
			fileName.setText(FileUtils.UrlFileName(msg.filepath));

			TextView fileSize = (TextView) holder.sendMessageItem_left_fileMsg_parentLayout_Ll.findViewById(R.id.sendMessageItem_left_fileSize_Tv);
			TextView fileStatus = (TextView) holder.sendMessageItem_left_fileMsg_parentLayout_Ll.findViewById(R.id.sendMessageItem_left_fileStatus_Tv);
			FileUtils fileUtils = new FileUtils();
			String path = msg.localpath;

			String size = "";
			// With no usable local file, the size comes from the message and the status reads "not
			// downloaded". Otherwise the real file length is shown with "downloaded".
			if (TextUtils.isEmpty(path) || !fileUtils.isFilePathExist(path)) {

				if (msg.filesize != null) {
					size = Utility.formatThemeSize(msg.filesize);
				}
				fileStatus.setText("未下载");
			} else {
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					size = Utility.formatThemeSize(file.length());
				}
				fileStatus.setText("已下载");
			}
			fileSize.setText(size);

			// Any nonzero sendProgressType means a transfer is running, which overrides the status
			// with "downloading" and shows the bar.
			if (msg.sendProgressType == 0) {
				holder.Left_progress.setVisibility(View.GONE);
			} else {
				holder.Left_progress.setVisibility(View.VISIBLE);
				holder.Left_progress.setProgress(msg.sendProgressInt);
				fileStatus.setText("下载中");
			}
		} else if (msg.msgtype == 6) {//如果是图片类型
			holder.sendMessageItem_left_picture_Img.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = holder.sendMessageItem_left_picture_Img.getLayoutParams();
			String imgSize = msg.imageSize;
			// imageSize is "width x height" text. For example "800x600" splits into 800 and 600,
			// and QihuaJni turns those into a display size with 400 as the limit argument. Without
			// a size the view is fixed at 200 x 200 pixels.
			if (!TextUtils.isEmpty(imgSize)) {
				if (!TextUtils.isEmpty(imgSize)) {
					int with = Integer.valueOf(imgSize.split("x")[0]);
					int height = Integer.valueOf(imgSize.split("x")[1]);
					layoutParams.width = qihuaJni.CalculatePictureX(with, height, 400);
					layoutParams.height = qihuaJni.CalculatePictureY(with, height, 400);
				}
			} else {
				layoutParams.width = 200;
				layoutParams.height = 200;
			}
			holder.sendMessageItem_left_picture_Img.setLayoutParams(layoutParams);
			// The picture is always loaded from the file server URL, built as server prefix plus
			// content path.
			String imagUrl = getSeverUrl(msg.content) + msg.content;//网络路径

			Glide.with(QIhuaAPP.getInstance())
					.load(imagUrl)
					.placeholder(R.drawable.pic_default_round)
					.into(holder.sendMessageItem_left_picture_Img);
		} else if (msg.msgtype == 8) {//视频类型
			holder.imgLeftVideoPlay.setImageResource(R.drawable.chat_video_bg);
			holder.sendMessageItem_left_video_parentLayout_Rl.setVisibility(View.VISIBLE);
			holder.video_touch_left_tv.setVisibility(View.GONE);
			// Idle videos show the cover and play icon. During transfer the cover is made
			// INVISIBLE (keeping its space) and the wheel is shown.
			if (msg.sendProgressType == 0) {//未下载
				holder.imgLeftVideoPlay.setVisibility(View.VISIBLE);
				holder.LeftWheel.setVisibility(View.GONE);
				holder.video_play_left_img.setVisibility(View.VISIBLE);
			} else {//视频下载时显示
				holder.imgLeftVideoPlay.setVisibility(View.INVISIBLE);
				holder.LeftWheel.setVisibility(View.VISIBLE);
				holder.video_play_left_img.setVisibility(View.GONE);
				// Progress runs from 0 to 1000 and the wheel takes degrees. Example: 500 gives
				// round(360 * 500 / 1000) = 180.
				int progress = Math.round(360 * (float) msg.sendProgressInt / 1000);
				holder.LeftWheel.setProgress(progress);
			}
			FileUtils fileUtils = new FileUtils();
			// Received videos are expected under the app download folder, named after the last
			// part of the content URL.
			String path = fileUtils.Path() + "/qihua/downloder/" + FileUtils.UrlFileName(msg.content);
			if (msg.sendProgressType == 0) {
				// The "tap" hint only shows for a missing video when no transfer is running.
				setVideoImage(path, holder.imgLeftVideoPlay, holder.video_touch_left_tv);
			} else {
				setVideoImage(path, holder.imgLeftVideoPlay, null);
			}

		}

		// The full server URL of the content is stored on the left progress bar.
		// leftItemContentClick and webSound read it back as the download URL and as a check that
		// the row still shows this message.
		holder.sendMessageItem_left_ProgressBar.setTag(getSeverUrl(msg.content) + msg.content);

	}

	/**
	 * Fills the right (sent) side with avatar, tags and error buttons, then delegates to the
	 * per-type method for msgtype 0, 7, 5, 6 or 8.
	 */
	private void configSendView(int position, ChatMessageViewHolder holder) {
		Message msg = messages.get(position);

		// The ID string tag on the right layout is what the update*Progress methods search for
		// with findViewWithTag.
		holder.sendMessageItem_right_parentLayout_Rl.setTag(msg.ID + "");
		holder.sendMessageItem_right_user_headImg.setTag(position);
		holder.sendMessageItem_right_user_headImg.setOnClickListener(this);
		holder.sendMessageItem_left_parentLayout_Ll.setVisibility(View.GONE);
		holder.sendMessageItem_right_parentLayout_Rl.setVisibility(View.VISIBLE);
		holder.progressBarFile.setVisibility(View.GONE);
		holder.layout_image_right.setVisibility(View.GONE);
		holder.imgRightVideoPlay.setVisibility(View.GONE);
		holder.proRight1.setTag(getSeverUrl(msg.content) + msg.content);
		holder.proRight.setTag(getSeverUrl(msg.content) + msg.content);
		holder.RightContent.setTag(position);

		// Both error buttons carry the position so onClick can build the popup menu for the failed
		// message.
		holder.ErrorRight1.setTag(position);// 发送失败按钮
		holder.send_message_right_sendError_icon.setTag(position);// 文件消息发送失败按钮

		// Unlike the left side, msg.userInfor is read here without a null check.
		String imagUrl = getSeverUrl(msg.userInfor.user_icon) + msg.userInfor.user_icon;

		Glide.with(QIhuaAPP.getInstance())
				.load(imagUrl)
				.placeholder(R.drawable.moren_icon)
				.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				.into(holder.sendMessageItem_right_user_headImg);

		// Messages to oneself replace the avatar with the fixed device icon.
		if (msg.fromuser.equals(msg.touser)) {
			Glide.with(QIhuaAPP.getInstance())
					.load(R.drawable.message_isphone)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.into(holder.sendMessageItem_right_user_headImg);
		}

		if (msg.msgtype == 0) {//如果是文本类型消息
			configSendItemForText(holder, msg, position);
		} else if (msg.msgtype == 7) {//如果是语音类型消息
			configSendItemForSound(holder, msg, position);
		} else if (msg.msgtype == 5) {//如果是文件类型
			configSendItemForFile(holder, msg, position);

		} else if (msg.msgtype == 6) {//如果是图片类型
			configSendItemForPicture(holder, msg);

		} else if (msg.msgtype == 8) {//如果是视频类型
			configSendItemForVideo(holder, msg);
		}


	}

	/**
	 * Shows the text bubble, the small spinner while sending is 1, and the retry icon when
	 * sendfail is 1.
	 */
	private void configSendItemForText(ChatMessageViewHolder holder, Message msg, int position) {

		MLog.i("ChatMessageAdapter", "=文字消息==content : " + msg.content + " sendfail : " + msg.sendfail);

		holder.sendMessageItem_right_text_EmojiconTv.setVisibility(View.VISIBLE);
		holder.sendMessageItem_right_text_EmojiconTv.setText(msg.content.replace("\r", "\r\n"));

		// The spinner is only ever switched on here; getView has already hidden it for the
		// recycled row.
		if (null != msg.sending) {
			if (messages.get(position).sending == 1) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
		}

		if (null != msg.sendfail) {
			if (msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Voice version of the sent bubble: same width rule as the received side (duration * 2 + 50
	 * dp) and the same PlayPostion spinner swap.
	 */
	private void configSendItemForSound(ChatMessageViewHolder holder, Message msg, int position) {
		holder.sendMessageItem_right_sound_parentLayout_Ll.setVisibility(View.VISIBLE);
		int pohweidth = (Integer.valueOf(msg.duration) * 2) + 50;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.sendMessageItem_right_sound_parentLayout_Ll.getLayoutParams();
		layoutParams.width = DataTools.dip2px(activity, pohweidth);
		holder.sendMessageItem_right_sound_parentLayout_Ll.setLayoutParams(layoutParams);
		holder.sendMessageItem_right_soundTimeLenth_Tv.setText(msg.duration + "\"");
		if (position == PlayPostion) {
			holder.RightSoundImage.setVisibility(View.GONE);
			holder.RightProgressSound.setVisibility(View.VISIBLE);
		} else {
			holder.RightSoundImage.setVisibility(View.VISIBLE);
			holder.RightProgressSound.setVisibility(View.GONE);
		}
		if (null != msg.sending) {
			if (msg.sending == 1) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
		}

		if (null != msg.sendfail) {
			if (msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * File bubble status: "not downloaded" when there is no local path, the file is gone, or its
	 * length differs from the known filesize. Otherwise the status stays blank.
	 */
	private void configSendItemForFile(ChatMessageViewHolder holder, Message msg, int position) {
		holder.sendMessageItem_right_fileMsg_parentLayout_Ll.setVisibility(View.VISIBLE);
		holder.sendMessageItem_right_fileSize_Tv.setVisibility(View.VISIBLE);

		Utility.setFujianIcon(holder.sendMessageItem_right_fileHead_Img, msg.filepath);
		holder.sendMessageItem_right_fileName_Tv.setText(FileUtils.UrlFileName(messages.get(position).filepath));
		holder.sendMessageItem_right_fileStatus_Tv.setText(""); //预设为空
		String size = "";
		if (msg.filesize != null) {
			size = Utility.formatThemeSize(msg.filesize);
		}

		if (TextUtils.isEmpty(msg.localpath)) {
			holder.sendMessageItem_right_fileStatus_Tv.setText("未下载");
		} else {
			File file = new File(msg.localpath);
			if (file.exists()) {
				if (msg.filesize != null && file.length() != msg.filesize) {
					holder.sendMessageItem_right_fileStatus_Tv.setText("未下载");
				}
				// The size label prefers the message's filesize and falls back to the local file's
				// length.
				if (TextUtils.isEmpty(size)) {
					size = Utility.formatThemeSize(file.length());
				}
			} else {
				holder.sendMessageItem_right_fileStatus_Tv.setText("未下载");
			}
		}
		holder.sendMessageItem_right_fileSize_Tv.setText(size);

		if (msg.sendProgressType == 0) {
			holder.progressBarFile.setVisibility(View.GONE);
		} else {
			holder.progressBarFile.setVisibility(View.VISIBLE);
			holder.progressBarFile.setProgress(msg.sendProgressInt);
			// While transferring, a message that already has content and a nonzero msgid is being
			// downloaded; otherwise it is still being uploaded.
			if (!TextUtils.isEmpty(msg.content) && msg.msgid != null && msg.msgid != 0) {
				holder.sendMessageItem_right_fileStatus_Tv.setText("下载中");
			} else {
				holder.sendMessageItem_right_fileStatus_Tv.setText("上传中");
			}
		}

		if (null != msg.sending) {
			if (msg.sending == 1) {
				holder.proRight.setVisibility(View.VISIBLE);
			}
		}
		if (null != msg.sendfail) {
			// A failed send shows the file retry icon and hides the progress bar even if a
			// transfer was marked as running.
			if (msg.sendfail == 1) {
				holder.send_message_right_sendError_icon.setVisibility(View.VISIBLE);
				holder.progressBarFile.setVisibility(View.GONE);
			} else {
				holder.send_message_right_sendError_icon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the picture size like the received side, then prefers the local file and falls back to
	 * the server URL when the local copy is missing.
	 */
	private void configSendItemForPicture(ChatMessageViewHolder holder, Message msg) {

		MLog.i("ChatMessageAdapter", " sendfail : " + msg.sendfail + " sendProgressInt : " + msg.sendProgressInt);
		MLog.i("ChatMessageAdapter", "=图片消息== msg.content : " + msg.content + "==size==" + msg.imageSize);
		MLog.i("ChatMessageAdapter", "=图片消息== msg.localpath : " + msg.localpath + "==size==" + msg.imageSize);

		holder.layout_image_right.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = holder.sendMessageItem_right_picture_Img.getLayoutParams();
		int width, height;
		if (!TextUtils.isEmpty(msg.imageSize)) {
			String imgSize = msg.imageSize;
			if (!TextUtils.isEmpty(imgSize)) {
				width = Integer.valueOf(imgSize.split("x")[0]);
				height = Integer.valueOf(imgSize.split("x")[1]);
				layoutParams.width = qihuaJni.CalculatePictureX(width, height, 400);
				layoutParams.height = qihuaJni.CalculatePictureY(width, height, 400);
			}
		} else {
			layoutParams.height = 200;
			layoutParams.width = 200;
		}
		holder.sendMessageItem_right_picture_Img.setLayoutParams(layoutParams);

		String imagUrl = "file://" + msg.localpath;//本地路径
		if (!FileHelper.checkFileExists(msg.localpath)) {// 先判断本地

			imagUrl = getSeverUrl(msg.content) + msg.content;//网络路径
			Glide.with(QIhuaAPP.getInstance())
					.load(imagUrl)
					.placeholder(R.drawable.pic_default_round)
					.into(holder.sendMessageItem_right_picture_Img);
		} else {
			Glide.with(QIhuaAPP.getInstance())
					.load(imagUrl)
					.placeholder(R.drawable.pic_default)
					.into(holder.sendMessageItem_right_picture_Img);
		}

		// Unlike text and voice, this branch also hides the spinner explicitly when sending is not
		// 1.
		if (null != msg.sending) {
			if (msg.sending == 1) {
				holder.proRight1.setVisibility(View.VISIBLE);
			} else {
				holder.proRight1.setVisibility(View.GONE);
			}
		}
		if (null != msg.sendfail) {
			if (msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}
		}


	}


	/**
	 * Sent video bubble: the same idle/transfer swap and 0..1000 to degrees conversion as the
	 * received side; the cover is built from the local file path.
	 */
	private void configSendItemForVideo(ChatMessageViewHolder holder, Message msg) {
		holder.imgRightVideoPlay.setImageResource(R.drawable.chat_video_bg);
		holder.sendMessageItem_right_video_parentLayout_Rl.setVisibility(View.VISIBLE);
		holder.video_touch_right_tv.setVisibility(View.GONE);
		if (msg.sendProgressType == 0) {
			holder.imgRightVideoPlay.setVisibility(View.VISIBLE);
			holder.RightWheel.setVisibility(View.GONE);
			holder.video_play_right_img.setVisibility(View.VISIBLE);
		} else {//视频传输时显示进度
			holder.imgRightVideoPlay.setVisibility(View.INVISIBLE);
			holder.RightWheel.setVisibility(View.VISIBLE);
			holder.video_play_right_img.setVisibility(View.GONE);
			int progress = Math.round(360 * (float) msg.sendProgressInt / 1000);
			holder.RightWheel.setProgress(progress);
		}
		if (null != msg.sending) {
			if (msg.sending == 1) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
		}
		if (null != msg.sendfail) {
			if (msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}
		}
		setVideoImage(msg.localpath, holder.imgRightVideoPlay, null);
	}



	/**
	 * Image-loader options built in the constructor and passed to webSound for voice downloads.
	 */
	protected DisplayImageOptions holdOptions;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layoutLeftContent:
				leftItemContentClick(v, messages.get(Integer.valueOf(v.getTag().toString())));
				break;
			case R.id.layoutRightContent:
				rightItemContentClick(v, messages.get(Integer.valueOf(v.getTag().toString())));
				break;
			case R.id.sendMessageItem_left_user_headImg: {//左边头像点击事件
				// Avatars of senders missing from the database or marked deleted do nothing when
				// tapped.
				UserInfor userInfor = dbSevice.getUserInfor(messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
				if (userInfor == null || userInfor.Deleted == 1) {
					return;
				}
				Message message = messages.get(Integer.valueOf(v.getTag().toString()));
				// Self-addressed messages show a device icon, so tapping that avatar opens
				// nothing.
				if (message.touser.equals(message.fromuser)) {
					break;
				}
				Intent intent = new Intent(v.getContext(), UserInforAcitvity.class);
				intent.putExtra("UserInfor", messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
				v.getContext().startActivity(intent);
				break;
			}
			case R.id.sendMessageItem_right_user_headImg: {//右边头像点击事件
				Message message = messages.get(Integer.valueOf(v.getTag().toString()));
				if (message.touser.equals(message.fromuser)) {
					break;
				}
				Intent intent = new Intent(v.getContext(), PersonalInfoActivity.class);
				intent.putExtra("UserInfor", messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
				v.getContext().startActivity(intent);
				break;
			}
			// The file and non-file retry icons open the same popup, placed at the icon's x and 50
			// dp above it (see getYOffSet).
			case R.id.send_message_right_sendError_icon: {//文件消息发送失败，弹出菜单
				int[] location = new int[2];
				int tag = Integer.valueOf(v.getTag().toString());
				menuPushPopup = makeDownPopupMenu(messages.get(tag), tag, v.getContext());
				v.getLocationOnScreen(location);
				menuPushPopup.showAtLocation(v, 0, location[0], getYOffSet(v.getContext(), location[1]));
				break;
			}
			case R.id.ErrorRight1: {//消息发送失败，弹出菜单
				int[] location = new int[2];
				int tag = Integer.valueOf(v.getTag().toString());
				menuPushPopup = makeDownPopupMenu(messages.get(tag), tag, v.getContext());
				v.getLocationOnScreen(location);
				menuPushPopup.showAtLocation(v, 0, location[0], getYOffSet(v.getContext(), location[1]));
				break;
			}

		}
	}

	/**
	 * Handles a tap on the sent bubble: voice toggles playback, file opens or downloads, picture
	 * opens the gallery, video opens an external player.
	 */
	private void rightItemContentClick(View view, final Message msg) {
		if (msg.msgtype == 7) {
			PlayPostion = Integer.valueOf(view.getTag().toString());
			final int position = PlayPostion;
			// The listener is replaced on every tap and closes over this position. A stop (0)
			// clears the spinner and a play (2) puts it back on this row.
			mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
				@Override
				public void onStateChanged(int state) {
					// 0: 停止播放, 2: 正在播放
					if (state == 0) {
						SOUND_STATE_PLAYING = false;
						PlayPostion = -1;
					} else if (state == 2) {
						SOUND_STATE_PLAYING = true;
						PlayPostion = position;
					}
					notifyDataSetChanged();
				}

				@Override
				public void onError(int errorCode) {

				}
			});
			// A tap while something is playing stops it instead of starting this clip.
			if (!SOUND_STATE_PLAYING) {//如果没处于声音播放状态
				mRecorder.startPlayback("" + msg.localpath);
			} else {
				mRecorder.stopPlayback();
			}
			// The short delay redraws after the player has had a moment to report its state.
			mhHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			}, 50);
		} else if (msg.msgtype == 5) {
			// Taps are ignored while the file is downloading.
			if (msg.sendProgressType == 1 && !TextUtils.isEmpty(msg.content) && msg.msgid != null && msg.msgid != 0) {
				return;
			}
			FileUtils fileUtils = new FileUtils();

			String filePath = msg.localpath;
			// An existing local file whose length matches filesize is opened straight away.
			if (isFileEnable(msg)) {//判断本地文件是否存在

				Utility.OpenFile(filePath, view.getContext());
			} else {
				// Download needs both a file path and a server msgid; otherwise the "file not
				// found" toast is shown.
				if (!TextUtils.isEmpty(msg.filepath) && msg.msgid != null && msg.msgid != 0) {
					String fileName = getDownloadFileName(msg, fileUtils.Path() + "/qihua/downloder/");
					// Network state 0 means no connection and 1 downloads at once; any other value
					// asks for confirmation first.
					int NetState = Utility.isNetworkAvailable(activity);
					if (NetState == 0) {//没有网络的情况
						activity.showToast("网络无法连接");
					} else if (NetState == 1) { //有网络的情况下,并且是wifi状态的，就直接下载
						String url = getSeverUrl(msg.content) + msg.content;
						// The download handle from QihuaJni is stored in the activity's shared map
						// under the local message ID so the cancel button can stop it later.
						int ID = qihuaJni.GetMsgFile(url, fileName, 1);
						// The message is switched to "transferring" right away so the next redraw
						// shows the bar and further taps are ignored.
						msg.localpath = fileName;
						msg.sendProgressInt = 1;
						msg.sendProgressType = 1;
						ChatMessageAcivity.downloadFiles.put(msg.ID, ID);
						notifyDataSetChanged();
					} else {//有网络的情况下不是wifi状况
						new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean confirm) {

								if (confirm) {//选择确认下载
									msg.sendProgressInt = 1;
									msg.sendProgressType = 1;
									msg.localpath = fileName;
									String url = getSeverUrl(msg.content) + msg.content;
									int ID = qihuaJni.GetMsgFile(url, fileName, 1);
									ChatMessageAcivity.downloadFiles.put(msg.ID, ID);
									notifyDataSetChanged();
								}
							}
						}, activity);
					}
				} else {
					Toast.makeText(view.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (msg.msgtype == 6) {

			// Pictures open in the gallery with every picture message of the chat.
			view.getContext().startActivity(getBrowseIntent(msg));
		} else if (msg.msgtype == 8) {

			try {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri;
				// Concatenation turns a null localpath into the text "null", which is non-empty,
				// so a missing file of any kind ends in the "file expired" toast.
				String path = "" + msg.localpath;
				if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
					Toast.makeText(view.getContext(), "文件已失效", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(view.getContext(), "com.ixvivik.qihua.fileprovider", new File(path));
					videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.parse("file://" + msg.localpath);
				}
				videoIntent.setDataAndType(uri, "video/mp4");
				view.getContext().startActivity(videoIntent);
			} catch (Exception e) {
				Toast.makeText(view.getContext(), "系统中没有可以打开此类型文件的应用，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 单击左边视图响应事件
	 */
	private void leftItemContentClick(View view, Message msg) {
		ProgressBar progressBar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.sendMessageItem_left_ProgressBar);
		if (msg.msgtype == 7) {

			PlayPostion = Integer.valueOf(view.getTag().toString());
			final int position = PlayPostion;
			// Playing a voice message marks it seen both in the database and in memory, so the
			// unread dot goes away on redraw.
			dbSevice.updateMessageSeeflag(msg.ID);
			msg.seeflag = 1;
			// Voice is fetched with the image loader so it lands in the disk cache; webSound then
			// plays the cached file.
			webSound(mRecorder, progressBar, progressBar.getTag().toString(), ImageLoader.getInstance(), holdOptions, position);
			mhHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			}, 50);

		} else if (msg.msgtype == 5) {
			// Taps are ignored while a transfer is already running.
			if (msg.sendProgressType == 1) {
				return;
			}
			FileUtils fileUtils = new FileUtils();
			String path = fileUtils.Path() + "/qihua/downloder/"; //保存到本地的路径
			final String localpath = msg.localpath;

			// Three cases: never downloaded gets a new unique name in the download folder; a path
			// whose file still exists is opened; a path whose file is gone is downloaded again to
			// the same path.
			if (TextUtils.isEmpty(localpath)) { //如果没有下载过这个文件

				final String filePath = getDownloadFileName(msg, path);
				int NetState = Utility.isNetworkAvailable(activity);
				if (NetState == 0) {
					activity.showToast("网络无法连接");
				} else if (NetState == 1) {
					msg.localpath = filePath;
					msg.sendProgressInt = 1;
					msg.sendProgressType = 1;
					int ID = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), filePath, 1);
					activity.downloadFiles.put(msg.ID, ID);
					notifyDataSetChanged();
				} else {
					new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean confirm) {

							if (confirm) {//下载不管是不是用的wifi，进来就要显示为下载状态。
								int ID = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), filePath, 1);
								msg.sendProgressInt = 1;
								msg.sendProgressType = 1;
								msg.localpath = filePath;
								activity.downloadFiles.put(msg.ID, ID);
								notifyDataSetChanged();
							}
						}
					}, activity);
				}
			} else if (fileUtils.isFilePathExist(localpath)) {//本地有文件的情况下直接打开文件
				Utility.OpenFile(localpath, view.getContext());
			} else {//本地文件已被删除，重新下载到原路径
				int NetState = Utility.isNetworkAvailable(activity);
				if (NetState == 0) {
					activity.showToast("网络无法连接");
				} else if (NetState == 1) {
					msg.sendProgressInt = 1;
					msg.sendProgressType = 1;
					int ID = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), localpath, 1);
					activity.downloadFiles.put(msg.ID, ID);
					notifyDataSetChanged();
				} else {
					new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean confirm) {

							if (confirm) {
								int ID = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), localpath, 1);
								msg.sendProgressInt = 1;
								msg.sendProgressType = 1;
								activity.downloadFiles.put(msg.ID, ID);
								notifyDataSetChanged();
							}
						}
					}, activity);
				}
			}
		} else if (msg.msgtype == 6) {
			 view.getContext().startActivity(getBrowseIntent(msg));
		} else if (msg.msgtype == 8) {
			FileUtils fileUtils = new FileUtils();
			// A received video counts as present when the download folder holds a file named after
			// the URL's last segment, and that file is opened.
			String path = fileUtils.Path() + "/qihua/downloder/" + FileUtils.UrlFileName(progressBar.getTag().toString());
			if (fileUtils.isFilePathExist(path)) {
				Utility.OpenFile(path, view.getContext());
			} else {
				// An absent video is only fetched when no transfer is running. It goes to the
				// folder returned by Utility.CreatSdcard, and the handle is stored for cancelling.
				if (msg.sendProgressType == 0) {
					String url = "" + progressBar.getTag().toString();
					String sdPath = Utility.CreatSdcard() + "/" + FileUtils.UrlFileName(progressBar.getTag().toString());
					int downloadfileId = qihuaJni.GetMsgFile(url, sdPath, 1);
					activity.downloadFiles.put(msg.ID, downloadfileId);
				}
			}
		}
	}

	/**
	 * 获取下载文件名，重名时追加序号
	 */
	private String getDownloadFileName(Message msg, String filePath) {
		String fileName = FileUtils.UrlFileName(msg.filepath);

		int suffixIndex = fileName.lastIndexOf(".");
		String suffix = "";
		if (suffixIndex != -1) {
			suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
		}

		String fileNameWithuotSuffix = fileName;
		if (!TextUtils.isEmpty(suffix)) {
			// Drops the extension and its dot: "report.pdf" minus "pdf" and one character leaves
			// "report".
			fileNameWithuotSuffix = fileName.substring(0, fileName.length() - suffix.length() - 1);
		}
		int fileNum = 1;
		File searchFile = new File(filePath + fileName);
		// Probes numbers upward until a free name is found; the check and the later download are
		// not atomic.
		while (searchFile.exists()) {
			fileName = fileNameWithuotSuffix + "-" + fileNum;
			if (!TextUtils.isEmpty(suffix)) {
				fileName += "." + suffix;
			}
			fileNum++;
			searchFile = new File(filePath + fileName);
		}
		return filePath + fileName;
	}

	/**
	 * 判断这个消息中的对应的文件是否已经存在
	 */
	private boolean isFileEnable(Message msg) {
		if (!TextUtils.isEmpty(msg.localpath)) {
			File file = new File(msg.localpath);
			return file.exists() && (msg.filesize == null || file.length() == msg.filesize);
		}
		return false;
	}

	/**
	 * Downloads the voice file at uri through the image loader and plays it from the disk cache.
	 * Each callback first checks that the progress bar's tag still equals uri, because a recycled
	 * row may now belong to another message.
	 */
	public void webSound(final AudioRecorder2Mp3Util mRecorder, final ProgressBar progressBar, String uri, ImageLoader imageLoader,
						 DisplayImageOptions holdOptions, final int position) {
		imageLoader.loadImage(uri, null, holdOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (imageUri.equals(progressBar.getTag().toString())) {
					// A small non-zero value makes the bar look like loading has started.
					progressBar.setProgress(3);//播放的时候，让它先显示为立刻播放的样子
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (imageUri.equals(progressBar.getTag().toString())) {
					progressBar.setVisibility(View.GONE);//进度条隐藏
					// Both the failure and completion callbacks look for the downloaded bytes in
					// the disk cache, so playback can start even when they do not decode as an
					// image.
					File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
					if (file != null) {
						// The failure path installs the same start/stop listener as the sent side
						// and toggles playback. Unlike that listener, its onError also clears the
						// spinner.
						mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
							@Override
							public void onStateChanged(int state) {
								// 0: 停止播放, 2: 正在播放
								if (state == 0) {
									PlayPostion = -1;
									SOUND_STATE_PLAYING = false;
								} else if (state == 2) {
									PlayPostion = position;
									SOUND_STATE_PLAYING = true;
								}
								notifyDataSetChanged();
							}

							@Override
							public void onError(int errorCode) {
								PlayPostion = -1;
								notifyDataSetChanged();
							}
						});
						if (!SOUND_STATE_PLAYING) {
							mRecorder.startPlayback(file.getAbsolutePath());
						} else {
							mRecorder.stopPlayback();
						}
					} else {
						Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
						// Clearing PlayPostion puts the speaker icon back so the message can be
						// tapped again.
						PlayPostion = -1;//文件加载失败就让它恢复正常，便于重新点击
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (imageUri.equals(progressBar.getTag().toString())) {
					progressBar.setVisibility(View.GONE);//进度条隐藏
					File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
					if (file != null) {
						// The completion path starts playback directly, without installing a state
						// listener or checking SOUND_STATE_PLAYING.
						mRecorder.startPlayback(file.getAbsolutePath());
					} else {
						Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	public String getSeverUrl(String path) {
		return "http://" + qihuaJni.GetFileServer("" + path);
	}

	/**
	 * PopupWindow 的 y 坐标为 View 的 y 坐标上移 50dp，且不小于 POP_MIN_Y_OFFSET
	 */
	private int getYOffSet(Context context, int y) {
		int pHeight = DataTools.dip2px(context, 50);
		int offY = y - pHeight;
		if (offY < POP_MIN_Y_OFFSET) {
			offY = POP_MIN_Y_OFFSET;
		}
		return offY;
	}

	@Override
	public boolean onLongClick(View view) {
		int[] location = new int[2];
		int tag = Integer.valueOf(view.getTag().toString());
		switch (view.getId()) {
			case R.id.layoutRightContent:
			case R.id.sendMessageItem_right_text_EmojiconTv://右边文本消息和图片消息
				menuPushPopup = makeDownPopupMenu(messages.get(tag), tag, view.getContext());
				view.getLocationOnScreen(location);
				menuPushPopup.showAtLocation(view, 0, location[0],
						getYOffSet(view.getContext(), location[1]));
				break;

			case R.id.layoutLeftContent:
			case R.id.sendMessageItem_left_text_EmojiconTv://左边文本消息和图片消息
				menuPushPopup = makeDownPopupMenu(messages.get(tag), tag, view.getContext());
				view.getLocationOnScreen(location);
				menuPushPopup.showAtLocation(view, 0, location[0],
						getYOffSet(view.getContext(), location[1]));
				break;

			case R.id.sendMessageItem_left_user_headImg://头像长按
				if(avatarLongClickListener!=null){
					Message message = messages.get(tag);
					if(message!=null&&message.userInfor!=null){
						avatarLongClickListener.avatarLongClick(message.userInfor.Name);
					}
				}
				break;
		}

		// Always consumes the long press, so a click is never fired after it.
		return true;
	}
	public interface AvatarLongClickListener{
		void avatarLongClick(String userName);
	}
	/**
	 * Puts the text on the system clipboard through the plain-text ClipboardManager API.
	 */
	public void textCpy(String textMsg, Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(textMsg);   // 实现文本复制功能
	}

	/**
	 * Builds the action popup for one message. Each action row is shown or hidden from the
	 * message's type, transfer state (sendProgressType) and send result (sendfail). The captured
	 * position is used later by the button handlers to read and remove from messages.
	 */
	private PopupWindow makeDownPopupMenu(final Message comment, final int position,
										  final Context context) {
		final PopupWindow window = new PopupWindow(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.menu_comment_pop, null);

		window.setContentView(view);

		// Only types 0, 5, 6, 7 and 8 get a visible menu. For anything else the content view is
		// hidden, so the popup shows nothing.
		if (comment.msgtype == 0 || comment.msgtype == 5 || comment.msgtype == 6 || comment.msgtype == 7 || comment.msgtype == 8) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		//点击文本复制功能
		LinearLayout pnlCopyLayout = (LinearLayout) view.findViewById(R.id.pnlCopyLayout);
		Button btnCopy = (Button) view.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				textCpy(messages.get(position).content, context);
			}
		});
		// Copy is offered for text messages only.
		if (comment.msgtype == 0) {
			pnlCopyLayout.setVisibility(View.VISIBLE);
		} else {
			pnlCopyLayout.setVisibility(View.GONE);
		}

		//取消发送
		LinearLayout pnlcancelLayout = (LinearLayout) view.findViewById(R.id.pnlcancelLayout);
		pnlcancelLayout.setVisibility(View.GONE);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		// Cancel is offered while a transfer runs and the send has not failed. For a video in that
		// state the whole menu content is hidden instead.
		if ((comment.sendProgressType == 1 && (comment.sendfail == null || comment.sendfail != 1))) {
			if (comment.msgtype == 8) {
				view.setVisibility(View.GONE);
			} else {
				pnlcancelLayout.setVisibility(View.VISIBLE);
			}
		} else {
			pnlcancelLayout.setVisibility(View.GONE);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comment.msgtype == 5 || comment.msgtype == 6 || comment.msgtype == 7 || comment.msgtype == 8) {
					//取消下载 取消上传
					if (comment.fromuser.equals(My.Account)) {
						if (comment.msgid != null && comment.msgid != 0) {
							//取消下载
							if (activity.downloadFiles.get(comment.ID) != null) {
								qihuaJni.CancelFile(activity.downloadFiles.get(comment.ID));
							}
						} else {
							//取消上传
							qihuaJni.CancelFile(comment.ID);
						}
					} else {
						//取消下载
						if (activity.downloadFiles.get(comment.ID) != null) {
							qihuaJni.CancelFile(activity.downloadFiles.get(comment.ID));
						}
					}
					notifyDataSetChanged();
				}
				menuPushPopup.dismiss();
			}
		});
		btnCancel.setTag(comment);

		//重发
		LinearLayout pnlRestLayout = (LinearLayout) view.findViewById(R.id.pnlRestLayout);
		// Resend is offered only after a failed send.
		if (comment.sendfail != null && comment.sendfail == 1) {
			pnlRestLayout.setVisibility(View.VISIBLE);
		} else {
			pnlRestLayout.setVisibility(View.GONE);
		}
		Button btnRest = (Button) view.findViewById(R.id.btnRest);
		btnRest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A missing connection only shows a toast; the resend below still runs.
				if (!ConUtil.isConn(context)) {//获取系统的连接服务
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				if (dbSevice != null && qihuaJni != null) {
					// Text is resent only when the current user, looked up through the JNI user
					// ID, is the sender. Media types are resent as files.
					if (comment.msgtype == 0 && dbSevice.getUserInfor(qihuaJni.GetUserID()).Account.equals(comment.fromuser)) {
						qihuaJni.RepeatSendMsg(comment.ID);
					} else if (comment.msgtype == 5 || comment.msgtype == 6 || comment.msgtype == 7 ||comment.msgtype == 8) {
						qihuaJni.RepeatSendFile(comment.ID, 1);
						notifyDataSetChanged();
					}
					if(chatMessageResendListener!=null){
						chatMessageResendListener.onResendMessage(comment);
					}
					menuPushPopup.dismiss();
				}
			}
		});
		btnRest.setTag(comment);


		//删除消息
		Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = messages.get(position);
				// The sender's own uploading file is cancelled first. The stored message is
				// deleted only when no transfer is running, yet the row is always removed from the
				// list.
				if (qihuaJni.GetUserAccount().equals(msg.fromuser)) {
					if (messages.get(position).sendProgressType == 1 && messages.get(position).msgtype == 5) {
						//取消上传
						qihuaJni.CancelFile(messages.get(position).ID);
					}

				}
				if (messages.get(position).sendProgressType == 0) {
					qihuaJni.DeleteMessage(messages.get(position).ID);
				}


				// Removal by the position captured when the menu was built; the list must not have
				// shifted since then.
				messages.remove(position);
				notifyDataSetChanged();
				menuPushPopup.dismiss();
			}
		});

		//转发
		LinearLayout pnlForwardLayout = (LinearLayout) view.findViewById(R.id.pnlForwardLayout);
		Button btnForward = (Button) view.findViewById(R.id.btnForward);
		// Forward and collect need a successful send (sendfail 0) and no running transfer.
		if (comment.sendfail != null && comment.sendfail == 0 && comment.sendProgressType != 1) {
			pnlForwardLayout.setVisibility(View.VISIBLE);
		} else {
			pnlForwardLayout.setVisibility(View.GONE);
		}
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//将消息传给转发页面
				Intent intent = new Intent(activity, ForwardMsgActivity.class);
				intent.putExtra("message", comment);
				activity.startActivity(intent);
				menuPushPopup.dismiss();
			}
		});

		//撤回
		LinearLayout pnlWithdrawLayout = (LinearLayout) view.findViewById(R.id.pnlWithdrawLayout);
		Button btnWithdraw = (Button) view.findViewById(R.id.btnWithdraw);
		// Withdraw also requires the message to come from the account of the app's current user.
		if (comment.sendfail != null && comment.sendfail == 0 && QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
				&& messages.get(position).fromuser.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account) && comment.sendProgressType != 1) {
			pnlWithdrawLayout.setVisibility(View.VISIBLE);
		} else {
			pnlWithdrawLayout.setVisibility(View.GONE);
		}
		btnWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Withdraw only asks QihuaJni to revoke; the row is removed later through
				// revokeMsg.
				qihuaJni.RevokeMsg(messages.get(position).ID);
				menuPushPopup.dismiss();
			}
		});


		//点击收藏
		LinearLayout pnlCollectLayout = (LinearLayout) view.findViewById(R.id.pnlCollectLayout);
		Button btnCollect = (Button) view.findViewById(R.id.btnCollect);
		if (comment.sendfail != null && comment.sendfail == 0 && comment.sendProgressType != 1) {
			pnlCollectLayout.setVisibility(View.VISIBLE);
		} else {
			pnlCollectLayout.setVisibility(View.GONE);
		}
		btnCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuPushPopup.dismiss();
				String filePath = "";
				// Collection types: text 0, picture 1, file 2, voice 3, video 4; any other msgtype
				// keeps -1 and nothing is collected.
				int collectIonType = -1;
				if (comment.msgtype == 0) {
					collectIonType = 0;
				} else if (comment.msgtype == 5) {
					filePath = comment.filepath;
					collectIonType = 2;
				} else if (comment.msgtype == 6) {
					collectIonType = 1;
				} else if (comment.msgtype == 7) {
					collectIonType = 3;
				} else if (comment.msgtype == 8) {
					collectIonType = 4;
				}

				String fId = comment.fromuser;
				// When totype is 1 the collection source is the recipient (touser) instead of the
				// sender.
				if (comment.totype != null && comment.totype == 1) {
					fId = comment.touser;
				}

				// A message without msgid, or a video without filesize, is refreshed from the
				// database before collecting.
				if (comment.msgid == null || (comment.msgtype == 8 && comment.filesize == null)) {
					Message msg = dbSevice.GetUserMessage(comment.ID);
					comment.msgid = msg.msgid;
					comment.content = msg.content;
					comment.filesize = msg.filesize;
				}

				int len = 0;
				if (comment.duration != null) {
					// duration and filesize are turned into ints; a missing value counts as 0.
					len = Integer.valueOf(comment.duration);
				}

				int size = 0;
				if (comment.filesize != null) {
					size = Integer.valueOf(comment.filesize);
				}
				if (comment.userInfor != null && collectIonType != -1 && comment.msgid != null) {
					qihuaJni.AddCollection(collectIonType, comment.userInfor.Account, comment.userInfor.Name, fId, comment.msgid, filePath, comment.content, "", size, len);
				}
			}
		});
		btnDelete.setTag(comment);


		window.setAnimationStyle(android.R.style.Animation_Dialog);

		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		//设置宽高
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}


	/**
	 * Cached sub-views of one chat_message_item row. The left/right pairs serve received and sent
	 * messages; proRight1 is the sending spinner for text, voice, picture and video bubbles, and
	 * proRight is used for files.
	 */
	public class ChatMessageViewHolder {
		TextView send_message_center_hide_strText;
		/**
		 * Date header line above a message; configView shows it when formatChatTime asks for a
		 * header.
		 */
		TextView send_message_center_hide_time;

		LinearLayout sendMessageItem_left_parentLayout_Ll;//收到消息的布局
		RelativeLayout sendMessageItem_right_parentLayout_Rl;
		/**
		 * Tappable bubble containers; their tags hold the row position read by onClick and
		 * onLongClick.
		 */
		View RightContent;
		View LeftContent;
		ImageView sendMessageItem_left_user_headImg;//左边的头像
		ImageView sendMessageItem_right_user_headImg;//右边的头像
		TextView sendMessageItem_left_userName_Tv;//左边用户名和未读取的消息图标
		ImageView sendMessageItem_left_unReadIcon_img;
		TextView sendMessageItem_left_text_EmojiconTv;
		TextView sendMessageItem_right_text_EmojiconTv;
		ImageView imgRightVideoPlay;
		ImageView video_play_right_img;
		TextView video_touch_right_tv;
		ImageView imgLeftVideoPlay;
		ImageView video_play_left_img;
		TextView video_touch_left_tv;
		ProgressWheel RightWheel;
		ProgressWheel LeftWheel;
		ProgressBar sendMessageItem_left_ProgressBar;//显示 图片的进度条；
		ImageView sendMessageItem_left_picture_Img;//用来显示左边收到的图片

		ProgressBar proRight;//发送文件消息的进度条
		ProgressBar proRight1;//发送图片消息的进度条
		TextView sendMessageItem_right_sendImg_progressbar_Tv;

		FrameLayout layout_image_right;
		ProgressBar pb_image_progressbar_right;

		LinearLayout sendMessageItem_left_sound_parentLayout_Ll;
		LinearLayout sendMessageItem_right_sound_parentLayout_Ll;
		TextView sendMessageItem_left_soundTimeLenth_Tv;

		TextView sendMessageItem_right_soundTimeLenth_Tv;
		ImageView sendMessageItem_right_picture_Img;
		RelativeLayout sendMessageItem_right_video_parentLayout_Rl;
		RelativeLayout sendMessageItem_left_video_parentLayout_Rl;

		ImageView send_message_right_sendError_icon;

		ImageView ErrorRight1;//放失败重发的按钮
		ProgressBar LeftProgressSound;//消息为声音的，左边显示出来，右边默认隐藏
		ImageView LeftSoundImage;
		ProgressBar RightProgressSound;
		ImageView RightSoundImage;

		ProgressBar Left_progress;//左边的进度条
		ProgressBar progressBarFile;//发送文件做出的进度条提示;

		LinearLayout sendMessageItem_left_fileMsg_parentLayout_Ll;
		LinearLayout sendMessageItem_right_fileMsg_parentLayout_Ll;
		ImageView sendMessageItem_right_fileHead_Img;//发送的文件消息的图标
		TextView sendMessageItem_right_fileName_Tv;//发送的文件消息的文件名字
		TextView sendMessageItem_right_fileSize_Tv;
		TextView sendMessageItem_right_fileStatus_Tv;

	}

	/**
	 * Walks backwards so removing an item does not skip the next one; every message with this ID
	 * is removed.
	 */
	public void revokeMsg(int msgID) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).ID != null && messages.get(i).ID == msgID) {

				messages.remove(i);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called with progress on a 0 to 1000 scale. It finds the newest message with this ID and
	 * posts the update to mhHandler, which applies it with the index captured at posting time.
	 */
	public void updateSendFileProgress(int msgID, int sendProgressInt) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).ID == null) {
				continue;
			}
			if (messages.get(i).ID == msgID) {
				final int position = i;
				final int progress = sendProgressInt;
				mhHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// 1000 or more marks the transfer finished and redraws the whole list.
							if (progress >= 1000) {//发送完成
								messages.get(position).sendProgressType = 0;
								messages.get(position).sendProgressInt = progress;
								notifyDataSetChanged();
							} else {
								// Updates are throttled to steps of at least 3 percent. Example:
								// stored 250 and new 290 give 29 - 25 = 4, so it redraws; new 270
								// gives 2 and is skipped, though the message is still flagged as
								// transferring.
								int nowProgress = (progress / 10);
								int oldProgress = (messages.get(position).sendProgressInt / 10);
								messages.get(position).sendProgressType = 1;
								if ((nowProgress - oldProgress) >= 3) {//如果更新的进度比原进度大3，则更新进度
									messages.get(position).sendProgressInt = progress;
									if (messages.get(position).msgtype == 6) {
										//图片
										Message updateMsg = messages.get(position);
										updateImageUploadProgress(updateMsg);

									} else if (messages.get(position).msgtype == 5) {
										//文件
										Message updateMsg = messages.get(position);
										updateFileUploadProgress(updateMsg);

									} else if (messages.get(position).msgtype == 8) {
										Message updateMsg = messages.get(position);
										updateVideoUploadProgress(updateMsg);
									}
									notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				break;
			}
		}
	}


	/**
	 * Patches only the visible row whose layout carries the ID string tag, hiding the bar and
	 * clearing the status once sendProgressType is 0.
	 */
	private void updateFileUploadProgress(Message updateMsg) {

		String timeStr = "" + updateMsg.ID;

		View view = listView.findViewWithTag(timeStr);

		//列表可见项才进行更新
		if (view != null) {
			ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.Right_progress);
			TextView status = (TextView) view.findViewById(R.id.sendMessageItem_right_fileStatus_Tv);
			if (mProgressBar != null) {
				if (updateMsg.sendProgressType == 0) {
					mProgressBar.setVisibility(View.GONE);
					status.setText("");
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(updateMsg.sendProgressInt);
					status.setText("上传中");
				}
			}
		}

	}

	/**
	 * Download-progress counterpart that the activity can call. It picks the right-side bar for
	 * the user's own messages and the left-side bar for others, inside the view tagged with the
	 * message ID.
	 */
	public void updateFileDownloadProgress(Message updateMsg) {
		String timeStr = "" + updateMsg.ID;
		View view = listView.findViewWithTag(timeStr);
		if (view != null) {

			ProgressBar mProgressBar = null;
			TextView status = null;


			if (updateMsg.fromuser.equals(My.Account)) {

				mProgressBar = (ProgressBar) view.findViewById(R.id.Right_progress);
				status = (TextView) view.findViewById(R.id.sendMessageItem_right_fileStatus_Tv);
			} else {
				mProgressBar = (ProgressBar) view.findViewById(R.id.Left_progress);
				status = (TextView) view.findViewById(R.id.sendMessageItem_left_fileStatus_Tv);
			}

			if (mProgressBar != null) {
				if (updateMsg.sendProgressType == 0) {
					mProgressBar.setVisibility(View.GONE);
					status.setText("");
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(updateMsg.sendProgressInt);
					status.setText("下载中");
				}
			}
		}

	}

	private void updateImageUploadProgress(Message updateMsg) {
	}

	/**
	 * Swaps the cover and the wheel of the visible sent video row and converts 0..1000 progress to
	 * degrees, as configSendItemForVideo does.
	 */
	private void updateVideoUploadProgress(Message updateMsg) {
		String timeStr = "" + updateMsg.ID;
		View view = listView.findViewWithTag(timeStr);
		if (view != null) {
			ImageView videoPlay = (ImageView) view.findViewById(R.id.imgRightVideoPlay);
			ProgressWheel progressBar = (ProgressWheel) view.findViewById(R.id.imgRightVideoProgress);
			if (progressBar != null) {
				if (updateMsg.sendProgressType == 0) {
					videoPlay.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					videoPlay.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					int progress = Math.round(360 * (float) updateMsg.sendProgressInt / 1000);
					progressBar.setProgress(progress);
				}
			}
		}
	}

	/**
	 * 停止声音播放
	 */
	public void stopPlayBack() {
		if (mRecorder != null) {
			mRecorder.stopPlayback();
		}
	}

	/**
	 * 获取图片浏览的intent
	 */
	public Intent getBrowseIntent(Message message) {
		Intent it = new Intent(activity, ChatMessageGalleryActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<Message> imgMsgList = new ArrayList<>();
		int selectedIndex = 0;
		boolean isOrig = false;
		int len = messages.size();
		for (int i = 0; i < len; i++) {
			// 只把图片传过去
			Message msg = messages.get(i);
			if (msg.msgtype == 6) {
				// Example: pictures at list positions 2, 5 and 9 with the tapped one at 5 give
				// selectedIndex 1.
				if (msg.ID == message.ID) {
					selectedIndex = imgMsgList.size();
				}
				// isOrig follows the last picture whose state decides it: an existing local file
				// sets it, an empty localpath clears it, and a set but missing file leaves it
				// unchanged. Every picture is added either way.
				if (!TextUtils.isEmpty(msg.localpath)) {

					if (FileHelper.checkFileExists(msg.localpath.replace("file://", ""))) {
						isOrig = true;
						imgMsgList.add(msg);
					} else {
						imgMsgList.add(msg);
					}

				} else {
					isOrig = false;
					imgMsgList.add(msg);
				}

			}
		}
		bundle.putSerializable("imgPathList", imgMsgList);

		bundle.putInt("selectedIndex", selectedIndex);
		if (isOrig) {
			// The "yuantu" flag is 1 for original images and 0 for thumbnails, taken from isOrig
			// after the loop.
			bundle.putInt("yuantu", 1);// 1是原图  0是缩略图
		} else {
			bundle.putInt("yuantu", 0);
		}
		it.putExtras(bundle);
		return it;
	}
}
