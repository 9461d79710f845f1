/*
 * Shows one information collection and lets the recipient fill it in or change an earlier answer.
 * When the sender opens it with fromType 1, it is read-only and comes with a filled-count button
 * and a link to the detail page. The entity comes from the "infoCollect" intent extra or from the
 * database, and its template components, loaded by mbid, are rendered into CollectComponentBox
 * through configViewInfo and initTemplate. Submitting calls mQihuaJni.FillInfoCollect, and replies
 * come back through HanderRecvMsg by message type: submit result, filled count, picture download,
 * expiry and revoke. Picture paths are stored as comma-joined strings, with netPicUrlPaths and
 * localPicUrlPaths holding the per-index split lists.
 */
package com.ixvivik.qihua.soft.infoCollect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectComp;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectTemp;
import com.ixvivik.qihua.soft.infoCollect.collectTemplat.CollectComponentBox;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 填写信息收集
 */
public class FillInInfoCollectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read into fromType. A value of 1 selects the sender's read-only view; any
     * other value, including the default 0, selects the fill-in view.
     */
    public static final String FROM_TYPE_CODE = "FROM_TYPE_CODE";

    private TextView infoCollect_title;
    private TextView infoCollect_Time_and_fromUser;
    private TextView infoCollect_endTime;
    private TextView infoCollect_describe;
    private CollectComponentBox fillIn_component_box;
    private LinearLayout bottom_option_btn;
    private TextView infoCollect_Filled, infoCollect_Export;

    private InfocollectEntity infocollectEntity;
    private ArrayList<InfocollectComp> infocollectComps;
    private InfocollectTemp infocollectTemp;
    private TextView sendTV;
    private int fromType = 0; //0:默认
    /**
     * When true, the form shows a submitted answer locked and the title button reads "修改". Tapping
     * the button unlocks the form and clears the flag.
     */
    private boolean isEdit = false; //判断是否修改信息收集
    private boolean isCheckedEditBtn = false; //判断是否点击过修改按钮
    /**
     * Set after a successful submit, so that initData reloads the entity from the database instead
     * of using the now stale intent extra.
     */
    private boolean sendFlag = false;
    /**
     * Set when the entity's expired field is 1. It hides the submit button and stops onBack from
     * asking about discarding changes.
     */
    private boolean isExpired = false;
    /**
     * Set when a revoke message arrives for this entity. From then on the submit button only shows
     * the revoke dialog.
     */
    private boolean isRevokeFlag = false;


    /**
     * Return code of the latest DownloadPicture call. A value of -1 means the picture is already
     * local, so editCollect records its path at once instead of waiting for the 200026 reply.
     */
    private int downloadResult;
    private ArrayList<String> netPicUrlPaths = new ArrayList<>(); //网络图片集合
    /**
     * Index i here matches index i in netPicUrlPaths. Gaps are padded with "" so an index can be
     * set out of order.
     */
    private ArrayList<String> localPicUrlPaths = new ArrayList<>(); //在网络图片前提下的本地图片集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible above the keyboard without resizing the
        // component layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.fill_in_info_collect_layout);
        checkNotice(false);
        initTitleBar();
        initView();
        // initData must run after initView, because configViewInfo writes into the views that
        // initView looks up.
        initData();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_layout_title)).setText("信息收集详情");
        sendTV = (TextView) findViewById(R.id.title_right_menu);
        sendTV.setVisibility(View.VISIBLE);
        sendTV.setOnClickListener(this);
        sendTV.setText("提交");
    }

    private void initView() {
        infoCollect_title = (TextView) findViewById(R.id.infoCollect_title);
        infoCollect_Time_and_fromUser = (TextView) findViewById(R.id.infoCollect_Time_and_fromUser);
        infoCollect_endTime = (TextView) findViewById(R.id.infoCollect_endTime);
        infoCollect_describe = (TextView) findViewById(R.id.infoCollect_describe);
        fillIn_component_box = (CollectComponentBox) findViewById(R.id.fillIn_component_box);
        fillIn_component_box.attachActivity(this);
        bottom_option_btn = (LinearLayout) findViewById(R.id.bottom_option_btn);
        infoCollect_Filled = (TextView) findViewById(R.id.infoCollect_Filled);
        infoCollect_Filled.setOnClickListener(this);
        infoCollect_Export = (TextView) findViewById(R.id.infoCollect_Export);
        infoCollect_Export.setOnClickListener(this);

    }

    private void initData() {
        if (getIntent() != null) {
            fromType = getIntent().getIntExtra(FROM_TYPE_CODE, 0);
        }
        // Without the extra, or after a submit, the entity is re-read from the database by the id
        // it already holds.
        if (getIntent() == null || getIntent().getSerializableExtra("infoCollect") == null || sendFlag) {
            infocollectEntity = DBServiceOfInfoCollect.getInstance().getInfoCollectById(infocollectEntity.id);
        } else {
            infocollectEntity = (InfocollectEntity) getIntent().getSerializableExtra("infoCollect");
        }
        // Components and template are both looked up by the entity's mbid. If either comes back
        // null, configViewInfo fills in the header but renders no form.
        infocollectComps = DBServiceOfInfoCollect.getInstance().getInfocollectCompByMbId(infocollectEntity.mbid);
        infocollectTemp = DBServiceOfInfoCollect.getInstance().getInfocollectTempByMbId(infocollectEntity.mbid);
        configViewInfo();
    }

    private void configViewInfo() {
        if (TextUtils.isEmpty(infocollectEntity.deadline)) {
            infoCollect_endTime.setVisibility(View.GONE);
        } else {
            infoCollect_endTime.setVisibility(View.VISIBLE);
            infoCollect_endTime.setText("填报将在" + DateUtils.DateTimeFormatEndMM(infocollectEntity.deadline) + "截止");
            // For an expired entry the deadline text is replaced, and submitting is hidden for
            // good.
            if (infocollectEntity.expired == 1) { //1:表示过期
                infoCollect_endTime.setText("填报有效期已过");
                sendTV.setVisibility(View.GONE);
                isExpired = true;
            }
        }
        infoCollect_title.setText(infocollectEntity.title);
        infoCollect_Time_and_fromUser.setText(DateUtils.DateTimeFormatEndMM(infocollectEntity.crtime) + "      来自:" + infocollectEntity.sendname);
        infoCollect_describe.setText(infocollectEntity.descinfo);
        // Only the sender opening with fromType 1 sees the bottom buttons. The filled-count
        // request made here is answered by message 201004.
        if (infocollectEntity.senduser == mQihuaJni.GetUserID() && fromType == 1) { //true：现在需要查看该信息收集的详情
            bottom_option_btn.setVisibility(View.VISIBLE);
            mQihuaJni.GetFilledCollectCount(infocollectEntity.id);
        } else {
            bottom_option_btn.setVisibility(View.GONE);
        }
        if (infocollectComps == null || infocollectTemp == null) {
            return;
        }
        initTemplate();
    }

    private void initTemplate() {
        if (fromType == 1) {
            // The sender's view is rendered from a blank entity, so it shows the empty template,
            // locked and with attachments not clickable.
            fillIn_component_box.packageComponentBox(infocollectComps, new InfocollectEntity(), true, false);
            fillIn_component_box.disableEdit(false);
            fillIn_component_box.AttachmentViewClickable(0, false);
            sendTV.setVisibility(View.GONE);
        } else {
            fillIn_component_box.packageComponentBox(infocollectComps, infocollectEntity, false);
            // An unfilled entry opens ready for input. A filled one is rendered again with its
            // answers and then locked by editCollect.
            if (infocollectEntity.filled == 0) {//0:未填写
                fillIn_component_box.disableEdit(true);
            } else {
                fillIn_component_box.packageComponentBox(infocollectComps, infocollectEntity, true, fromType != 1);
                editCollect();//重新装配图片
            }
        }
    }

    /**
     * Locks the form and, on the first call only, turns the title button into "修改". It then makes
     * sure every network picture has a local copy: a download is requested when no local path
     * exists at that index, or when the recorded file is gone.
     */
    private void editCollect() {
        fillIn_component_box.disableEdit(false);
        if (!isEdit) {
            sendTV.setText("修改");
            isEdit = true;
        }
        if (infocollectEntity == null || TextUtils.isEmpty(infocollectEntity.picfile)) {
            return;
        }
        // picfile and LocalPicFile are comma lists that line up by index. For example, "u0,u1"
        // with "p0" means only picture 0 has a recorded local path.
        netPicUrlPaths = splitSendPicUrl(infocollectEntity.picfile);
        localPicUrlPaths = splitSendPicUrl(infocollectEntity.LocalPicFile);
        for (int i = 0; i < netPicUrlPaths.size(); i++) {
            String fileUrl = mQihuaJni.DecodeFileUrl(infocollectEntity.picfile, 0, i);
            // The picture request id is the entity id's digits followed by the index digit. For id
            // 37 and i = 2 this gives "372", that is 372, and the 200026 handler splits the last
            // digit off again.
            String mPictureID = String.valueOf(infocollectEntity.id) + i;
            if (localPicUrlPaths.size() == 0 || localPicUrlPaths.size() <= i) {
                //当前本地图片没有值时，则默认从网络下载图片。
                downloadResult = mQihuaJni.DownloadPicture(Integer.valueOf(mPictureID), 154, fileUrl); //154:信息收集照片id
            } else {
                if (!localPicExists(localPicUrlPaths.get(i))) {
                    //当网络图片存在，而本地没有图片时，发送下载照片请求，否则不下载。
                    downloadResult = mQihuaJni.DownloadPicture(Integer.valueOf(mPictureID), 154, fileUrl); //154:信息收集照片id
                }
            }
            // When the picture is already local, its real path goes into slot i. LocalPicFile is
            // then rebuilt so that the submit compares against current paths.
            if (downloadResult == -1) { //图片已经在本地
                String realFileUrl = mQihuaJni.UrlFilePath(fileUrl);
                if (localPicUrlPaths.size() > i) {
                    localPicUrlPaths.set(i, realFileUrl);
                } else {
                    // Pads with empty entries up to index i. For example, size 1 and i = 3 adds
                    // two "" entries, and the set then fills slot 3.
                    while (localPicUrlPaths.size() <= i) {
                        localPicUrlPaths.add("");
                    }
                    localPicUrlPaths.set(i, realFileUrl);
                }
                infocollectEntity.LocalPicFile = appendPicPath(localPicUrlPaths);
            }
        }
    }

    /**
     * 判断本地图片是否存在
     */
    private boolean localPicExists(String path) {
        // A null or empty path counts as missing, which triggers a download.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Splits on commas without trimming. "a,b" gives [a, b], and an empty or null string gives an
     * empty list.
     */
    public ArrayList<String> splitSendPicUrl(String picurl) {
        ArrayList<String> urlStrs = new ArrayList<>();
        if (TextUtils.isEmpty(picurl)) {
            return urlStrs;
        }
        String[] strs = picurl.split(",");
        for (int i = 0; i < strs.length; i++) {
            urlStrs.add(strs[i]);
        }
        return urlStrs;
    }

    private void onBack() {
        // Asks before leaving only after the user has unlocked a filled answer and not yet
        // resubmitted it, on an unexpired entry in the default view. Every other case closes at
        // once.
        if (!isEdit && isCheckedEditBtn && !isExpired && fromType == 0) {
            showAlert("是否放弃修改?");
        } else {
            finish();
        }
    }

    private void showAlert(String title) {
        new UIAlertView().show("提示", title, "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    finish();
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                onBack();
                break;
            case R.id.title_right_menu:
                // Pressing the title button on a filled entry marks that an edit was started,
                // which onBack uses.
                if (infocollectEntity.filled == 1) {
                    isCheckedEditBtn = true;
                }
                // In the "修改" state, the first tap re-renders the saved answers as editable and
                // turns the button back into "提交". The next tap submits.
                if (isEdit) { //isEdit为true时，点击进入修改状态
                    if (fillIn_component_box != null) {
                        fillIn_component_box.packageComponentBox(infocollectComps, infocollectEntity, false);
                        fillIn_component_box.disableEdit(true);
                        sendTV.setText("提交");
                        isEdit = false;
                    }
                } else {
                    submitInfoCollect();
                }
                break;
            case R.id.infoCollect_Filled:
                toFilledDetail();
                break;
            case R.id.infoCollect_Export:
                exportInfoCollect();
                break;
        }
    }

    private void toFilledDetail() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl", infocollectEntity.detailurl);
        startActivity(intent);
    }

    private void exportInfoCollect() {
        new UIAlertView().show("提示", "请在PC端导出", "", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {

            }
        }, this);
    }

    private void submitInfoCollect() {
        sethideInputOnTouchOutside(true);
        // After a revoke, submitting only tells the user and closes the page.
        if (isRevokeFlag) {
            revokeDialogMes();
        } else {
            if (Utility.isNetworkAvailable(this) == 0) {
                showToast("请检查网络是否打开");
                return;
            }
            // The component box validates its fields and stops the submit when any check fails.
            if (!fillIn_component_box.checkComponentEnable()) {
                return;
            }
            new UIAlertView().show("提示", "您确定发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isPositive) {
                    if (isPositive) {
                        // Must run before FillInfoCollect, because it fills in the content and the
                        // local file fields that the call sends.
                        setInfoCollect();
                        showLoadingDialog("发送中...");
                        mQihuaJni.FillInfoCollect(infocollectEntity.id,
                                infocollectEntity.content,
                                infocollectEntity.LocalDocFile,
                                infocollectEntity.LocalPicFile,
                                infocollectEntity.LocalRecFile,
                                infocollectEntity.filled == 1 ? 1 : 0);
                    }
                }
            }, this);
        }
    }

    private void revokeDialogMes() {
        new UIAlertView().show("提示", "该信息收集已被撤回", "", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                finish();
            }
        }, this);
    }

    /**
     * Takes the template content and attachment paths from the component box. The document and
     * recording paths are set only when still empty, while pictures are always compared again.
     */
    private void setInfoCollect() {
        infocollectEntity.content = fillIn_component_box.getTemplateContent();
        Map<String, String> attachments = fillIn_component_box.getAttachments();
        // 相关文档为null时，赋值为"" ，防止数据库出现null
        if (TextUtils.isEmpty(infocollectEntity.LocalDocFile)) {
            infocollectEntity.LocalDocFile = "" + getPathByKey(attachments, "files");
        }

        // 当本地没有照片集合时，则默认赋值由组件中传递过来的照片路径。
        if (TextUtils.isEmpty(infocollectEntity.LocalPicFile)) {
            infocollectEntity.LocalPicFile = "" + getPathByKey(attachments, "images");
        } else {
            //当本地有照片集合时，比较组件本身传递过来的照片集合，比较是否有修改，则赋值。
            if (infocollectEntity.LocalPicFile.equals(getPathByKey(attachments, "images"))) {
                infocollectEntity.LocalPicFile = "0";
            } else {
                infocollectEntity.LocalPicFile = "" + getPathByKey(attachments, "images");
            }
        }

        // 相关声音为null时，赋值为"" ，防止数据库出现null
        if (TextUtils.isEmpty(infocollectEntity.LocalRecFile)) {
            infocollectEntity.LocalRecFile = "" + getPathByKey(attachments, "record");
        }
    }

    /**
     * Returns "" for a null map, a missing key or an empty value, so the callers' concatenation
     * never produces "null".
     */
    private String getPathByKey(Map<String, String> sdcardFileInfo, String Key) {
        String strFilePath = "";
        if (sdcardFileInfo != null) {
            strFilePath = sdcardFileInfo.get(Key);
        }
        if (TextUtils.isEmpty(strFilePath)) {
            strFilePath = "";
        }
        return strFilePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fillIn_component_box.dealActivityResult(requestCode, resultCode, data);
    }

    private void sendBroadcast() {
        // Sent after a successful submit and when the entry is revoked.
        Intent intent = new Intent("com.ixvivik.qihua.soft.infoCollect.refresh");
        sendBroadcast(intent);
    }

    @Override
    public void HanderRecvMsg(int nType, int Result, int Param, String ParamMessage, String DataBuf, String extra) {

        super.HanderRecvMsg(nType, Result, Param, ParamMessage, DataBuf, extra);

        switch (nType) {
            // Shows the count from ParamMessage over the number of comma-separated recvusers. For
            // example, ParamMessage "3" with recvusers "1,2,5,8" shows "已填(3/4)", and an empty
            // ParamMessage shows 0.
            case 201004: //接收本信息收集填写人数
                if (infocollectEntity == null || TextUtils.isEmpty(infocollectEntity.recvusers)) {
                    return;
                }
                String records = infocollectEntity.recvusers;
                String[] ids = records.split(",");
                String filledCount = ParamMessage.equals("") ? "0" : ParamMessage;
                infoCollect_Filled.setText("已填(" + filledCount + "/" + ids.length + ")");
                break;
            case 201002: //接收信息收集反馈
                dismissDialog();
                if (Result == 0) {
                    // With sendFlag set, initData reloads the entity from the database, so the
                    // view reflects the newly saved filled state.
                    sendFlag = true;
                    showToast("发送成功");
                    initData();
                    sendBroadcast();
                    isCheckedEditBtn = false;
                } else {
                    showToast("发送失败");
                }
                break;
            case 200026: //下载文件
                // Only picture downloads that were started with 154 by editCollect are handled
                // here. Param carries the combined request id.
                if (ParamMessage.equals(String.valueOf(154)) && Result == 0) {  //下载图片成功返回
                    String pictureId = String.valueOf(Param);
                    // This reverses the id from editCollect: Param 372 gives index 2 and Id 37.
                    int index = Integer.valueOf(pictureId.substring(pictureId.length()-1, pictureId.length()));
                    int Id = Integer.valueOf(pictureId.substring(0, pictureId.length()-1));
                    if (localPicUrlPaths != null && localPicUrlPaths.size() > index) {
                        localPicUrlPaths.set(index, DataBuf);
                    } else {
                        while (localPicUrlPaths.size() <= index) {
                            localPicUrlPaths.add("");
                        }
                        localPicUrlPaths.set(index, DataBuf);
                    }
                    String locaFilePath = appendPicPath(localPicUrlPaths);
                    // The rebuilt path list is written to the database for entity Id, and
                    // getDbInfo then reloads the page from there.
                    DBServiceOfInfoCollect.getInstance().setPicPath(locaFilePath, Id);
                    getDbInfo();
                }
                break;
            case 100048: //接收信息收集已过期
                // ParamMessage carries the expired collection's id. Only a match with the entity
                // on screen is stored and shown again.
                if (Integer.valueOf(ParamMessage) == infocollectEntity.id) {
                    DBServiceOfInfoCollect.getInstance().updateExpiredById(Integer.valueOf(ParamMessage));
                    getDbInfo();
                }
                break;
            case 100053: //接收信息收集已撤回
                // extra carries the revoked entry's id. This local variable hides the field, so
                // this.infocollectEntity is the one on screen.
                InfocollectEntity infocollectEntity = DBServiceOfInfoCollect.getInstance().getInfoCollectById(Integer.parseInt(extra));
                if (infocollectEntity.id == this.infocollectEntity.id && infocollectEntity.Revoke.equals("1")) {
                    isRevokeFlag = true;
                    sendBroadcast();
                    revokeDialogMes();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the entity, components and template on a background thread, then assigns them and
     * refreshes the views on the UI thread.
     */
    public void getDbInfo() {
        // The id is taken from this snapshot, so the background read does not depend on the field
        // being reassigned meanwhile.
        final InfocollectEntity current = infocollectEntity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final InfocollectEntity entity = DBServiceOfInfoCollect.getInstance().getInfoCollectById(current.id);
                final ArrayList<InfocollectComp> comps = DBServiceOfInfoCollect.getInstance().getInfocollectCompByMbId(entity.mbid);
                final InfocollectTemp temp = DBServiceOfInfoCollect.getInstance().getInfocollectTempByMbId(entity.mbid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infocollectEntity = entity;
                        infocollectComps = comps;
                        infocollectTemp = temp;
                        configViewInfo();
                    }
                });
            }
        }).start();
    }

    /**
     * Joins with commas and keeps empty entries so indexes stay aligned. ["a", "", "c"] builds
     * ",a,,c" and then drops the first character to give "a,,c". A null or empty list gives "".
     */
    public String appendPicPath(ArrayList<String> list) {
        String picPath = "";
        if (list != null && list.size()>0) {
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                picPath = picPath + ("," + str);
            }
            picPath = picPath.substring(1);
        }
        return picPath;
    }
}
