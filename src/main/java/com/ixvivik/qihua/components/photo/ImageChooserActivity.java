/*
 * Lets the user pick images from device storage, or take a new photo with the camera, and returns
 * the chosen file paths to the caller. onCreate binds views, scans MediaStore into folder groups,
 * builds the grid and folder adapters, then wires listeners; the adapters hold the same list
 * instances as this activity, so changing those lists and calling notifyDataSetChanged updates the
 * screen. The scan sends SCAN_OK to mHandler, which fills the grid with the "所有图片" group. The
 * result is an Intent whose "data" extra is either the selected paths or the one new photo path.
 */
package com.ixvivik.qihua.components.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MyOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册界面，可以选用用拍照或者相册中选取图片
 */
public class ImageChooserActivity extends CoreBaseActivity implements Animation.AnimationListener {
    /**
     * Result code constants; of these, only SHOW_CAMERA_RESOULT_CODE is used here, as the request
     * code for the camera capture.
     */
    public final static int SHOW_IMAGE_RESOULT_CODE  = 10078;
    public final static int SHOW_CAMERA_RESOULT_CODE = 10079;
    public final static int PHOTO_MAIN_RESOULT_CODE  = 10080;
    private final static int SCAN_OK                 = 1;
    private View             backView;
    private TextView  tv_directory_name;  //目录名
    private TextView  textView;
    private GridView  mGridView;
    private ListView  lv_directory;
    private TextView  tv_select_num;             //选择数字
    /**
     * Read from the "bool" intent extra (default 0); the value 99 hides the camera cell when the
     * grid is first filled.
     */
    private int bool;
    private ChildAdapter        adapter;         // 照片展示ADAPTER
    private GroupAdapter        dirAdapter;      //目录ADAPTER
    // 按文件夹名分组的图片路径
    private LinkedHashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();
    /**
     * This same list instance is stored under the "所有图片" key, so each path added here also shows
     * up in that group.
     */
    private ArrayList<String>       allImagesList   = new ArrayList<String>();  //所有图片集合
    /**
     * Shared with ChildAdapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    private ArrayList<String>       datasList = new ArrayList<String>();  //GridView显示图片数据源
    /**
     * Shared with ChildAdapter and seeded from the "imgpaths" extra; its size drives the "已选择N张"
     * counter and it is returned as the result.
     */
    private ArrayList<String>           selectList = new ArrayList<String>();    //选中图片数据源
    private List<ImageBean>         directorysList  = new ArrayList<ImageBean>();  //目录数据源
    private Camera cameraDevice;
    private ArrayList<String> imagePaths = null;
    private TranslateAnimation showMenuAnimation;
    private TranslateAnimation hideMenuAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewFromXML();
        initData();
        fillView();
        initListener();
    }
    /**
     * sendEmptyMessage queues the message, so this runs on the main thread only after onCreate
     * returns, by which time initData has created adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCAN_OK) {
                //关闭进度条
                dismissDialog();
                tv_directory_name.setText("所有图片");
                datasList.clear();
                datasList.addAll(mGruopMap.get("所有图片"));
                if(bool == 99){
                	adapter.setShowCamera(false);
                }else{
                	adapter.setShowCamera(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * 利用ContentProvider扫描手机中的图片
     */
    private void getImages() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // Put before scanning so the "所有图片" group takes the first slot in the ordered map.
        mGruopMap.put("所有图片", allImagesList);
        showLoadingDialog();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try
        {
            // Sorting by date_modified descending puts the newest images first in every group, so
            // the first path of a group is its newest.
            Cursor mCursor = getContentResolver().query(mImageUri, null,null, null, "date_modified desc");
            // query returns null when no media provider answers
            while (mCursor != null && mCursor.moveToNext()) {
                String path = mCursor
                        .getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if(path ==null) {
                    continue;
                }
                File file = new File(path);
                // Only existing, non-empty files are listed. They are grouped by parent folder
                // name alone, so two folders with the same name in different places merge into one
                // group.
                if(file.exists() && file.length() != 0) {
                    String parentName = file.getParentFile()
                            .getName();
                    allImagesList.add(path);
                    if (!mGruopMap.containsKey(parentName)) {
                        List<String> chileList = new ArrayList<String>();
                        chileList.add(path);
                        mGruopMap.put(parentName, chileList);
                    } else {
                        mGruopMap.get(parentName).add(path);
                    }
                }
            }
            if (mCursor != null) mCursor.close();
        }catch(SecurityException ex)
        {
            dismissDialog();
            Toast.makeText(this,"请打开手机设置检查存储权限是否打开",  Toast.LENGTH_LONG).show();
            this.finish();
            ex.printStackTrace();
        }

        // 通知Handler扫描图片完成
        subGroupOfImage(mGruopMap);
        mHandler.sendEmptyMessage(SCAN_OK);

    }
    /**
     * 初始化页面控件
     */
    public void initViewFromXML() {
        //设置页面ID
        setContentView(R.layout.photo_show_image_activity);
        // Must be read here, before initData, because the handler checks it when the scan
        // finishes.
        bool=this.getIntent().getIntExtra("bool",0);
        backView = findViewById(R.id.title_layout_leftRel);
        mGridView = (GridView) findViewById(R.id.child_grid);
        textView = (TextView) findViewById(R.id.txtPlus);
        tv_directory_name = (TextView) findViewById(R.id.tv_directory_name);
        lv_directory = (ListView) findViewById(R.id.lv_directory);
        tv_select_num  = (TextView) findViewById(R.id.tv_select_num);
       
    }
    public void initData() {
        // Runs before the adapters exist. This is fine because the grid refresh is deferred to
        // mHandler, but any direct use of adapter inside getImages would fail.
        getImages();
        // Screen width in pixels, passed to ChildAdapter.
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
      
        imagePaths = this.getIntent().getStringArrayListExtra("imgpaths");
        
        if(imagePaths != null){
			for (int i = 0; i < imagePaths.size(); i++) {
				selectList.add(imagePaths.get(i));
			}
        }
        tv_select_num.setText("已选择"+selectList.size()+"张");
        adapter = new ChildAdapter(this, datasList, selectList, mGridView,windowWidth);
        dirAdapter = new GroupAdapter(this, directorysList, lv_directory);
        
        // The from/to Y deltas are fractions of the list's own height. Show slides from one full
        // height below (1f) up into place (0f), and hide does the reverse, each over 200 ms.
        showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showMenuAnimation.setDuration(200);
        hideMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f);
        hideMenuAnimation.setDuration(200);
        showMenuAnimation.setAnimationListener(this);
        hideMenuAnimation.setAnimationListener(this);
         
    }
    public void fillView() {
         mGridView.setAdapter(adapter);
         lv_directory.setAdapter(dirAdapter);
    }
    public void initListener() {
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns every path in selectList, including preselected ones from "imgpaths".
                intent.putExtra("data",selectList);
                ImageChooserActivity.this.setResult(Activity.RESULT_OK,intent);
                ImageChooserActivity.this.finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageChooserActivity.this.finish();
            }
        });
        lv_directory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                tv_directory_name.setText(directorysList.get(position).getFolderName());
                // Switches only when the folder still has a group. The camera cell appears only in
                // the "所有图片" view; this does not check bool.
                if (mGruopMap.get(directorysList.get(position).getFolderName()) != null) {
                    datasList.clear();
                    datasList.addAll(mGruopMap.get(directorysList.get(position).getFolderName()));
                    if("所有图片".equals(directorysList.get(position).getFolderName())){
                    	adapter.setShowCamera(true);
                    }else{
                    	adapter.setShowCamera(false);
                    }
                    adapter.notifyDataSetChanged();
                    hideDirectory();
                }
            }
        });
        tv_directory_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed before every toggle so the folder list shows the current
                // directorysList.
                dirAdapter.notifyDataSetChanged();
                if (lv_directory.isShown()) {
                    hideDirectory();
                } else
                {
                    showDirectory();
                }
            }
        });
        // A tap on the dim overlay closes the folder list and consumes the touch. When the list is
        // hidden, the touch passes through.
        findViewById(R.id.view_directory).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (lv_directory.isShown()) {
                    hideDirectory();
                    return true;
                }else
                {
                    return false;
                }
            }
        });
        adapter.setMyOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View v, int position, int id, int flag) {
				switch (flag) {
				case ChildAdapter.FLAG_CAMERA:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))
                    {
                        // A timestamped path gives each capture a new file; onActivityResult reads
                        // this same static field to find the photo.
                        CoreApp.picTempPath = Constent.ImagePath+System.currentTimeMillis() + ".jpg";
						// Opening the camera only tests whether it is available. It is released at
						// once so the capture app can use it; on failure a hint is shown, but the
						// capture intent is still launched.
						if (setCamera()&&cameraDevice != null) {
							if (cameraDevice != null) {
								try
                                {
                                    cameraDevice.release();
                                }catch (Exception e)
                                {

                                }
							}
						}else {
							showToast("摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限");
                        }

                        // The capture app writes the full image to picTempPath instead of
                        // returning a thumbnail.
                        intent.putExtra(
                            MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(CoreApp.picTempPath)));
                    startActivityForResult(intent,SHOW_CAMERA_RESOULT_CODE);
                } else {
                    Toast.makeText(ImageChooserActivity.this, "请检查内存卡",Toast.LENGTH_SHORT).show();
                }
        
		    
				break;
				case ChildAdapter.FLAG_SELECT://多选
					// Reads the size of selectList, the instance shared with ChildAdapter, to
					// refresh the counter.
					tv_select_num.setText("已选择"+selectList.size()+"张");
					break;
				default:
					break;
				}
			}
		});

    }
    private boolean setCamera() {
        try {
        	// Stores the handle in cameraDevice; the result is true only if open threw nothing.
        	cameraDevice = android.hardware.Camera.open();
        	return true;
        } catch (Exception e) {
          return false;
        }
    }

    /**
     * 组装目录列表ListView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中
     * 所以需要遍历HashMap将数据组装成List
     *
     * @param mGruopMap
     */
    private void subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
        ImageBean   mImageBean;
        for (Map.Entry<String, List<String>> entry : mGruopMap.entrySet()) {
            mImageBean = new ImageBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();

            mImageBean.setFolderName(key);
            mImageBean.setImageCounts(value.size());
            // A folder with no paths keeps a count of 0 and no top image.
            if(value != null&& value.size() > 0) {
                mImageBean.setTopImagePath(value.get(0));
            }
            directorysList.add(mImageBean);
        }
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == showMenuAnimation) {
            // Reset here after the slide-in, together with the dimmed overlay, so the final state
            // matches showDirectory.
            lv_directory.setVisibility(View.VISIBLE);
            // ARGB colour with alpha 0x50, a partly transparent dark grey that dims the grid
            // behind the list.
            findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
        }else if (animation == hideMenuAnimation) {
            findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#00000000"));
            // The list is hidden only when the slide-out ends, so the animation stays visible; the
            // overlay becomes fully transparent.
            lv_directory.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
    @Override
    public void onAnimationStart(Animation animation){
    }
    private void showDirectory() {
        // Made visible before the animation starts, because an invisible view would not show the
        // slide-in.
        lv_directory.setVisibility(View.VISIBLE);
        findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
        lv_directory.startAnimation(showMenuAnimation);
    }
    private void hideDirectory() {
        lv_directory.startAnimation(hideMenuAnimation);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_CAMERA_RESOULT_CODE) {
            if(resultCode == RESULT_OK)
            {
                // Returns only when the capture app reported success and the file exists. If the
                // user cancels, the activity stays open. The result holds just the new photo and
                // none of the grid selections.
                if(FileHelper.checkFileExists(CoreApp.picTempPath))
                {
                	ArrayList<String> pathList = new ArrayList<String>();
                	pathList.add(CoreApp.picTempPath);
                	Intent intent = new Intent();
                    intent.putExtra("data",pathList);
                    ImageChooserActivity.this.setResult(Activity.RESULT_OK,intent);
                    ImageChooserActivity.this.finish();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
