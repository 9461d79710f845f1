/*
 * Vertical LinearLayout that hosts form fields through a ComponentManager. packageComponentBox
 * builds a plain form, while addAsDetail builds repeating detail groups, each a title row followed
 * by field views, with a "+增加" footer that appends more groups. attachActivity must come first
 * because the manager and title inflation use the activity. Most public getters delegate to
 * componentManager and need one of those two setup calls before use.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Flow2component;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 组件盒子
 */
public class ComponentBox extends LinearLayout {
    private List<Flow2component> components;
    private Activity activity;
    private ComponentManager componentManager;
    private int detailCount = 0;
    private String title;
    private boolean editable = false;
    private View view;
    private TextView textView;
    private TextView delete;
    private TextView footerView;
    /**
     * Tags start from -1 and are pre-incremented, so the first group gets tag 0.
     */
    int tagput = -1;

    public ComponentBox(Context context) {
        super(context);
        init();
    }

    public ComponentBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComponentBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bottom_line));
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The footer is added before any group, so it starts as the only child and later titles are
     * inserted ahead of it.
     */
    public void addAsDetail(String title, List<Flow2component> components, List<String> contentDetailList, boolean editable) {
        this.title = title;
        if (TextUtils.isEmpty(this.title)) {
            this.title = "明细";
        }
        this.components = components;
        this.editable = editable;
        addFooter();
        componentManager = new ComponentManager(activity);
        // Saved content yields one group per string; otherwise one empty group is shown.
        if (contentDetailList != null && contentDetailList.size() > 0) {
            for (String contentDetail : contentDetailList) {
                addChildDetail(contentDetail, editable);
            }
        } else {
            addChildDetail(null, editable);
        }
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addFooter() {
        footerView = new TextView(getContext());
        int padding = DataTools.dip2px(CoreApp.INSTANCE, 10);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setTextSize(16);
        footerView.setTextColor(getResources().getColor(R.color.qihua_blue_style));
        footerView.setGravity(Gravity.CENTER);
        // With an empty template the footer is hidden, so no groups can be added from it.
        if (components.size() == 0) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
        footerView.setText("+增加" + title);
        addView(footerView);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addChildDetail(null, true);
            }
        });
    }

    private void addChildDetail(String contentDetail, boolean editable) {
        // index is the last child's position, which is the footer right after addAsDetail, so the
        // title goes just before it. The manager receives the count taken before the title is
        // inserted.
        int childCount = getChildCount();
        int index = childCount - 1;
        List<Flow2component> components = new ArrayList<>();
        components.clear();
        // Read-only groups rebuild their fields from the saved content string; editable groups use
        // the template list.
        if (!editable) {
            components = Flow2Util.getComponentsFromContent(contentDetail);
        } else {
            components = this.components;
        }
        // With no fields, neither a title nor any fields are added, and detailCount stays the
        // same.
        if (components == null || components.size() == 0) {
            return;
        }
        addTitle(index);
        componentManager.addDetailChildComponentView(this, components, contentDetail, childCount, editable);
    }

    /**
     * 添加标题组件
     */
    private void addTitle(int index) {
        detailCount++;
        view = LayoutInflater.from(activity).inflate(R.layout.component_box_title_view, null, true);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        textView = (TextView) view.findViewById(R.id.title_name);
        delete = (TextView) view.findViewById(R.id.title_delete);
        textView.setText(title + "(" + detailCount + ")");
        // Delete is hidden when the box is read-only or when this group is created as the only
        // one.
        if (!editable) {
            delete.setVisibility(View.GONE);
        }
        if (detailCount == 1) {
            delete.setVisibility(View.GONE);
        }
        // The box has no children when index is -1, so the title is placed at position 0.
        if (index < 0) {
            index = 0;
        }
        // Each entry gets a tag of its own, which its fields share (ComponentManager reads tagput),
        // so deleting one entry never matches another's views or beans.
        view.setTag(++tagput);
        addView(view, index);
        // 删除时按此标题的tag找出对应的子视图
        final int finalIndex = tagput;

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // This collects every child carrying this group's tag, both the title and its
                // fields.
                ArrayList<Integer> deleteIndex = new ArrayList<Integer>();
                for (int i = 0; i < getChildCount(); i++) {
                    Object tag = getChildAt(i).getTag();
                    if (tag != null && tag instanceof Integer) {
                        int index = (int) tag;
                        if (index == finalIndex) {
                            deleteIndex.add(i);
                        }
                    }
                }
                // Removing from the highest position down keeps the remaining positions valid;
                // tags at [3,4,5] are removed as 5, 4, then 3.
                Collections.reverse(deleteIndex);
                for (int i : deleteIndex) {
                    removeViewAt(i);
                }
                // The group's beans are dropped too, so values collected later leave out the
                // deleted group.
                componentManager.removeChildBeans(finalIndex);
                detailCount--;
                setTitleBoxName();
            }
        });
        setTitleBoxName();
    }

    public void setTitleBoxNameCount(Integer count) {
        // The same "title( count )" text goes into every child that has a title_name view.
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i).findViewById(R.id.title_name);
            String str = title + "( " + count + " )";
            textView.setText("" + str);
        }
    }


    /**
     * 删除明细
     */
    private int removeDetail(View view) {
        detailCount--;
        int len = components.size() + 1;
        MLog.i("aaa", "int len = " + len);
        for (int i = 0; i < len; i++) {
            removeViewAt(detailCount * len);
        }
        return detailCount * len;
    }

    /**
     * 设置标题名称
     */
    public void setTitleBoxName() {
        // Each group is assumed to fill components.size()+1 children with its title first; with 2
        // fields, titles sit at 0, 3 and 6 and are renumbered (1), (2), (3). Children that are
        // missing or have no title_name are skipped.
        for (int i = 0; i < detailCount; i++) {
            View titleView = getChildAt((components.size() + 1) * i);
            if (titleView == null) {
                continue;
            }
            TextView textView = (TextView) titleView.findViewById(R.id.title_name);
            if (textView == null) {
                continue;
            }
            textView.setText(title + "(" + (i + 1) + ")");
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void packageComponentBox(List<Flow2component> components, Flow2flowinfo flowInfo) {
        packageComponentBox(components, flowInfo, true);
    }

    public void packageComponentBox(List<Flow2component> components, Flow2flowinfo flowInfo, boolean editable) {
        // Each call replaces any earlier manager and its beans with a new one.
        componentManager = new ComponentManager(activity);
        componentManager.packageComponentBox(this, components, flowInfo, editable);
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        componentManager.dealActivityResult(requestCode, resultCode, data);
    }

    public List<ComponentManager.ComponentBean> getComponentBeans() {
        return componentManager.getComponentBeans();
    }

    public String getTemplateContent() {
        return componentManager.getTemplateContent();
    }

    public void addComponentView(BaseComponentView componentView, Flow2component component) {
        componentManager.addComponentView(this, componentView, component);
    }

    public Map<String, String> getAttachments() {
        return componentManager.getAttachments();
    }

    public int getFasttype() {
        return componentManager.getFasttype();
    }

    public String getFastText() {
        return componentManager.getFasttext();
    }

    /**
     * The footer is hidden as well, so a locked box cannot grow new groups.
     */
    public void disableEdit() {
        componentManager.disableEdit();
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    public void release() {
        componentManager.release();
    }

    public boolean checkFlow2Enable() {
        return componentManager.checkFlow2Enable();
    }

    public String getApprovalUserIDs() {
        return componentManager.getApprovalUserIDs();
    }
}
