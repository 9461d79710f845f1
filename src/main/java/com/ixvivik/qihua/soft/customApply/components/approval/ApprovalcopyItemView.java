/*
 * Shows a grid of copy-to recipients parsed from a comma-separated id string plus an add tile, and
 * passes clicks to an ApprovalUserCallback through ApprovalcopyUserAdapter. It follows
 * ApprovalItemView step by step, but its adapter keeps every entry, so the tile count equals the
 * parsed list size. setUserIds stores the raw string and rebuilds the list. initView must run
 * before setCopyItem, and before setApprovalUserCallback can reach the adapter.
 */
package com.ixvivik.qihua.soft.customApply.components.approval;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.components.BaseComponentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 组件  抄送
 */
public class ApprovalcopyItemView extends BaseComponentView {

    private GridView gridView;
    private ImageView downArrowImage;
    private ApprovalUserCallback approvalUserCallback;
    private ApprovalcopyUserAdapter adapter;
    private boolean isCopyItem = false;
    private String userIds;//当前的userIds

    public ApprovalcopyItemView(Activity context) {
        super(context);
    }

    public void setApprovalUserCallback(ApprovalUserCallback approvalUserCallback) {
        this.approvalUserCallback = approvalUserCallback;
        // Without an adapter the callback is only kept in the field, and initView does not hand it
        // on.
        if (adapter != null) {
            adapter.setApprovalUserCallback(this.approvalUserCallback);
        }
    }

    public void setCopyItem(boolean copyItem) {
        isCopyItem = copyItem;
        if (this.isCopyItem) {
            downArrowImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        gridView = (GridView) view.findViewById(R.id.approval_grid);
        downArrowImage = (ImageView) view.findViewById(R.id.down_arrow_image);
        adapter = new ApprovalcopyUserAdapter(context);
        // toString() tags each callback so a listener knows which grid sent it.
        adapter.setItemViewTag(this.toString());
        configGridBg();
        gridView.setAdapter(adapter);
    }

    private void configGridBg() {
        List<String> userIds = new ArrayList<>();
        if (!TextUtils.isEmpty(this.userIds)) {
            userIds.addAll(Arrays.asList(this.userIds.split(",")));
        }
        // An empty string adds the add tile only in copy mode and leaves an empty grid otherwise.
        if (userIds.size() > 0 || isCopyItem) {
            userIds.add("0");//显示添加人员
        }
        adapter.setUserIds(userIds);
        if (!isCopyItem) {
            // Two entries are one id plus the add tile, shown with no background; three or more
            // get the white rounded shape.
            if (userIds.size() <= 2) {
                gridView.setBackgroundResource(0);
            } else {
                gridView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_corner_white_bg));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_approval_user_group;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
        configGridBg();
    }

    public String getUserIds() {
        return this.userIds;
    }
}
