/*
 * Turns a list of InfocollectComp definitions plus an entity's saved content into component views
 * inside a CollectComponentBox, and later turns those views back into one content string.
 * packageComponentBox parses the entity content through QihuaJni into per-ID values and ext data,
 * creates a view for each component by reflection from ComponentConfig, adds it to the box and
 * records it as a ComponentBean. The beans list is the shared state: template output, validation,
 * editability, activity results and the attachment, emergency and approval lookups all walk it in
 * insertion order.
 */
package com.ixvivik.qihua.soft.infoCollect.collectTemplat;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectComp;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.components.BaseComponentView;
import com.ixvivik.qihua.soft.customApply.components.ComponentConfig;
import com.ixvivik.qihua.soft.customApply.components.EmergencyView;
import com.ixvivik.qihua.soft.customApply.components.approval.ChooseApprovalView;
import com.ixvivik.qihua.soft.customApply.components.attachment.AttachmentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectComponentManager {

	private Activity activity;

	/**
	 * Order matches the order the views were added to the box; cleared on each packageComponentBox
	 * call but not by addComponentView.
	 */
	private List<ComponentBean> beans = new ArrayList<>();

	private SparseArray<List<String>> detailContents = new SparseArray<>();
	private SparseArray<List<String>> extDateContents = new SparseArray<>();
	/**
	 * Stored as the tag of beans added by addBaseComponentView and addComponentView; starts at -1.
	 */
	int tag = -1;
	/**
	 * When false, generateComponent builds views with empty text instead of the component's saved
	 * value; it keeps its last setting for later calls on the same manager.
	 */
	private boolean putValue = true;


	public CollectComponentManager(Activity activity) {
		this.activity = activity;
	}


	/**
	 * 创建组件视图
	 * @param t
	 */
	public void packageComponentBox(CollectComponentBox collectComponentBox, List<InfocollectComp> list, InfocollectEntity t, boolean isServer){

		// Resets the state and the box's children so repeated calls rebuild the form from scratch
		// rather than appending.
		beans.clear();
		detailContents.clear();
		extDateContents.clear();
		collectComponentBox.removeAllViews();

		// Both maps are keyed by component ID; an entity with empty content yields empty maps, so
		// each component gets a null value and null ext data.
		SparseArray<String> draftValues = getDraftValues(t.content);
		SparseArray<String> extDates = getExtDates(t.content);

		// IDs missing from the content leave value and extdata null, and generateComponent turns a
		// null value into empty text; the component objects from the list are modified in place.
		for (InfocollectComp component : list) {
			component.value = draftValues.get(component.ID);
			component.extdata = extDates.get(component.ID);
			addBaseComponentView(collectComponentBox, component, t, isServer);
		}

	}

	public void packageComponentBox(CollectComponentBox collectComponentBox, List<InfocollectComp> list, InfocollectEntity t, boolean isServer, boolean isPutValue) {

		// Set before delegating because generateComponent reads it for each component.
		putValue = isPutValue;

		packageComponentBox(collectComponentBox, list, t, isServer);

	}


	/**
	 * 解析草稿内容
	 * @param draftContent
	 * @return
	 */
	@NonNull
	private SparseArray<String> getDraftValues(String draftContent) {
		SparseArray<String> values = new SparseArray<>();
		if (!TextUtils.isEmpty(draftContent)) {
			// Each parameter entry is read by index: field 0 becomes the stored value and field 1,
			// parsed as an integer, the key.
			int count = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(draftContent);
			for (int i = 0; i < count; i++) {
				String value = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 0);
				String id  = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 1);
				String  type= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 2);
				String extData= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 4);
				// Integer.valueOf throws NumberFormatException if field 1 is not a decimal number;
				// a repeated ID keeps the later entry's value.
				values.put(Integer.valueOf(id), value);
			}
		}
		return values;
	}

	private SparseArray<String> getExtDates(String draftContent){
		SparseArray<String> values = new SparseArray<>();
		if (!TextUtils.isEmpty(draftContent)) {
			int count = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(draftContent);
			for (int i = 0; i < count; i++) {
				String value = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 0);
				String id  = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 1);
				String  type= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 2);
				String extData= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(draftContent, i, 4);
				// Same walk as getDraftValues but stores field 4; content holding IDs 3 and 5
				// yields a map from 3 and 5 to their field-4 strings.
				values.put(Integer.valueOf(id), extData);


			}
		}
		return values;
	}







	/**
	 * 添加组件视图到列表末尾
	 * @param component
	 */
	private void addBaseComponentView(CollectComponentBox collectComponentBox, InfocollectComp component, InfocollectEntity entity, boolean isServer) {

		// A null result means no class is configured for the type or construction failed; the
		// component is then left out of both the box and the beans.
		BaseComponentView baseComponentView = generateComponent(component);

		if (baseComponentView != null){

			if (baseComponentView instanceof AttachmentView) {


				// Non-server entities pass the Local* file fields; server ones pass picfile,
				// docfile and recfile plus true.
				if (!isServer){
					((AttachmentView) baseComponentView).setAttachments(entity.LocalPicFile,entity.LocalDocFile,entity.LocalRecFile);
				}else {
					((AttachmentView) baseComponentView).setAttachments(entity.picfile,entity.docfile,entity.recfile,true);

				}

			}

			// View and bean are added together so the box's child order and the beans order stay
			// aligned.
			collectComponentBox.addView(baseComponentView.getView());
			addComponentBean(baseComponentView,component,tag);
		}

	}

	/**
	 * 根据组件类型来创建对应的组件视图
	 *
	 * @param component
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public BaseComponentView generateComponent(InfocollectComp component) {
		BaseComponentView baseComponentView = null;

		String templateType = component.descinfo;
		// With putValue false, a saved value such as "abc" is dropped and the view starts empty.
		String value = putValue?component.value:"";
		int type = component.type;


		// Null descinfo and value become empty strings so the constructor never receives null for
		// them.
		String name = templateType == null ? "" : templateType;
		String text = value == null ? "" : value;


		Class clazz = ComponentConfig.getComponentByType(type);

		if (clazz != null) {
			try {
				// Each configured class needs a public constructor taking (Activity, String,
				// String); getConstructor does not find non-public ones, and the failure is only
				// printed, returning null.
				Constructor ctr = clazz.getConstructor(new Class[]{Activity.class,String.class,String.class});
				Object object = ctr.newInstance(activity,name,text);
				// A class that is not a BaseComponentView throws ClassCastException here, which is
				// not caught.
				baseComponentView = (BaseComponentView)object;
				baseComponentView.setName(component.name);
				baseComponentView.setViewType(type);
				baseComponentView.setExtData(component.extdata);

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return baseComponentView;
	}



	/**
	 * 反射调用组件处理onActivityResult回调，方便在组件内部处理书写
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void dealActivityResult(int requestCode, int resultCode, Intent data){

		// The same result is offered to every bean in order.
		for (ComponentBean bean :beans){
			dealActivityResult(requestCode,resultCode,data,bean);
		}

	}

	private void dealActivityResult(int requestCode, int resultCode, Intent data, ComponentBean bean) {
		try {
			// getDeclaredMethod only finds a method declared on the view's exact class, not an
			// inherited one; a class without it throws NoSuchMethodException, which is caught and
			// printed so the remaining beans still get the call.
			Method m = bean.baseComponentView.getClass().getDeclaredMethod("dealActivityResult",
					new Class[]{int.class, int.class, Intent.class});
			if (m != null){
				// Allows calling the method even when it is private or protected.
				m.setAccessible(true);
				m.invoke(bean.baseComponentView, new Object[]{requestCode, resultCode, data});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 放入List<ComponentBean>
	 * @param baseComponentView
	 * @param component
	 * @param tag
	 */
	public void addComponentBean(BaseComponentView baseComponentView, InfocollectComp component, int tag) {
		ComponentBean componentBean = new ComponentBean();
		componentBean.baseComponentView = baseComponentView;
		componentBean.component = component;
		componentBean.tag = tag;
		beans.add(componentBean);
	}

	public List<ComponentBean> getComponentBeans() {
		return beans;
	}

	/**
	 * 将与View对应的Component转化为协议内容
	 * @return
	 */
	public String getTemplateContent(){

		String templateContent = "";

		// Pieces are concatenated in bean order; with no beans the result is an empty string.
		for (ComponentBean bean :beans){
			templateContent = getBaseComponentValue(templateContent,bean);
		}

		return templateContent;
	}

	/**
	 * 将创建的组件视图转化为协议内容
	 * @param templateContent
	 * @param bean
	 * @return
	 */
	private String getBaseComponentValue(String templateContent, ComponentBean bean) {
		BaseComponentView baseComponentView = bean.baseComponentView;
		InfocollectComp component = bean.component;

		// Views that decline content generation contribute nothing.
		if (baseComponentView.allowGenerateContent()){

			// The getter wins when non-empty; otherwise the value field is used.
			String value = TextUtils.isEmpty(baseComponentView.getValue())?baseComponentView.value:baseComponentView.getValue();
			// Ext data takes the reverse order, the field winning when non-empty and getExtData()
			// otherwise; a null result is appended as the text "null" by the string concatenation
			// below.
			String extData = TextUtils.isEmpty(baseComponentView.extData)?baseComponentView.getExtData():baseComponentView.extData;

			if (component != null){
				// A type 9 component with an empty name is given the name "pic", and the change
				// persists on the component object.
				if (TextUtils.isEmpty(component.name)&&component.type == 9){
					component.name = "pic";
				}

				templateContent +=  QihuaJni.getInstance(CoreApp.INSTANCE).CreateFlow2Content(component.ID,component.type,component.name,value,""+extData);
			}
		}

		return templateContent;
	}

	/**
	 * 添加BaseComponentView到末尾
	 */
	public void addComponentView(CollectComponentBox collectComponentBox, BaseComponentView baseComponentView, InfocollectComp component) {
		// Unlike packageComponentBox this appends without clearing, so the view lands after the
		// generated ones.
		collectComponentBox.addView(baseComponentView.getView());
		addComponentBean(baseComponentView,component,tag);
	}


	/**
	 * 获取保存的公用组件附件值
	 * @return
	 */
	public Map<String,String> getAttachments(){

		// Only the first attachment view is read; null when the form has none.
		for (ComponentBean bean :beans){
			if (bean.baseComponentView instanceof AttachmentView){
				return ((AttachmentView) bean.baseComponentView).getAttachments();
			}
		}


		return null;
	}

	/**
	 * 释放附件组件
	 */
	public void release(){
		// Only attachment views are released; other components are untouched.
		for (ComponentBean bean :beans){
			if (bean.baseComponentView instanceof AttachmentView){
				((AttachmentView) bean.baseComponentView).release();
			}
		}
	}

	/**
	 * 获取紧急程度
	 * @return
	 */
	public int getFasttype(){
		// The first emergency view wins; 0 when there is none.
		for (ComponentBean bean :beans){
			if (bean.baseComponentView instanceof EmergencyView){
				return ((EmergencyView) bean.baseComponentView).getFasttype();
			}
		}

		return 0;
	}

	/**
	 * 获取紧急程度组件的文本
	 * @return
	 */
	public String getFasttext(){
		// Returns an empty string when there is no emergency view.
		for (ComponentBean bean :beans){
			if (bean.baseComponentView instanceof EmergencyView){
				return ((EmergencyView) bean.baseComponentView).getFastText();
			}
		}

		return "";
	}

	/**
	 * 获取审批人id
	 * @return
	 */
	public String getApprovalUserIDs(){
		// The first approval view's value is returned as the ID string; empty string when there is
		// none.
		for (ComponentBean bean :beans){
			if (bean.baseComponentView instanceof ChooseApprovalView){
				return bean.baseComponentView.getValue();
			}
		}

		return "";
	}

	/**
	 * 设置是否可编辑,获取值为不可用
	 * @param edit 是否可编辑
	 */
	public void disableEdit(boolean edit){

		for (ComponentBean bean :beans){
			// Passes the flag straight to each bean's view, including ones added with
			// addComponentView.
			bean.baseComponentView.setEditable(edit);
		}

	}

	/**
	 * 设置附件是否可编辑
	 * @param type 附件类型
	 * @param clickable 是否可编辑
	 */
	public void AttachmentViewClickable(int type, boolean clickable){

		for (ComponentBean bean :beans){

			BaseComponentView baseComponentView = bean.baseComponentView;

			// Non-attachment components are skipped; the first argument is passed unchanged to
			// setClickable.
			if (baseComponentView instanceof AttachmentView){
				((AttachmentView)baseComponentView).setClickable(type,clickable);
			}

		}
	}

	/**
	 * 判断是否各组件的值都可用
	 * @return
	 */
	public boolean checkComponentEnable(){

		return checkComponentEnable(beans);
	}

	/**
	 * 判断是否各组件的值都可用
	 * @param beans
	 * @return
	 */
	private boolean checkComponentEnable(List<ComponentBean> beans) {

		// Stops at the first component whose value is not usable; an empty list counts as all
		// usable and returns true.
		for (ComponentBean bean :beans){
			if (!bean.baseComponentView.isValueEnable())
				return false;
		}

		return true;
	}


	/**
	 * Pairs a generated view with its definition; being non-static, each instance holds a
	 * reference to its manager.
	 */
	class ComponentBean{
		InfocollectComp component;
		BaseComponentView baseComponentView;
		int tag;
	}

}
