/*
 * Manages up to five image attachments in a GridView. The add icon opens a two-item popup whose
 * onClick starts either the gallery chooser (10080) or the camera (10086), and tapping a grid cell
 * opens a viewer for editing (121). onActivityResult applies those results to imagePaths, and
 * configImageGrid rebuilds the adapter after each change. The camera's output path travels through
 * the static CoreApp.picTempPath, which onClick sets before launching and onActivityResult reads
 * afterwards. Values set with isNet become full server URLs, and tapping them only browses.
 */
package com.ixvivik.qihua.view.attachmentView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 附件控件
 * 图片
 */

public class ImageManager implements ListPopup.ClickItemListener {
    //activity、view
    private Activity mContext;

    private View parentView;
    private View addView;

    private GridView imageGridView;

    //图片适配器
    private SendInfromGVImgAdapter sGvImgAdapter;

    //图片文件地址
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Set by setValue; decides whether grid taps browse server images or edit local ones.
     */
    private boolean isNet;

    public ImageManager(Activity mContext, View view) {
        this.mContext = mContext;
        this.parentView = view;
        init();
    }

    //初始化ui及listener
    private void init() {
        addView = parentView.findViewById(R.id.attachment_add_image);
        addView.setOnClickListener(onClickListener);
        imageGridView = (GridView) parentView.findViewById(R.id.attachment_image_grid);
        imageGridView.setOnItemClickListener(onItemClickListener);
    }

    //listener
    //图标的监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addImage(v);
        }
    };

    /**
     * 选择图片
     *
     * @param view
     */
    public void addImage(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the popup is anchored to the tapped view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        ListPopup listPopup = new ListPopup(mContext);
        List<String> strings = new ArrayList<>();
        strings.add("相册");
        strings.add("拍照");
        // onClick switches on positions 0 and 1, so this order must match.
        listPopup.show(view, strings, this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser was given the current list as "imgpaths", so the list it returns replaces
        // imagePaths rather than adding to it. A missing list keeps the old one.
        if (requestCode == 10080 && data != null) {//相册
            if (imagePaths == null) {
                imagePaths = data.getStringArrayListExtra("data");
            } else {
                ArrayList<String> arrayList = data.getStringArrayListExtra("data");
                if (arrayList != null) {
                    imagePaths.clear();
                    for (String string : arrayList) {
                        imagePaths.add(string);
                    }
                }
            }
            configImageGrid();
        }
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {//相机
            // The path is added only if the camera actually wrote a file to the path chosen in
            // onClick.
            if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                imagePaths.add(CoreApp.picTempPath);
            }
            configImageGrid();
        }
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {//编辑
            // The viewer returns the whole edited list, which replaces imagePaths, for example
            // after deletions.
            if (data.getStringArrayListExtra("imagePaths") != null)
                imagePaths = data.getStringArrayListExtra("imagePaths");
            configImageGrid();
        }

    }

    private void configImageGrid() {

        if (imageGridView == null) {
            return;
        }

        // A new adapter is built every time over the same list object, and the grid is hidden when
        // the list is empty.
        sGvImgAdapter = new SendInfromGVImgAdapter(mContext, imagePaths);
        imageGridView.setAdapter(sGvImgAdapter);
        if (imagePaths.size() > 0) {
            imageGridView.setVisibility(View.VISIBLE);
        } else {
            imageGridView.setVisibility(View.GONE);
        }
    }

    //图片点击监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isNet) {
                Intent intent = new Intent(mContext, SendViewPagerActivity.class);
                intent.putExtra("currentIndex", position);
                intent.putExtra("TAG", 10086);
                intent.putStringArrayListExtra("imgpathlist", imagePaths);
                mContext.startActivity(intent);
            } else {
                // Compares against the number of child views in the grid, not the list size; the
                // last child cell is treated as the add tile.
                if (position == parent.getChildCount() - 1) {//添加图片
                    addImage(view);
                    return;
                }

                if (position < parent.getChildCount()) {//编辑图片

                    Intent intent = new Intent(mContext, SendViewPagerActivity.class);
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("chooseimgitem", imagePaths.get(position));
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("TAG", 1);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    // Started for result 121 so that edits come back to onActivityResult.
                    mContext.startActivityForResult(intent, 121);
                }
            }

        }
    };

    @Override
    public void onClick(int position) {
        // Five or more images block both the gallery and the camera.
        if (imagePaths != null && imagePaths.size() >= 5) {
            Toast.makeText(mContext, "最多支持5张图片", Toast.LENGTH_SHORT).show();
            return;
        }


        switch (position) {
            case 0: {

                Intent intent = new Intent(mContext, ImageChooserActivity.class);
                intent.putStringArrayListExtra("imgpaths", imagePaths);
                intent.putExtra("bool", 99);
                mContext.startActivityForResult(intent, 10080);
            }
            break;
            case 1: {
                if (!CameraUtil.isCameraEnable()) {//判断是否可用
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // A timestamped name gives each capture a new file, and any file already at
                    // that path is removed first.
                    CoreApp.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                    if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                        FileHelper.deleteFile(CoreApp.picTempPath);
                    }

                    File file = new File(CoreApp.picTempPath);
                    Uri uri = Uri.fromFile(file);// 获取图像
                    Uri fileUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(mContext, "com.ixvivik" +
                            ".qihua.fileprovider", file) : uri;

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);// 将拍摄的照片保存到指定URI
                    mContext.startActivityForResult(intent, 10086);
                } else {
                    Toast.makeText(mContext, "请检查内存卡", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Server values: the first attachment field of each entry is prefixed with the server URL, and
     * empty fields are dropped. Local values are copied as given. Empty input leaves the grid
     * unchanged.
     */
    public void setValue(String image, boolean isNet) {
        this.isNet = isNet;
        if (!TextUtils.isEmpty(image)) {//图片

            imagePaths.clear();
            String[] imageAttachments = image.split(",");
            List<String> imageAttachmentslist = Arrays.asList(imageAttachments);
            if (isNet) {
                for (String str : imageAttachmentslist) {
                    str = Flow2Util.getAttachmentValue(str, 0);
                    if (!TextUtils.isEmpty(str)) {
                        imagePaths.add(CoreApp.getSeverUrl(str) + str);
                    }
                }
            } else {
                imagePaths.addAll(imageAttachmentslist);
            }


            configImageGrid();

        }
    }

    /**
     * Joins the paths with commas and strips the first one, so ["a","b"] gives "a,b". There is no
     * cap on the count, and an empty list gives "".
     */
    public String getImagePaths() {
        Iterator iterator = imagePaths.iterator();
        String temp = "";
        while (iterator.hasNext()) {
            temp = temp + "," + iterator.next();
        }
        temp = !TextUtils.isEmpty(temp) ? temp.substring(1) : temp;
        return temp;
    }
}
