/*
 * Offers a hub screen for picking a file, with two storage entries that open a directory browser
 * and five type entries that open a tabbed list of documents stored in a database. On creation it
 * reads the intent's "type" extra and sets default storage paths from Environment. It then queues
 * a worker task that lists storage volumes through StorageManager's getVolumePaths, looked up by
 * reflection, scans each readable directory volume for shared documents, and replaces the stored
 * file rows with what it found. When a child screen returns RESULT_OK or 10010 with data, that
 * result is passed on to this activity's caller and the activity finishes.
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class FileChooserManageActivity extends CoreBaseActivity implements View.OnClickListener {
    private View view_sdcard;
    private String path_sdcard;
    private String path_self;
    /**
     * One request code serves all seven launches; onActivityResult never checks it and decides
     * only by resultCode.
     */
    private final int REQUEST_CODE_FLIE = 1;
    /**
     * Holds "attachment" when size limits apply, or null when the extra is absent.
     */
    private String type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docomentselec);
        // initView must run before fillView, which uses view_sdcard, and initData must run before
        // it so the default paths decide the first visibility.
        initView();
        initData();
        fillView();
        initListener();
    }

    private void initView() {
        view_sdcard = findViewById(R.id.view_sdcard);
    }

    public void initData() {
        type = getIntent().getStringExtra("type");

        final ArrayList<Document> list = new ArrayList<>();
        final StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If getVolumePaths is not found, getMethod throws, the catch below takes it,
                    // nothing is scanned or written to the database, and the Environment defaults
                    // stay in place.
                    Method method = storageManager.getClass().getMethod("getVolumePaths");
                    String[] paths = (String[]) method.invoke(storageManager);
                    ArrayList<String> listVol = new ArrayList<>();
                    File file;

                    for (int i = 0; i < paths.length; i++) {
                        file = new File(paths[i]);
                        // A volume that fails any of these checks is neither scanned nor offered
                        // as a browse root, so it does not count toward the two paths chosen
                        // below.
                        if (!file.canRead() || !file.exists() || !file.isDirectory())
                            continue;
                        listVol.add(paths[i]);
                        // Matches from every volume go into the one list, which only this worker
                        // thread touches until it is written to the database.
                        FileUtils.searchShareDocumentFile(file, list);
                    }

                    // The first usable volume becomes path_self and the second becomes
                    // path_sdcard. With only one volume, path_sdcard is not changed here. They are
                    // set on the UI thread, after the defaults below, and the entries are shown again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listVol.size() > 0) {
                                path_self = listVol.get(0);
                                if (listVol.size() > 1) {
                                    path_sdcard = listVol.get(1);
                                }
                            }
                            fillView();
                        }
                    });
                    //将搜到的文件保存到数据库
                    DBContactHelper db = new DBContactHelper(FileChooserManageActivity.this);
                    // Deleting first keeps rows from an earlier scan from staying next to the new
                    // ones; this write runs on the worker after the UI update has been posted.
                    db.delAllFiles();
                    db.insertFilesDatas(list);
                } catch (Exception e) {
                    // Reflection or database failures are only printed, and the screen keeps
                    // working with the default paths.
                    e.printStackTrace();
                }
            }
        });
        // path_sdcard is set only when storage is mounted, so otherwise it stays null and its
        // entry stays hidden unless the scan finds a second volume; path_self is always set.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path_sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
        }
        path_self = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
    }

    /**
     * Runs once from onCreate and again after the scan; INVISIBLE hides the entry but keeps its
     * space in the layout.
     */
    public void fillView() {
        if (path_sdcard != null)
            view_sdcard.setVisibility(View.VISIBLE);
        else
            view_sdcard.setVisibility(View.INVISIBLE);
    }

    public void initListener() {
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.view_self).setOnClickListener(this);
        findViewById(R.id.view_sdcard).setOnClickListener(this);
        findViewById(R.id.view_doc).setOnClickListener(this);
        findViewById(R.id.view_ppt).setOnClickListener(this);
        findViewById(R.id.view_xls).setOnClickListener(this);
        findViewById(R.id.view_pdf).setOnClickListener(this);
        findViewById(R.id.view_txt).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.view_self:      //文件浏览
                Intent intentTree = new Intent(FileChooserManageActivity.this, FileChooserActivity.class);
                intentTree.putExtra("path", path_self);
                if (type != null && type.equals("attachment")) {//如果是附件要进行文件大小过滤
                    // Attachments pass the native size limit to the browser, and every other
                    // caller passes 0.
                    intentTree.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
                } else
                    intentTree.putExtra("maxSize", 0);
                intentTree.putExtra("titleName", "手机存储");
                startActivityForResult(intentTree, REQUEST_CODE_FLIE);
                break;
            case R.id.view_sdcard:
                Intent intentSdcard = new Intent(FileChooserManageActivity.this, FileChooserActivity.class);
                // The entry is invisible while path_sdcard is null, so a click here always comes
                // with a path set.
                intentSdcard.putExtra("path", path_sdcard);
                if (type != null && type.equals("attachment")) {//如果是附件要进行文件大小过滤
                    intentSdcard.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
                } else
                    intentSdcard.putExtra("maxSize", 0);
                intentSdcard.putExtra("titleName", "存储卡");
                startActivityForResult(intentSdcard, REQUEST_CODE_FLIE);
                break;

            case R.id.view_doc:
                Intent intentdoc = new Intent(FileChooserManageActivity.this, FileListActivity.class);
                intentdoc.putExtra("titleName", "DOC");
                // The numbers 1 to 5 stand for DOC, PPT, XLS, PDF and TXT; FileListActivity
                // subtracts one to pick the tab, so PPT's 2 opens page index 1.
                intentdoc.putExtra("type", 1);
                // This is true only when the caller asked for an attachment.
                intentdoc.putExtra("needFilter", (type != null && type.equals("attachment")));
                startActivityForResult(intentdoc, REQUEST_CODE_FLIE);
                break;

            case R.id.view_ppt:
                Intent intentPpt = new Intent(FileChooserManageActivity.this, FileListActivity.class);
                intentPpt.putExtra("titleName", "PPT");
                intentPpt.putExtra("needFilter", (type != null && type.equals("attachment")));
                intentPpt.putExtra("type", 2);
                startActivityForResult(intentPpt, REQUEST_CODE_FLIE);
                break;

            case R.id.view_xls:
                Intent intentXls = new Intent(FileChooserManageActivity.this, FileListActivity.class);
                intentXls.putExtra("titleName", "XLS");
                intentXls.putExtra("needFilter", (type != null && type.equals("attachment")));
                intentXls.putExtra("type", 3);
                startActivityForResult(intentXls, REQUEST_CODE_FLIE);
                break;

            case R.id.view_pdf:
                Intent intentPdf = new Intent(FileChooserManageActivity.this, FileListActivity.class);
                intentPdf.putExtra("titleName", "PDF");
                intentPdf.putExtra("needFilter", (type != null && type.equals("attachment")));
                intentPdf.putExtra("type", 4);
                startActivityForResult(intentPdf, REQUEST_CODE_FLIE);
                break;

            case R.id.view_txt:
                Intent intentTxt = new Intent(FileChooserManageActivity.this, FileListActivity.class);
                intentTxt.putExtra("titleName", "TXT");
                intentTxt.putExtra("needFilter", (type != null && type.equals("attachment")));
                intentTxt.putExtra("type", 5);
                startActivityForResult(intentTxt, REQUEST_CODE_FLIE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.i("aaa", "age0=" + requestCode);
        MLog.i("aaa", "age1=" + resultCode);
        MLog.i("aaa", "age2=" + data);

        // A pick from FileDocomentFragment arrives as 10010 with the document in "file"; a result
        // with null data or any other code leaves this screen open.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }

        } else if (resultCode == 10010) {
            if (data != null) {
                setResult(10010, data);
                finish();
            }
        }
    }
}
