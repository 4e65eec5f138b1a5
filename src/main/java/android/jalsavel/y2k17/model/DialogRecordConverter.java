/*
 * Turns dialog record entities from several channel form types into Serializable records.
 * toDialogRecords first cleans each OcHd record by removing a leading "[]<br/>" and turning
 * revoked messages into a system notice. It then passes every entity through toDialogRecord, which
 * copies OcHd records into TdDialogRecordForm, passes Wx and Sdk records through unchanged, and
 * returns null for any other type.
 */
package android.jalsavel.y2k17.model;

import android.comm.util.StringUtil;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogRecordConverter implements Serializable {

    public static Serializable toDialogRecord(Object entity) {
        Serializable record;
        if(entity instanceof OcHdDialogRecordForm) {

            // Only the eight fields below are copied; every other TdDialogRecordForm field keeps
            // its default.
            TdDialogRecordForm form = new TdDialogRecordForm();
            form.setId(((OcHdDialogRecordForm) entity).getId());
            form.setRecContent(((OcHdDialogRecordForm) entity).getRecContent());
            form.setSender(((OcHdDialogRecordForm) entity).getSender());
            form.setRecType(((OcHdDialogRecordForm) entity).getRecType());
            form.setAddTime(((OcHdDialogRecordForm) entity).getAddTime());
            form.setRecId(((OcHdDialogRecordForm) entity).getRecId());
            form.setCustomerId(((OcHdDialogRecordForm) entity).getCustomerId());
            form.setMsgType(((OcHdDialogRecordForm) entity).getMsgType());

            record = form;
        } else if(entity instanceof WxDialogRecordForm) {
            record = (Serializable) entity;
        } else if(entity instanceof SdkTdDialogRecordForm) {
            record = (Serializable) entity;
        } else {
            // Unknown types become null, and toDialogRecords still adds that null so the output
            // list has the same length and order as the input.
            record = null;
        }
        return record;
    }

    /**
     * 转换形式
     */
    public static List<Serializable>toDialogRecords(List<Object> entityList){
        List<Serializable> sessions= new ArrayList<>();
        for(int i=0;i<entityList.size();i++){
            Object formObj = entityList.get(i);
            // Only OcHd records are cleaned here, and the input object is changed in place, so the
            // caller's list sees the new content and types.
            if(formObj instanceof OcHdDialogRecordForm){
                OcHdDialogRecordForm recForm = (OcHdDialogRecordForm)formObj;
                String recContent = recForm.getRecContent();
                if(recContent!=null && recContent.startsWith("[]<br/>")){
                    // substring(7) drops exactly the seven characters of "[]<br/>", so "[]<br/>hi"
                    // becomes "hi".
                    recForm.setRecContent(recContent.substring(7));
                }


                // 803: 已撤回的消息，改为系统撤回提示
                if(recForm.getMsgType()!=null && recForm.getMsgType() == 803){
                    // A revoked record becomes record type 3 and message type 23, and its content
                    // is replaced by an undo marker holding the customer id, so customer 12 gives
                    // "┣msg_content_undo§12┫".
                    recForm.setRecType(3);
                    recForm.setMsgType(23);
                    recForm.setRecContent("┣msg_content_undo§"+ StringUtil.getString(recForm.getCustomerId())+"┫");
                    formObj = recForm;
                }
            }
            sessions.add(toDialogRecord(formObj));
        }
        return sessions;
    }
}
