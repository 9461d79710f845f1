/*
 * Keeps the list of file attachments for a form and shows them in a ListView through
 * SendFileListAdapter. Files are added by launching a chooser activity, and the caller must pass
 * the result back through dealActivityResult. Removal arrives as the adapter's deletePosition
 * callback. For server values, tapping an item downloads it into a folder under the flow2
 * directory. The list is read and written as a single comma-joined string by setValue and
 * getFilePath.
 */
package com.ixvivik.qihua.soft.customApply.components.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
 * 文件附件
 */

public class AttachmentFileManager implements SendFileListAdapter.DelePositionListener {
    /**
     * Request code that ties the chooser launch in addAttachment to the check in
     * dealActivityResult.
     */
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
    private final int FILE_LIMIT = 5;//文件的最大个数
    private Activity context;
    private boolean editable;
    private boolean isNet;

    private ImageView addFile;
    private ListView fileListView;
    private SendFileListAdapter fileAdapter;
    /**
     * Paths or server attachment values, in the order they were added. The adapter, getFilePath
     * and the item click handler all read this same list instance.
     */
    private List<String> flieList = new ArrayList<>();


    /**
     * Base folder for downloaded attachments. The constructor creates it, and each download gets
     * its own subfolder inside it.
     */
    private String dir = Utility.CreatSdcard() + "/flow2/";
    private LoadAttachmentFileUtil loadAttachmentFileUtil;

    public AttachmentFileManager(Activity context, boolean editable) {
        this.context = context;
        this.editable = editable;
        Handler mHandler = new Handler();
        loadAttachmentFileUtil = new LoadAttachmentFileUtil(context, QihuaJni.getInstance(context), mHandler);
        mkDir(dir);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void manageFileAttachment(View view) {

        addFile = (ImageView) view.findViewById(R.id.attachment_add_file);
        addFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAttachment();
            }
        });

        fileListView = (ListView) view.findViewById(R.id.attachment_file_list);
        fileAdapter = new SendFileListAdapter(context, flieList, this);
        fileAdapter.setFileLimit(FILE_LIMIT);
        fileListView.setAdapter(fileAdapter);
        // Item taps only do something in server mode, where they download the tapped attachment.
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNet) {
                    String fileUrl = Flow2Util.getAttachmentValue(flieList.get(position), 0);
                    String fileName = FileUtils.UrlFileName(fileUrl);
                    // Dots in the server file name become underscores to form a folder name, so
                    // "a.pdf" gets the folder "a_pdf/".
                    fileName = fileName.replaceAll("\\.", "_");
                    String path = dir + fileName + "/";
                    mkDir(path);
                    // The second attachment field gives the name to save under. isInsideDir
                    // refuses any name that resolves outside the item's folder.
                    String realName = Flow2Util.getAttachmentValue(flieList.get(position), 1);
                    if (!isInsideDir(path, path + realName)) {
                        Toast.makeText(context, "文件加载失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    loadAttachmentFileUtil.loadFile(CoreApp.getSeverUrl(fileUrl) + fileUrl, path + realName);
                }
            }
        });
    }


    /**
     * Refuses to open the chooser once the list holds FILE_LIMIT entries.
     */
    private void addAttachment() {

        if (flieList.size() == FILE_LIMIT) {
            Toast.makeText(context, "附件不能大于" + FILE_LIMIT + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, FileChooserManageActivity.class);
        intent.putExtra("type", "attachment");
        context.startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE) {
            // Two result codes are accepted. Code 10010 carries a Document extra. RESULT_OK
            // carries a data URI, which has its first seven characters dropped and is then
            // URI-decoded into a path.
            if (resultCode == Activity.RESULT_OK || resultCode == 10010) {
                String flliPath = "";
                if (resultCode == 10010) {
                    try {
                        Document fileValue = (Document) data.getSerializableExtra("file");
                        flliPath = fileValue.filePath;
                    } catch (Exception e) {
                    }

                } else {
                    //文件夹里面
                    try {
                        String strUri = data.getData().toString().substring(7);
                        flliPath = Uri.decode(strUri);
                    } catch (Exception e) {
                    }
                }

                // If both extraction attempts fail, flliPath stays "" and new File("") has length
                // 0, so this zero-size toast also covers unreadable results.
                if (new File(flliPath).length() == 0l) {
                    Toast.makeText(context, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Paths are joined with commas in getFilePath and split on commas in setValue, so
                // a path containing a comma would become two entries.
                if (flliPath.contains(",")) {
                    Toast.makeText(context, "附件名称不能包含逗号", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> list = new ArrayList<>();
                list.add(flliPath);
                for (String flliPath1 : list) {
                    // A path already in the list is skipped silently. Either way, the view is
                    // refreshed afterwards.
                    if (!flieList.contains(flliPath1)) {
                        if (flieList.size() <= FILE_LIMIT) {
                            flieList.add(flliPath1);
                        } else {
                            Toast.makeText(context, "附件不能大于" + FILE_LIMIT + "个", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                configListView();
                fileAdapter.setFlieList(flieList);
            }

        }
    }

    private void configListView() {
        if (flieList.size() > 0) {
            fileListView.setVisibility(View.VISIBLE);
        } else {
            fileListView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins at most FILE_LIMIT entries. Each entry is prefixed with a comma and the leading comma
     * is then removed, so ["a","b"] gives "a,b" and an empty list gives "".
     */
    public String getFilePath() {
        int size = flieList.size() > FILE_LIMIT ? FILE_LIMIT : flieList.size();
        String filePaths = "";
        for (int i = 0; i < size; i++) {
            filePaths = filePaths + "," + flieList.get(i);
        }
        if (!TextUtils.isEmpty(filePaths)) {
            filePaths = filePaths.substring(1);
        }
        return filePaths;
    }


    @Override
    public void deletePosition(int position) {
        flieList.remove(position);
        configListView();
        fileAdapter.setFlieList(flieList);
    }

    /**
     * An empty value keeps the current list. Otherwise the list is replaced by the comma-split
     * entries. The view is only refreshed when manageFileAttachment has already created the
     * adapter.
     */
    public void setValue(String fileValue, boolean isNet) {
        this.isNet = isNet;
        if (!TextUtils.isEmpty(fileValue)) {
            flieList.clear();
            List<String> mfileList = Arrays.asList(fileValue.split(","));
            flieList.addAll(mfileList);
            if (fileAdapter != null) {
                configListView();
                fileAdapter.setFlieList(flieList, isNet);
            }
        }

    }


    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator stops a folder like ".../a_pdf/" from matching ".../a_pdf2/x". Any IOException
     * counts as outside.
     */
    private boolean isInsideDir(String base, String target) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return new File(target).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the folder and any missing parents when nothing exists at the path, or when the path
     * is a regular file.
     */
    private void mkDir(String path) {
        File f = new File(path);
        if (!f.exists() || f.isFile()) {
            f.mkdirs();
        }
    }
}
