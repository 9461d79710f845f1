/*
 * Keeps unsent chat drafts in a SharedPreferences file named for the signed-in account and
 * company, with one entry per conversation account. Each value is "millis-type-content", for
 * example "123-1-hi". getDraft reads drafts back as plain text, and getAllMessageDraft turns them
 * into draft Message objects. getMessageNewWithDraft merges those into a conversation list sorted
 * newest first.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageDraftUtil {

    private Context ctx;

    //<账号,草稿内容>
    private String FileName = "draft_message";
    /**
     * The user account and company id from QihuaJni are appended to the file name. Without a JNI
     * instance, the bare base name is used and shared by all accounts.
     */
    public MessageDraftUtil(Context ctx){
        this.ctx = ctx;
        QihuaJni qIhuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        if (qIhuaJni != null){
            FileName = FileName + qIhuaJni.GetUserAccount() +"-"+qIhuaJni.GetCompID();
        }

    }

    private  String getString(String key,String defValue){
        SharedPreferences preferences = ctx.getSharedPreferences(FileName,Context.MODE_PRIVATE);
        return preferences.getString(key,defValue);
    }

    private void putString(String key,String value){
        SharedPreferences preferences =ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void remove(String key){
        SharedPreferences preferences =ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    private boolean contains(String account){
        SharedPreferences preferences =ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return preferences.contains(account);
    }

    private Map<String,Object> getAllMap(){
        SharedPreferences preferences =ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return (Map<String,Object>) preferences.getAll();
    }

    /**
     * Splits at the first two hyphens only, so hyphens inside the content survive: "123-0-a-b"
     * gives time "123", type "0" and content "a-b". A value with one hyphen makes substring throw.
     * A value with no hyphen returns null.
     */
    private Message getMessageDraft(String account,String obj) {
        if(TextUtils.isEmpty(obj)){
            return null;
        }

        int index = obj.indexOf("-");
        if(index != -1){
            String crTime = obj.substring(0,index);
            String sub = obj.substring(index+1,obj.length());
            int idx = sub.indexOf("-");
            String type = sub.substring(0,idx);
            String cont = sub.substring(idx+1,sub.length());
            Message msg = new Message();
            msg.isDraft = true;
            msg.isservice = 0;
            msg.account = account;
            msg.content = cont;
            msg.fromuser = QIhuaAPP.getUserAccount(ctx);
            msg.touser = account;
            msg.msgtype = 0;
            msg.totype = Integer.valueOf(type);
            // Group drafts (type 1) return null when the group is not in the database. Any other
            // type is filled from the user record instead.
            if(msg.totype == 1){
                ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(account);
                if(chatGroup == null){
                    return  null;
                }
                msg.chatGroup = chatGroup;
            }else {
                msg.userInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(account);
            }
            SimpleDateFormat sdf;
            // The fixed-width "yyyy-MM-dd HH:mm:ss" form makes a plain string comparison order
            // crtime values by time.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            msg.crtime = sdf.format(new Date(Long.parseLong(crTime)));
            return msg;
        }

        return null;
    }

    /**
     * Empty content is not stored. The draft's creation time is the moment it was saved.
     */
    private void addMessageDraft(String account,String content,int type){
        if(TextUtils.isEmpty(content)){
            return ;
        }

        putString(account,System.currentTimeMillis()+"-"+type+"-"+content);
    }

    private void removeMessageDraft(String account){
        remove(account);
    }

    /**
     * 为空时删除，不为空时添加
     * @param account
     * @param content
     */
    public void setMessageDraft(String account,String content,int type) {
        // Empty or null content deletes the entry instead of saving it.
        if(TextUtils.isEmpty(content)){
            removeMessageDraft(account);
        }else {
            addMessageDraft(account,content,type);
        }
    }

    /**
     * Returns "" when no draft exists; otherwise it returns the text after the second hyphen, so
     * "123-0-a-b" gives "a-b".
     */
    public String getDraft(String account){
        String content = "";
        String obj = getString(account,"");
        if(TextUtils.isEmpty(obj)){
            return content;
        }

        int index = obj.indexOf("-");
        if(index != -1){
            String sub = obj.substring(index+1,obj.length());
            int idx = sub.indexOf("-");
            content = sub.substring(idx+1,sub.length());
        }

        return content;
    }

    /**
     * Entries that cannot become a Message (empty, no hyphen, unknown group) are skipped.
     */
    private List<Message> getAllMessageDraft(){
        SharedPreferences preferences =ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        Map<String,Object> maps = (Map<String,Object>) preferences.getAll();
        List<Message> messageList = new ArrayList<Message>();
        if(maps != null && maps.size() > 0){
            Set set = maps.keySet();
            for(Iterator iterator = set.iterator();iterator.hasNext();){
                String account = (String)iterator.next();

                Message msg = getMessageDraft(account,(String) maps.get(account));
                if(msg != null){
                    messageList.add(msg);
                }
            }
        }

        return messageList;
    }


    //不是服务号
    public List<Message> getMessageNewWithDraft(List<Message> messageList){
        // Returns the input unchanged when there are no drafts. For each non-service message whose
        // account has a draft, the draft takes the message's MessageCont and the later of the two
        // crtime values.
        List<Message>  drafts = getAllMessageDraft();
        if(drafts.size() == 0){
            return  messageList;
        }
        List<Message> messages = new ArrayList<Message>();
        for(int i=0;i<messageList.size();i++){
             Message message = messageList.get(i);
            if(message.isservice != 0){
                continue;
            }
            String account = message.account;
            if(contains(account)){
                Message temp = getMessageDraft(drafts,account);
                if(temp != null){
                        temp.MessageCont = message.MessageCont;
                        if(temp.crtime.compareTo(message.crtime) < 0){
                            temp.crtime = message.crtime;
                        }
                   }
                messages.add(message);
            }
        }

        // Matched messages are removed so their drafts replace them. All drafts, including those
        // with no matching message, are then appended, and the input list itself is mutated and
        // returned.
        messageList.removeAll(messages);

        messageList.addAll(drafts);

        // MessageComparator reverses the String order of crtime, which puts the newest entry
        // first.
        Collections.sort(messageList,new MessageComparator());
        return messageList;
    }

    /**
     * Linear search returning the first draft for the account, or null.
     */
    private Message getMessageDraft(List<Message> messageList,String account){
        for(Iterator iterator = messageList.iterator();iterator.hasNext();){
            Message message = (Message)iterator.next();
            if(account.equals(message.account)){
                return message;
            }
        }

        return null;
    }

    public static SpannableString getDraftSpannable(String obj){
        SpannableString ss = new SpannableString("[草稿] "+obj);
        // The red span covers the first four characters, exactly the "[草稿]" label.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    class MessageComparator implements Comparator<Message> {
        @Override
        public int compare(Message o1, Message o2){
            return o2.crtime.compareTo(o1.crtime);
        }
    }
}
