/*
 * Template picker: loadTypes turns the local groups into a two-level list of ApplyType items for
 * the adapter. The adapter reports taps and folds back through the OnApplyCollapseOptListener
 * methods. Flow2Util keeps the fold state per group ID: it is read when the list is built and
 * written on every fold change, so it survives rebuilds. The list is rebuilt on start, after a tap
 * on a template that has vanished, and on reply 200900.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2group;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.soft.customApply.adapters.ApplyMangerTypeAdapter;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.ApplyType;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.soft.customApply.views.ApplyCollapseView;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择申请类型: the active templates in their groups; a group can be folded, and the folded groups
 * are remembered. A tap on a template opens ApplyAddActivity with its "mbid".
 */
public class ApplyTypeManagerActivity extends CoreBaseActivity implements ApplyCollapseView.OnApplyCollapseOptListener {
    private ListView typeListView;
    private TextView emptyTv;
    private ApplyMangerTypeAdapter adapter;
    /**
     * Shared with the adapter and refilled in place, so loadTypes must end with
     * notifyDataSetChanged.
     */
    private List<ApplyType> types = new ArrayList<>();
    private Flow2Util flow2Util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_type_manager);
        initTitle("选择申请类型");
        flow2Util = new Flow2Util();
        typeListView = (ListView) findViewById(R.id.apply_type_list);
        emptyTv = (TextView) findViewById(R.id.apply_type_empty);
        adapter = new ApplyMangerTypeAdapter(this, types);
        adapter.setOnApplyCollapseOptListener(this);
        typeListView.setAdapter(adapter);
        typeListView.setEmptyView(emptyTv);
        loadTypes();
    }

    /**
     * One ApplyType per group that has active templates; its children are the templates, type
     * holding the group ID or the template ID.
     */
    private void loadTypes() {
        types.clear();
        List<Flow2group> groups = ApplyDbManager.getInstance().getFlow2groupList();
        if (groups != null) {
            for (Flow2group group : groups) {
                // Groups without templates are skipped, so no header appears with nothing under
                // it.
                if (group.templates == null || group.templates.isEmpty()) {
                    continue;
                }
                ApplyType groupType = new ApplyType();
                groupType.type = group.ID;
                groupType.typeName = TextUtils.isEmpty(group.name) ? "其他" : group.name;
                // Restores the fold state saved by onCollapseStateChange for this group ID.
                groupType.collapse = flow2Util.isTemplateGroupCollapse(group.ID);
                groupType.childTypeList = new ArrayList<>();
                for (Flow2template template : group.templates) {
                    ApplyType child = new ApplyType();
                    child.type = template.ID;
                    child.typeName = template.title;
                    // The icon address is the server prefix from CoreApp.getSeverUrl followed by
                    // the relative picurl; an empty picurl gives an empty url.
                    child.url = TextUtils.isEmpty(template.picurl) ? "" : CoreApp.getSeverUrl(template.picurl) + template.picurl;
                    groupType.childTypeList.add(child);
                }
                types.add(groupType);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(int groupType, int type) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // The template is looked up again because the local data may have changed since the list
        // was built; on a miss the list is rebuilt from the database.
        if (ApplyDbManager.getInstance().getFlow2templateById(type) == null) {
            showToast("该申请模板已不存在");
            loadTypes();
            return;
        }
        Intent intent = new Intent(this, ApplyAddActivity.class);
        intent.putExtra("mbid", type);
        startActivity(intent);
        // The picker closes after handing over, so going back from the form does not return here.
        finish();
    }

    @Override
    public void onCollapseStateChange(boolean collapseState, int type) {
        // true means the group was just folded; type is the group ID taken from groupType.type.
        if (collapseState) {
            flow2Util.addCollapseTemplateGroup(type);
        } else {
            flow2Util.removeCollapseTemplateGroup(type);
        }
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void HanderRecvMsg(int type, int status, int id, String s1, String s2, String s3) {
        super.HanderRecvMsg(type, status, id, s1, s2, s3);
        // 200900: the templates were downloaded again.
        if (type == 200900) {
            loadTypes();
        }
    }
}
