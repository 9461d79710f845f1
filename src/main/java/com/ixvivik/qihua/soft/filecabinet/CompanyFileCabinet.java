/*
 * Android screen for a company file cabinet that lists folders (FileClass) and files
 * (Companyfile), lets the user walk into nested folders, search, download and forward files.
 * onCreate pushes root id 0 onto the folder stack and calls mQihuaJni.GetCompanyFile() on a
 * background thread. When HanderRecvMsg receives 200027, getFileData reads the root folders and
 * files from dbSevice into the shared list that CompanyFileCabinetAdapter draws. Tapping a folder
 * pushes its id and loads its children; back pops the stack and reloads the parent, or finishes at
 * the root. Typing in the search box fills searchlist from the database and shows a second list.
 */
package com.ixvivik.qihua.soft.filecabinet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.enty.FileClass;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.message.chat.ForwardMsgActivity;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class CompanyFileCabinet extends BaseActivity implements OnClickListener{
	private ListView listView;
	private LoadFileUtil loadFileUtil;
	private ArrayList<FileClass> listFileClass = new ArrayList<FileClass>();
	private ArrayList<Companyfile> listCompanyfile = new ArrayList<Companyfile>();
	/**
	 * Backing data for the main adapter: folders first, then files, rebuilt in full by
	 * getChildData and getFileData from listFileClass and listCompanyfile.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();
	/**
	 * Backing data for the search adapter; it is cleared or refilled only on the UI thread.
	 */
	private ArrayList<Object> searchlist = new ArrayList<Object>();
	private CompanyFileCabinetAdapter adapter;
	private TextView title;
	/**
	 * Folder ids from root to the folder on screen: the bottom entry 0 is the root and the top
	 * entry is the folder shown. Because onCreate pushes 0, a back press at the root empties the
	 * stack and finishes the activity.
	 */
	private Stack<Integer> stack = new Stack<Integer>();
	/**
	 * Handler message code that dismisses the loading dialog; it is posted with a 3 s delay from
	 * onActivityResult.
	 */
	protected static final int FLAG_DISMISS = 0;
	private ImageView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_cabinet);
		stack.push(0);
		initView();
		initData();
		// Clicks are the only callers of loadFileUtil, so creating it after initData has started
		// its thread causes no ordering problem.
		loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler,0);
	}

	private void initData() {
		// This dialog stays up until HanderRecvMsg receives 200027 and dismisses it.
		showLoadingDialog("请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				MLog.i("loadFile","==执行GetCompanyFile==");
				mQihuaJni.GetCompanyFile();
			}
		}).start();
		
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_layout_title);
		title.setText("文件柜");
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		emptyView = ((ImageView) findViewById(R.id.empty_view));
		file_search = (ClearEditText) findViewById(R.id.file_search);
		file_search.addTextChangedListener(textWatcher);
		listView = (ListView) findViewById(R.id.my_cabinet_list);
		searchListView = (ListView) findViewById(R.id.my_cabinet_list2);
		listView.setEmptyView(emptyView);
		// Both lists share one empty view, so it shows whenever whichever list is visible has no
		// rows.
		searchListView.setEmptyView(emptyView);
		adapter = new CompanyFileCabinetAdapter();
		listView.setAdapter(adapter);
		adapterserch = new SearchCompanyFileCabinetAdapter();
		searchListView.setAdapter(adapterserch);
	}
	private ClearEditText file_search;
	private ListView searchListView;
	/**
	 * A non-empty search starts a new database query for each keystroke. Results that come back
	 * are applied only if the box still holds the same text, so a slow earlier query cannot
	 * overwrite a newer one. Clearing the box drops the results and shows the folder list again.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (file_search.getText().toString() == null
					|| file_search.getText().toString().length() < 1) {
				searchlist.clear();
				listView.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
				return;
			}
			String	edit = file_search.getText().toString();
			if(edit.contains("%")){
				// Each '%' is wrapped in brackets before the query, so "50%" is sent as "50[%]".
				edit = edit.replace("%", "[%]");
			}
			searchListView.setVisibility(View.VISIBLE);
			final String keyword = edit;
			new Thread(new Runnable() {
				public void run() {
					final ArrayList listC = dbSevice.getSearchCompanyfile(keyword);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The current text gets the same '%' replacement before it is compared
							// with the keyword, so a search for "50%" still matches its own
							// results.
							if (!keyword.equals(file_search.getText().toString().replace("%", "[%]"))) {
								return;
							}
							searchlist.clear();
							searchlist.addAll(listC);
							// With no hits the folder list is hidden as well, leaving only the
							// shared empty view.
							if(searchlist.size()==0){
								listView.setVisibility(View.GONE);
							}
							adapterserch.notifyDataSetChanged();
						}
					});
				
				}
			}).start();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private SearchCompanyFileCabinetAdapter adapterserch;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			backToLastLevel();
			break;

		}
	}
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 100 comes from the download click. The grant is read but nothing follows,
		// so after granting the user has to tap the file again.
		if (requestCode == 100 && grantResults.length > 0) {
			int code = grantResults[0];
		}
	}
	/**
	 * Request code for ForwardMsgActivity, checked in onActivityResult.
	 */
	private static final int ZHUANFA = 776;
	/**
	 * Forwarding needs a local copy. If the message has an empty localpath or the file is not on
	 * disk, only a toast asks the user to download it first.
	 */
	public void sendFileVideoMsg(String account, Message message) {
		FileUtils fileUtils = new FileUtils();
		if (TextUtils.isEmpty(message.localpath) || fileUtils.isFilePathExist(message.localpath) == false) {
			Toast.makeText(this,"文件不存在,请下载后转发",Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this,ForwardMsgActivity.class);
			intent.putExtra("message",message);
			startActivityForResult(intent,ZHUANFA);
		}
	}
	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, and then the target
	 * is checked against base plus a separator. For example, with base /sdcard/app,
	 * /sdcard/app/docs/a.txt passes, while /sdcard/app/../x.txt becomes /sdcard/x.txt and fails.
	 * The added separator also stops /sdcard/app2/a.txt from matching. An IOException counts as
	 * outside.
	 */
	private static boolean isWithinDir(String base, String target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Shows one folder synchronously on the UI thread: subfolders are looked up by fileClass.id,
	 * and files by fileClass.fileclass. The title becomes the folder's subject.
	 */
	private void getChildData(FileClass fileClass) {
		listFileClass.clear();
		listCompanyfile.clear();
		listFileClass = dbSevice.getCompanyfileClass(fileClass.id);
		listCompanyfile = dbSevice.getCompanyfileByClass(fileClass.fileclass);
		list.clear();
		list.addAll(listFileClass);
		list.addAll(listCompanyfile);
		title.setText(fileClass.subject);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the activity's list directly, so callers must change list and then call
	 * notifyDataSetChanged on the UI thread.
	 */
	class CompanyFileCabinetAdapter extends BaseAdapter {
		int arrowIndex = 0;

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Four folder icons, picked by row position in getView.
		 */
		int[] icons = { R.drawable.wenjiangui01, R.drawable.wenjiangui02,
				R.drawable.wenjiangui03, R.drawable.wenjiangui04, };

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CompanyFileCabinet.this).inflate(R.layout.activity_company_info_item_cabinet, null);
				holder.rl_wjg = (RelativeLayout) convertView.findViewById(R.id.rl_wjg);
				holder.rl_arrow = (RelativeLayout) convertView.findViewById(R.id.rl_arrow);
				holder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
				holder.file_user = (TextView) convertView.findViewById(R.id.file_user);
				holder.file_create_time = (TextView) convertView.findViewById(R.id.file_create_time);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object object = list.get(position);
			if (object instanceof FileClass) {
				final FileClass fileClass = (FileClass) object;
				int iconPosition = 0;
				// The first four rows get icons 0 to 3 in order. Later rows get a random index, so
				// for example row 6 may show a different folder icon each time it is rebound.
				if (position < 4) {
					iconPosition = position;
				} else {
					iconPosition = (int) (Math.random() * 4);
				}
				holder.file_icon.setImageResource(icons[iconPosition]);
				holder.file_name.setText(fileClass.subject);
				holder.file_user.setText("");
				holder.file_create_time.setText("");
				holder.arrow.setImageResource(R.drawable.arrow);
				// Folder rows disable the arrow area, so a click listener left on a recycled file
				// row does not fire.
				holder.rl_arrow.setEnabled(false);
				arrowIndex = 0;
			} else if (object instanceof Companyfile) {
				final Companyfile companyfile = (Companyfile) object;
				// The extension is the text after the last dot, compared ignoring case.
				// "Report.DOCX" gives "DOCX" and the doc icon, "a.tar.gz" gives "gz" and the
				// generic icon, and names without a dot also get the generic icon.
				if (companyfile.filename.contains(".")) {
					String type = companyfile.filename
							.substring(companyfile.filename.lastIndexOf(".") + 1);
					if (type.equalsIgnoreCase("txt")) {
						holder.file_icon.setImageResource(R.drawable.geshi04);
					} else if (type.equalsIgnoreCase("doc")) {
						holder.file_icon.setImageResource(R.drawable.geshi03);
					} else if (type.equalsIgnoreCase("docx")) {
						holder.file_icon.setImageResource(R.drawable.geshi03);
					} else if (type.equalsIgnoreCase("gif")) {
						holder.file_icon.setImageResource(R.drawable.geshi02);
					} else if (type.equalsIgnoreCase("psd")) {
						holder.file_icon.setImageResource(R.drawable.geshi01);
					} else if (type.equalsIgnoreCase("jpg")) {
						holder.file_icon.setImageResource(R.drawable.geshi06);
					} else if (type.equalsIgnoreCase("png")) {
						holder.file_icon.setImageResource(R.drawable.geshi07);
					} else if (type.equalsIgnoreCase("zip")) {
						holder.file_icon.setImageResource(R.drawable.geshi09);
					} else if (type.equalsIgnoreCase("xlsx")) {
						holder.file_icon.setImageResource(R.drawable.geshi08);
					} else if (type.equalsIgnoreCase("xls")) {
						holder.file_icon.setImageResource(R.drawable.geshi08);
					} else {
						holder.file_icon.setImageResource(R.drawable.geshi05);
					}
				} else {
					holder.file_icon.setImageResource(R.drawable.geshi05);
				}
				holder.file_name.setText(companyfile.filename);
				holder.file_user.setText(companyfile.sendname);
				holder.file_create_time.setText(companyfile.createtime);
				// allowdownload == 1 shows the forward-enabled arrow; any other value shows the
				// alternate image.
				if (companyfile.allowdownload == 1) {
					holder.arrow.setImageResource(R.drawable.wenjiangui_zf);
				} else {
					holder.arrow.setImageResource(R.drawable.wenjiangui_zf2);
				}
				holder.rl_arrow.setEnabled(true);
				holder.rl_arrow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a type-5 message carrying the file's local and remote paths and
						// hands it to sendFileVideoMsg, which checks that the local copy exists.
						if (companyfile.allowdownload == 1) {
							final Message item = new Message();
							item.msgtype = 5;
							item.localpath = companyfile.localpath;
							item.filepath = companyfile.filepath;
							sendFileVideoMsg(item.account, item);
						}
					}
				});
			}
			// The whole row handles the tap. It reads list again at click time by position,
			// because list may have been replaced since the row was bound.
			convertView.setOnClickListener(new OnClickListener() {
				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void onClick(View v) {
					Object object = list.get(position);
					if (object instanceof FileClass) {
						FileClass fileClass = (FileClass) object;
						// The id is pushed before loading, so backToLastLevel can return to the
						// folder that holds this one.
						stack.push(fileClass.id);
						getChildData(fileClass);
					} else {
						Companyfile companyfile = (Companyfile) object;
						// Only allowdownload == 0 is refused here. Other values go on to download.
						if(companyfile.allowdownload==0){
							showToast("没有下载权限");
							return;
						}
						// On API 23+, missing storage permission triggers a request and ends this
						// tap; the download starts on a later tap.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (permission != PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
								return;
							}
						}
						// The target is baseDir/subject/filename. Checking it before creating the
						// directory keeps a subject or filename containing ".." or separators from
						// writing outside baseDir.
						String baseDir = String.valueOf(Utility.CreatSdcard());
						String path = baseDir + "/"
								+ companyfile.subject + "/";
						if (!isWithinDir(baseDir, path + companyfile.filename)) {
							return;
						}
						FileHelper.creatDir(path);
						// State 0 means no connection and stops the download. State 1 downloads at
						// once. Any other state asks for confirmation first, and the dialog text
						// warns about a non-wifi network.
						int state = Utility.isNetworkAvailable(CompanyFileCabinet.this);
						if (state == 0) {
							showToast("网络无法连接");
							return;
						} else if (state == 1) {
							final long timeMillis = System.currentTimeMillis();
							// Taps less than 500 ms after the last accepted one are ignored. For
							// example, taps at 1000 ms and 1300 ms start only one download.
							// lastTime is shared with the search adapter.
							if(timeMillis - lastTime > 500){
								// The list may have shrunk since the row was bound, so the
								// position is checked again before downloading.
								if (list != null && list.size() > position) {
									loadFileUtil.loadFile(companyfile, path + companyfile.filename);
								}
								lastTime = timeMillis;
							}
						} else {
							// The callback runs later, so it applies the same 500 ms debounce and
							// bounds check when the user confirms.
							new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean isOk) {
									if(isOk){
										final long timeMillis = System.currentTimeMillis();
										if (timeMillis - lastTime > 500) {
											if (list != null
													&& list.size() > position) {
												loadFileUtil.loadFile(companyfile,path + companyfile.filename);
											}
											lastTime = timeMillis;
										}
									}
								}
							}, CompanyFileCabinet.this);
						}
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout rl_wjg;
			RelativeLayout rl_arrow;
			ImageView file_icon;
			TextView file_name;
			TextView file_user;
			TextView file_create_time;
			ImageView arrow;
		}
	}


	/**
	 * Mirrors CompanyFileCabinetAdapter for searchlist, with its own row layout. Taps are handled
	 * on rl_wjg rather than on the whole row.
	 */
	class SearchCompanyFileCabinetAdapter extends BaseAdapter {
		int arrowIndex = 0;

		@Override
		public int getCount() {
			return searchlist == null ? 0 : searchlist.size();
		}

		@Override
		public Object getItem(int position) {
			return searchlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int[] icons = { R.drawable.wenjiangui01, R.drawable.wenjiangui02,
				R.drawable.wenjiangui03, R.drawable.wenjiangui04, };

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CompanyFileCabinet.this).inflate(R.layout.activity_company_info_item_cabinet2, null);
				holder.rl_wjg = (RelativeLayout) convertView.findViewById(R.id.rl_wjg);
				holder.rl_arrow = (RelativeLayout) convertView.findViewById(R.id.rl_arrow);
				holder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
				holder.file_user = (TextView) convertView.findViewById(R.id.file_user);
				holder.file_create_time = (TextView) convertView.findViewById(R.id.file_create_time);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object object = searchlist.get(position);
			if (object instanceof FileClass) {
				final FileClass fileClass = (FileClass) object;
				int iconPosition = 0;
				if (position < 4) {
					iconPosition = position;
				} else {
					iconPosition = (int) (Math.random() * 4);
				}
				holder.file_icon.setImageResource(icons[iconPosition]);
				holder.file_name.setText(fileClass.subject);
				holder.file_user.setText("");
				holder.file_create_time.setText("");
				holder.arrow.setImageResource(R.drawable.arrow);
				holder.rl_arrow.setEnabled(false);
				arrowIndex = 0;

			} else if (object instanceof Companyfile) {
				final Companyfile companyfile = (Companyfile) object;

				if (companyfile.filename.contains(".")) {
					String type = companyfile.filename
							.substring(companyfile.filename.lastIndexOf(".") + 1);

					if (type.equalsIgnoreCase("txt")) {
						holder.file_icon.setImageResource(R.drawable.geshi04);
					} else if (type.equalsIgnoreCase("doc")) {
						holder.file_icon.setImageResource(R.drawable.geshi03);
					} else if (type.equalsIgnoreCase("docx")) {
						holder.file_icon.setImageResource(R.drawable.geshi03);
					} else if (type.equalsIgnoreCase("gif")) {
						holder.file_icon.setImageResource(R.drawable.geshi02);
					} else if (type.equalsIgnoreCase("psd")) {
						holder.file_icon.setImageResource(R.drawable.geshi01);
					} else if (type.equalsIgnoreCase("jpg")) {
						holder.file_icon.setImageResource(R.drawable.geshi06);
					} else if (type.equalsIgnoreCase("png")) {
						holder.file_icon.setImageResource(R.drawable.geshi07);
					} else if (type.equalsIgnoreCase("zip")) {
						holder.file_icon.setImageResource(R.drawable.geshi09);
					} else if (type.equalsIgnoreCase("xlsx")) {
						holder.file_icon.setImageResource(R.drawable.geshi08);
					} else if (type.equalsIgnoreCase("xls")) {
						holder.file_icon.setImageResource(R.drawable.geshi08);
					} else {
						holder.file_icon.setImageResource(R.drawable.geshi05);
					}
				} else {
					holder.file_icon.setImageResource(R.drawable.geshi05);
				}
				holder.file_name.setText(companyfile.filename);
				holder.file_user.setText(companyfile.sendname);
				holder.file_create_time.setText(companyfile.createtime);
				if (companyfile.allowdownload == 1) {
					holder.arrow.setImageResource(R.drawable.wenjiangui_zf);
				} else {
					holder.arrow.setImageResource(R.drawable.wenjiangui_zf2);
				}
				holder.rl_arrow.setEnabled(true);
				holder.rl_arrow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (companyfile.allowdownload == 1) {
							final Message item = new Message();
							item.msgtype = 5;
							item.localpath = companyfile.localpath;
							item.filepath = companyfile.filepath;
							sendFileVideoMsg(item.account, item);
						}
					}
				});
			}
			holder.rl_wjg.setOnClickListener(new OnClickListener() {
				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void onClick(View v) {
					Object object = searchlist.get(position);
					if (object instanceof FileClass) {
						FileClass fileClass = (FileClass) object;
						// A folder chosen from the results is pushed and loaded into the main
						// list, exactly as in the folder view.
						stack.push(fileClass.id);
						getChildData(fileClass);
					} else {
						Companyfile companyfile = (Companyfile) object;
						if(companyfile.allowdownload==0){
							showToast("没有下载权限");
							return;
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (permission != PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
								return;
							}
						}
						String baseDir = String.valueOf(Utility.CreatSdcard());
						String path = baseDir + "/"
								+ companyfile.subject + "/";
						if (!isWithinDir(baseDir, path + companyfile.filename)) {
							return;
						}
						FileHelper.creatDir(path);
						int state = Utility.isNetworkAvailable(CompanyFileCabinet.this);
						if (state == 0) {
							showToast("网络无法连接");
							return;
						} else if (state == 1) {
							final long timeMillis = System.currentTimeMillis();
							if(timeMillis - lastTime > 500){
								// The bounds check uses searchlist, because a newer query may have
								// replaced the results.
								if (searchlist != null && searchlist.size() > position) {
									loadFileUtil.loadFile(companyfile, path + companyfile.filename);
								}
								lastTime = timeMillis;
							}
						} else {
							new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean isOk) {
									if(isOk){
										final long timeMillis = System.currentTimeMillis();
										if (timeMillis - lastTime > 500) {
											if (searchlist != null
													&& searchlist.size() > position) {
												loadFileUtil.loadFile(companyfile,path + companyfile.filename);
											}
											lastTime = timeMillis;
										}
									}
								}
							}, CompanyFileCabinet.this);
						}
					}
				}
			});

			return convertView;

		}

		class ViewHolder {
			RelativeLayout rl_wjg;
			RelativeLayout rl_arrow;
			ImageView file_icon;
			TextView file_name;
			TextView file_user;
			TextView file_create_time;
			ImageView arrow;
		}
	}

	/**
	 * Results 6 or 7 from the forward screen show a loading dialog. Every result, including other
	 * request codes, posts FLAG_DISMISS after 3 s, which dismisses whatever dialog is then
	 * showing. The 100209 reply may dismiss it sooner.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MLog.i("aaa","resultcode == "+resultCode);
		if(requestCode == ZHUANFA && (resultCode==7||resultCode==6)){
			showLoadingDialog();
		}
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					mHandler.sendEmptyMessageDelayed(FLAG_DISMISS, 3000);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		if(msg.what == FLAG_DISMISS){
			dismissDialog();
		}
	}

	/**
	 * mid 200027 means the company file list is ready, so the root is reloaded from the database.
	 * mid 100209 carries the forward result, and param1 == 0 means success.
	 */
	@Override
	public void HanderRecvMsg(int mid, int param1, int param2, String param3,
							  String param4, String param5) {
		super.HanderRecvMsg(mid, param1, param2, param3, param4, param5);
		switch (mid) {
		// company file list received
		case 200027:
			MLog.i("loadFile","==执行GetCompanyFile==");
			dismissDialog();
			getFileData();
			break;
		// forward result
		case 100209:
			dismissDialog();
			if(param1 == 0){
				showToast("转发成功");
			}else{
				showToast("转发失败");
			}
			break;
		}
	}
	/**
	 * Shows the root: folders under parent 0 and files of class 0 are read on a worker thread,
	 * then list is rebuilt on the UI thread before notifying the adapter. The stack is left as it
	 * is.
	 */
	private void getFileData() {
		title.setText("文件柜");
		stack.peek();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				listFileClass = dbSevice.getCompanyfileClass(0);
				listCompanyfile = dbSevice.getCompanyfileByClass(0);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						list.clear();
						list.addAll(listFileClass);
						list.addAll(listCompanyfile);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	
	}
	
	/**
	 * The back key is always consumed and sent to backToLastLevel, so the activity closes only
	 * from the root.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backToLastLevel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back first clears a non-empty search box. Otherwise it pops the current folder and shows the
	 * new top. For example, with stack [0,5,9], back shows folder 5 from getFileClassById(5), the
	 * next back shows the root through getFileData, and the next one finishes the activity.
	 */
	private void backToLastLevel(){
		if(!TextUtils.isEmpty(file_search.getText())){
			file_search.setText("");
			return;
		}
		if (!stack.isEmpty()) {
			stack.pop();
		}
		if (stack.size() > 0) {
			int currenPid = stack.peek();
			if (currenPid == 0) {
				getFileData();
			} else {
				FileClass fileClass = dbSevice.getFileClassById(currenPid);
				getChildData(fileClass);
			}
		} else {
			finish();
		}
	}

	/**
	 * Time of the last accepted download tap, shared by both adapters. Its start value of 0 lets
	 * the first tap through.
	 */
	long lastTime = 0;
}
