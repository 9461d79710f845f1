/*
 * Shows the files of one company cabinet category in a list and downloads a tapped file into a
 * per-name folder on storage. onCreate reads the title name and the fileclass number from the
 * launching Intent and builds the list with its adapter. It then resolves the download folder and
 * loads the rows from the database. A tap passes a network check and a 500 ms debounce, then its
 * path is checked against the folder and handed to LoadFileUtil, which onDestroy releases.
 */
package com.ixvivik.qihua.soft.filecabinet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.soft.filecabinet.adapter.CompanyInfoFileCabinetAdapter;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CompanyInfoFileCabinet extends BaseActivity implements View.OnClickListener {

    private TextView title; //标题栏
    private ImageView emptyView;
    private ListView listView;
    private CompanyInfoFileCabinetAdapter adapter;
    private ArrayList<Companyfile> list = new ArrayList<>();
    private String name;
    private Integer fileclass;
    private LoadFileUtil loadFileUtil;
    private String fileDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info_cabinet);

        initView();

        initData();
    }

    //初始化视图
    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        emptyView = (ImageView) findViewById(R.id.empty_view);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        // fileclass falls back to 0 when the extra is absent; initData uses it as the key when
        // querying the file rows.
        fileclass = intent.getIntExtra("fileclass",0);

        if(name!=null){
            title.setText(""+name);
        }
        listView = (ListView) findViewById(R.id.my_cabinet_info_list);
        listView.setEmptyView(emptyView);
        adapter = new CompanyInfoFileCabinetAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void initData() {
        //加载文件路径
        String baseDir = Utility.CreatSdcard()+"";
        fileDir = baseDir+"/"+name+"/";
        // If the name makes the folder resolve outside the base folder, for example a name
        // containing "..", files go straight into the base folder instead.
        if (!isInsideDir(baseDir, fileDir)) {
            fileDir = baseDir+"/";
        }
        FileHelper.creatDir(fileDir);
        // mQihuaJni, dbSevice and mHandler are inherited from BaseActivity; the helper is created
        // here so that onDestroy can release it.
        loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 0);

        //加载文件列表
        list = dbSevice.getCompanyfileByClass(fileclass);
        // The list field was just replaced rather than filled, so setList hands the new list to
        // the adapter; the click listener indexes this same field, which keeps positions aligned
        // with the rows shown.
        adapter.setList(list);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on initData having run in onCreate, and releases the loader before the superclass
        // teardown.
        loadFileUtil.release();
        super.onDestroy();
    }

    /**
     * Canonicalises both paths and requires the target to start with the base plus a separator, so
     * the base itself does not count as inside. Example: base /s/A with target /s/A/x.txt gives
     * true; /s/A/../B/x.txt resolves to /s/B/x.txt and gives false; an empty filename resolves to
     * /s/A itself, also false. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Time of the last accepted tap, shared by the direct and the confirmed download paths.
     */
    long lastTime = 0;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
            // A flag of 0 stops with a toast, 1 downloads at once, and any other value first asks
            // the user to confirm.
            int netWorkFlag = Utility.isNetworkAvailable(CompanyInfoFileCabinet.this);
            if (netWorkFlag == 0) {
                showToast("网络无法连接");
                return;
            } else if (netWorkFlag == 1) {
                long curTime = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted one are dropped without moving lastTime:
                // with lastTime at 1000, a tap at 1300 is ignored and one at 1600 is accepted.
                if (curTime - lastTime > 500) {
                    // Guards against the list having shrunk since the row was drawn.
                    if (list != null && list.size() > position) {
                        String filePath = fileDir+list.get(position).filename;
                        if (isInsideDir(fileDir, filePath)) {
                            loadFileUtil.loadFile(list.get(position), filePath);
                        }
                    }
                    lastTime = curTime;
                }
            } else {
                new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",
                        new UIAlertView.AlertCallBack() {

                            @Override
                            public void onCallBack(boolean isTrue) {
                                // Cancel does nothing; confirm runs the same debounced,
                                // bounds-checked and folder-checked load as the direct path.
                                if (isTrue) {
                                    long curTime = System.currentTimeMillis();
                                    if (curTime - lastTime > 500) {
                                        if (list != null && list.size() > position) {
                                            String filePath = fileDir+list.get(position).filename;
                                            if (isInsideDir(fileDir, filePath)) {
                                                loadFileUtil.loadFile(list.get(position), filePath);
                                            }
                                        }
                                        lastTime = curTime;
                                    }

                                }
                            }

                        }

                        , CompanyInfoFileCabinet.this);
            }
        }
    };
}
