/*
 * Renders search results that mix UserInfor and ChatGroup objects, highlights matchStr in names,
 * numbers and posts, and shows a section header at the first row of each kind. A UserInfor with
 * isInCompany == 1 uses the initial-letter layout; any other UserInfor uses the avatar, phone and
 * post layout. Where each header goes is worked out from the list size and the counts passed to
 * setSize, so the list must hold the isInCompany-other-than-1 users first, then the isInCompany ==
 * 1 users, then the groups. Row taps open a chat, a profile or a user's details, and taps on the
 * call icon go to the owning fragment.
 */
package com.ixvivik.qihua.fragmentTab.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.ChatGroupView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 个人和讨论组列表适配器
 */
public class SearchPersonAdapter extends BaseAdapter {
	/**
	 * Replaced as a whole by setArrarlistArrayList, which also redraws.
	 */
	private ArrayList<Object> arrarlistArrayList=new ArrayList<Object>();
	private String matchStr ="";
	/**
	 * The six colour circles are chosen by position % 6 for initial-letter rows, e.g. position 7
	 * uses index 1.
	 */
	int[] headImgs = {R.drawable.color_blue,R.drawable.color_green,R.drawable.color_light_blue,
			R.drawable.color_orange,R.drawable.color_yellow,R.drawable.color_pink};
	private QihuaJni qihuaJni;
	private MyPhoneListFragment context;
	private int organizeSize = 0;
	private int contactSize = 0;
	private int groupSize = 0;

	public SearchPersonAdapter(ArrayList<Object> arrarlistArrayList2,
							   QihuaJni qihuaJni, MyPhoneListFragment myPhoneListFragment) {
		arrarlistArrayList = arrarlistArrayList2;
		this.qihuaJni = qihuaJni;
		context =myPhoneListFragment;
	}

	public void setMatchStr(String matchStr){
		this.matchStr = matchStr;
	}

