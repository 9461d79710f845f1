/*
 * Shows a grid of approver avatars parsed from a comma-separated id string, followed by an add
 * tile, and passes tile clicks to an ApprovalUserCallback through ApprovalUserAdapter. setUserIds
 * stores the raw string and rebuilds the adapter list and the grid background. The adapter tags
 * every callback with this view's toString(), so a listener can tell several views apart. initView
 * must run before setCopyItem, and before setApprovalUserCallback can reach the adapter.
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
 * 组件  审核人
 */
public class ApprovalItemView extends BaseComponentView {

    private GridView gridView;
    private ImageView downArrowImage;
    private ApprovalUserCallback approvalUserCallback;
    private ApprovalUserAdapter adapter;
    private boolean isCopyItem = false;
    private String userIds;//当前的userIds

    public ApprovalItemView(Activity context) {
        super(context);
    }

    public void setApprovalUserCallback(ApprovalUserCallback approvalUserCallback) {
        this.approvalUserCallback = approvalUserCallback;
        // Before initView creates the adapter, the callback is only stored here, and initView does
        // not pass it on, so set it afterwards.
        if (adapter != null) {
            adapter.setApprovalUserCallback(this.approvalUserCallback);
        }
    }

    public void setCopyItem(boolean copyItem) {
        isCopyItem = copyItem;
        // This only hides the arrow; an add tile for an empty list appears only at the next
        // setUserIds.
        if (this.isCopyItem) {
            downArrowImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        gridView = (GridView) view.findViewById(R.id.approval_grid);
        downArrowImage = (ImageView) view.findViewById(R.id.down_arrow_image);
        adapter = new ApprovalUserAdapter(context);
        adapter.setItemViewTag(this.toString());
        configGridBg();
        gridView.setAdapter(adapter);
    }

    private void configGridBg() {
        List<String> userIds = new ArrayList<>();
        if (!TextUtils.isEmpty(this.userIds)) {
            userIds.addAll(Arrays.asList(this.userIds.split(",")));
        }
        // Example: "5,7" gives [5, 7, 0], and size 3 turns on the white rounded background, while
        // "5" gives [5, 0] and no background.
        if (userIds.size() > 0 || isCopyItem) {
            userIds.add("0");//显示添加人员
        }
        adapter.setUserIds(userIds);
        if (!isCopyItem) {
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
