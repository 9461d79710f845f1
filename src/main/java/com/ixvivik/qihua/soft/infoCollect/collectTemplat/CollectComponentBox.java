/*
 * A vertical LinearLayout that hosts a form of generated component views and hands all form work
 * to a CollectComponentManager it creates. Call attachActivity first, then one of the
 * packageComponentBox overloads, which build a new manager bound to that activity and fill this
 * layout. Every other method forwards to that manager and so needs a prior packageComponentBox
 * call, except checkComponentEnable, which answers false until then.
 */
package com.ixvivik.qihua.soft.infoCollect.collectTemplat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectComp;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.soft.customApply.components.BaseComponentView;

import java.util.List;
import java.util.Map;

public class CollectComponentBox extends LinearLayout {

	/**
	 * Passed to each new manager, which uses it to construct the component views, so it must be
	 * set before packageComponentBox.
	 */
	private Activity activity;
	/**
	 * Replaced on each packageComponentBox call; null until the first one.
	 */
	private CollectComponentManager collectComponentManager;

	public CollectComponentBox(Context context) {
		super(context);
		init();
	}


	public CollectComponentBox(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public CollectComponentBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){

		// Stacks the component views top to bottom in the order they are added.
		setOrientation(VERTICAL);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bottom_line));

	}

	public void attachActivity(Activity activity){
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}


	public void packageComponentBox(List<InfocollectComp> list, InfocollectEntity t, boolean isServer){

		// A fresh manager is built here, so the value-filling flag is back to its default of true
		// for this call.
		collectComponentManager = new CollectComponentManager(activity);
		collectComponentManager.packageComponentBox(this,list,t,isServer);

	}

	public void packageComponentBox(List<InfocollectComp> list, InfocollectEntity t, boolean isServer, boolean isPutValue) {

		// isPutValue false builds the views with empty text instead of the draft values.
		collectComponentManager = new CollectComponentManager(activity);
		collectComponentManager.packageComponentBox(this, list, t, isServer, isPutValue);
	}

	/**
	 * 处理图片等之类的回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void dealActivityResult(int requestCode, int resultCode, Intent data){
		// Each component view whose class declares its own dealActivityResult receives the result.
		collectComponentManager.dealActivityResult(requestCode,resultCode,data);
	}


	public List<CollectComponentManager.ComponentBean> getComponentBeans() {
		return collectComponentManager.getComponentBeans();
	}

	/**
	 * 将创建的组件视图转化为协议内容
	 * @return
	 */
	public String getTemplateContent(){
		return collectComponentManager.getTemplateContent();
	}

	/**
	 * 添加BaseComponentView到末尾
	 */
	public void addComponentView(BaseComponentView baseComponentView, InfocollectComp component) {

		collectComponentManager.addComponentView(this,baseComponentView,component);

	}




	/**
	 * 获取公用组件附件值
	 * @return
	 */
	public Map<String,String> getAttachments(){

		return collectComponentManager.getAttachments();

	}

	public int getFasttype(){
		return collectComponentManager.getFasttype();
	}

	public String getFastText(){
		return collectComponentManager.getFasttext();
	}

	/**
	 * 设置是否可编辑,获取值为不可用
	 * @param edit 是否可编辑
	 */
	public void disableEdit(boolean edit){
		collectComponentManager.disableEdit(edit);
	}


	public void release(){
		collectComponentManager.release();
	}

	/**
	 * 判断是否各组件的值都可用
	 * @return
	 */
	public boolean checkComponentEnable(){

		// Before any packageComponentBox call there is nothing to validate, so the form counts as
		// not ready.
		if (collectComponentManager == null)
			return false;
		return collectComponentManager.checkComponentEnable();

	}

	public String getApprovalUserIDs(){
		return collectComponentManager.getApprovalUserIDs();
	}

	public void AttachmentViewClickable(int index, boolean clickable){

		collectComponentManager.AttachmentViewClickable(index,clickable);
	}

}
