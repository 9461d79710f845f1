/*
 * Opens a chat attachment directly when its file already exists at the given path. Otherwise it
 * shows a modal progress dialog and asks QihuaJni to fetch the file by md5 into that path, and
 * opens the file once progress reaches 1000. The constructor makes this object the QihuaJni chat
 * message listener, replacing any earlier one, and release detaches it. Progress callbacks are
 * posted to the handler, and only those whose id equals the started fetch's loadFileId update the
 * dialog.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;

public class LoadAttachmentFileUtil implements ChatMessageListener {
    private Context context;
    private QihuaJni mQihuaJni;
    private Handler handler;
    /**
     * -1 means no fetch has been started, which cancelFile checks before cancelling.
     */
    private int loadFileId = -1;
    private String path;

    private ProgressBar fileProgress;
    private Button fileCancel;
    private AlertDialog alertDialog;
    private boolean downloadComplete = false;
    public LoadAttachmentFileUtil(Context context,QihuaJni qihuaJni,Handler handler) {
        this.context=context;
        mQihuaJni=qihuaJni;
        this.handler=handler;
        mQihuaJni.chatMessageListener = this;
    }
    /**
     * If the file exists, canOpenFile opens it immediately and no dialog or fetch happens.
     */
    public void loadFile(String md5,String path) {
        this.path=path;
        if (TextUtils.isEmpty(path)||TextUtils.isEmpty(md5)) {
            return;
        }
        if (!canOpenFile(path)) {
            showOpenFileDialog();
            loadFileId = mQihuaJni.GetMsgFile(md5, path, 1);
            return;
        }
    }
    /**
     * Cancels any running fetch before dismissing the dialog, then drops pending posted runnables
     * so none touch the dialog afterwards; exceptions are only logged.
     */
    public void release(){
        try {
            cancelFile();
            if (alertDialog != null
                    && alertDialog.isShowing())
                alertDialog.dismiss();
            mQihuaJni.chatMessageListener = null;
            handler.removeCallbacksAndMessages(null);
            handler=null;
        } catch (Exception e) {
            MLog.i("tag","LoadFileUtil release exception:"+e);
        }
    }

    /**
     * The dialog is built once and reused. It cannot be closed by back or by an outside touch, so
     * the Cancel button is the way to stop a fetch early; reset sets the bar back to 1 on each
     * show.
     */
    private void showOpenFileDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.qihua_loadfile_dialog);
            fileProgress = (ProgressBar) window.findViewById(R.id.file_progress);
            fileCancel = (Button) window.findViewById(R.id.file_cancel);
            fileCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFile();
                    alertDialog.dismiss();
                }
            });
        } else {
            alertDialog.show();
        }
        reset();
    }


    private void reset() {
        this.downloadComplete = false;
        this.fileProgress.setProgress(1);
    }

    /**
     * Opening the file is a side effect of this check, not only a test.
     */
    private boolean canOpenFile(String path) {
        FileUtils util = new FileUtils();
        if (util.isFilePathExist(path)) {
            Utility.OpenFile(path, CoreApp.INSTANCE);
            return true;
        }

        return false;
    }

    private void cancelFile() {
        // Acts only while a fetch id exists and the fetch has not reached 1000.
        if (loadFileId != -1 && !downloadComplete) {
            mQihuaJni.CancelFile(loadFileId);
            this.downloadComplete = false;
            this.fileProgress.setProgress(1);
        }
    }

    @Override
    public void addMessage(int id) {

    }

    @Override
    public void sendMessageStateListener(int id, int state) {

    }

    @Override
    public void sendMessageFileProgress(int fileId, int progress) {

    }

    @Override
    public void getMessageFileProgress(final int id, final int progress) {
        MLog.i("tag", "file loader :" + id
                + " progress:" + progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadFileId == id) {
                    // Progress is in units of 0 to 1000: 1000 completes and opens the file, while
                    // other values are divided by 10 for the bar, so 455 shows 45.
                    if (progress == 1000) {
                        downloadComplete=true;
                        if (alertDialog != null
                                && alertDialog.isShowing())
                            alertDialog.dismiss();
                        canOpenFile(path);
                    } else {
                        fileProgress.setProgress(progress / 10);
                    }
                }
            }
        });
    }

    @Override
    public void sendAddTeam(int idInt, int result, int imageId, String username, String message, String title) {

    }
}
