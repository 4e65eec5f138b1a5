/*
 * Serializable holder for a WeChat visitor's id, nickname, icon, city and real name. Each setter
 * passes its value through trimToNull, so a stored field is either trimmed text or null:
 * surrounding whitespace is dropped, and empty or whitespace-only input becomes null.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

public class WxBaseForm implements Serializable{
    
	private static final long serialVersionUID = -7378698825513745719L;
	private String wxId;
    private String wxNick;
    private String wxIcon;
    private String wxCity;
    private String realName;
    
    public String getWxId() {
        return wxId;
    }
    public void setWxId(String wxId) {
        this.wxId = trimToNull(wxId);
    }
    public String getWxNick() {
        return wxNick;
    }
    public void setWxNick(String wxNick) {
        this.wxNick = trimToNull(wxNick);
    }
    public String getWxIcon() {
        return wxIcon;
    }
    public void setWxIcon(String wxIcon) {
        this.wxIcon = trimToNull(wxIcon);
    }
    public String getWxCity() {
        return wxCity;
    }
    public void setWxCity(String wxCity) {
        this.wxCity = trimToNull(wxCity);
    }
    public String getRealName() {
        return realName;
    }
    public void setRealName(String realName) {
        this.realName = trimToNull(realName);
    }
    /**
     * Trims like trimToNull but maps null, empty and whitespace-only input to "" instead; e.g. "
     * ab " gives "ab" and "   " gives "".
     */
    public static String trimToEmpty(String str) {
        if (str != null) {
            str = str.trim();
        }
        if(str == null || str.length() < 1) return "";
        return str;
    }
    
    /**
     * Example: " x " gives "x", while null, "" and "  " all give null.
     */
    public static String trimToNull(String str) {
        if (str != null) {
            str = str.trim();
        }
        if(str == null || str.length() < 1) return null;
        return str;
    }
    
    
}