	public void setArrarlistArrayList(ArrayList<Object> arrarlistArrayList){
		this.arrarlistArrayList = arrarlistArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrarlistArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrarlistArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHoldler viewHoldler;
		View item;
		// Recycled rows keep their holder in the tag. Because a row may last have shown the other
		// kind of item, the lines below reset visibility on every bind.
		if (convertView == null) {
			viewHoldler = new ViewHoldler();
			item = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_contact_search, null, false);
			viewHoldler.headLL = (LinearLayout) item.findViewById(R.id.search_item_head);
			viewHoldler.headTv = (TextView) item.findViewById(R.id.head_tv);
			viewHoldler.imgIcon = (ImageView) item.findViewById(R.id.imgHead);
			viewHoldler.imagetext = (TextView) item.findViewById(R.id.contact_imagetext);
			viewHoldler.txtContent = (TextView) item.findViewById(R.id.txtContet);
			viewHoldler.txtName = (TextView) item.findViewById(R.id.txtName);
			viewHoldler.phoneCall = (ImageView) item.findViewById(R.id.imgCall);
			viewHoldler.txtpost = (TextView) item.findViewById(R.id.txtpost);
			viewHoldler.txtchatName = (TextView) item.findViewById(R.id.txtChatGroupName);
			viewHoldler.imgIconChat = (ChatGroupView) item.findViewById(R.id.view_head);
			viewHoldler.rl_user = (RelativeLayout) item.findViewById(R.id.rl_user);
			viewHoldler.rl_chatgroup = (RelativeLayout) item.findViewById(R.id.rl_chatgroup);
			item.setTag(viewHoldler);
		} else {
			item = convertView;
			viewHoldler = (ViewHoldler) item.getTag();
		}
		//设置默认不显示
		viewHoldler.headLL.setVisibility(View.GONE);
		viewHoldler.imagetext.setVisibility(View.GONE);
		viewHoldler.phoneCall.setVisibility(View.VISIBLE);
		final Object obj = arrarlistArrayList.get(position);
		viewHoldler.rl_chatgroup.setVisibility(View.VISIBLE);
		viewHoldler.rl_user.setVisibility(View.VISIBLE);
		if (obj instanceof UserInfor) {
			viewHoldler.rl_chatgroup.setVisibility(View.GONE);
			UserInfor userInfor = (UserInfor) (obj);
			if (userInfor.isInCompany == 1) {
				setPersonalItem(userInfor, viewHoldler, item, position);
			} else {
				setGroupItem(userInfor, viewHoldler, item, position);
			}
			// The fragment handles call taps and reads the UserInfor from the icon's tag.
			viewHoldler.phoneCall.setOnClickListener(context);
			viewHoldler.phoneCall.setTag(userInfor);
		}else if(obj instanceof ChatGroup) {
			viewHoldler.rl_user.setVisibility(View.GONE);
			viewHoldler.rl_chatgroup.setVisibility(View.VISIBLE);
			final ChatGroup chatGroup =  (ChatGroup) (obj);
			viewHoldler.txtchatName.setText(chatGroup.Groupname);
			viewHoldler.imgIconChat.setUrls(chatGroup.images);
			// The first group row is at size - groupSize, e.g. size 10 with groupSize 3 puts the
			// header at position 7. Position 0 covers a list that holds only groups.
			if(position == 0 || position == arrarlistArrayList.size() - groupSize){//讨论组第一个
				viewHoldler.headTv.setText("讨论组");
				viewHoldler.headLL.setVisibility(View.VISIBLE);
			}else{
				viewHoldler.headLL.setVisibility(View.GONE);
			}
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The chat opens only if both calls return non-zero. Because of ||,
					// AuthServiceCreate is not called when SupportService already returned 0.
					if (qihuaJni.SupportService(1) == 0
							|| qihuaJni
							.AuthServiceCreate(1) == 0) {
						context.showToast("您未开通此服务");
						return;
					}

					Intent intent = new Intent(context.getActivity(),ChatMessageAcivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ChatGroup", chatGroup);
					context.startActivity(intent);
				}
			});
		}
		return item;
	}

	/**
	 * 个人条目数据设置
	 * @param userInfor
	 * @param viewHoldler
	 * @param item
	 */
	private void setPersonalItem(final UserInfor userInfor, final ViewHoldler viewHoldler,View item, final int position){
		viewHoldler.imagetext.setVisibility(View.VISIBLE);
		// The letter shown is the first character of Name; an empty Name makes substring throw.
		viewHoldler.imagetext.setText(userInfor.Name.substring(0, 1));
		Glide.with(QIhuaAPP.getInstance()).load(headImgs[position%6]).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHoldler.imgIcon);
		String phone = userInfor.Phone1;
		setMatchText(viewHoldler.txtName,userInfor.Name, matchStr);
		// Only the part of Phone1 before the first comma is shown, e.g. "123,456" shows "123".
		setMatchText(viewHoldler.txtContent,""+phone.split(",")[0], matchStr);
		viewHoldler.txtpost.setVisibility(View.GONE);
		// The first initial-letter row is at size - contactSize - groupSize, e.g. 10 - 4 - 3 = 3.
		if (position == 0 || position == arrarlistArrayList.size() - contactSize - groupSize) {//联系人的第一个
			viewHoldler.headTv.setText("个人");
			viewHoldler.headLL.setVisibility(View.VISIBLE);
		}else{
			viewHoldler.headLL.setVisibility(View.GONE);
		}
		// Clears any click listener left on a recycled row by an avatar-layout or group row.
		item.setOnClickListener(null);
	}

	/**
	 * 组织条目数据设置
	 * @param userInfor
	 * @param viewHoldler
	 * @param item
	 */
	private void setGroupItem(final UserInfor userInfor, final ViewHoldler viewHoldler,View item, final int position){
		Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHoldler.imgIcon);
		viewHoldler.txtName.setText(userInfor.Name);

		setMatchText(viewHoldler.txtName,userInfor.Name, matchStr);

		// A PhoneVisible result of 0 masks the number instead of showing it.
		int isVisible = qihuaJni.PhoneVisible(userInfor.UserID,0);
		if (isVisible == 0) {
			viewHoldler.txtContent.setText("************");
		}else{
			String phoneStr = "";
			// Shows the first of Phone2, Phone3, Phone1 and Mobile that contains matchStr, and
			// falls back to Mobile when that choice is empty.
			if (userInfor.Phone2.contains(matchStr)){
				phoneStr = userInfor.Phone2;
			}else if(userInfor.Phone3.contains(matchStr)){
				phoneStr = userInfor.Phone3;
			}else if(userInfor.Phone1.contains(matchStr)){
				phoneStr = userInfor.Phone1;
			}else if(userInfor.Mobile.contains(matchStr)){
				phoneStr = userInfor.Mobile;
			}
			phoneStr = phoneStr.length()==0?userInfor.Mobile:phoneStr;
			setMatchText(viewHoldler.txtContent,phoneStr, matchStr);
		}
		viewHoldler.txtpost.setVisibility(View.VISIBLE);
		String email="";
		if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null) {
			email = QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account;
		}
		if (userInfor.Account.equals(email)) {
			viewHoldler.phoneCall.setVisibility(View.GONE);
		}

		// A Position longer than 9 characters is cut to 9 and followed by "...", so a match that
		// crosses the cut is not highlighted.
		if(userInfor.Position.length()>9){
			viewHoldler.txtpost.setText(userInfor.Position.substring(0, 9)+"...");
		}else{
			viewHoldler.txtpost.setText(userInfor.Position);
		}
		
		setMatchText(viewHoldler.txtpost,viewHoldler.txtpost.getText().toString(), matchStr);
		// The header for this layout appears only at position 0, so these users must come first in
		// the list.
		if (position == 0) {
			viewHoldler.headTv.setText("组织");
			viewHoldler.headLL.setVisibility(View.VISIBLE);

		}else{
			viewHoldler.headLL.setVisibility(View.GONE);
		}
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The current user's own row opens PersonalInfoActivity; any other row opens
				// UserInforAcitvity with the user as the "User" extra.
				if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
						&& userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
					Intent intent = new Intent(context.getActivity(), PersonalInfoActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context.getActivity(), UserInforAcitvity.class);
					intent.putExtra("User", userInfor);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Both texts are HTML-encoded before matching, so the match is found in encoded form and the
	 * user's text is not read as markup, e.g. source "a<b" with match "<" becomes "a&lt;b" with
	 * "&lt;" wrapped in coloured bold.
	 */
	public void setMatchText(TextView view,String source,String matchStr){
		String text = source == null ? null : TextUtils.htmlEncode(source);
		String match = matchStr == null ? null : TextUtils.htmlEncode(matchStr);
		if(text!=null && match !=null && text.contains(match)){
			// literal replacement, so search text with regex characters is highlighted as typed
			text = text.replace(match, "<font color=\"#4cc1d2\"><b>"+match+"</b></font>");

		}
		// A null source, or the literal text "null", is shown as an empty line.
		if(text==null || (text!=null && "null".equals(text))){
			text = "";
		}
		view.setText(Html.fromHtml(text));
	}

	class ViewHoldler {

		public ImageView phoneCall;
		public ImageView imgIcon;
		public ChatGroupView imgIconChat;
		public TextView txtContent;
		public TextView txtName;
		public TextView imagetext;
		public TextView txtpost;
		public TextView txtchatName;

		public LinearLayout headLL;
		public TextView headTv;
		public RelativeLayout rl_user;
		public RelativeLayout rl_chatgroup;

	}

	/**
	 * The counts must match the current list, or the headers appear on the wrong rows.
	 */
	public void setSize(int organizeSize,int contactSize, int groupSize){
		this.organizeSize = organizeSize;
		this.contactSize = contactSize;
		this.groupSize = groupSize;
	}
}
