/*
 * Base fragment that is registered as a QihuaJni callback from onCreate until onDetach. It routes
 * mHandler messages to an overridable handleMessage and shows or hides its loading dialog through
 * LoadingAlertDialog.getInstance() rather than keeping a dialog of its own.
 */
package com.ixvivik.qihua.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.LoadingAlertDialog;

public class CoreBaseFragment extends Fragment implements CommonCallBack {
    public QihuaJni mQihuaJni;
    /**
     * Messages posted here go to handleMessage, which does nothing unless a subclass overrides it.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            CoreBaseFragment.this.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
        mQihuaJni.addCallback(this);

    }

    protected void handleMessage(Message msg) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        // Undoes the registration made in onCreate.
        mQihuaJni.removeCallBack(this);
        super.onDetach();
    }

    @Override
    public void HanderRecvMsg(int i, int j, int k, String s, String s1, String s2) {
    }

    public void showToast(String msg) {
        // Skipped while the fragment is detached, since there is then no activity to create the
        // toast with.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog(String tips) {
        MLog.i("loading", "===show===" + this.getClass().getSimpleName());
        LoadingAlertDialog.getInstance().showLoading(getContext(), tips, true);
    }

    public void showLoadingDialog(String tips, int requestTAG) {
        // Unlike the overload above, this one returns without showing anything when the fragment
        // has no context.
        if (getContext() == null) {
            return;
        }
        MLog.i("loading", "===show===" + this.getClass().getSimpleName() + " " + requestTAG);
        LoadingAlertDialog.getInstance().showLoading(getContext(), tips, true);
    }

    public void dismissDialog() {
        MLog.i("loading", "===dissmiss===" + this.getClass().getSimpleName());
        LoadingAlertDialog.getInstance().dismissDialog();
    }

    /**
     * key only changes the log line.
     */
    public void dismissDialog(String key) {
        MLog.i("loading", "===dissmiss===" + this.getClass().getSimpleName() + " " + key);
        LoadingAlertDialog.getInstance().dismissDialog();
    }

}
