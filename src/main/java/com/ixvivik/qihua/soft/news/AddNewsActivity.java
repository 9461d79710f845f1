/*
 * Activity screen for composing a news item or reopening a saved one, then sending it or keeping
 * it as a draft through NewsManager. When it is opened with a "news" extra, it restores the title,
 * the image paths that still exist on disk and the switch states, and asks the server through
 * ThisMouth for the full body text. setNews copies the current screen state into the shared
 * sendnews object and runs before validation, change detection and sending. Send and save both
 * report back in HanderRecvMsg under code 200021, where isSetDraft picks the message shown. Images
 * are added from a chooser or the camera, or removed from a viewer, and all three results come
 * back through onActivityResult.
 */
package com.ixvivik.qihua.soft.news;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.ThisMouth;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.HtmlUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.PickerType;
import com.ixvivik.qihua.view.datepicker.YxtTimePickerDialog;
import com.suke.widget.SwitchButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Both click and switch events come to single handlers in this class, which branch on the view id.
 */
public class AddNewsActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private final int SENDMESSAGE = 1;
    private Context context;
    private TextView tvRight;
    private RelativeLayout titleright, titleleft, set_fsgw, set_zd;
    private TextView titlecontext;
    private ImageView photoPop;
    private GridView gView;
    private SendInfromGVImgAdapter sGvImgAdapter;
    private NewsVo sendnews;
    /**
     * Request code for the camera capture; onActivityResult also checks 10080 for the image
     * chooser and 777 for the image viewer.
     */
    private final int REQUEST_CODE_CAPTURE_CAMEIA = 200;
    private EditText edit_content;
    private ClearEditText edit_tongzhi;
    private SwitchButton set_layout_yxhfBtn, set_layout_yxdzBtn, set_layout_szzdBtn;
    /**
     * Path of the grid image last opened in the viewer; it is removed from imagePaths when the
     * viewer returns RESULT_OK for request 777.
     */
    private String chooseimgitem;
    /**
     * Working image list. The grid adapter holds it, and setNews assigns this same list object to
     * sendnews.imgPaths, so changes made here are seen in both places.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Image paths the draft had when opened, kept as the baseline for isNewsChanged.
     */
    private ArrayList<String> oldPaths = new ArrayList<String>();
    private TextView zd_time;
    private  NewsManager newsManager;
    /**
     * Set just before calling newsManager, so HanderRecvMsg can tell a save result from a send
     * result.
     */
    private boolean isSetDraft = false;
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    ThisMouth thisMouth = new ThisMouth();
   /**
    * Body text last returned by the server for a reopened draft.
    */
   String content = "";
    /**
     * Title and body the draft had when opened; isNewsChanged compares the edited values against
     * them.
     */
    private String oldSubject, oldSummary;
    private TextView allTv;
    /**
     * Channel list loaded from the local database; popup positions in the channel chooser index
     * straight into it.
     */
    private ArrayList<Companynewsbar> name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news);
        context = this;
        QIhuaAPP.addDestoryActivity(this, "news");
        // Results of sendNews and setDraft arrive later through HanderRecvMsg, which needs the
        // callback that onResume registers on mQihuaJni.
        newsManager = new NewsManager(this,mQihuaJni);
        initView();
    }

    private Bitmap bitmap;

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titleright.setVisibility(View.VISIBLE);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("新建新闻");
        tvRight.setText("发送");
        tvRight.setTextSize(16);
        set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
        set_zd = (RelativeLayout) findViewById(R.id.set_zd);
        zd_time = (TextView) findViewById(R.id.zd_time);
        set_layout_yxhfBtn = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
        set_layout_yxdzBtn = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
        set_layout_szzdBtn = (SwitchButton) findViewById(R.id.set_layout_szzdBtn);
        set_layout_szzdBtn.setOnCheckedChangeListener(this);
        set_layout_yxhfBtn.setOnCheckedChangeListener(this);
        set_layout_yxdzBtn.setOnCheckedChangeListener(this);
        titleright.setOnClickListener(this);
        set_fsgw.setOnClickListener(this);
        photoPop = (ImageView) findViewById(R.id.photoPop);
        photoPop.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        edit_tongzhi = (ClearEditText) findViewById(R.id.edit_tongzhi);
        edit_content = (EditText) findViewById(R.id.edit_content);

        // 草稿箱的数据
        if (getIntent() != null && getIntent().getSerializableExtra("news") != null) {
            sendnews = (NewsVo) getIntent().getSerializableExtra("news");
            if (sendnews != null) {
                edit_tongzhi.setText(sendnews.Subject);

                oldSubject = sendnews.Subject;
                oldSummary = sendnews.content;

                String imgpath = sendnews.LocalPictureFile;
                if(!TextUtils.isEmpty(imgpath))
                {
                    // LocalPictureFile holds comma-separated paths. For example "a.jpg,b.jpg" with
                    // only a.jpg on disk gives [a.jpg] in both lists, so an untouched draft's
                    // image list compares equal.
                    String imgpaths[] = imgpath.split(",");
                    for(int i=0;i<imgpaths.length;i++)
                    {
                        File file = new File(imgpaths[i]);
                        if(file.exists())
                        {
                            imagePaths.add(imgpaths[i]);
                            oldPaths.add(imgpaths[i]);
                        }
                    }

                }

            }
            // The draft's server id is the only request parameter.
            Map<String,String> param=new LinkedHashMap<>();
            param.put("id",sendnews.ServID+"");
            // The body field is filled only when this callback receives the response, not during
            // the rest of initView.
            thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/news/getNewInfo.do", param, new ThisMouth.Realization() {
                @Override
                public void requestUrl(String json) {
                    //解析出来
                   String str= thisMouth.getJsonResult(json,"content");

                    MLog.i("aaa","str= "+str);
                    MLog.i("aaa","str html= "+HtmlUtils.htmlDecode(str));
                    content=str;

                    // The server body is HTML-decoded before it is shown.
                    edit_content.setText(HtmlUtils.htmlDecode(content));
                    MLog.i("aaa","edit_content get= "+edit_content.getText().toString().trim());
                    // If the decoded body is empty, the text falls back to Summary, or to content
                    // when Summary is empty.
                    if (edit_content.getText().toString().trim().equals("")) {
                        MLog.i("aaa","edit_content= "+edit_content.getText().toString().trim());
                        MLog.i("aaa","sendnews.Summary= "+sendnews.Summary);
                        MLog.i("aaa","TextUtils.isEmpty(sendnews.Summary)= "+TextUtils.isEmpty(sendnews.Summary));
                        String conte  =   TextUtils.isEmpty(sendnews.Summary)?sendnews.content:sendnews.Summary;
                        MLog.i("aaa","sendnews.content= "+sendnews.content);
                        MLog.i("aaa","conte= "+conte);
                        edit_content.setText(conte);
                    }
                }
            }, this);
        }
        name = dbSevice.getNewsTitle();
        gView = (GridView) findViewById(R.id.gridview_loadsendImg1);
        // The grid is hidden when there are no images.
        if (imagePaths.size() > 0) {
            gView.setVisibility(View.VISIBLE);
            sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
            gView.setAdapter(sGvImgAdapter);
        } else {
            gView.setVisibility(View.GONE);
        }
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on the last child opens the photo source popup. Any other tap opens the
                // viewer for that image.
                if (position == parent.getChildCount() - 1) {
                    showActionsheet(view);
                } else {
                    if (position < parent.getChildCount()) {
                        chooseimgitem = imagePaths.get(position);

                        Intent mIntent = new Intent(context,
                                SendViewPagerActivity.class);
                        // The viewer gets the path with a "file:/" prefix, the tapped index and
                        // the whole list, and its result is handled under request 777.
                        mIntent.putExtra("Url", "file:/" + imagePaths.get(position));
                        mIntent.putExtra("TAG", 1);// 1：本地资源
                        mIntent.putExtra("chooseimgitem", chooseimgitem);
                        mIntent.putExtra("currentIndex", position);
                        mIntent.putStringArrayListExtra("imgpathlist", imagePaths);
                        startActivityForResult(mIntent, 777);
                    }
                }

            }
        });
        // Runs before the channel lookup so that sendnews exists and a Type of 0 has already been
        // replaced by the first channel's id.
        setNews();
        allTv = (TextView) findViewById(R.id.alltv);
        // Shows the name of the channel whose NewsBarID matches the news type.
        if (name != null && name.size() > 0) {
            for (Companynewsbar one : name) {
                if (one.NewsBarID == sendnews.Type) {
                    allTv.setText(one.NewsBarName);
                    break;
                }
            }
        }
        if (sendnews != null) {
            // Restores the reply and like switches from the stored 1/0 flags.
            if (sendnews.isHuifu==1) {
                set_layout_yxhfBtn.setChecked(true);
            } else {
                set_layout_yxhfBtn.setChecked(false);
            }
            if (sendnews.isZan==1) {
                set_layout_yxdzBtn.setChecked(true);
            } else {
                set_layout_yxdzBtn.setChecked(false);
            }
            for (Companynewsbar one : name) {
                if (one.NewsBarID == sendnews.Type) {
                    allTv.setText(one.NewsBarName);
                    break;
                }
            }
            try {
                // A toptime longer than two characters is taken as a date chosen in the picker and
                // shown as is. Shorter values are parsed as a day count.
                if(sendnews.toptime.length()>2)
                {
                    sendnews.istop = 1;
                    zd_time.setText(sendnews.toptime);
                    set_layout_szzdBtn.setChecked(true);
                    return;
                }
                else
                {
                    // Day counts 1, 2, 3 and 7 map to labels and switch the pin on; any other
                    // number leaves both unchanged. An empty toptime makes parseInt throw, and the
                    // catch leaves pinning off.
                    int days = Integer.parseInt(sendnews.toptime);
                    switch (days) {
                        case 1:
                            zd_time.setText("1天");
                            set_layout_szzdBtn.setChecked(true);
                            break;
                        case 2:
                            zd_time.setText("2天");
                            set_layout_szzdBtn.setChecked(true);
                            break;
                        case 3:
                            zd_time.setText("3天");
                            set_layout_szzdBtn.setChecked(true);
                            break;
                        case 7:
                            zd_time.setText("一周");
                            set_layout_szzdBtn.setChecked(true);
                            break;
                    }
                }


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 发送
     */
    public void showSendData() {
        // The dialog is shown before its window gets the custom layout with the ok and cancel
        // buttons.
        final AlertDialog al = new AlertDialog.Builder(context).create();
        al.show();
        Window window = al.getWindow();
        window.setContentView(R.layout.qihua_alertdialog_lauyout);
        //确定
        TextView set_ok = (TextView) window.findViewById(R.id.alertDialog_ok);
        //取消
        TextView set_cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
        //取消
        set_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                al.dismiss();
            }
        });
        //确定
        set_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this as a send so HanderRecvMsg reports it as one. The loading dialog
                // appears only when sendNews returns true, but the confirm dialog closes in both
                // cases.
                isSetDraft = false;
                if(newsManager.sendNews(sendnews))
                {
                    showLoadingDialog("发送中，请稍候");
                }

                al.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoPop:
                showActionsheet(v);
                break;
            case R.id.set_fsgw:
               ListPopup popup = new ListPopup(context);
                List<String> list = new ArrayList<>();
                // The labels are added in the same order as name, so channelListener can use the clicked
                // position as an index into name.
                for (int i = 0; i < name.size(); i++) {
                    list.add(name.get(i).NewsBarName);
                }
                popup.show(set_fsgw, list, channelListener);
                break;
            case R.id.title_layout_leftRel:
                setDraft();
                break;
            case R.id.tvRight:
                // A label longer than three characters can only be a date from the picker, since
                // the fixed labels are at most two characters. Such a date is rejected when
                // dateCompare finds it earlier than now.
                if (zd_time.getText().toString().length()>3 && dateCompare(zd_time.getText().toString())) {
                    showToast("置顶时间不能小于当前时间");
                } else {
                        // Title and body must both be non-empty before setNews copies them and the
                        // channel is checked.
                        if (edit_tongzhi.getText().toString().length() > 0 && edit_content.getText().toString().length() > 0) {
                            setNews();

                            String audienceTagStr = allTv.getText().toString().trim();
                            // A channel label must be present. It comes from the local channel
                            // list or from channelListener.
                            if (audienceTagStr.equals("") || (audienceTagStr.length() <= 0)) {
                                showToast("请选择发送频道");
                            } else {
                                showSendData();
                            }
                        } else {
                            if (edit_tongzhi.getText().toString().length() < 1) {
                                showToast("请输入标题");
                            } else if (edit_content.getText().toString().length() < 1) {
                                showToast("请输入内容");
                            }
                        }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen so that HanderRecvMsg receives results.
        mQihuaJni.addCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same save-or-discard flow as the title bar back button and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDraft();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares the refreshed sendnews with the values it had when opened, treating null and empty
     * the same. For example, a new item with no old title and the typed title "A" counts as
     * changed.
     */
    private boolean isNewsChanged() {
        if (TextUtils.isEmpty(oldSubject)) {
            if (!TextUtils.isEmpty(sendnews.Subject)) {
                return true;
            }
        } else if (!oldSubject.equals(sendnews.Subject)) {
            return true;
        }
        if (TextUtils.isEmpty(oldSummary)) {
            if (!TextUtils.isEmpty(sendnews.Summary)) {
                return true;
            }
        } else if (!oldSummary.equals(sendnews.Summary)) {
            return true;
        }
        // List equality depends on both order and content, so on a new item, where oldPaths is
        // empty, any added image counts as a change.
        if (!sendnews.imgPaths.equals(oldPaths)) {
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard, refreshes sendnews from the screen, and asks about saving only when
     * something changed; otherwise it closes at once.
     */
    private void setDraft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
        }
        setNews();
        if (isNewsChanged()) {
            new UIAlertView().show("提示", "是否保存在\"我的新闻\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isConfirm) {
                    // When the callback reports isConfirm as true, the item is saved as a draft.
                    // Otherwise the screen closes without saving.
                    if (isConfirm) {
                        // Marks this as a save. The screen stays open until HanderRecvMsg reports
                        // the result.
                        isSetDraft = true;
                        if(newsManager.setDraft(sendnews))
                        {
                            showLoadingDialog("保存中，请稍候");
                        }

                    } else {
                        finish();
                        QIhuaAPP.destoryActivity("");
                    }

                }
            },this);

        } else {
            finish();
            QIhuaAPP.destoryActivity("");
        }
    }

    /**
     * A new NewsVo gets ID 10086, which HanderRecvMsg uses to recognise an item with no local
     * draft record. toptime starts empty.
     */
    private void setNews() {
        if (sendnews == null) {
            sendnews = new NewsVo();
            sendnews.ID = 10086;
            sendnews.toptime = "";
        }
        // A type of 0 means no channel has been chosen yet, so the first channel from the database
        // is used when one exists.
        if (sendnews.Type == 0) {
            ArrayList<Companynewsbar> name = dbSevice.getNewsTitle();
            if (name != null && name.size() > 0) {

                sendnews.Type = name.get(0).NewsBarID;
            }
        }
        sendnews.Subject = edit_tongzhi.getText().toString();
        sendnews.Summary = edit_content.getText().toString();
        // Assigns the list itself, not a copy.
        sendnews.imgPaths = imagePaths;
    }

    @Override
    public void HanderRecvMsg(int ec, int len, int firstRowId, String tablename, String jsonstr, String other) {
        super.HanderRecvMsg(ec, len, firstRowId, tablename, jsonstr, other);
        // Only code 200021 is handled; a len of 0 means the send or save succeeded.
        switch (ec) {
            case 200021:
                if (len == 0) {
                    // After success, the local draft record is deleted for items that came from
                    // the database, that is, those without the 10086 marker.
                    if (sendnews.ID != 10086) {
                        dbSevice.delNewsById(sendnews.ID);
                    }
                    if(isSetDraft)
                    {
                        showToast("保存成功");
                    }
                    else
                    {
                        showToast("发送成功");
                    }
                    dismissDialog();

                    // On success the screen opens IssuedActivity and closes itself.
                    Intent mIntent = new Intent(AddNewsActivity.this, IssuedActivity.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    dismissDialog();
                    if (isSetDraft) {
                        showToast("保存失败");
                    } else {
                        showToast("发送失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the yyyy-MM-dd date is earlier than the current time. Because a parsed
     * date stands for midnight, today's date also returns true.
     */
    private boolean dateCompare(String from) {
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateFrom = null;
        try {
            dateFrom = sdf.parse(from);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date dateTo = new Date(System.currentTimeMillis());
        if (dateFrom.getTime() < dateTo.getTime()) {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch writes a 1/0 flag into sendnews.
        switch (view.getId()) {
            case R.id.set_layout_yxhfBtn:
                if (isChecked) {
                    sendnews.isHuifu = 1;
                } else {
                    sendnews.isHuifu= 0;
                }
                break;
            case R.id.set_layout_yxdzBtn:
                if (isChecked) {
                    sendnews.isZan = 1;
                } else {
                    sendnews.isZan = 0;
                }
                break;
            case R.id.set_layout_szzdBtn:
                // Turning pinning on opens a popup with five choices, which topTimeListener
                // handles by position. Cancelling the popup turns the switch off again.
                if (isChecked) {
                    ListPopup popup=new ListPopup(context);
                    List<String> list = new ArrayList<>();
                    list.add("1天");
                    list.add("2天");
                    list.add("3天");
                    list.add("一周");
                    list.add("自定义");
                    popup.show(set_layout_szzdBtn, list, topTimeListener, new ListPopup.ClickCancelListener() {
                        @Override
                        public void isCancel() {
                            sendnews.istop = 1;
                            set_layout_szzdBtn.setChecked(false);
                        }
                    });
                } else {

                    // Turning pinning off clears the label, the stored toptime and the pin flag.
                    zd_time.setText("");
                    sendnews.toptime = "";
                    sendnews.istop = 0;
                }
                break;
        }

    }
    private void showActionsheet(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
        ListPopup popup = new ListPopup(context);
        List<String> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");
        // The popup is anchored to photoPop even when it is opened from the grid.
        popup.show(photoPop, list, photoSourceListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser returns the full selection, which replaces the contents of the existing
        // list. Refilling the same list keeps sendnews.imgPaths pointing at it.
        if (requestCode == 10080) {
            MLog.i("imagePaths", "ImageChooserActivity");
            if (data != null) {
                if (imagePaths == null) {
                    imagePaths = data.getStringArrayListExtra("data");
                } else {
                    ArrayList<String> list = data.getStringArrayListExtra("data");
                    if (list != null) {
                        imagePaths.clear();
                        for (String path : list) {
                            imagePaths.add(path);
                        }
                    }

                }
                // A new adapter is set so the grid shows the replaced list.
                sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
                gView.setAdapter(sGvImgAdapter);

            }
        }
        // The viewer returning RESULT_OK removes the image that was tapped.
        if (requestCode == 777 && resultCode == RESULT_OK) {

            if (imagePaths.contains(chooseimgitem)) {
                imagePaths.remove(chooseimgitem);
            }
            sGvImgAdapter.notifyDataSetChanged();


        }
        // The photo path was stored in CoreApp.picTempPath before the camera started, and it is
        // added only if the file now exists.
        if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA
                && resultCode == RESULT_OK) {

            MLog.i("imagePaths", "10086");
            if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                MLog.i("imagePaths","CoreApp.picTempPath"+ CoreApp.picTempPath);
                imagePaths.add(CoreApp.picTempPath);
                sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
                gView.setAdapter(sGvImgAdapter);
                sGvImgAdapter.notifyDataSetChanged();
            }

        }
        // Grid visibility is recomputed after every result, whichever request it came from.
        if(imagePaths.size()>0)
        {
            gView.setVisibility(View.VISIBLE);
        }
        else
        {
            gView.setVisibility(View.GONE);
        }
    }

    /**
     * 选择发送分类
     */
    private ListPopup.ClickItemListener channelListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int id) {
            // The label and the type come from the same entry, so the channel shown matches the
            // one sent.
            allTv.setText(name.get(id).NewsBarName);
            sendnews.Type = name.get(id).NewsBarID;
        }
    };

    /**
     * 置顶时间
     */
    private ListPopup.ClickItemListener topTimeListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int id) {
            // Positions 0 to 3 store day counts as strings, with one week as "7", which is the
            // form initView parses back into labels.
            switch (id) {
                case 0:
                    zd_time.setText("1天");
                    sendnews.toptime = "1";
                    break;
                case 1:
                    zd_time.setText("2天");
                    sendnews.toptime = "2";
                    break;
                case 2:
                    zd_time.setText("3天");
                    sendnews.toptime = "3";
                    break;
                case 3:
                    zd_time.setText("一周");
                    sendnews.toptime = "7";
                    break;
                case 4:
                    // The fifth option opens a date picker and stores the chosen date as toptime.
                    // Cancelling turns the switch off, which runs the clearing branch of
                    // onCheckedChanged.
                    new YxtTimePickerDialog.Builder(context)
                    .showClear(true)
                    .setDate("")
                    .setPickerType(PickerType.PICKER_YMD)//设置日期的显示类型
                    .setDatePickerCallBack(new YxtTimePickerDialog.DatePickerCallBack() {
                        @Override
                        public void onCallBack(boolean isChoose, String time) {
                            if (isChoose) {
                                zd_time.setText(time);
                                sendnews.toptime = time;
                            } else {
                                //取消
                                set_layout_szzdBtn.setChecked(false);

                            }
                        }

                        @Override
                        public void clearCallBack() {

                        }
                    })
                    .show();
                    break;
            }
        }
    };
    private ListPopup.ClickItemListener photoSourceListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int id) {
            // Nothing more can be added once five images are present.
            if (imagePaths != null && imagePaths.size() >= 5) {
                Toast.makeText(context, "最多支持5张图片", Toast.LENGTH_SHORT)
                        .show();
            } else {
                switch (id) {
                    case 0:
                        Intent mIntent = new Intent(context,
                                ImageChooserActivity.class);
                        // The chooser receives the current paths, and its result comes back under
                        // request 10080.
                        mIntent.putStringArrayListExtra("imgpaths", imagePaths);
                        mIntent.putExtra("bool", 99);
                        startActivityForResult(mIntent, 10080);
                        break;
                    case 1:
                        if (!CameraUtil.isCameraEnable()) {
                            break;
                        }
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // Each capture gets a file name built from the current time under
                            // Constent.ImagePath, and any old file at that path is deleted first.
                            CoreApp.picTempPath = Constent.ImagePath
                                    + System.currentTimeMillis() + ".jpg";
                            if (FileHelper
                                    .checkFileExists(CoreApp.picTempPath)) {
                                FileHelper.deleteFile(CoreApp.picTempPath);
                            }
                            File out = new File(CoreApp.picTempPath);
                            Uri uri = null;
                            // From Android N, a file URI cannot be passed to another app, so the
                            // camera gets a FileProvider URI under the app's authority instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(AddNewsActivity.this, "com.ixvivik.qihua.fileprovider", out);
                            } else {
                                uri = Uri.fromFile(out);
                            }

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                            startActivityForResult(intent,REQUEST_CODE_CAPTURE_CAMEIA);
                        } else {
                            Toast.makeText(context, "请检查内存卡", Toast.LENGTH_SHORT).show();
                        }

                        break;


                }
            }
        }
    };
    /**
     * Turns a Uri into a file path. A missing or file scheme returns the Uri path, a content
     * scheme reads the media DATA column from the first row, and any other scheme returns null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA },
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    /**
     * Writes the bitmap as a JPEG at quality 10, overwriting the file. Errors are only printed.
     */
    public void saveImage(Bitmap mbitmap, String savePath) {
        try {
            FileOutputStream fos = new FileOutputStream(savePath, false);

            BufferedOutputStream bos = new BufferedOutputStream(fos);
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 10, bos);

            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Recycles the held bitmap, if any, and requests garbage collection whenever the screen
     * restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }
}
