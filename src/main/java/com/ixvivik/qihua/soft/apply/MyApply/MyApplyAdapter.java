package com.ixvivik.qihua.soft.apply.MyApply;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds apply flow rows. It keeps the same list object it is given rather than a copy, so the
 * owner's changes show after notifyDataSetChanged.
 */
public class MyApplyAdapter extends BaseAdapter {
	private Context context;
	private List<YqflowInfo> list;
    private DBSevice db;

	public MyApplyAdapter(Context context, List<YqflowInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference. The caller must still call notifyDataSetChanged, and the
	 * activity's own list no longer backs the rows.
	 */
	public void setList(ArrayList<YqflowInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is the position, not the flow ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and kept in the tag for later reuse.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_apply, null);
			holder.isCar = (ImageView) convertView.findViewById(R.id.isCar);
			holder.isfast = (TextView) convertView.findViewById(R.id.isfast);
			holder.img_read = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.isType = (TextView) convertView.findViewById(R.id.isType);
			holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			holder.title_content = (TextView) convertView.findViewById(R.id.title_content);
			holder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YqflowInfo info = list.get(position);
		// Only flowtype 1 is a vehicle; every other type is shown as a seal apply.
		if (info.flowtype == YqflowState.FLOW_TYPE_CAR) {
			holder.title_name.setText("车辆申请");
			holder.isCar.setImageResource(R.drawable.iscar);
		} else {
			holder.title_name.setText("用章申请");
			holder.isCar.setImageResource(R.drawable.isseal);
		}
		// Both branches set visibility because a recycled row keeps whatever state it last had.
		if (info.isFast == 1) {
			holder.isfast.setVisibility(View.VISIBLE);
		} else {
			holder.isfast.setVisibility(View.GONE);
		}

		// The unread mark shows only for flows not yet seen, not drafts, not revoked and with
		// sendStatus 0.
		if (info.seeFlag == 1 || info.draftFlag == 1 || info.revoke == 1 || info.sendStatus != 0) {
			holder.img_read.setVisibility(View.GONE);
		} else {
			holder.img_read.setVisibility(View.VISIBLE);
			holder.img_read.setImageResource(R.drawable.no_read);
		}
		holder.title_content.setText(info.reason);
		holder.msg_tv_time.setText(StringUtils.getNewsData(info.crtime));
		configFlowState(holder, info);
		return convertView;
	}

	private class ViewHolder {
		ImageView isCar;
		TextView isfast;
		ImageView img_read;
		TextView isType;
		TextView title_name;
		TextView title_content;
		TextView msg_tv_time;
	}

	/**
	 * 配置流程状态
	 */
	private void configFlowState(final ViewHolder holder, YqflowInfo flowInfo) {
		// A draft flag takes precedence over revoke, and both take precedence over handlestate.
		if (flowInfo.draftFlag == 1){ //草稿
			holder.isType.setText("草稿");
			holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
		} else if (flowInfo.revoke == 1){ //撤回
			holder.isType.setText("已撤回");
			holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_disable));
		} else {
			switch (flowInfo.handlestate) {
				case YqflowState.STATE_APPROVING: { //审批中
					holder.isType.setText("审批中");
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_warning));
				}
				break;
				case YqflowState.STATE_WAIT_HANDLE: { //待办理
					holder.isType.setText("待办理");
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_warning));
				}
				break;
				case YqflowState.STATE_FINISHED: { //已办理
					if (flowInfo.flowtype == YqflowState.FLOW_TYPE_CAR) { //车辆申请
						holder.isType.setText("已收车");
					} else if (flowInfo.flowtype == YqflowState.FLOW_TYPE_SEAL) {
						holder.isType.setText("已盖章");
					}
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_green));
				}
				break;
				case YqflowState.STATE_CANCELLED: { //撤销
					if (flowInfo.flowtype == YqflowState.FLOW_TYPE_CAR) {
						holder.isType.setText("取消用车");
					} else {
						holder.isType.setText("取消用章");
					}
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
				}
				break;
				case YqflowState.STATE_CANNOT_HANDLE: { //无法办理
					holder.isType.setText("无法办理");
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
				}
				break;
				case YqflowState.STATE_DISAGREE: //不同意
					holder.isType.setText("不同意");
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
					break;
				case YqflowState.STATE_REJECT: //驳回
					holder.isType.setText("已驳回");
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
					break;
				case YqflowState.STATE_OUT_CAR:
					holder.isType.setText("已派车");
					holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_green));
					break;
				default:break;
			}
		}
	}
}
