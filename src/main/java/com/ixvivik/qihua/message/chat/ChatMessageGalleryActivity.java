/*
 * Shows the image messages passed in the intent as a swipeable full-screen gallery, with saving to
 * the system gallery and an optional download of the original image. onCreate keeps only type-6
 * messages in imagePathsMessage and builds imagePaths from them, using the local file when it
 * exists and the message content otherwise. Tapping the "view original" button starts a native
 * download through mQihuaJni and records its task id in downloadFiless. Progress callbacks map the
 * task id back to the message, update the label, and at 1000 switch the page to the local file.
 * Cancelling goes through CancelFile and is finished by the 100204 callback in HanderRecvMsg.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.photoView.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessageGalleryActivity extends BaseActivity implements
		View.OnClickListener, ChatMessageListener {

	/**
	 * Index-aligned with imagePaths: entry i in both lists describes page i, and
	 * getMessageFileProgress relies on this when it replaces a path in place.
	 */
	private ArrayList<Message> imagePathsMessage = new ArrayList<Message>();
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ViewPager pager;
	private TextView title;
	private SamplePagerAdapter adapter;
	private TextView saveToGallery;
	private RelativeLayout back;
	private SaveImageToGalleryUtil su;
	private Button btn_look, btn_x;

	/**
	 * Maps a message ID to the task id returned by GetMsgFile. It is static, so it outlives this
	 * activity, and it is written from worker threads, so every access synchronizes on the map
	 * itself.
	 */
	public static final HashMap<Integer, Integer> downloadFiless = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_chat_message_gallery);

		// Registers this activity so that download progress and HanderRecvMsg callbacks reach it;
		// onDestroy clears the registration.
		mQihuaJni.chatMessageListener = this;

		su = new SaveImageToGalleryUtil(this);
		this.title = (TextView) this.findViewById(R.id.tv_chat_message_gallery);
		btn_look = (Button) this.findViewById(R.id.btn_look);
		btn_x = (Button) this.findViewById(R.id.btn_x);
		this.pager = (ViewPager) this
				.findViewById(R.id.viewpager_chat_messsage_gallery);
		back = (RelativeLayout) findViewById(R.id.back);
		// The list is put with putSerializable (Message is Serializable, not Parcelable).
		java.io.Serializable imgPathList = this.getIntent()
				.getSerializableExtra("imgPathList");
		if (imgPathList != null) {
			Bundle bund = this.getIntent().getExtras();
			ArrayList<Message> imgList = (ArrayList<Message>) bund.getSerializable("imgPathList");

			for (Message chatMessage : imgList) {
				// Only type-6 messages become pages, so selectedIndex must count positions in this
				// filtered list, not in the list that was passed in.
				if (chatMessage.msgtype != 6) {
					continue;
				}
				if (chatMessage.unzipflag == 1) {
					// Messages with unzipflag 1 are replaced by the database copy fetched by ID,
					// so the page uses the stored localpath and unzipurl.
					chatMessage = dbSevice.GetUserMessage(chatMessage.ID);
				}
				this.imagePathsMessage.add(imagePathsMessage.size(),
						chatMessage);

				// 当地址为空和文件不存在,则优先查看远程缩略小图,未下载成功本地大图路径为保存目录地址
				String filePath = chatMessage.localpath;
				if(!(TextUtils.isEmpty(filePath)) && FileHelper.checkFileExists(filePath.replace("file://", ""))){
					imagePaths.add(imagePaths.size(), "file://"
							+ chatMessage.localpath);
				}else{
					imagePaths.add(imagePaths.size(), chatMessage.content);
				}
			}
		}

		this.adapter = new SamplePagerAdapter(this);
		this.pager.setAdapter(adapter);
		int index = getIntent().getIntExtra("selectedIndex", 0);
		// An index past the filtered list leaves the pager on page 0 and the title empty.
		if (index < imagePathsMessage.size()) {
			this.pager.setCurrentItem(index);
			this.title.setText((index + 1) + "/" + imagePathsMessage.size());
			checkUnzipMessage(index);
		}
		saveToGallery = (TextView) findViewById(R.id.save_to_gallery);
		this.saveToGallery.setOnClickListener(this);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				// imagePaths and imagePathsMessage have the same size, so the count is
				// "current/total" either way.
				title.setText((index + 1) + "/" + imagePaths.size());
				checkUnzipMessage(index);
			}
		});
		back.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		btn_x.setOnClickListener(this);

	}

	private void checkUnzipMessage(int index) {
		if (isShowUnZipFlag(imagePathsMessage.get(index))) {
			btn_look.setVisibility(View.VISIBLE);
			btn_x.setVisibility(View.VISIBLE);
			String sizeText = Utility.formatThemeSize(imagePathsMessage.get(
					index).filesize);
			btn_look.setText("查看原图(" + sizeText + ")");
		} else {
			btn_look.setVisibility(View.GONE);
			btn_x.setVisibility(View.GONE);
		}
	}

	private boolean isShowUnZipFlag(Message chatMessage) {
		// The button shows only when the file is over 500 KB (512000 bytes), an original URL
		// exists with unzipflag 1, and no local copy exists. For example, 600000 bytes with an
		// empty localpath gives true; 400000 bytes gives false whatever the other fields hold.
		return !(chatMessage.filesize == null || chatMessage.filesize <= 1024 * 500)
				&& (chatMessage.unzipflag == 1 && !TextUtils
						.isEmpty(chatMessage.unzipurl))
				&& (TextUtils.isEmpty(chatMessage.localpath) || !new File(chatMessage.localpath).exists());
	}

	@Override
	public void onClick(View v) {
		String url = "";
		switch (v.getId()) {
		case R.id.save_to_gallery:
			url = imagePaths.get(pager.getCurrentItem());
			// A path with no scheme is treated as server-relative and gets the server address in
			// front before Glide fetches it.
			if (!url.toLowerCase().contains("file://")
					&& !url.toLowerCase().contains("http")) {
				String severUrl = QIhuaAPP.getSeverUrl(url);
				url = severUrl + url;
			}
			new getImageCacheAsyncTask(this).execute(url);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.btn_look:
			showUnzipImage();
			break;
		case R.id.btn_x:
			stopDownload();
			break;
		default:
			break;
		}
	}
	/**
	 * Deletes the partial file first, then cancels the recorded task on a worker thread. If no
	 * task was recorded, the dialog is closed at once; otherwise it stays open until the 100204
	 * callback arrives.
	 */
	private void stopDownload() {

		final Message chatMessage = imagePathsMessage.get(pager.getCurrentItem());
		showLoadingDialog("取消中");
		delFile(chatMessage.localpath);
		final Integer taskId;
		synchronized (downloadFiless) {
			taskId = downloadFiless.get(chatMessage.ID);
		}
		if (taskId != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mQihuaJni.CancelFile(taskId);
				}
			}).start();
		} else {
			dismissDialog();
		}

	}
	private void showUnzipImage() {
		final Message chatMessage = imagePathsMessage.get(pager
				.getCurrentItem());
		// sendProgressType 1 is set while progress is arriving, so repeated taps do not start a
		// second download.
		if (chatMessage.sendProgressType == 1) {
			return;
		}
		String folder = Environment.getExternalStorageDirectory().getPath();
		folder += "/qihua/gallery/云信通/";
		// localpath is set before the download starts, so the progress handler can store it and
		// stopDownload can delete it.
		chatMessage.localpath = folder + FileUtils.UrlFileName(chatMessage.unzipurl);
		btn_look.setText("0%");
		new Thread(new Runnable() {

			@Override
			public void run() {
				int request = mQihuaJni.GetMsgFile(chatMessage.unzipurl,
						chatMessage.localpath, 1);
				synchronized (downloadFiless) {
					// The task id is recorded only after GetMsgFile returns; getDownLoadMessageId
					// uses this entry to match progress callbacks to the message.
					downloadFiless.put(chatMessage.ID, request);
				}

			}
		}).start();
	}

	/**
	 * Looks the image up in the Universal Image Loader disk cache rather than Glide's cache, after
	 * giving server-relative paths the server prefix, and hides the original-image button on
	 * success.
	 */
	private void saveToGallery(String path) {
		final String imgname = FileUtils.UrlFileName(path);
		if (!path.toLowerCase().contains("file://")
				&& !path.toLowerCase().contains("http")) {
			String severUrl = QIhuaAPP.getSeverUrl(path);
			path = severUrl + path;
		}

		File file = ImageLoader.getInstance().getDiskCache().get(path);
		if (file.exists()) {
			su.saveToGallery(file.getAbsolutePath(), imgname);
			Toast.makeText(ChatMessageGalleryActivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
			btn_look.setVisibility(View.GONE);
		} else {
			Toast.makeText(ChatMessageGalleryActivity.this, "保存失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One page per imagePaths entry; each page view is inflated fresh and removed again in
	 * destroyItem.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;

		public SamplePagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return imagePaths == null ? 0 : imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.viewpagecontent, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			String url = imagePaths.get(position);
			// 非本地路径且非完整地址时补全服务器地址
			if (!TextUtils.isEmpty(url)
					&& !url.toLowerCase().contains("file://")
					&& !url.toLowerCase().startsWith("http")) {
				String severUrl = QIhuaAPP.getSeverUrl(url);
				url = severUrl + url;
			}
			Glide.with(QIhuaAPP.getInstance()).load(url)
                    .placeholder(R.drawable.pic_default).into(photoView);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Downloads the image at original size through Glide's cache on a background thread and copies
	 * the resulting file to the gallery.
	 */
	private class getImageCacheAsyncTask extends
			AsyncTask<String, Void, File> {
		private final Context context;

		public getImageCacheAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected File doInBackground(String... params) {
			String imgUrl = params[0];
			FutureTarget<File> target = null;
			try {
				target = Glide.with(context).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
				return target.get();
			} catch (Exception e) {
				// Any load failure returns null, which onPostExecute ignores without showing a
				// toast.
				return null;
			}

		}

		@Override
		protected void onPostExecute(File result) {
			if (result == null) {
				return;
			}
			if (result.exists()) {
				su.saveToGallery(result.getAbsolutePath(),
						FileUtils.UrlFileName(result.getPath()));
				Toast.makeText(ChatMessageGalleryActivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ChatMessageGalleryActivity.this, "保存失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQihuaJni.chatMessageListener = null;
	}

	@Override
	public void getMessageFileProgress(final int taskId, final int pos) {
		MLog.i("aaa", "getMessageFileProgress " + taskId + " --- " + pos);
		// Posted to mHandler so that the lists and views are touched only from the handler's
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				int messageid = getDownLoadMessageId(taskId);
				for (int i = imagePathsMessage.size() - 1; i >= 0; i--) {
					Message msg = imagePathsMessage.get(i);
					if (msg.ID != messageid) {
						continue;
					}
					msg.sendProgressInt = pos;
					// Progress runs from 0 to 1000, and 1000 means the download is complete. On
					// completion the path is saved to the database and page i is pointed at the
					// local file.
					if (pos == 1000) {
						msg.sendProgressType = 0;
						dbSevice.saveMessageLocalPath(msg.msgid,
								msg.fromuser, msg.touser, msg.localpath);
						int currentIndex = pager.getCurrentItem();
						//删除原有数据，加入新的
						imagePaths.remove(i);
						imagePaths.add(i, "file://" + msg.localpath);

						if (currentIndex == i) {
							checkUnzipMessage(i);
						}
						// A new adapter is set because PagerAdapter keeps existing pages by
						// default, so notifyDataSetChanged alone would not reload the image. The
						// current item is restored afterwards.
						adapter = new SamplePagerAdapter(ChatMessageGalleryActivity.this);
						pager.setAdapter(adapter);
						pager.setCurrentItem(currentIndex);
					} else {
						msg.sendProgressType = 1;
						if (pager.getCurrentItem() == i) {
							// The value is scaled to a percentage, for example 250 * 100 / 1000 =
							// 25%.
							btn_look
									.setText((msg.sendProgressInt * 100 / 1000)
											+ "%");
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * Reverse lookup from task id to message ID. It returns 0 when no entry matches, and the
	 * progress loop then finds no page to update.
	 */
	private int getDownLoadMessageId(int taskid) {
		synchronized (downloadFiless) {
			for (int messageid : downloadFiless.keySet()) {
				if (downloadFiless.get(messageid) == taskid) {
					return messageid;
				}
			}
		}
		return 0;
	}

	/**
	 * Deletes only when the path names a regular file; a missing file or a directory is left
	 * untouched.
	 */
	public static void delFile(String fileName) {
		File file = new File(fileName);
		if (file.isFile()) {
			file.delete();
		}
	}

	@Override
	public void sendMessageFileProgress(int taskId, int pos) {

	}

	@Override
	public void sendMessageStateListener(int msgId, int state) {

	}

	@Override
	public void HanderRecvMsg(int type, int error, int param, String spid,
							  String msgid, String msgbyte) {
		// 100204: 取消文件下载的回调
		if (type == 100204) {
			dismissDialog();
			if (error != 0) {
				int current = pager.getCurrentItem();
				Message chatMessage = imagePathsMessage.get(current);
				synchronized (downloadFiless) {
					downloadFiless.remove(chatMessage.ID);
				}
				chatMessage.sendProgressType = 0;
				delFile(chatMessage.localpath);
				String sizeText = Utility.formatThemeSize(imagePathsMessage.get(current).filesize);
				btn_look.setText("查看原图(" + sizeText + ")");
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void addMessage(int selectMessageID) {

	}

	@Override
	public void sendAddTeam(int type, int error, int param, String spid,
			String msgid, String msgbyte) {

	}
}
