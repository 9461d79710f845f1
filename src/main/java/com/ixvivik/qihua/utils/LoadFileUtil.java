/*
 * Downloads a file through the native QihuaJni layer while showing a modal progress dialog, then
 * opens the file once it is on disk. The constructor registers the instance as the JNI
 * chat-message listener. Each loadFile variant either opens a file that already exists locally or
 * shows the dialog and starts GetMsgFile, keeping the returned id in loadFileId. Progress
 * callbacks are posted to the handler, matched against that id, and move the bar until the value
 * 1000 marks completion. release cancels an unfinished download and detaches the listener and
 * handler.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;

import java.io.File;

public class LoadFileUtil implements ChatMessageListener{

    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    private Handler handler;
    private Context  context;

    private Button fileCancel;
    /**
     * Id returned by the last GetMsgFile call; -1 means nothing was started, so cancelFile does
     * nothing.
     */
    private int loadFileId = -1;

    private ProgressBar fileProgress;
    private AlertDialog alertDialog;

    private String  path;
    private Companyfile companyfile;
    /**
     * Set only when a callback for loadFileId reports 1000; cancelFile skips cancelling once it is
     * true, and reset clears it for each new dialog.
     */
    private boolean downloadComplete = false;

    /**
     * A value of 100 stops a finished download from being written back to the database.
     */
    private int saveType ;
    /**
     * Only the three-argument loadFile sets this; while it is 1, a finished download is not saved
     * to the database.
     */
    private int type = 0;

    public LoadFileUtil(Context context, QihuaJni QihuaJni, DBSevice dbSevice, Handler handler, int saveType ){
        this.context = context;
        this.mQihuaJni = QihuaJni;
        this.dbSevice = dbSevice;
        this.handler = handler;
        // Registering here routes progress callbacks to getMessageFileProgress; a listener set
        // later replaces this one.
        mQihuaJni.chatMessageListener = this;
        this.saveType = saveType;
    }

    /**
     * After this call, progress callbacks stop arriving here and the dialog no longer updates.
     */
    public void setChatMessageListener(ChatMessageListener listener){
        mQihuaJni.chatMessageListener = listener;
    }

    /**
     *
     * @param companyfile  该文件的数据库对象
     * @param path          保存路径
     */
    public void loadFile(Companyfile companyfile,String path){
        // With no localpath yet, an existing file at path gets a timestamp added so the download
        // does not overwrite it; the adjusted path stays in this.path so completion opens and
        // stores that name. With a localpath, the download runs only if canOpenFile finds nothing
        // at path, because otherwise canOpenFile has already opened it.
        this.path = path;
        this.companyfile = companyfile;
        if(TextUtils.isEmpty(companyfile.localpath)){
            if(new File(this.path).exists()){
                this.path = Utility.addTimestampToPath(this.path);
            }

            // Showing the dialog first runs reset, clearing downloadComplete and the bar before
            // the new id is stored.
            showOpenFileDialog();
            loadFileId = mQihuaJni.GetMsgFile(companyfile.filepath, this.path,1);
        }else {
            if(!canOpenFile(path)){
                showOpenFileDialog();
                loadFileId = mQihuaJni.GetMsgFile(companyfile.filepath, path,1);
            }
        }
    }


    public void loadFileBS(String fileLink,String path){
        this.path = path;
        this.companyfile = null;
        if(TextUtils.isEmpty(fileLink)){
            return;
        }

        if(fileLink.startsWith("file://")){
            String fullPath = fileLink.substring(7);
            canOpenFile(fullPath);
            return;
        }


        if(!canOpenFile(path)){
            showOpenFileDialog();
            loadFileId = mQihuaJni.GetMsgFile(fileLink, path,1);
        }

    }

    /**
     *  加载文件
     * @param type   仅为 1 时下载
     * @param filePath   文件下载路径
     * @param path      保存路径
     */
    public void loadFile(int type ,String filePath,String path){
        // Path and type are recorded even when the method then returns early; any type other than
        // 1 starts no download.
        this.path = path;

        this.type = type;

        if(type != 1){
            return;
        }

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filePath)) {
            return;
        }

        if(!canOpenFile(path)){
            showOpenFileDialog();
            loadFileId = mQihuaJni.GetMsgFile(filePath, path,1);
        }
    }


    /**
     * Exceptions are logged and swallowed. Because handler is set to null, this instance cannot
     * handle progress callbacks afterwards.
     */
    public void release(){
        try {
            cancelFile();
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            mQihuaJni.chatMessageListener = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
            MLog.i("tag","LoadFileUtil release exception:"+e);
        }

    }

    /**
     * The dialog is built once and reused. It is shown before its window's content is set, so the
     * custom layout replaces the default content. Because it is not cancelable, only the cancel
     * button, completion or release closes it.
     */
    private void showOpenFileDialog(){
        if (alertDialog == null) {

            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);

            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.qihua_loadfile_dialog);

            fileProgress = (ProgressBar)window.findViewById(R.id.file_progress);
            fileCancel = (Button)window.findViewById(R.id.file_cancel);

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

    private void reset(){
        downloadComplete = false;
        fileProgress.setProgress(1);
    }

    /**
     * Returns true after opening the file with Utility.OpenFile when FileUtils reports that the
     * path exists; otherwise it returns false and does nothing else.
     */
    private boolean canOpenFile(String path){
        FileUtils fileUtil = new FileUtils();
        if(fileUtil.isFilePathExist(path)){
            Utility.OpenFile(path, QIhuaAPP.getInstance());
            return  true;
        }
        return false;
    }

    private void cancelFile(){
        // Cancels only when a download was started and has not finished, then sets the bar back to
        // 1.
        if(loadFileId != -1 && !downloadComplete){
            mQihuaJni.CancelFile(loadFileId);
            downloadComplete = false;
            fileProgress.setProgress(1);
        }
    }


    @Override
    public void sendMessageStateListener(int id, int state) {

    }

    @Override
    public void getMessageFileProgress(int id, final int progress) {
        // The UI work is posted to handler so that it runs on that handler's looper thread.
        MLog.i("tag","file loader :"+id+" progress:"+progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Callbacks for other transfers are ignored. Progress counts up to 1000, and the
                // bar gets the value divided by 10, so 455 becomes 45.
                if(loadFileId == id){
                    if(progress == 1000){
                        downloadComplete = true;
                        // The path is stored only for the Companyfile variant (companyfile is
                        // non-null), when type is not 1 and saveType is not 100.
                        if (type != 1 && saveType != 100 && companyfile != null) {
                            companyfile.localpath = path;
                            dbSevice.saveFileLocalPath(companyfile.id,path);
                        }
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        canOpenFile(path);
                    }else{
                        fileProgress.setProgress(progress/10);
                    }
                }
            }
        });

    }

    @Override
    public void sendAddTeam(int flag, int teamId, int count, String uidList, String names, String createUid) {

    }

    @Override
    public void sendMessageFileProgress(int id, int progress) {

    }

    @Override
    public void addMessage(int msgid) {

    }
}
