/*
 * Asks the server to revoke a sent chat message and, on success, has the local dialog show it as
 * recalled. revokeMessage posts the record's and visitor's identifiers to the "oc_msg_revoke"
 * endpoint. The success callback rebuilds a MessageBean from the same parameter map with message
 * type 803 and passes it to DialogController.onMessageRecalled. A failure shows an error dialog on
 * the current activity instead.
 */
package android.jalsavel.y2k17.helper;

import android.comm.util.StringUtil;
import android.jalsavel.KSApplication;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.RequestError;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.HashMap;
import java.util.Map;

public class MessageRevoker {

    public static void revokeMessage(final TdDialogRecordForm record, final TdVisitorInfoMobileForm visitor) {
        String url = HttpClient2.buildUrl("oc_msg_revoke", HttpClient2.ConfigScope.BS);
        // The parameter map is final so the callbacks can read back the exact strings that were
        // sent, keeping the local notice in step with the server request.
        final Map _params = new HashMap();
        _params.put("recId", StringUtil.getString(record.getRecId()));
        _params.put("siteId", StringUtil.getString(visitor.getSiteId()));
        _params.put("localId", StringUtil.getString(record.getLocalId()));
        _params.put("senderName", StringUtil.getString(record.getSender()));
        _params.put("senderId", StringUtil.getString(record.getCustomerId()));
        HttpClient2.post(url, _params, new HttpClient2.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // 通知本地对话撤回该消息
                MessageBean messageBean = new MessageBean();
                // Each field is converted back from the sent string form, for example recId into
                // the receiver ids and localId into the language type field.
                messageBean.setReceiverIds(_params.get("recId"));
                messageBean.setSiteId( CommonUtil.toInteger(_params.get("siteId")));
                messageBean.setLanguageType( StringUtil.getString(_params.get("localId")));
                messageBean.setSenderName( StringUtil.getString(_params.get("senderName")));
                messageBean.setSenderId( CommonUtil.toInteger( _params.get("senderId")));
                messageBean.setActionType(1);
                // 803 is the same type DialogRecordConverter treats as a revoked message when
                // loading history.
                messageBean.setMsgType(803);
                messageBean.setSendTime( record.getAddTime());
                PcCustomerInfo customerInfo = ServiceManager.getInstance().getSyncService().getCurrentCustomer();
                if(customerInfo!=null){
                    messageBean.setCompId(customerInfo.getCompId());
                }
                // The content map repeats the sender, record and local ids as numbers for the
                // recall handler.
                Map <String,Object>map = new HashMap<String, Object>();
                map.put("customerId", CommonUtil.toInteger( _params.get("senderId")));
                map.put("recId", CommonUtil.toLong(_params.get("recId").toString()));
                map.put("localId", CommonUtil.toLong(_params.get("localId").toString()));

                messageBean.setMsgContent(map);

                DialogController.getInstance().onMessageRecalled(messageBean);
            }

            @Override
            public void onFailure(RequestError error) {
                String errorMsg = HttpClient2.getErrorMessage(error);
                // When the server gives no message, a fallback text carries the error code, for
                // example code 500 gives a text ending in "(500)".
                if(!StringUtil.isNotEmpty(errorMsg)) {
                    errorMsg = "消息撤回失败(" + error.getCode() + ")";
                }
                DialogUtil.showPlainErrorDialog(KSApplication.getCurrentActivity(), "错误提示", errorMsg);
            }
        });
    }
}
