/*
 * Flattens the template groups read from the local database into two matching lists, templates and
 * their titles, which serve as filter labels where position 0 means "全部". It also stores two ID
 * sets as comma-joined strings in shared preferences through ApplySharedUtil: collapsed groups
 * under APPLY_COLLAPSE_GROUP_KEY and templates under APPLY_CONFIG_SOFT_KEY. The add, remove and
 * query methods share the saveId/removeId string format. Static helpers split pipe-delimited
 * attachment text and turn flow content into component objects through native QihuaJni calls.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Flow2component;
import com.ixvivik.qihua.enty.Flow2group;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Flow2Util {
    private List<Flow2group> listGroup=new ArrayList<>();

    private List<Flow2template> templates = new ArrayList<>();
    private List<String> typeFilters = new ArrayList<>();

    /**
     * Appends each template and its title in the same order, so templates.get(i) and
     * typeFilters.get(i) always describe the same template; neither list is cleared here.
     */
    public void initFlowTemplate(){
        listGroup=ApplyDbManager.getInstance().getFlow2groupList();
        for(Flow2group group:listGroup){
            for(Flow2template template:group.templates){
                templates.add(template);
                typeFilters.add(template.title);
            }

        }
    }
    public List<Flow2template> getTemplates(){
        return  templates;
    }

    /**
     * A nonzero mbId yields only that template's title, or an empty list if the database has none.
     * Zero yields "全部" followed by every title, so label k > 0 matches templates.get(k - 1).
     */
    public List<String> getTypeFilters(int mbId){
        List<String> list=new ArrayList<>();
        if(mbId!=0){
            Flow2template template=ApplyDbManager.getInstance().getFlow2templateById(mbId);
            if(template!=null){
                list.add(template.title);
            }
        }else{
            list.add("全部");
            list.addAll(typeFilters);
        }
        return list;
    }

    // 下标0对应“全部”，其余下标对应模板列表中的前一项
    public int getMbIdByIndex(int index){
        // Needs initFlowTemplate to have run; for example, index 2 returns templates.get(1).ID,
        // and an index past the list throws IndexOutOfBoundsException.
        if(index!=0){
            return templates.get(index-1).ID;
        }
        return 0;
    }

    public  static final String APPLY_COLLAPSE_GROUP_KEY="apply_group_collapse_key";
    public static final String APPLY_CONFIG_SOFT_KEY="apply_config_soft_key";
    public void addCollapseTemplateGroup(int groupId){
        saveId(APPLY_COLLAPSE_GROUP_KEY,groupId);
    }

    public void removeCollapseTemplateGroup(int groupId){
        removeId(APPLY_COLLAPSE_GROUP_KEY,groupId);
    }

    /**
     * IDs are kept as text like "3,7": saving 7 again leaves it unchanged, saving 9 gives "3,7,9",
     * and an empty stored value becomes just "9".
     */
    private void saveId(String key,int id){
        ApplySharedUtil sharedUtil=new ApplySharedUtil(CoreApp.INSTANCE);
        String collapseValue=sharedUtil.getStringValueByKey(key);
        if(!TextUtils.isEmpty(collapseValue)){
            List<String> list= Arrays.asList(collapseValue.split(","));
            if(!list.contains(""+id)){
                collapseValue+=","+id;
            }

        }else{
            collapseValue=""+id;
        }
        sharedUtil.saveStringValue(key,collapseValue);
    }

    /**
     * Copies into an ArrayList because the list from Arrays.asList is fixed-size and remove would
     * throw. Only the first matching entry is removed: "3,7,9" minus 7 builds ",3,9" and then
     * "3,9", and removing the last ID saves "".
     */
    private void removeId(String key,int id){
        ApplySharedUtil sharedUtil=new ApplySharedUtil(CoreApp.INSTANCE);
        String collapseValue=sharedUtil.getStringValueByKey(key);
        String newValue="";
        if(!TextUtils.isEmpty(collapseValue)){
            List<String> list=new ArrayList<>();
            list.addAll(Arrays.asList(collapseValue.split(",")));
            if(list.contains(""+id)){
                list.remove(""+id);
            }
            for(String s:list){
                newValue+=","+s;
            }
            if(!TextUtils.isEmpty(newValue))
             newValue=newValue.substring(1);
        }
        sharedUtil.saveStringValue(key,newValue);
    }

    /**
     * Matching is by whole comma-separated entries, so group 1 does not match a stored "12".
     */
    public boolean isTemplateGroupCollapse(int groupId){
        ApplySharedUtil sharedUtil=new ApplySharedUtil(CoreApp.INSTANCE);
        String collapseValue=sharedUtil.getStringValueByKey(APPLY_COLLAPSE_GROUP_KEY);
        if(!TextUtils.isEmpty(collapseValue)){
            List<String> list= Arrays.asList(collapseValue.split(","));
            if(list.contains(""+groupId)){
                return true;
            }
        }
        return false;
    }

    public void addTemplateShowInSoft(int id){
        saveId(APPLY_CONFIG_SOFT_KEY,id);
    }
    public void removeTemplateShowInSoft(int id){
        removeId(APPLY_CONFIG_SOFT_KEY,id);
    }

    public boolean isTemplateInSoft(int id){
        ApplySharedUtil sharedUtil=new ApplySharedUtil(CoreApp.INSTANCE);
        String collapseValue=sharedUtil.getStringValueByKey(APPLY_CONFIG_SOFT_KEY);
        if(!TextUtils.isEmpty(collapseValue)){
            List<String> list= Arrays.asList(collapseValue.split(","));
            if(list.contains(""+id)){
                return true;
            }
        }
        return false;
    }

    public void clear(){
        ApplySharedUtil sharedUtil=new ApplySharedUtil(CoreApp.INSTANCE);
        sharedUtil.saveStringValue(APPLY_CONFIG_SOFT_KEY,"");
        sharedUtil.saveStringValue(APPLY_COLLAPSE_GROUP_KEY,"");
    }

    /**
     * The pipe is escaped because split takes a regex: "a|b|c" with index 1 gives "b". Empty input
     * returns null, and an out-of-range index is caught and also returns null.
     */
    public static String getAttachmentValue(String attachment,int index){
        String attachment_content=null;
        try{
            if(!TextUtils.isEmpty(attachment)){
                String [] str;
                str=attachment.split("\\|");
                attachment_content=str[index];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return attachment_content;
    }

    public static List<Flow2component> getComponentsFromContent(String content){
        List<Flow2component>  lists=new ArrayList<>();
        List<String>  hasShowAttachments=new ArrayList<>();
        if(!TextUtils.isEmpty(content)){

            // Each parameter is read field by field by position: 0 value, 1 id, 2 type, 3 name, 4
            // extdata.
            int count= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(content);

            for(int i=0;i<count;i++){
                String value= QihuaJni.getInstance(CoreApp.INSTANCE). GetFlow2ParamValue(content,i,0);
                String  id= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content,i,1);
                String  type= QihuaJni.getInstance(CoreApp.INSTANCE). GetFlow2ParamValue(content,i,2);
                String  name= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content,i,3);
                String  extdata= QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(content,i,4);
                // The database definition is used when it exists; otherwise one is built from the
                // parsed fields. A non-numeric id or type throws NumberFormatException, which is
                // not caught here.
                Flow2component component=ApplyDbManager.getInstance().getComponentsById(Integer.valueOf(id));
                if(component==null){
                    component=new Flow2component();
                    component.type=Integer.valueOf(type);
                    component.name=name;
                    component.ID=Integer.valueOf(id);
                }
                component.value=value;
                // Concatenating with "" turns a null extdata into the text "null".
                component.extdata=extdata+"";
                if(component.type==13) {
                    //同一附件只显示一次
                    if(hasShowAttachments.contains(id)){
                       continue;
                    }else{
                        hasShowAttachments.add(id);
                    }

                }
                lists.add(component);
            }
        }
        return lists;
    }

}
