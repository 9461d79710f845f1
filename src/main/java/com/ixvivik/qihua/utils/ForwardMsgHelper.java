/*
 * Forwards a stored chat message to another account after the user confirms a preview dialog,
 * choosing a send path by message type. Text goes straight to the native SendMsgIM call, files and
 * videos must already be on disk, images are fetched through Glide on an AsyncTask and audio is
 * looked up in the Universal Image Loader disk cache. When only a cached copy exists, it is copied
 * on a background thread to a "temp-" file in the downloads folder and that copy is sent, with
 * tempFilePath keeping the name inside the folder and copyFile removing partial copies.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ForwardMsgHelper {
    private Context context;
    private FileUtils fileUtils;
    public QihuaJni mQihuaJni;

    public ForwardMsgHelper(Context context, QihuaJni mQihuaJni) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        fileUtils = new FileUtils();
    }


    /**
     * Sends only when the dialog callback reports true and ConUtil reports a connection; otherwise
     * it just toasts or does nothing.
     */
    public void sendMsg(final String account, final Message msg, String strName, final ForwardMsgCallback callback) {

        // Only the com.ixvivik.qihua.hbgd package refuses forwarding to oneself. Elsewhere the own
        // account is allowed and is labelled "文件助手" below.
        if (QIhuaAPP.getInstance().getPackageName().equals("com.ixvivik.qihua.hbgd")) {
            if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account.equals(account)) {
                new UIAlertView().show("提示", "不能转发消息给自己", "", "确定", null, context);
                return;
            }
        }

        // Names of six or more characters become their first six plus "···": "ABCDEFG" gives
        // "ABCDEF···", and a name of exactly six also gains the dots.
        if (strName.length() >= 6) {
            strName = strName.substring(0, 6) + "···";
        }

        // Runs after truncation, so the own account always shows "文件助手" whatever its name length.
        if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account.equals(account)) {
            strName = "文件助手";
        }
        new UIAlertView().show("发送到  " + strName, getMsgContent(msg), "取消", "发送", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean btnClickType) {
                if (btnClickType) {
                    if (ConUtil.isConn(context)) {

                        // 0 文本, 5 文件, 6 图片, 7 音频, 8 视频
                        if (msg.msgtype == 0) {
                            mQihuaJni.SendMsgIM(account + "", msg.content, 0, "");
                            Toast.makeText(context, "已发送", Toast.LENGTH_LONG).show();
                        } else if (msg.msgtype == 5 || msg.msgtype == 8) {
                            sendFileVideoMsg(account, msg, 1);
                        } else if (msg.msgtype == 6) {
                            sendImageMsg(account, msg, 1);
                        } else if (msg.msgtype == 7) {
                            sendSoundMsg(account, msg, 1);
                        }

                        // Fires as soon as dispatch starts, so it also runs while an image
                        // download is still pending, after a file or audio send that ends in a
                        // "not found" toast, and for types no branch handles.
                        if (callback != null) {
                            callback.callback(account, msg);
                        }
                    } else {
                        Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, context);
    }

    /**
     * Text under 17 characters is shown whole, longer text becomes its first 17 characters plus
     * "···", and types other than 0 and 5 to 8 give an empty preview.
     */
    private String getMsgContent(Message mMessage) {
        String strContent = "";
        if (mMessage.msgtype == 0) {
            if (mMessage.content.length() < 17) {
                strContent = mMessage.content;
            } else {
                strContent = mMessage.content.substring(0, 17) + "···";
            }

        } else if (mMessage.msgtype == 5) {
            strContent = "[文件]";
        } else if (mMessage.msgtype == 6) {
            strContent = "[图片]";
        } else if (mMessage.msgtype == 7) {
            strContent = "[音频]";
        } else if (mMessage.msgtype == 8) {
            strContent = "[视频]";
        }

        return strContent;
    }

    public void sendFileVideoMsg(String account, Message msg, int istransmit) {
        // The downloads-folder copy, named by the last URL segment of content, is tried first; the
        // message's localpath is only the fallback.
        String filePath = fileUtils.Path() + "/qihua/downloder/" + FileUtils.UrlFileName(msg.content);
        if (fileUtils.isFilePathExist(filePath)) {
            mQihuaJni.SendMsgFile(account, filePath, msg.msgtype, "", 0, 1, istransmit);
        } else {
            if (!TextUtils.isEmpty(msg.localpath) && fileUtils.isFilePathExist(msg.localpath)) {
                mQihuaJni.SendMsgFile(account, msg.localpath, msg.msgtype, "", 0, 1, istransmit);
            } else {
                Toast.makeText(context, "文件不存在,请下载后转发", Toast.LENGTH_LONG).show();
            }

        }
    }


    private void sendImageMsg(final String account, final Message msg, final int istransmit) {
        // The URL joins the file server the native layer returns for content with content itself.
        String url = "http://" + mQihuaJni.GetFileServer(msg.content + "") + msg.content;
        getImageCacheAsyncTask task = new getImageCacheAsyncTask(context, account, msg, istransmit);
        task.execute(url);
    }

    private void sendSoundMsg(final String account, final Message msg, final int istransmit) {
        String url_IOS = "http://" + mQihuaJni.GetFileServer(msg.content + "") + msg.content;
        // This cache lookup happens before the localpath check, so it runs even when the local
        // file ends up being sent.
        final File file = DiskCacheUtils.findInCache(url_IOS, ImageLoader.getInstance().getDiskCache());
        if (!TextUtils.isEmpty(msg.localpath) && fileUtils.isFilePathExist(msg.localpath)) {
            mQihuaJni.SendMsgFile(account, msg.localpath, msg.msgtype, "", Integer.valueOf(msg.duration), 1, istransmit);
        } else {
            if (file != null && file.exists()) {
                // The copy runs off the UI thread; the send is skipped when no temp path is
                // allowed or the copy left no file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String newPath = tempFilePath(msg.filepath);
                        if (newPath == null) {
                            return;
                        }
                        copyFile(file, newPath);
                        if (!new File(newPath).exists()) {
                            return;
                        }
                        mQihuaJni.SendMsgFile(account, newPath, msg.msgtype, "", Integer.valueOf(msg.duration), 1, istransmit);
                    }
                }).start();
            } else {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Returns null unless the canonical form of folder + "temp-" + filepath lies inside the
     * downloads folder: "a/../../x" resolves above it and is rejected. Adding the separator to
     * base stops a sibling folder whose name merely starts with the same text from passing, and an
     * IOException also yields null.
     */
    private String tempFilePath(String filepath) {
        String dirPath = fileUtils.Path() + "/qihua/downloder/";
        String path = dirPath + "temp-" + filepath;
        try {
            String base = new File(dirPath).getCanonicalPath();
            if (new File(path).getCanonicalPath().startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void copyFile(File oldfile, String newPath) {
        File file = new File(newPath);
        // An existing target is kept and reused, so the caller sends whatever file already has
        // that name.
        if (file.exists()) {
            return;
        }
        InputStream instream = null;
        FileOutputStream outstream = null;
        try {
            if (oldfile.exists()) {
                instream = new FileInputStream(oldfile);
                outstream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int length;
                int share = 0;
                while ((length = instream.read(buffer)) != -1) {
                    share += length;
                    System.out.println(share);
                    outstream.write(buffer, 0, length);
                }
                instream.close();
                outstream.close();
            }
        } catch (Exception e) {
            // On failure both streams are closed and the partial target deleted, so the caller's
            // exists check stops the send.
            e.printStackTrace();
            FileHelper.closeQuietly(instream);
            FileHelper.closeQuietly(outstream);
            file.delete();
        }
    }

    private class getImageCacheAsyncTask extends AsyncTask<String, Void, File> {

        private Context context;
        private String account;
        private Message msg;
        private int tag;

        public getImageCacheAsyncTask(Context context, String account, Message msg, int tag) {
            this.context = context;
            this.account = account;
            this.msg = msg;
            this.tag = tag;
        }

        @Override
        protected File doInBackground(String... strings) {
            String url = strings[0];
            try {
                // Integer.MIN_VALUE for both sides asks Glide for the original size; get() blocks,
                // which is why this runs in the background, and any failure becomes null, after
                // which nothing is sent or shown.
                return Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final File file) {
            if (file == null) {
                return;
            }
            // As for audio, an existing localpath wins over the downloaded copy.
            if (!TextUtils.isEmpty(msg.localpath) && fileUtils.isFilePathExist(msg.localpath)) {
                mQihuaJni.SendMsgFile(account, TextUtils.isEmpty(msg.localpath)?"url:/"+msg.content:msg.localpath, msg.msgtype, "", 0, 1, tag);
            } else {
                if (file.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String newPath = tempFilePath(msg.filepath);
                            if (newPath == null) {
                                return;
                            }
                            copyFile(file, newPath);
                            if (!new File(newPath).exists()) {
                                return;
                            }
                            mQihuaJni.SendMsgFile(account, newPath, msg.msgtype, "", 0, 1, tag);
                        }
                    }).start();
                } else {
                    Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
                }
            }

        }

    }


    /**
     * Told by sendMsg the target account and message once a confirmed send has been dispatched.
     */
    public interface ForwardMsgCallback {
        void callback(String account, Message msg);
    }

}
