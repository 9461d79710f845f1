/*
 * Money amount entry component that pairs a numeric EditText with a second line showing the amount
 * converted by NumberToCN.number2CNMontrayUnit. setViewType parses the JSON attrs into a Sum; it
 * sets the hint, the title and the uppercase and thousands flags, loads the initial value, limits
 * keys to digits and a decimal point, and attaches the text watcher. From then on each edit passes
 * through onDateChange, which clamps the text and refreshes the converted line. It then passes
 * through editAfterTextChange, which applies length filters and, in thousands mode, regroups the
 * digits. The two flags round-trip through getExtData and setExtData as a 'thousands,uppercase'
 * pair.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.Sum;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.soft.customApply.utils.NumberToCN;
import com.ixvivik.qihua.soft.customApply.utils.StringUtils;
import com.ixvivik.qihua.utils.MLog;

//数字
public class SumView extends BaseComponentView {
    protected ImageView arrow;
    private TextView nameTv, name_tv_Capital,text_dx;
    private EditText contentEdit;
    private Sum sum;
    private boolean isRequired = false;
    private Activity activity;
    private LinearLayout ll_dx;
    /**
     * Maximum number of digits kept after the decimal point; longer fractions are cut both by
     * onDateChange and by the afterTextChanged handlers.
     */
    private static final int DECIMAL_DIGITS = 3;// 小数点后三位

    //是否大写 1是，0否
    int isUppercase=0;
    //是否千位符 1是，0否
    int isThousands=0;

    public SumView(Activity activity) {
        super(activity);
    }

    public SumView(Activity activity, String attrs) {
        super(activity, attrs);
    }

    public SumView(Activity activity, String attrs, String value) {
        super(activity, attrs, value);
        this.activity = activity;
    }

    @Override
    protected void initView() {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        text_dx = (TextView) view.findViewById(R.id.text_dx);
        name_tv_Capital = (TextView) view.findViewById(R.id.name_tv_Capital);
        contentEdit = (EditText) view.findViewById(R.id.content_edit);
        ll_dx = (LinearLayout) view.findViewById(R.id.ll_dx);
        arrow = (ImageView) view.findViewById(R.id.arrow_image);
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);

        if (attrs == null) {
            return;
        }
        sum = JsonUtils.parseJsonWithGson(attrs, Sum.class);
        if (sum != null) {
            isRequired = sum.isRequired();
            if (isRequired) {
                contentEdit.setHint(sum.getPlaceholder() + "(必填)");
            } else {
                contentEdit.setHint(sum.getPlaceholder());
            }
            if(sum.isUppercase()){
                //0否1是
                isUppercase=1;
            }
            if (sum.isThousands()) {
                isThousands=1;
            }
            setName("" + sum.getTitle());
        }
        // Runs whether or not the Sum was parsed. This setText happens before the watcher is
        // attached below, so the initial value is not clamped or regrouped.
        contentEdit.setText(""+value);
        name_tv_Capital.setText(NumberToCN.number2CNMontrayUnit(value));
        //只允许输入数字和小数点
        DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
        contentEdit.setKeyListener(numericOnlyListener);

        editListerner();
        // The converted-amount row is visible only when the attrs asked for uppercase.
        if(isUppercase==1){
            ll_dx.setVisibility(View.VISIBLE);
        }else {
            ll_dx.setVisibility(View.GONE);
        }
    }

    @Override
    public void setExtData(String extData) {
        super.setExtData(extData);
        MLog.i("aaa","extData == "+ extData);
        if (!TextUtils.isEmpty(extData)) {
            String[] extDatas=extData.split(",");
            // Only a two-part value is acted on, and only its second part (uppercase) is read. For
            // '0,1' the row is shown and refreshed from value; for '1,0' it is hidden. Any other
            // input leaves the row as setViewType left it.
            if(extDatas.length==2){
                //格式=是否千位符（0否1是），是否是大写（0否1是）
                if(extDatas[1].equals("1")){
                    if(value!=null){
                        name_tv_Capital.setText(NumberToCN.number2CNMontrayUnit(value));
                    }
                    ll_dx.setVisibility(View.VISIBLE);
                }else {
                    ll_dx.setVisibility(View.GONE);
                }
            }
        }
    }

    private void editListerner(){
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onDateChange(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The handler edits s itself. Removing the watcher first keeps those edits from
                // re-entering both callbacks, and the watcher is re-added afterwards.
                contentEdit.removeTextChangedListener(this);
                editAfterTextChange(s);
                contentEdit.addTextChangedListener(this);
            }
        });
    }

    private void editAfterTextChange(Editable s){
        int len =s.toString().length();
        if(len==0){
            name_tv_Capital.setText("");
            return;
        }
        // A lone '.' is wiped here rather than turned into '0.'.
        if (len== 1&&s.toString().equals(".")) {
            contentEdit.setText("");
            return;
        }
        if(isThousands == 1){
            isThousandsShow(s,len,DECIMAL_DIGITS,s.toString());
        }else {
            isIntergerShow(s,DECIMAL_DIGITS,s.toString());
        }
    }

    /**
     * Plain mode. With a point the filter allows 3+12+1 = 16 characters, without one it allows 13,
     * and text already longer is cut. For '12.34567' the point sits at index 2 with 5 digits after
     * it, more than 3, so the text is cut to substring(0, 6) = '12.345'. A 13-digit integer is cut
     * to its first 12 digits.
     */
    private void isIntergerShow(Editable s, int decimalDigits, String sContext){
        if (sContext.contains(".")){
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(decimalDigits+12+1);
            //设置最大长度
            contentEdit.setFilters(filters);
            if (sContext.length() - 1 - sContext.indexOf(".") > decimalDigits)
            {
                sContext = sContext.substring(0,sContext.indexOf(".") + decimalDigits+1);
                s.replace(0,s.length(),sContext.trim());
            }
        }else {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(13);
            contentEdit.setFilters(filters);
            if (sContext.length()>12) {
                sContext = sContext.substring(0,12);
                s.replace(0,s.length(),sContext.trim());
            }
        }

        if ( sContext.trim().equals(".")){
            sContext = "0" + sContext;
            s.replace(0, s.length(), sContext.trim());
        }
        // A leading zero followed by anything but '.' collapses the whole text to '0', so '012'
        // becomes '0' while '0.5' is kept.
        if (sContext.startsWith("0") && sContext.trim().length() > 1) {
            if (!sContext.substring(1, 2).equals(".")) {
                s.replace(0, s.length(), "0");
            }
        }
    }

    /**
     * Thousands mode: the limits leave room for grouping commas, 12 digits plus 3 commas = 15
     * without a point (filter 16) and 3+15+1 = 19 with one. The fraction is cut to 3 digits as in
     * isIntergerShow. Once the len passed in is over 3, the text is stripped of commas and capped
     * at 12 digits when it has no point. It is then regrouped by NumberToCN.addComma, and the
     * cursor moves to the end.
     */
    private void isThousandsShow(Editable s,int len ,int decimalDigits,String sContext){
        if (sContext.contains(".")){
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(decimalDigits+15+1);
            //设置最大长度
            contentEdit.setFilters(filters);
            if (sContext.length() - 1 - sContext.indexOf(".") > decimalDigits)
            {
                sContext = sContext.substring(0,sContext.indexOf(".") + decimalDigits+1);
                s.replace(0,s.length(),sContext.trim());
            }
        }else {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(12+3+1);
            contentEdit.setFilters(filters);
            if (sContext.length()>12+3) {
                sContext = sContext.substring(0,12+3);
                s.replace(0,s.length(),sContext.trim());
            }
        }

        if ( sContext.trim().equals(".")){
            sContext = "0" + sContext;
            s.replace(0, sContext.length(), sContext.trim());
        }
        if ( sContext.startsWith("0") && sContext.trim().length() > 1) {
            if (!sContext.substring(1, 2).equals(".")) {
                s.replace(0, sContext.length(), "0");
            }
        }

        if(isThousands==1){
            // Regrouping is skipped when the comma-free text equals NumberToCN.touzi_ed_values22.
            if (len>3&&!NumberToCN.touzi_ed_values22.equals(contentEdit.getText().toString().trim().replaceAll(",",""))){

                String all=contentEdit.getText().toString().trim().replaceAll(",","");

                if(all.length()>12&&!all.contains(".")){
                    all = all.substring(0,12);
                }

                contentEdit.setText(NumberToCN.addComma(all.replaceAll(",",""), contentEdit));
                contentEdit.setSelection(NumberToCN.addComma(all.replaceAll(",",""), contentEdit).length());
            }
        }
    }

    /**
     * Runs inside onTextChanged, before editAfterTextChange, and keeps the converted line in step
     * with the digits. Its setText calls happen while the watcher is still attached, so each one
     * fires the watcher again for the new text.
     */
    private void onDateChange(CharSequence s){
        if(TextUtils.isEmpty(s)){
            return;
        }

        if ( s.toString().contains(".") && s.length()-1-s.toString().indexOf(".") > DECIMAL_DIGITS)
        {
            s = s.toString().subSequence(0,s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
            contentEdit.setText(s);
            contentEdit.setSelection(s.length());
        }
        // A lone '.' becomes '0.' with the cursor placed after the point.
        if (s.toString().trim().substring(0).equals(".")){
            s = "0" + s;
            contentEdit.setText(s);
            contentEdit.setSelection(2);

        }
        // Same leading-zero rule as in the afterTextChanged handlers: '07' is reset to '0' and the
        // conversion is skipped.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                contentEdit.setText(s.subSequence(0, 1));
                contentEdit.setSelection(1);
                return;
            }
        }
        if(s!=null&&s.length()>=1){
            // Only type 6 updates the converted line. In thousands mode, commas are removed and an
            // integer is capped at 12 digits before converting. In plain mode, an integer over 12
            // digits leaves the line unchanged.
            if(type==6){
                //整数部分最多12位
                if(isThousands==1){
                    s=s.toString().replaceAll(",","");
                    if(s.length()>12&&!s.toString().contains(".")){
                        s = s.toString().substring(0,12);
                    }
                }else {
                    if(!s.toString().contains(".")&&s.toString().length()>12){
                        return;
                    }
                }
                name_tv_Capital.setText(NumberToCN.number2CNMontrayUnit(s.toString()));
            }
        }else{
            if(sum!=null){
                name_tv_Capital.setHint(""+sum.getPlaceholder());
            }else {
                name_tv_Capital.setText("");
            }

        }
    }

    private void setMaxLength(int length){
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        //设置最大长度
        contentEdit.setFilters(filters);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        setName();
    }

    private void setName() {
        nameTv.setText(StringUtils.CheckTitle(name));
    }


    @Override
    public String getValue() {
        // Returns the text exactly as shown, so in thousands mode it still holds whatever grouping
        // characters the field displays.
        return contentEdit.getText().toString();
    }

    /**
     * Written in the same 'thousands,uppercase' order that setExtData reads, e.g. '1,0' for
     * grouping without the converted line.
     */
    @Override
    public String getExtData() {
        //是否千位符（0否1是）,是否是大写（0否1是）
        return isThousands+","+isUppercase;
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        if (!editable) {
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
            // The hint is cleared so that a read-only empty field shows nothing.
            contentEdit.setHint("");

            nameTv.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
            text_dx.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
        }
    }

    @Override
    public boolean isValueEnable() {
        String value = getValue();
        // A required field that is empty shows a toast with the field name and is rejected; any
        // text, even a lone '0', counts as filled.
        if (isRequired && TextUtils.isEmpty(value)) {
            Toast.makeText(context, "请填写" + name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_text_field_sum_view;
    }
}
