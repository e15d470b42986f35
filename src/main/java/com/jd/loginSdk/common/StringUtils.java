/*
 * Static string helpers for the login screens: masking, joining and trimming text, checking phone
 * numbers, email addresses, image names and URLs, reformatting times, and reading String tags from
 * views. The methods keep no state; isEmpty is the shared blank test, and isPic relies on
 * subStringbySymbol to find a file suffix.
 */
package com.jd.loginSdk.common;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Keeps the first three characters and replaces each later one with an asterisk, so "12345678"
     * becomes "123*****"; null or text of three characters or fewer is returned unchanged.
     */
    public static String hidePhone(String text) {
        if (text != null){
            int len = text.length();
            if (len > 3){
                StringBuffer sb = new StringBuffer(text);
                for(int i = 4;i<=len;i++){
                    sb.replace(i-1, i, "*");
                }
                return sb.toString();
            }
        }
        return text;
    }

    /**
     * Appends the symbol after every element and then cuts the one trailing copy off: ["a", "b"]
     * with "," gives "a,b," and then "a,b". A null or empty list gives an empty string.
     */
    public static String joinWithSymbol(List<String> lists, String symbol) {
        StringBuilder result = new StringBuilder();
        if(lists != null && lists.size() > 0){
            for (String code : lists) {
                result.append(code).append(symbol);
            }
        }
        String temp = result.toString();
        if(temp.endsWith(symbol)){
            temp = temp.substring(0, temp.length()-symbol.length());
        }
        return temp;
    }

    public static boolean isEmpty(String text) {
        return text == null || "".equals(text.trim()) || text.trim().length() == 0;
    }

    public static void setUnderLine(TextView textview, String text) {
        if (textview == null) {
            return;
        }
        textview.setText(Html.fromHtml("<u>" + text + "</font></u>"));
    }

    /**
     * Returns what follows the last symbol, so "a.b.jpg" with "." gives "jpg". When the symbol is
     * absent, lastIndexOf gives -1 and substring(0) keeps the whole text; when it sits at index 0,
     * text is returned as is. Blank input gives null.
     */
    public static String subStringbySymbol(String symbol, String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        int temp = text.lastIndexOf(symbol);
        if (temp != 0) {
            text = text.substring(temp + 1, text.length());
        }
        return text;
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     * to
     * yyyy-MM-dd HH:mm
     * @param text
     * @return
     */
    public static String formatTime(String text) {
    	// Blank text and text that fails to parse both yield an empty string rather than an
    	// exception.
    	if(!isEmpty(text)){
	    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        DateFormat df1 = new SimpleDateFormat(
	                "yyyy-MM-dd HH:mm");
	        try {
				return df1.format(df.parse(text));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return "";
    	}
    	return "";
    }

    /**
     * 判断输入的字符串是否为手机号码，可根据需求自己修改里面的内容
     * 1、以1开头
     * 2、第二位可为3、4、5、6、7、8、9
     * 3、最后为数字，位数为11
     * 4、不能为全0，即00000000000
     * @param str
     * @return
     */
    public static boolean isPhoneNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("^1[3456789]\\d{9}$");  //验证手机号
        m = p.matcher(str);
        b = m.matches();
        if (str.equals("00000000000"))
            b = false;

        return b;
    }

    /**
     * 是否为图片
     * @param text
     * @return
     */
    public static boolean isPic(String text) {
        // A name without a dot is compared whole, and "photo.PNG" passes because the comparison
        // ignores case.
        String suffix = subStringbySymbol(".", text);
        if (isEmpty(suffix)) {
            return false;
        }
        if ("jpg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix)) {
            return true;
        }
        return false;
    }

    public static boolean checkEmaile(String email) {
        if (isEmpty(email)) return false;
        String emailReg = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile(emailReg);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    public static String trimSuffixPunctuation(String text) {
        // Only one trailing mark is removed, so "ok!!" becomes "ok!"; text must not be null.
        if (text.endsWith("！") || text.endsWith("!") || text.endsWith("。") || text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * 获取String类型的tag
     * @param targetView
     * @param tag
     * @param defaultVal
     * @return
     */
    public static String getViewTagAsString(View targetView, int tag, String defaultVal){
        String result = defaultVal;
        if(targetView != null){
            Object objResult = (tag != 0) ? targetView.getTag(tag) : targetView.getTag();
            if(objResult instanceof  String){
                result = (String) objResult;
            }
        }
        return result;
    }

    /**
     * Get String tag
     * @param targetView
     * @param defaultVal
     * @return
     */
    public static String getViewTagAsString(View targetView, String defaultVal){
        return getViewTagAsString(targetView, 0, defaultVal);
    }

    /**
     * Get String tag
     * @param targetView
     * @return
     */
    public static String getViewTagAsString(View targetView){
        return getViewTagAsString(targetView, null);
    }
    /**
     * 校验Url合法性
     */
    public static boolean validateUrl(String url){
        if(url == null){
            return false;
        }else if (url.contains(".com")||url.contains(".cn")){
            return true;
        }
        return false;
    }

}
