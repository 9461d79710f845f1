/*
 * A worker thread reads every image path from MediaStore, newest first, into a map keyed by the
 * parent directory name, with an all-images entry first. The UI thread then copies that map into
 * groupMap, builds one ImageBean per group for the folder list and shows the all-images group.
 * showList holds the grid's current folder, refilled in place on each folder switch. selectList is
 * handed to ChildAdapter, whose click callback only refreshes the confirm label. Confirm returns a
 * copy of selectList and the original-image choice.
 */
package com.ixvivik.qihua.components.imageselector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.imageselector.utils.ImageSelectorUtils;
import com.ixvivik.qihua.components.photo.ChildAdapter;
import com.ixvivik.qihua.components.photo.GroupAdapter;
import com.ixvivik.qihua.components.photo.ImageBean;
import com.ixvivik.qihua.utils.MyOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图(由 ImageSelectorUtils.openPhoto 打开)。
 * 扫描 MediaStore 中的图片，按目录分组；确定后返回 "select_result"(路径列表) 和 "yuantu"(1 原图 / 0)。
 */
public class ImageSelectorActivity extends CoreBaseActivity implements View.OnClickListener {
    public static final String EXTRA_SINGLE = "is_single";
    public static final String EXTRA_MAX_COUNT = "max_select_count";
    public static final String EXTRA_FLAG = "flag";

    private static final String ALL_IMAGES = "所有图片";

    private TextView titleTv, confirmTv, folderNameTv, emptyTv;
    private GridView gridView;
    private ListView folderListView;
    private CheckBox yuantuCheck;

    private boolean isSingle;
    private int maxCount;
    private int flag;

    /**
     * Insertion order is kept: all-images first, then folders in the order of their newest image.
     */
    private final LinkedHashMap<String, List<String>> groupMap = new LinkedHashMap<>();
    private final ArrayList<String> showList = new ArrayList<>();
    private final ArrayList<String> selectList = new ArrayList<>();
    private final List<ImageBean> folders = new ArrayList<>();
    private ChildAdapter childAdapter;
    private GroupAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector_activity);
        isSingle = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        // 0 is the default, and updateConfirm then omits the "/max" part.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        flag = getIntent().getIntExtra(EXTRA_FLAG, 0);

        findViewById(R.id.selector_back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.selector_title);
        confirmTv = (TextView) findViewById(R.id.selector_confirm);
        confirmTv.setOnClickListener(this);
        folderNameTv = (TextView) findViewById(R.id.selector_folder_name);
        folderNameTv.setOnClickListener(this);
        emptyTv = (TextView) findViewById(R.id.selector_empty);
        gridView = (GridView) findViewById(R.id.selector_grid);
        folderListView = (ListView) findViewById(R.id.selector_folders);
        yuantuCheck = (CheckBox) findViewById(R.id.selector_yuantu);
        // flag 1(文件助手)总是发原图，不给选择
        if (flag == 1) {
            yuantuCheck.setChecked(true);
            yuantuCheck.setVisibility(View.GONE);
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        childAdapter = new ChildAdapter(this, showList, selectList, gridView, width);
        childAdapter.setShowCamera(false);
        childAdapter.setSingle(isSingle);
        // Single mode always caps selection at 1 whatever max was passed.
        childAdapter.setMaxSelect(isSingle ? 1 : maxCount);
        childAdapter.setMyOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v, int position, int id, int flag) {
                updateConfirm();
            }
        });
        gridView.setAdapter(childAdapter);

        groupAdapter = new GroupAdapter(this, folders, folderListView);
        folderListView.setAdapter(groupAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a folder swaps the grid contents and closes the folder list.
                showFolder(folders.get(position).getFolderName());
                folderListView.setVisibility(View.GONE);
            }
        });
        updateConfirm();
        loadImages();
    }

    private void loadImages() {
        // The dialog is shown before the scan starts and dismissed on the UI thread before results
        // are applied.
        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                final LinkedHashMap<String, List<String>> map = scanImages();
                // The worker fills only a local map; groupMap, folders and the adapters are
                // changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        groupMap.clear();
                        groupMap.putAll(map);
                        folders.clear();
                        for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
                            ImageBean bean = new ImageBean();
                            bean.setFolderName(entry.getKey());
                            bean.setImageCounts(entry.getValue().size());
                            if (entry.getValue().size() > 0) {
                                // The cover is the first path, which is the newest because of the
                                // scan's sort order.
                                bean.setTopImagePath(entry.getValue().get(0));
                            }
                            folders.add(bean);
                        }
                        groupAdapter.notifyDataSetChanged();
                        // After loading, the grid always shows all images.
                        showFolder(ALL_IMAGES);
                    }
                });
            }
        }.start();
    }

    /** 按修改时间倒序扫描图片，"所有图片"在最前 */
    private LinkedHashMap<String, List<String>> scanImages() {
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        List<String> all = new ArrayList<>();
        map.put(ALL_IMAGES, all);
        Cursor cursor = null;
        try {
            // Only the file path column is read, sorted by modification date descending.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) continue;
                    File file = new File(path);
                    // Missing or zero-length files are skipped and appear in no group.
                    if (!file.exists() || file.length() == 0) continue;
                    all.add(path);
                    File parent = file.getParentFile();
                    // Only the directory's own name is the key, so /a/Camera and /b/Camera fall
                    // into one group.
                    String folder = parent != null ? parent.getName() : "";
                    List<String> list = map.get(folder);
                    // When a directory's name equals the all-images key, that entry is replaced by
                    // a separate list, so its images are not added to the all list a second time.
                    if (list == null || list == all) {
                        list = new ArrayList<>();
                        map.put(folder, list);
                    }
                    list.add(path);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return map;
    }

    private void showFolder(String folderName) {
        // An unknown folder name leaves the grid empty and shows the empty hint.
        List<String> list = groupMap.get(folderName);
        showList.clear();
        if (list != null) showList.addAll(list);
        titleTv.setText(folderName);
        folderNameTv.setText(folderName);
        emptyTv.setVisibility(showList.isEmpty() ? View.VISIBLE : View.GONE);
        childAdapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        // No selection shows the plain label. Multi-select with max 9 and 3 picked shows (3/9).
        // Single mode or no max shows (3).
        if (selectList.isEmpty()) {
            confirmTv.setText("确定");
        } else if (!isSingle && maxCount > 0) {
            confirmTv.setText("确定(" + selectList.size() + "/" + maxCount + ")");
        } else {
            confirmTv.setText("确定(" + selectList.size() + ")");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selector_back) {
            finish();
        } else if (id == R.id.selector_folder_name) {
            folderListView.setVisibility(folderListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.selector_confirm) {
            // Confirming with nothing selected shows a toast and keeps the screen open.
            if (selectList.isEmpty()) {
                showToast("请选择图片");
                return;
            }
            Intent data = new Intent();
            // A copy of the selection is returned. The original-image flag is 1 when checked, and
            // it is always 1 for flag 1 because the box is forced on.
            data.putStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT, new ArrayList<>(selectList));
            data.putExtra(ImageSelectorUtils.YUANTU, yuantuCheck.isChecked() ? 1 : 0);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
