package com.ixvivik.qihua.soft.customApply.components.attachment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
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
import java.util.List;

/**
 * Manages up to five image attachments for a form and shows them in a GridView through
 * SendInfromGVImgAdapter. Images come from a gallery chooser or from the camera, both offered in a
 * ListPopup. Tapping an image opens the SendViewPagerActivity viewer. The caller must route
 * activity results to dealActivityResult, which updates imagePaths and rebuilds the grid. setValue
 * and getImagePaths read and write the list as a single comma-joined string. For server values,
 * the list holds full URLs.
 */
public class AttachmentImageManager implements ListPopup.ClickItemListener {

    private GridView imageGridView;
    private ImageView addImage;
    private SendInfromGVImgAdapter sGvImgAdapter;
    /**
     * Current image paths or URLs. The grid adapter, the chooser and the viewer are all given this
     * list, and the viewer result can replace it with a new list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private Activity context;
    private boolean editable;
    /**
     * Set by setValue. When true, the entries are server URLs, and a grid tap only opens the
     * viewer.
     */
    private boolean isNet;

    public AttachmentImageManager(Activity context, boolean editable) {
        this.context = context;
        this.editable = editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    /**
     * Ignored when not editable. It hides the keyboard, then offers two choices, gallery and
     * camera, whose index comes back through onClick.
     */
    public void addImage(View v) {
        if (!editable) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        ListPopup popup = new ListPopup(context);
        List<String> lists = new ArrayList<>();
        lists.add("相册");
        lists.add("拍照");
        popup.show(v, lists, this);
    }

    /**
     * Joins the entries with commas by prefixing each one and then removing the leading comma. For
     * example, ["a","b"] gives "a,b", and an empty list gives "".
     */
    public String getImagePaths() {
        String joined = "";
        for (String imagePath : imagePaths) {
            joined = joined + "," + imagePath;
        }
        if (!TextUtils.isEmpty(joined)) {
            joined = joined.substring(1);
        }

        return joined;
    }

    @Override
    public void onClick(int po) {
        if (imagePaths != null && imagePaths.size() >= 5) {
            Toast.makeText(context, "最多支持5张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (po == 0) {
            //相册
            Intent intent = new Intent(context, ImageChooserActivity.class);
            intent.putStringArrayListExtra("imgpaths", imagePaths);
            intent.putExtra("bool", 99);
            context.startActivityForResult(intent, 10080);
        } else if (po == 1) {
            if (!CameraUtil.isCameraEnable()) {
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The photo's target path is kept in the static CoreApp.picTempPath, because the
                // camera result intent does not carry it and dealActivityResult reads it back from
                // there. The timestamp makes each name unique.
                CoreApp.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                    FileHelper.deleteFile(CoreApp.picTempPath);
                }
                File file = new File(CoreApp.picTempPath);
                Uri uri = Uri.fromFile(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                    uri = FileProvider.getUriForFile(context, "com.ixvivik.qihua.fileprovider", file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                context.startActivityForResult(intent, 10086);
            } else {
                Toast.makeText(context, "请检查内存卡", Toast.LENGTH_SHORT).show();
            }
        }

    }


    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result replaces the whole list with the returned selection, because the
        // chooser was given the current list to start from. If the returned list is null, the old
        // list is kept.
        if (requestCode == 10080) {
            if (data != null) {
                if (imagePaths == null) {
                    imagePaths = data.getStringArrayListExtra("data");
                } else {
                    ArrayList<String> imagePathst = data.getStringArrayListExtra("data");
                    if (imagePathst != null) {
                        imagePaths.clear();
                        for (String imagePath : imagePathst) {
                            imagePaths.add(imagePath);
                        }
                    }
                }
                configImageGrid();
            }
        }
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            // The photo is added only if the camera actually wrote the file. The grid is refreshed
            // either way.
            if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                imagePaths.add(CoreApp.picTempPath);
            }
            configImageGrid();

        }

        // A viewer result may return a changed list, for example after deletions, and that list
        // replaces imagePaths.
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {//收到查看大图回调，更新图片路径列表
                if (data.getStringArrayListExtra("imagePaths") != null) {
                    imagePaths = data.getStringArrayListExtra("imagePaths");
                }
                configImageGrid();
            }

        }
    }

    public void manageImageAttachment(View view) {
        imageGridView = (GridView) view.findViewById(R.id.attachment_image_grid);
        addImage = (ImageView) view.findViewById(R.id.attachment_add_image);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                addImage(view);
            }
        });
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In server mode, the viewer opens for display only. In local mode, the last grid
                // position calls addImage, and the other positions open the viewer for a result so
                // that changes can come back.
                if (isNet) {
                    Intent intent = new Intent(context, SendViewPagerActivity.class);
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("TAG", 10086);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    context.startActivity(intent);

                } else if (position == parent.getChildCount() - 1) {
                    addImage(view);
                } else if (position < parent.getChildCount()) {
                    Intent intent = new Intent(context, SendViewPagerActivity.class);
                    // "file:/" is put in front of the local path for the viewer's URL extra.
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("chooseimgitem", imagePaths.get(position));
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("TAG", 1);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    context.startActivityForResult(intent, 121);
                }
            }
        });
    }


    /**
     * Does nothing until manageImageAttachment has bound the grid. Otherwise it builds a fresh
     * adapter over imagePaths each time, and hides the grid when the list is empty.
     */
    private void configImageGrid() {
        if (imageGridView==null){
            return;
        }
        sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
        imageGridView.setAdapter(sGvImgAdapter);
        if (imagePaths.size() > 0) {
            imageGridView.setVisibility(View.VISIBLE);
        } else {
            imageGridView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty value keeps the current images. In server mode, each comma-split entry's first
     * attachment field is prefixed with the server base, and entries with an empty URL are
     * skipped. Local entries are stored as they are.
     */
    public void setValue(String value, boolean isNet) {
        this.isNet = isNet;
        if (!TextUtils.isEmpty(value)) {
            imagePaths.clear();
            List<String> mimagePaths = Arrays.asList(value.split(","));
            if (isNet) {
                for (String imagePath : mimagePaths) {
                    String imageUrl = Flow2Util.getAttachmentValue(imagePath, 0);
                    if (TextUtils.isEmpty(imageUrl)) {
                        continue;
                    }
                    String webUrl = CoreApp.getSeverUrl(imageUrl) + imageUrl;
                    imagePaths.add(webUrl);
                }
            } else {
                imagePaths.addAll(mimagePaths);
            }
            configImageGrid();
        }
    }
}
