/*
 * Builds a flow form's component views into a ComponentBox and records one ComponentBean per plain
 * view or per nested detail box in beans. That list later drives activity-result routing,
 * validation, read-only switching and serialization back through QihuaJni.CreateFlow2Content.
 * packageComponentBox resets all shared state, then parses the flow content twice: plain entries
 * become per-ID value and extdata maps, while type-13 detail entries are grouped by ID into
 * detailContents and extDateContents. Those detail groups are filled before addDetailComponentView
 * reads them, which the call order inside packageComponentBox guarantees. Views are created
 * reflectively from the class that ComponentConfig gives for each component type.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Flow2component;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.components.approval.ChooseApprovalView;
import com.ixvivik.qihua.soft.customApply.components.attachment.AttachmentView;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 组件管理器，用于获取各种组件视图,及其对应关系，在子组件中需要从相对父Box的位置来加入到管理器的子集合中
 */

public class ComponentManager {
    /**
     * Records are kept in insertion order, and getTemplateContent serializes them in that order,
     * so the output follows the order of the top-level components.
     */
    private List<ComponentBean> beans = new ArrayList<>();
    /**
     * Raw draft strings of detail (type 13) entries keyed by component ID, one string per saved
     * row. It is filled as a side effect of getDraftValues.
     */
    private SparseArray<List<String>> detailContents = new SparseArray<>();
    /**
     * Same grouping as detailContents but holding each detail entry's extdata; it is filled by
     * getExtDates.
     */
    private SparseArray<List<String>> extDateContents = new SparseArray<>();
    private Activity activity;
    /**
     * Tag stamped on the beans of plain top-level views. It is -1 unless set elsewhere, while
     * detail children carry their box's tagput instead.
     */
    int tag = -1;

    public ComponentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the box from scratch: clearing beans and both detail maps first keeps entries from
     * an earlier call out of this one. isdread is also passed on to addDetailComponentView as its
     * isSend flag.
     */
    public void packageComponentBox(ComponentBox box, List<Flow2component> components, Flow2flowinfo flow2flowinfo, boolean isdread) {
        beans.clear();
        detailContents.clear();
        extDateContents.clear();
        box.removeAllViews();
        // getDraftValues must run before any detail box is built, because it is what fills
        // detailContents.
        SparseArray<String> drafts = getDraftValues(flow2flowinfo.content);
        SparseArray<String> extDat = getExtDates(flow2flowinfo.content);
        for (Flow2component component : components) {
            // A component is shown when reading, or when its incoming value is non-empty. Its
            // value, unless it is a detail, is then replaced by the draft entry, which is null when
            // the draft has no entry for that ID.
            if (isdread || !TextUtils.isEmpty(component.value)) {
                if (component.type != 13) {
                    component.value = drafts.get(component.ID);
                }
                // extdata is overwritten for every shown component, details included, and becomes
                // null when the content has no entry for that ID.
                component.extdata = extDat.get(component.ID);
                if (component.type != 13) {
                    //不包含明细
                    addBaseComponentView(box, component, flow2flowinfo);
                } else {
                    //明细，需要单独处理
                    addDetailComponentView(box, component, isdread);
                }
            }
        }
    }


    /**
     * 添加明细ComponentBox
     *
     * @param box       父容器
     * @param component Flow2component
     * @param isSend
     */
    private void addDetailComponentView(ComponentBox box, Flow2component component, boolean isSend) {
        // When isSend is false, the detail's field template is re-parsed from its draft value;
        // otherwise component.details is used as supplied. The nested box receives the saved row
        // strings for this ID, which is null when the draft had none, and its title falls back to
        // 明细 for an empty name.
        ComponentBox componentBox = new ComponentBox(box.getContext());
        //将草稿的解析，放到此次赋值
        if (!isSend) {
            component.details = Flow2Util.getComponentsFromContent(component.value);
        }
        componentBox.attachActivity(box.getActivity());
        componentBox.addAsDetail(TextUtils.isEmpty(component.name) ? "明细" : component.name,
                component.details, detailContents.get(component.ID), isSend);

        box.addView(componentBox);
        // The detail gets one bean whose componentBox is set, not its baseComponentView. Loops
        // over beans either check isDetail or use instanceof, which is false for that null view.
        addDetailComponentBean(componentBox, component);
    }

