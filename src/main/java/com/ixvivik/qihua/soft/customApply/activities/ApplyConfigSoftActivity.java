/*
 * Lists the flow templates that can be added. It builds a Flow2Util, fills its templates with
 * initFlowTemplate, and hands getTemplates to an ApplyConfigSoftAdapter on the list view, so
 * initFlowTemplate has to run before initView.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.soft.customApply.adapters.ApplyConfigSoftAdapter;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;

public class ApplyConfigSoftActivity extends CoreBaseActivity {
    private ListView applyConfigListView;
    private Flow2Util flow2Util;
    private ApplyConfigSoftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_config_soft);
        flow2Util = new Flow2Util();
        flow2Util.initFlowTemplate();
        initTitle("添加");
        initView();
    }

    private void initView(){
        flow2Util.getTemplates();
        applyConfigListView = (ListView)findViewById(R.id.apply_config_list);
        adapter = new ApplyConfigSoftAdapter(ApplyConfigSoftActivity.this,flow2Util.getTemplates());
        applyConfigListView.setAdapter(adapter);
    }

    @Override
    protected void titleBack() {
        finish();
    }
}
