/*
 * Keeps the list of file attachments shown in a ListView. The add button starts a file chooser
 * with request code 201, onActivityResult checks the returned path and appends it, and the adapter
 * calls deletePosition to remove entries. Paths are stored and exchanged as comma-separated
 * strings through setValue and getFilePath, which is why a path containing a comma is refused.
 * When the list comes from the server, tapping an entry downloads it through
 * LoadAttachmentFileUtil into a per-file folder under dir.
 */
package com.ixvivik.qihua.view.attachmentView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.soft.customApply.utils.LoadAttachmentFileUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 附件控件
 * 文件
 */

public class FileManager implements SendFileListAdapter.DelePositionListener {
    //view
    private View parentView;
    private ListView fileListView;

    private View addFile;

    //附件操作服务
    private LoadAttachmentFileUtil loadAttachmentFileUtil;

    //Activity
    private Activity mActivity;
    //变量
    private SendFileListAdapter fileAdapter;

    /**
     * AttachmentView2 forwards every result to both managers, so this code must differ from the
     * image codes 10080, 10086 and 121.
     */
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;

    private List<String> flieList = new ArrayList<String>();//文件集合

    private boolean isNet;

    /**
     * The adapter receives this value once, in init. Later setFILE_LIMIT calls change only this
     * class's own checks and the getFilePath cap.
     */
    private int FILE_LIMIT = 5;//可选附件最大个数

    public void setFILE_LIMIT(int FILE_LIMIT) {
        this.FILE_LIMIT = FILE_LIMIT;
    }

    /**
     * Root folder for downloaded server attachments; each file gets its own subfolder.
     */
    private String dir = Utility.CreatSdcard() + "/flow2/";

    public FileManager(Activity mActivity, View parentView) {
        this.mActivity = mActivity;
        this.parentView = parentView;
        init();
    }


    //初始化ui，加载listener
    private void init() {

        // A Handler made without arguments binds to the looper of the thread running the
        // constructor.
        Handler handler = new Handler();
        loadAttachmentFileUtil = new LoadAttachmentFileUtil(mActivity, QihuaJni.getInstance(mActivity), handler);

        addFile = parentView.findViewById(R.id.attachment_add_file);
        addFile.setOnClickListener(onClickListener);
        //附件列表
        fileListView = (ListView) parentView.findViewById(R.id.attachment_file_list);
        fileAdapter = new SendFileListAdapter(mActivity, flieList, this);
        fileAdapter.setFileLimit(FILE_LIMIT);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(onItemClickListener);
    }

    //****监听


    //文件列表点击
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only server-backed lists respond to taps; local entries have no action here.
            if (isNet) {
                String fileUrlStr = Flow2Util.getAttachmentValue(flieList.get(position), 0);

                String fileName = FileUtils.UrlFileName(fileUrlStr);
                //创建文件夹
                String temp = dir + fileName.replaceAll("\\.", "_") + "/";
                mkDir(temp);

                String tempname = Flow2Util.getAttachmentValue(flieList.get(position), 1);
                // The second attachment field becomes the file name. If the resolved target lies
                // outside the folder, for example because of "../" segments, nothing is
                // downloaded.
                if (!isInsideDir(new File(temp), new File(temp + tempname))) {
                    return;
                }
                //下载
                loadAttachmentFileUtil.loadFile(CoreApp.getSeverUrl(fileUrlStr) + fileUrlStr, temp + tempname);

            }
        }
    };

    //添加附件
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addAttachment();
        }
    };


    /**
     * Canonical paths resolve ".." and symbolic links. Adding the separator to the base stops
     * "/a/bc" from matching the base "/a/b". An IOException counts as outside.
     */
    private boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 新建文件夹
     */
    private void mkDir(String str) {
        File filedir = new File(str);
        // Also calls mkdirs when the path names an existing file.
        if (!filedir.exists() || filedir.isFile()) {
            filedir.mkdirs();
        }
    }


    /**
     * 点击添加附件
     */
    private void addAttachment() {

        // The chooser is blocked only when the size equals the limit.
        if (flieList.size() == FILE_LIMIT) {
            Toast.makeText(mActivity, "附件不能大于" + FILE_LIMIT + "个", Toast.LENGTH_SHORT).show();
        } else {
            Intent newIntent = new Intent(mActivity, FileChooserManageActivity.class);
            newIntent.putExtra("type", "attachment");
            mActivity.startActivityForResult(newIntent, REQUEST_CODE_ATTACHMENT_FILE);
        }

    }

    /**
     * 处理文件选择结果，加入附件列表
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts RESULT_OK with a URI in data, or result code 10010 with a serialized Document in
        // the "file" extra.
        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == Activity.RESULT_OK || resultCode == 10010)) {
            String filePath = "";
            try {
                if (resultCode == 10010) {
                    if (data != null) {
                        Document document = (Document) data.getSerializableExtra("file");
                        filePath = document.filePath;
                    }
                } else {
                    filePath = Uri.decode(data.getData().toString().substring(7));
                }
            } catch (Exception e) {
            }

            // If extraction threw or data was null, filePath is still empty, File("").length() is
            // 0, and the size toast ends the handling.
            File file = new File(filePath);
            long fileSize = file.length();
            if (fileSize == 0) {
                Toast.makeText(mActivity, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                return;
            }

            // A comma would split this path in two when getFilePath joins the list and setValue
            // splits it again.
            if (filePath.contains(",")) {
                Toast.makeText(mActivity, "附件名称不能包含逗号", Toast.LENGTH_SHORT).show();
                return;
            }


            List<String> fileList = new ArrayList<String>();
            fileList.add(filePath);

            for (String file1 : fileList) {
                // A path already in the list is skipped without a message.
                if (!flieList.contains(file1)) {
                    if (flieList.size() <= FILE_LIMIT) {
                        flieList.add(file1);
                    }else {
                        //超过限制
                        Toast.makeText(mActivity, "附件不能大于" + FILE_LIMIT + "个", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            configListView();
            fileAdapter.setFlieList(flieList);

        }

    }

    private void configListView() {

        if (flieList.size() > 0) {
            fileListView.setVisibility(View.VISIBLE);
        } else {
            fileListView.setVisibility(View.GONE);
        }

    }

    @Override
    public void deletePosition(int position) {
        // 根据下标索引把选择的文件删除
        flieList.remove(position);
        // The adapter supplies the position; the list is then shown or hidden according to what
        // remains.
        configListView();
        fileAdapter.setFlieList(flieList);
    }

    //获取文件路径
    public String getFilePath() {

        // Joins at most FILE_LIMIT entries, each with a leading comma, then strips the first
        // comma. For example, ["a","b"] gives ",a,b" and then "a,b". An empty list gives "".
        int count = flieList.size() > FILE_LIMIT ? FILE_LIMIT : flieList.size();
        String files = "";
        for (int i = 0; i < count; i++) {
            files = files + "," + flieList.get(i);
        }
        files = !TextUtils.isEmpty(files) ? files.substring(1) : files;
        return files;
    }

    //外部填充分数据，已集合方式
    public void setValue(String file, boolean isNet) {
        this.isNet = isNet;
        // Empty input keeps the current list. Otherwise the comma-split entries replace the list
        // rather than merge into it.
        if (!TextUtils.isEmpty(file)) {
            fileListView.setVisibility(View.VISIBLE);

            flieList.clear();

            String[] files = file.split(",");
            flieList.addAll(Arrays.asList(files));
            if (fileAdapter != null) {
                configListView();
                fileAdapter.setFlieList(flieList, isNet);
            }
        }
    }
}
