package android.jalsavel.util;

public enum FeatureFlag {

    AF_OC_MONITORDIA(true)          // 查看“对话记录”按钮权限
    , AF_OC_MEMBER(true)            // 查看“会员资料”
    , AF_RO_REC(true)               // 表单录入
    , AF_OC_TRANSFERDIA(true)       // 转接权限
    , AF_OC_MSGFOREKNOW(true)       // 应答组消息服务
    , AF_OC_DIAHELP(true)           // 客服助手 – > 常用问题
    , AF_MXCS(true)                 // App 主界面 客服聊天
    , AF_CFS_MARKET(true)           // App 主界面 市场部
    , AF_WEB2016(false)             // 主界面 从UI到功能的全面改造
    , AF_SDK2016(false)             // SDK界面改造
    , AF_OFFLINE_RECORD(false)      // 支持访客离线聊天记录下载
    , AF_MESSAGE_REVOKE(false)      // 支持消息撤回
    , AF_WECHAT_MASS(false)         // App 微信客服支持群发
    ;
    
    private boolean enabled = false;

    FeatureFlag() {}
    
    FeatureFlag(boolean enabled){
    	this.enabled = enabled;
    }
    
    public boolean isEnabled(){
    	return enabled;
    }
}
