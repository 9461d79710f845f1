/*
 * Shows a read-only preview of one collection template. The template id arrives as the "mbid" int
 * extra, and its components and template record are loaded from DBServiceOfInfoCollect. The
 * component box renders them against an empty entity, with editing and attachment clicks switched
 * off. Activity results are passed on to the box so its components can handle them.
 */
package com.ixvivik.qihua.soft.infoCollect;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectComp;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectTemp;
import com.ixvivik.qihua.soft.infoCollect.collectTemplat.CollectComponentBox;

import java.util.ArrayList;

/**
 * 信息收集模板预览
 */
public class CollectTemplatPreviewActivity extends BaseActivity {

    /**
     * A fresh, empty entity, so the preview shows the components with no filled-in values.
     */
    private InfocollectEntity infocollectEntity = new InfocollectEntity();
    private ArrayList<InfocollectComp> infocollectComps;
    private InfocollectTemp infocollectTemp;
    private CollectComponentBox collectComponentBox;
    private int mbId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_templat_layout);
        initData();
        initView();
        // When no template was loaded, for example because mbid was missing, the title falls back
        // to the default new-collection text.
        initTitle(infocollectTemp != null ? infocollectTemp.title : "新建信息收集");//设置标题
    }

    @Override
    protected void titleBack() {
        finish();
    }

    private void initData() {
        // A missing or zero "mbid" leaves both infocollectComps and infocollectTemp null, so
        // initTemplate returns without rendering anything.
        if (getIntent() == null || getIntent().getIntExtra("mbid", 0) == 0) {
            return;
        }
        mbId = getIntent().getIntExtra("mbid", 0);
        infocollectComps = DBServiceOfInfoCollect.getInstance().getInfocollectCompByMbId(mbId);
        infocollectTemp = DBServiceOfInfoCollect.getInstance().getInfocollectTempByMbId(mbId);
    }

    private void initView() {
        collectComponentBox = (CollectComponentBox) findViewById(R.id.component_box);
        collectComponentBox.attachActivity(this);

        initTemplate();
    }

    private void initTemplate() {
        if (infocollectComps == null) {
            return;
        }
        collectComponentBox.packageComponentBox(infocollectComps, infocollectEntity, true);
        collectComponentBox.disableEdit(false);
        collectComponentBox.AttachmentViewClickable(0, false);//使各控件的可点击属性都置为false（可根据业务逻辑进行更改）
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onCreate runs initView before any result can arrive, so collectComponentBox is already
        // set here.
        collectComponentBox.dealActivityResult(requestCode, resultCode, data);
    }
}
