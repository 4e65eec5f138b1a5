/*
 * A serializable record of one history-filter condition: a key, an operation and a detail string,
 * plus ids, a custom marker and an enable flag, each read and written only through plain
 * accessors.
 */
package android.comm.form;

import java.io.Serializable;

/***
 * hk history condition detail form
 */
public class HkHistoryConditionDetailForm implements Serializable {

    /**
     * This value is fixed so that streams written by earlier builds still deserialize. Changing it
     * makes those reads fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4722961431392191931L;

    /**
     * Every field is a boxed type left null until set, so callers that unbox enable, id, isCustom
     * or prId must check for null first.
     */
    private String detail;
    private Boolean enable;
    private Integer id;
    private Integer isCustom;
    private String key;
    private String operation;
    private Integer prId;

    public String getDetail() {
        return detail;
    }

    public Boolean getEnable() {
        return enable;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIsCustom() {
        return isCustom;
    }

    public String getKey() {
        return key;
    }

    public String getOperation() {
        return operation;
    }

    public Integer getPrId() {
        return prId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsCustom(Integer isCustom) {
        this.isCustom = isCustom;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPrId(Integer prId) {
        this.prId = prId;
    }
}