    /**
     * 添加明细内部孩子视图component
     * 参数1为组件容器引用
     * 参数2为被插入的孩子组件集合
     *
     * @param componentBox   组件容器
     * @param components     孩子
     * @param value          明细对应的值
     * @param localPosition  要插入的位置
     */
    public void addDetailChildComponentView(ComponentBox componentBox, List<Flow2component> components, String value, int localPosition, boolean isSend) {
        // A null or empty field list adds nothing and skips the draft parsing.
        if (components == null || components.size() == 0) {
            return;
        }
        // Parses one row's draft; any detail entries inside it would also be appended to
        // detailContents.
        SparseArray<String> drafts = getDraftValues(value);
        // Children go to consecutive indexes starting at localPosition, and all are tagged with
        // the box's tag for the entry's title, so removeChildBeans(tag) can drop one row together.
        // For localPosition 4 and three fields, the views land at 4, 5 and 6.
        int parentPosition = componentBox.tagput;
        for (Flow2component component : components) {
            component.value = drafts.get(component.ID);
            addDetailBaseComponentView(componentBox, component, localPosition, parentPosition);
            localPosition++;
        }
    }

    /**
     * Inserts one detail field at an exact child index of the box, unlike addBaseComponentView,
     * which appends. The view tag and the bean tag both hold parentPosition, which is how a whole
     * row is found again. A type with no registered class yields null, and nothing is added for
     * it.
     */
    private void addDetailBaseComponentView(ComponentBox box, Flow2component component, int posiiton, int parentPosition) {
        BaseComponentView componentView = generateComponent(component);
        if (componentView != null) {
            View view = componentView.getView();
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_back_gauge_imaginaryline_bg));
            view.setTag(parentPosition);
            box.addView(view, posiiton);
            addComponentBean(componentView, component, parentPosition);
        }
    }

    /**
     * Reads every parameter of a flow content string through QihuaJni. Field 0 is the value and
     * field 1 the component ID, parsed with Integer.valueOf, so a non-numeric ID throws; field 2
     * is compared with "13". Non-detail values go into the returned map keyed by ID, with a later
     * duplicate ID replacing an earlier one. Detail values are appended to detailContents and keep
     * every row. Example: params (a,5,1), (r1,7,13), (r2,7,13) give drafts {5: a} and
     * detailContents[7] = [r1, r2]. Null or empty content returns an empty map.
     */
    @NonNull
    private SparseArray<String> getDraftValues(String content) {
        SparseArray<String> drafts = new SparseArray<>();
        String typeid;
        String label;
        String value;
        if (!TextUtils.isEmpty(content)) {
            int counts = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(content);
            for (int i = 0; i < counts; i++) {
                value = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 0);
                typeid = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 1);
                label = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 2);
                QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 4);
                if (label.equals("13")) {//明细的解析，要单独处理
                    List<String> cacheValues = detailContents.get(Integer.valueOf(typeid));
                    if (cacheValues == null) {
                        cacheValues = new ArrayList<>();
                        detailContents.put(Integer.valueOf(typeid), cacheValues);
                    }
                    //将相同控件放到一起，便于处理
                    cacheValues.add(value);
                } else {
                    drafts.put(Integer.valueOf(typeid), value);
                }
            }
        }
        return drafts;
    }

    /**
     * Same walk as getDraftValues, but it keeps field 4, the extdata, for each ID and groups
     * detail entries into extDateContents.
     */
    private SparseArray<String> getExtDates(String content) {
        SparseArray<String> drafts = new SparseArray<>();
        String typeid;
        String label;
        String extdata;
        if (!TextUtils.isEmpty(content)) {
            int counts = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(content);
            for (int i = 0; i < counts; i++) {
                QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 0);
                typeid = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 1);
                label = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 2);
                extdata = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content, i, 4);
                if (label.equals("13")) {//明细的解析，要单独处理
                    List<String> cacheValues = extDateContents.get(Integer.valueOf(typeid));
                    if (cacheValues == null) {
                        cacheValues = new ArrayList<>();
                        extDateContents.put(Integer.valueOf(typeid), cacheValues);
                    }
                    //将相同控件放到一起，便于处理
                    cacheValues.add(extdata);
                } else {
                    drafts.put(Integer.valueOf(typeid), extdata);
                }
            }
        }
        return drafts;
    }

    /**
     * 添加普通（不包含明细）的组件
     *
     * @param box
     * @param component
     */
    private void addBaseComponentView(ComponentBox box, Flow2component component, Flow2flowinfo flow2flowinfo) {
        // Appends a plain component at the end of the box. An attachment view gets the flow info's
        // Local* file lists when servid is 0; otherwise it gets the server lists plus the extra
        // true argument.
        MLog.i("aaa", "普通控件的 ==" + component.toString());
        BaseComponentView componentView = generateComponent(component);
        if (componentView != null) {
            if (componentView instanceof AttachmentView) {
                if (flow2flowinfo.servid == 0) {
                    ((AttachmentView) componentView).setAttachments(flow2flowinfo.LocalPicFile, flow2flowinfo.LocalDocFile, flow2flowinfo.LocalRecFile);
                } else {
                    ((AttachmentView) componentView).setAttachments(flow2flowinfo.picfile, flow2flowinfo.docfile, flow2flowinfo.recfile, true);
                }
            }
            box.addView(componentView.getView());
            addComponentBean(componentView, component, tag);
        }
    }

    /**
     * 根据控件类型，生成对应的控件
     *
     * @param component 控件实体
     * @return 生成的控件
     */
    public BaseComponentView generateComponent(Flow2component component) {
        // Finds the view class for the type in ComponentConfig and calls its (Activity, String,
        // String) constructor reflectively with desc and value, each turned into "" when null or
        // empty. It returns null when the type has no class or construction fails, and callers
        // skip null. Name, type and extdata are then set in that order, so setViewType always runs
        // before setExtData.
        BaseComponentView instance = null;
        String desc = component.descinfo;
        String value = component.value;
        String extdata = component.extdata;
        int type = component.type;
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        if (TextUtils.isEmpty(extdata)) {
            extdata = "";
        }
        Class componentByType = ComponentConfig.getComponentByType(type);
        if (componentByType != null) {
            try {
                instance = (BaseComponentView) componentByType.getConstructor(Activity.class, String.class, String.class).newInstance(activity, desc, value);
                instance.setName(component.name);
                instance.setViewType(type);
                // This passes component.extdata itself, not the emptied local copy, so a view may
                // receive null here.
                instance.setExtData(component.extdata);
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
        return instance;
    }

    /**
     * 处理activity返回值，转到各个component中处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // Every bean receives every result. For a detail, the children of its nested box are
        // visited instead of the box, one level deep.
        for (ComponentBean bean : beans) {
            if (bean.isDetail) {
                for (ComponentBean componentbean : bean.componentBox.getComponentBeans()) {
                    dealActivityResult(requestCode, resultCode, data, componentbean);
                }
            } else {
                dealActivityResult(requestCode, resultCode, data, bean);
            }
        }
    }

    /**
     * getDeclaredMethod finds only a method declared by the view's own class, not one it inherits.
     * A view without the method throws NoSuchMethodException, which is caught here, so such views
     * ignore results. Exceptions thrown inside the handler are swallowed as well. setAccessible
     * lets private or protected handlers be called.
     */
    private void dealActivityResult(int requestCode, int resultCode, Intent data, ComponentBean bean) {
        try {
            Method dealActivityResult = bean.baseComponentView.getClass()
                    .getDeclaredMethod("dealActivityResult", int.class, int.class, Intent.class);
            if (dealActivityResult != null) {
                dealActivityResult.setAccessible(true);
                dealActivityResult.invoke(bean.baseComponentView, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a plain view; position becomes the bean's tag, which removeChildBeans(int) matches
     * on.
     */
    public void addComponentBean(BaseComponentView componentView, Flow2component component, int position) {
        ComponentBean bean = new ComponentBean();
        bean.baseComponentView = componentView;
        bean.flow2component = component;
        bean.tag = position;
        beans.add(bean);

    }

    /**
     * Registers a nested detail box; its tag stays at the int default of 0.
     */
    public void addDetailComponentBean(ComponentBox componentView, Flow2component component) {
        ComponentBean bean = new ComponentBean();
        bean.componentBox = componentView;
        bean.flow2component = component;
        bean.isDetail = true;
        beans.add(bean);
    }

    /**
     * Returns the live list, so callers' changes affect this manager.
     */
    public List<ComponentBean> getComponentBeans() {
        return beans;
    }

    //获取模板内容
    public String getTemplateContent() {
        // Concatenates each bean's encoded entry in list order. An empty result means nothing was
        // serializable.
        String templateContent = "";
        for (ComponentBean bean : beans) {
            if (bean.isDetail) {
                templateContent = getDetailContent(templateContent, bean);
            } else {
                templateContent = getBaseComponentValue(templateContent, bean);
            }
        }
        return templateContent;
    }

    /**
     * Splits the box's child beans into consecutive groups of details.size() beans and emits one
     * CreateFlow2Content entry per group, using the group's concatenated encodings as the value.
     * Example: 2 fields and 5 child beans give groups [0,1], [2,3] and [4], with the short last
     * group clamped to the list size. A group whose fields all produce nothing is dropped.
     */
    private String getDetailContent(String templateContent, ComponentBean bean) {
        StringBuilder content;
        String value;
        ComponentBox componentBox = bean.componentBox;
        Flow2component flow2component = bean.flow2component;
        List<ComponentBean> componentBeans = componentBox.getComponentBeans();
        int parentlength = componentBeans.size();
        int childLength = flow2component.details.size();
        for (int i = 0; i < parentlength; ) {
            int j = i + childLength;
            j = j > parentlength ? parentlength : j;
            content = new StringBuilder();
            for (; i < j; i++) {
                ComponentBean componentBean = componentBeans.get(i);
                value = getBaseComponentValue("", componentBean);
                content.append(value);
            }
            /**
             * 不写明细也可以交单
             */
            if (!TextUtils.isEmpty(content.toString())) {
                templateContent += QihuaJni.getInstance(CoreApp.INSTANCE).CreateFlow2Content(flow2component.ID, flow2component.type,
                        TextUtils.isEmpty(flow2component.name) ? "明细" : flow2component.name, content.toString(), "" + flow2component.extdata);
            }
        }
        return templateContent;
    }

    private String getBaseComponentValue(String templateContent, ComponentBean bean) {
        BaseComponentView baseComponentView;
        Flow2component flow2component;
        baseComponentView = bean.baseComponentView;
        flow2component = bean.flow2component;
        //如果是图片，附件，语音不能生成。将控件赋值标志为false
        if (baseComponentView.allowGenerateContent()) {
            // The value prefers getValue() and falls back to the value field when that is empty.
            // Extdata works the other way round: it prefers the extData field and falls back to
            // getExtData().
            String value = TextUtils.isEmpty(baseComponentView.getValue()) ? baseComponentView.value : baseComponentView.getValue();
            String extData = TextUtils.isEmpty(baseComponentView.extData) ? baseComponentView.getExtData() : baseComponentView.extData;
            // A bean without a flow2component passes the allowGenerateContent check but adds
            // nothing.
            if (flow2component != null) {
                templateContent += QihuaJni.getInstance(CoreApp.INSTANCE)
                        .CreateFlow2Content(flow2component.ID, flow2component.type, flow2component.name, value, "" + extData);
            }
        }
        return templateContent;
    }

    /**
     * Appends a view built elsewhere and registers it with the manager's tag, like
     * addBaseComponentView but without the attachment setup.
     */
    public void addComponentView(ComponentBox box, BaseComponentView componentView, Flow2component component) {
        box.addView(componentView.getView());
        addComponentBean(componentView, component, tag);
    }

    /**
     * Only top-level beans are searched; the first AttachmentView wins, and null means there is
     * none.
     */
    public Map<String, String> getAttachments() {
        for (ComponentBean bean : beans) {
            if (bean.baseComponentView instanceof AttachmentView) {
                return ((AttachmentView) bean.baseComponentView).getAttachments();
            }
        }
        return null;
    }

    public void release() {
        for (ComponentBean bean : beans) {
            if (bean.baseComponentView instanceof AttachmentView) {
                ((AttachmentView) bean.baseComponentView).release();
            }
        }

    }


    /**
     * Uses the first top-level EmergencyView, or returns 0 when there is none; getFasttext and
     * getApprovalUserIDs likewise fall back to an empty string.
     */
    public int getFasttype() {
        for (ComponentBean bean : beans) {
            if (bean.baseComponentView instanceof EmergencyView) {
                return ((EmergencyView) bean.baseComponentView).getFasttype();
            }
        }
        return 0;
    }

    public String getFasttext() {
        for (ComponentBean bean : beans) {
            if (bean.baseComponentView instanceof EmergencyView) {
                return ((EmergencyView) bean.baseComponentView).getFastText();
            }
        }
        return "";
    }

    public String getApprovalUserIDs() {
        for (ComponentBean bean : beans) {
            if (bean.baseComponentView instanceof ChooseApprovalView) {
                return bean.baseComponentView.getValue();
            }
        }
        return "";
    }

    //让所有控件失去编辑状态，显示内容，常用与查看交单详情
    public void disableEdit() {
        // A detail delegates to its nested box, which handles its own children.
        for (ComponentBean bean : beans) {
            if (bean.isDetail) {
                bean.componentBox.disableEdit();
            } else {
                bean.baseComponentView.setEditable(false);
            }
        }
    }

    /**
     * 校验所有控件的输入有效性
     *
     * @return true:所有有效 false:有一个或多个无效
     */
    public boolean checkFlow2Enable() {
        return checkComponentEnable(beans);
    }

    /**
     * Depth-first; it stops at the first invalid view, so later views are not checked.
     */
    private boolean checkComponentEnable(List<ComponentBean> componentBeans) {
        for (ComponentBean bean : componentBeans) {
            if (bean.isDetail) {
                if (!checkComponentEnable(bean.componentBox.getComponentBeans())) {
                    return false;
                }
            } else {
                if (!bean.baseComponentView.isValueEnable()) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Either baseComponentView or componentBox is set, chosen by isDetail; tag groups the beans of
     * one detail row.
     */
    class ComponentBean {
        BaseComponentView baseComponentView;
        ComponentBox componentBox;
        Flow2component flow2component;
        boolean isDetail;
        int tag;
    }

    /**
     * Removes length beans at the same index, since each removal shifts the next entry into it.
     * Example: position 2 and length 3 drop the entries originally at 2, 3 and 4. If the list runs
     * out, the IndexOutOfBoundsException ends the loop with fewer removals.
     */
    public void removeChildBeans(int position, int length) {
        for (int i = 0; i < length; ) {
            try {
                beans.remove(position);
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Drops every bean whose tag equals tag. Removing through the iterator avoids a
     * ConcurrentModificationException during the walk.
     */
    public void removeChildBeans(int tag) {
        try {
            Iterator<ComponentBean> componentBeanIterator = beans.iterator();
            while (componentBeanIterator.hasNext()) {
                ComponentBean componentBean = componentBeanIterator.next();
                if (componentBean.tag == tag) {
                    componentBeanIterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
