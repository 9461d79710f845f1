/*
 * Serializable contact record for one user. It covers identity, phone numbers, spelling keys,
 * address and company data, plus fields used while showing a department tree and selecting people.
 * Its only logic is a setter for isChoosed and a toString that prints every instance field.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UserInfor implements Serializable {
    /**
     * A fixed serialVersionUID lets instances serialized before a compatible field change still be
     * read afterwards. Altering this number breaks reading of earlier serialized data.
     */
    private static final long serialVersionUID = 4933299049724623803L;


    public int UserID;
    public int CompID;
    public String Account;
    public String Phone1;
    public String Phone2;
    public String Phone3;
    public String PhoneExt;
    public String Mobile;
    public String Password;
    public String Name;
    public String FullSpell;
    public String InitSpell;
    public String Email;
    public int Gender;
    public String Birthday;
    /**
     * Position starts as an empty string, so it is non-null on a new instance, while the other
     * Strings start null.
     */
    public String Position = "";
    public int Ringtone_id;
    public int photo_id;
    public int times_contacted; //和对方交流的次数
    /**
     * This is a boxed Long, so unlike times_contacted it can be null and must be checked before
     * unboxing.
     */
    public Long last_time_contacted; //上一次交流时间
    public String Note;
    public String Areacode;
    public String puDuty;
    public String user_icon;
    public String user_bigicon;
    public String Address;
    public String Postcode;
    public String City;
    /**
     * UserRole, UserLevel, UserSerial and Deleted are boxed Integers that stay null until set;
     * unboxing one that is unset throws NullPointerException.
     */
    public Integer UserRole;
    public Integer UserLevel;
    public Integer UserSerial;
    public String PhoneBookUri;
    public Integer Deleted;
    public String CreateTime;
    public String UpdateTime;
    public int SeeFlag = 0;

    public Date topTime;//置顶时间
    public int SortOrder;
    public int isInCompany = 0;
    public int tag = 0;  //0组织机构 1自己   //用于组织结构搜索时 依据 keyReturn

    //部门树相关参数
    public boolean IsSection = false;//此用户为某一部门时为false
    public int NODE = 0;//所属部门的ID;
    public Department Dept;
    public boolean ismore = false;

    /**
     * depts starts null, so code that adds to it has to create the list first.
     */
    public ArrayList<Integer> depts;
    public boolean isChoosed;
    public String firstspell;
    public String surname;
    public Integer userstate;

    //通讯录部门ID，用于创建群时获取用户ID
    public int deptid=0;
    public String job;

    public int isTop = 0;

    /**
     * Setter for isChoosed; the field is also public and can be set directly.
     */
    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    @Override
    public String toString() {
        // Prints every instance field, with String fields quoted, so a null Name prints as
        // Name='null'. Password is masked: "abc" prints as Password='***' and null prints as
        // Password=null. Dept and depts are appended through string concatenation, so their own
        // toString decides how they appear.
        return "UserInfor{" +
            "UserID=" + UserID +
            ", CompID=" + CompID +
            ", Account='" + Account + '\'' +
            ", Phone1='" + Phone1 + '\'' +
            ", Phone2='" + Phone2 + '\'' +
            ", Phone3='" + Phone3 + '\'' +
            ", PhoneExt='" + PhoneExt + '\'' +
            ", Mobile='" + Mobile + '\'' +
            ", Password=" + (Password == null ? "null" : "'***'") +
            ", Name='" + Name + '\'' +
            ", FullSpell='" + FullSpell + '\'' +
            ", InitSpell='" + InitSpell + '\'' +
            ", Email='" + Email + '\'' +
            ", Gender=" + Gender +
            ", Birthday='" + Birthday + '\'' +
            ", Position='" + Position + '\'' +
            ", Ringtone_id=" + Ringtone_id +
            ", photo_id=" + photo_id +
            ", times_contacted=" + times_contacted +
            ", last_time_contacted=" + last_time_contacted +
            ", Note='" + Note + '\'' +
            ", Areacode='" + Areacode + '\'' +
            ", puDuty='" + puDuty + '\'' +
            ", user_icon='" + user_icon + '\'' +
            ", user_bigicon='" + user_bigicon + '\'' +
            ", Address='" + Address + '\'' +
            ", Postcode='" + Postcode + '\'' +
            ", City='" + City + '\'' +
            ", UserRole=" + UserRole +
            ", UserLevel=" + UserLevel +
            ", UserSerial=" + UserSerial +
            ", PhoneBookUri='" + PhoneBookUri + '\'' +
            ", Deleted=" + Deleted +
            ", CreateTime='" + CreateTime + '\'' +
            ", UpdateTime='" + UpdateTime + '\'' +
            ", SeeFlag=" + SeeFlag +
            ", deptid=" + deptid +
            ", isTop=" + isTop +
            ", topTime=" + topTime +
            ", SortOrder=" + SortOrder +
            ", isInCompany=" + isInCompany +
            ", tag=" + tag +
            ", IsSection=" + IsSection +
            ", NODE=" + NODE +
            ", Dept=" + Dept +
            ", ismore=" + ismore +
            ", depts=" + depts +
            ", isChoosed=" + isChoosed +
            ", userstate=" + userstate +
            ", surname='" + surname + '\'' +
            ", firstspell='" + firstspell + '\'' +
            ", job='" + job + '\'' +
            '}';
    }
}
