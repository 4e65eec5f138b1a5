/*
 * Carries query and export options for fetching visitor dialog records: paging, a dialog time
 * range, ids, name filters, export choices and a list of detail conditions. Every field is a boxed
 * or reference type that stays null until set. Each accessor reads or writes its field with no
 * checks and no copies. Unlike the condition detail items it holds, this class does not implement
 * Serializable.
 */
package android.comm.form;

import java.util.Date;
import java.util.List;
import java.util.Map;

/***
 * oc hd visitor dialog info mobile form
 */
public class OcHdVisitorDialogInfoMobileForm {

    private String adArr;
    private String channelType;
    private String column;
    /***
     * 企业id
     */
    private Integer compId;
    /**
     * This is an Integer rather than an int, so an unset type reads back as null, and unboxing it
     * throws NullPointerException.
     */
    private Integer conditionType;
    /***
     * current page
     */
    private Integer curPage;
    /***
     * 客服id
     */
    private Integer customerId;
    /***
     * 咨询结束时间
     */
    private Date dialogEndTime;
    /***
     * 咨询开始时间
     */
    private Date dialogStartTime;
    /***
     * 是否导出聊天记录
     */
    private Boolean exportDialogRecord;
    /***
     * 导出选择的格式
     */
    private String exportType;
    /***
     * 对话详细条件参数
     */
    List<HkHistoryConditionDetailForm> hkHistoryConditionDetailForms;

    /***
     * 选择历史对话里自定义的筛选之后的id
     */
    private Integer id;
    /***
     * 选择历史对话里的筛选之后的名称
     */
    private String name;
    /***
     * page size
     */
    private Integer pageSize;
    /***
     * 记录号列表
     */
    private String recIds;
    /**
     * A free-form map of values. setRoot keeps the caller's map, so entries added or removed later
     * by either side are seen by both.
     */
    private Map<String, Object> root;
    /***
     * 访客名称
     */
    private String visitorName;
    /***
     * 是否加载卡片
     */
    private Boolean withCard;
    private String xhsCondition;

    public String getAdArr() {
        return adArr;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getColumn() {
        return column;
    }

    public Integer getCompId() {
        return compId;
    }

    public Integer getConditionType() {
        return conditionType;
    }

    public Integer getCurPage() {
        return curPage;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public Date getDialogEndTime() {
        return dialogEndTime;
    }

    public Date getDialogStartTime() {
        return dialogStartTime;
    }

    public Boolean getExportDialogRecord() {
        return exportDialogRecord;
    }

    public String getExportType() {
        return exportType;
    }

    /**
     * Returns the list the setter stored, not a copy. The field has no access modifier, so classes
     * in android.comm.form can also reach it directly.
     */
    public List<HkHistoryConditionDetailForm> getHkHistoryConditionDetailForms() {
        return hkHistoryConditionDetailForms;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public String getRecIds() {
        return recIds;
    }

    public Map<String, Object> getRoot() {
        return root;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public Boolean getWithCard() {
        return withCard;
    }

    public String getXhsCondition() {
        return xhsCondition;
    }

    public void setAdArr(String adArr) {
        this.adArr = adArr;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    public void setConditionType(Integer conditionType) {
        this.conditionType = conditionType;
    }

    /**
     * Paging values are stored without range checks, so zero, negative or null values reach
     * whatever consumes this form unchanged.
     */
    public void setCurPage(Integer curPage) {
        this.curPage = curPage;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * Both dates are stored as given, with no check that start comes before end. java.util.Date is
     * mutable, so a caller that changes the passed object also changes this form's range.
     */
    public void setDialogEndTime(Date dialogEndTime) {
        this.dialogEndTime = dialogEndTime;
    }

    public void setDialogStartTime(Date dialogStartTime) {
        this.dialogStartTime = dialogStartTime;
    }

    public void setExportDialogRecord(Boolean exportDialogRecord) {
        this.exportDialogRecord = exportDialogRecord;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    /**
     * Keeps the caller's list itself, so later additions or removals on that list show through
     * getHkHistoryConditionDetailForms.
     */
    public void setHkHistoryConditionDetailForms(List<HkHistoryConditionDetailForm> hkHistoryConditionDetailForms) {
        this.hkHistoryConditionDetailForms = hkHistoryConditionDetailForms;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The record numbers travel as one String rather than a list, and no parsing or splitting
     * happens here.
     */
    public void setRecIds(String recIds) {
        this.recIds = recIds;
    }

    public void setRoot(Map<String, Object> root) {
        this.root = root;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public void setWithCard(Boolean withCard) {
        this.withCard = withCard;
    }

    public void setXhsCondition(String xhsCondition) {
        this.xhsCondition = xhsCondition;
    }
}
