package android.jalsavel.activity;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.BaseActivity;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.MainActivity;
import android.jalsavel.R;
import android.jalsavel.activity.history.HistoryDialogueActivity;
import android.jalsavel.adapter.DialogMessageAdapter;
import android.jalsavel.ctrl.AppController;
import android.jalsavel.dialog.ConfirmDialog;
import android.jalsavel.dialog.FacePanel;
import android.jalsavel.dialog.MessageDialogs;
import android.jalsavel.dialog.NetworkDialogs;
import android.jalsavel.util.AppFeatureEnum;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ReceiveEvent;
import android.jalsavel.util.ServerApi;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 当前正在交谈的访客的消息列表
 */
public class VisitorListDialogPage extends BaseNotifyActivity {

  private ListView messageList;
  private DialogMessageAdapter messageAdapter;

  private EditText inputBox;

  // 操作按钮弹出层与底部工具栏弹出层
  private View operatorView;
  private PopupWindow operatorPopup;
  private View toolbarView;
  private PopupWindow toolbarPopup;

  private TextView statusText;
  private ImageView newMsgIcon;

  // 权限Cache
  private boolean canJoinOtherDialog;
  private boolean hasTransferDialogRight;
  private boolean hasEndDialogRight;
  private boolean helpEnabled;
  private boolean transferDialogEnabled;
  private boolean monitorEnabled;
  private boolean hasInviteRight;
  private boolean hasDirectDialogRight;
  private boolean showTypingStatus;

  private Long recId; // 当前正在对话的访客记录ID

  private TdVisitorInfoMobileForm visitorForm;
  private ImageButton sendButton;

  private List<Map<String, Object>> popupItems;
  private FacePanel faceDialog;

  // ----------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new2013_diaolgpage_visitor);

    if (!this.isLoggedIn()) {// 会话判断
      finish();
      return;
    }

    initViews();

    loadDialogList();

    setupInputListener();

    // Reset after the list is loaded, so a flag left over from earlier does not empty the freshly
    // loaded list on the onResume that follows onCreate.
    SharedPrefsSysUtil.putValue(this, "isClearDialog", false);
  }

  public void setupInputListener() {
    // 设置“回车即发送”的监听器
    inputBox.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Fires on ACTION_UP only, so one key press sends once. Returning false lets the EditText
        // still handle the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
          if (visitorForm == null) {
            return false;
          }
          // 发送消息
          sendMessage();
        }
        return false;
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (intent == null) {
      return;
    }

    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return;
    }

    // 接收对话信息
    String content = bundle.getString("content");

    if (CommonUtil.isNotEmpty(content)) {
      if (NumberUtils.isEqualsInt(getSession().getStatus(), 4)) {
        MessageDialogs.showWarning(VisitorListDialogPage.this, "你当前为离线状态，请检查网络连接！");
        return;
      }

      // 发送消息
      visitorForm = getVisitorService().getVisitorForm(recId);
      if (visitorForm == null) {
        return;
      }

      Integer curCustomerId = visitorForm.getCurCsId();
      Integer curStatus = visitorForm.getCurStatus();

      boolean flag = false;
      if (monitorEnabled) {
        List<McMonitorCustomerForm> list = getVisitorService().getMonitorCustomers();
        for (McMonitorCustomerForm f : list) {
          Integer monitoredCustomerId = f.getGoalCustomerId();
          if (curCustomerId != null && NumberUtils.isEqualsInt(curCustomerId, monitoredCustomerId)) {
            // 我监控的客服正在与访客建立对话
            flag = true;
          }
        }
      }

      // 有协助客服消息权限
      flag = helpEnabled && canJoinOtherDialog && flag;

      // 如果正在交谈的访客，并且是当前客服
      if (NumberUtils.isEqualsInt(curStatus, 1) && (NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId()) || flag)) {
        content = convertEmotes(content);
        TdDialogRecordForm form = AppController.getInstance().sendDialogMessage(recId, content);
        messageAdapter.addRecord(form);
      } else {// 无对话权限
        // A null or 0 current customer id means no dialogue has been set up with this visitor yet.
        if (curCustomerId == null || curCustomerId == 0) {
          MessageDialogs.showTip(this, "您还未与此访客建立对话，无法发送消息！");
        } else {
          boolean f1 = canJoinOtherDialog && helpEnabled;
          if (NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId())) {
            MessageDialogs.showTip(this, "您还未与此访客建立对话，无法发送消息！");
          } else if (f1) {
            MessageDialogs.showTip(this, "此访客正与其他同事对话，无法发送消息！");
          } else {
            MessageDialogs.showTip(this, "您没有协助客服对话权限，无法发送消息！");
          }
        }
      }
    }
  }

  // 表情标记的匹配规则
  private static final String RGMATCH_SMILE = "\\[f(\\d{3})\\]";

  /**
   * Replaces each tag like [f012] with an image tag. For example, "hi[f012]" becomes hi<img
   * src="<server url>/images/emote/12.gif"/>. Integer.valueOf drops the leading zeros, and
   * matching ignores case, so [F012] works too. Exactly three digits are required, so [f12] is
   * left as text. If anything throws, the input is returned unchanged, because content is
   * reassigned only after appendTail.
   */
  private String convertEmotes(String content) {
    try {
      Pattern p = Pattern.compile(RGMATCH_SMILE, Pattern.CASE_INSENSITIVE);
      Matcher m = p.matcher(content);
      StringBuffer str = new StringBuffer(); // 要改变的字符串
      while (m.find()) {
        try {
          String digi = m.group(1);
          if (digi != null) {
            m.appendReplacement(str, "<img src=\"" + ServerApi.getServerUrl() + "/images/emote/" + Integer.valueOf(digi) + ".gif" + "\"/>");
          }
        } catch (Exception e) {
        }
      }
      m.appendTail(str);
      content = str.toString(); // 处理后的字符串，表情标记[fNNN]替换为图片路径
    } catch (Exception e) {
    }
    return content;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!this.isLoggedIn()) {// 会话判断
      finish();
      return;
    }
    // Another screen sets this flag to ask for the message list to be emptied. It is reset once
    // handled so the list is cleared only once.
    if (SharedPrefsSysUtil.getValue(this, "isClearDialog", false) == true) {
      messageAdapter.setItems(new ArrayList<TdDialogRecordForm>());
      SharedPrefsSysUtil.putValue(this, "isClearDialog", false);
    }
  }

  /**
   * 返回上一层
   */
  @Override
  public void clickSysBackHandler(View view) {
    // Clears the notice for this visitor before leaving the page.
    MainActivity mainActivity = AppController.getInstance().getMainActivity();
    if (mainActivity != null) {
      mainActivity.clearDialogNotice(recId);
    }
    if (faceDialog != null) {
      faceDialog.release();
    }

    super.clickSysBackHandler(view);
  }

  // 用于响应返回键
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // Only the first ACTION_DOWN triggers going back, so holding the key does not repeat it.
      // Both down and up are consumed, so the default back handling never runs as well.
      if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
        clickSysBackHandler(null);
      }
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * 显示底部的工具dropPopup
   * @param v
   */
  private void showToolbarPopup(View v) {
    // Closes any other open popup first. The toolbar is inflated and wired only once, and later
    // presses toggle it.
    dismissPopups();

    if (toolbarPopup == null) {
      LayoutInflater mInflater = getLayoutInflater();
      toolbarView = mInflater.inflate(R.layout.main_msg_toolbar, null);
      // Focusable, so the popup takes key and touch focus. The non-null background is what lets
      // outside touches dismiss it on older platform versions.
      toolbarPopup = new PopupWindow(toolbarView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

      // 绑定工具栏按钮事件
      initToolbarButtons(toolbarView);

      toolbarPopup.setBackgroundDrawable(new ColorDrawable(0));
      toolbarPopup.setAnimationStyle(R.style.msg_toolbar_PopupAnimation);
      toolbarPopup.setOutsideTouchable(true);

      // The vertical offset equals the bottom input bar's height, so the toolbar opens just above
      // it.
      toolbarPopup.showAtLocation(v, Gravity.BOTTOM, 0, findViewById(R.id.msgBottomLayout).getHeight());
      toolbarPopup.update();
    } else {
      if (toolbarPopup.isShowing()) {
        toolbarPopup.dismiss();
      } else {
        toolbarPopup.showAtLocation(v, Gravity.BOTTOM, 0, findViewById(R.id.msgBottomLayout).getHeight());
        toolbarPopup.update();
      }
    }
  }

  // 初始化
  private void initToolbarButtons(View toolbarView) {
    try {
      LinearLayout msgToolbarBtnCommlang = (LinearLayout) toolbarView.findViewById(R.id.msg_toolbar_btn_commlang);
      msgToolbarBtnCommlang.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          toolbarPopup.dismiss();
          startActivityWithRecId(CommonWordActivity.class);
        }
      });

      LinearLayout msgToolbarBtnRecord = (LinearLayout) toolbarView.findViewById(R.id.msg_toolbar_btn_record);
      msgToolbarBtnRecord.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          toolbarPopup.dismiss();
          startActivityWithRecId(VisitorRecordActivity.class);
        }
      });

      LinearLayout msgToolbarBtnCard = (LinearLayout) toolbarView.findViewById(R.id.msg_toolbar_btn_card);
      msgToolbarBtnCard.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          toolbarPopup.dismiss();
          startActivityWithRecId(VisitorCardActivity.class);
        }
      });

      LinearLayout msgToolbarBtnViinfo = (LinearLayout) toolbarView.findViewById(R.id.msg_toolbar_btn_viinfo);
      msgToolbarBtnViinfo.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          toolbarPopup.dismiss();
          startActivityWithRecId(TdVisitorInfoActivity.class);
        }
      });

      LinearLayout msgToolbarBtnTrail = (LinearLayout) toolbarView.findViewById(R.id.msg_toolbar_btn_trail);
      msgToolbarBtnTrail.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          toolbarPopup.dismiss();
          showVisitorTrail(visitorForm);
        }
      });
    } catch (Throwable e) {
      CommonUtil.logError("初始化聊天窗口工具栏事件", e);
    }
  }

  /**
   * 初始化控件
   */
  private void initViews() {
    // 获得传入的参数 recid
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // recId stays null when no extras are passed. startActivityWithRecId checks for this before
      // opening a screen.
      recId = (Long) bundle.get("recId");
      visitorForm = getVisitorService().getVisitorForm(recId);
      if (visitorForm != null) {
        ((TextView) findViewById(R.id.title)).setText(CommonUtil.formatName(visitorForm.getVisitorName()));
      }
    }
    statusText = (TextView) findViewById(R.id.msgContentInfoText);
    messageList = (ListView) findViewById(R.id.msgContentView);
    newMsgIcon = (ImageView) findViewById(R.id.hasMsg);

    sendButton = (ImageButton) findViewById(R.id.msgBottomSend);
    inputBox = (EditText) findViewById(R.id.msgBottomInput);
  }

  /**
   * 夹带recid的activity启动方法
   * @param clss
   *          clss 启动的activity
   */
  private void startActivityWithRecId(Class<?> clss) {
    if (recId == null) {
      MessageDialogs.showMessage(VisitorListDialogPage.this, "访客已不存在！");
      return;
    }

    Intent intent = new Intent(VisitorListDialogPage.this, clss);
    // Target screens read the visitor record id under "item".
    intent.putExtra("item", recId);
    intent.putExtra("flag", true);
    // Suppresses the onUserLeaveHint callback for this page when the next activity starts.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    startActivity(intent);
  }

  /**
   * 刷新访客信息加载显示
   */
  private void refreshStatusText() {
    if (visitorForm == null) {
      return;
    }
    Integer curStatus = visitorForm.getCurStatus();
    if (curStatus == null) {
      return;
    }

    Integer curCustomerId = visitorForm.getCurCsId();

    String tinfo = getVisitorService().getTypingText(recId); // 访客正在输入的内容
    String info = "";
    // Typing text takes precedence over the status description. While the visitor is typing, the
    // status text is replaced only for statuses 1, 2 and 4, and only with the typing feature on.
    // Otherwise the previous text stays.
    if (CommonUtil.isEmpty(tinfo)) {
      switch (curStatus) {
        case 1:
          if (NumberUtils.isEqualsInt(getCurrentCsId(), curCustomerId)) {
            info = "对话中：此访客正与您对话";
          } else {
            // 获取对话中的客服名字
            String curName = getCustomerNickName(curCustomerId);
            if (CommonUtil.isEmpty(curName)) {
              info = "对话中：此访客正与同事对话";
            } else {
              info = "对话中：此访客正与[" + curName + "]对话";
            }
          }
          break;
        case 2:
          if (NumberUtils.isEqualsInt(getCurrentCsId(), curCustomerId)) {
            info = "转接中：客服正在把对话转接给您";
          } else {
            // 获取转接对象的客服名字
            String toName = getCustomerNickName(curCustomerId);
            if (CommonUtil.isEmpty(toName)) {
              info = "转接中：客服正在把对话转接给同事";
            } else {
              info = "转接中：客服正在把对话转接给[" + toName + "]";
            }
          }
          break;
        case 3:
          if (NumberUtils.isEqualsInt(getCurrentCsId(), curCustomerId)) {
            info = "主动邀请：您正主动邀请此访客";
          } else {
            // 获取主动邀请人的客服名字
            String csName = getCustomerNickName(curCustomerId);
            if (CommonUtil.isEmpty(csName)) {
              info = "主动邀请：同事正主动邀请此访客";
            } else {
              info = "主动邀请：[" + csName + "]正主动邀请此访客";
            }
          }
          break;
        case 4:
          info = "等待中：此访客正在等待客服接待";
          break;
        case 5:
          info = "浏览中：此访客正在浏览网站";
          break;
        case 6:
          info = "已离开：此访客已离开网站";
          break;
      }

      statusText.setText(info);
    } else {
      if ((curStatus == 1 || curStatus == 2 || curStatus == 4)
          && showTypingStatus) {
        info = "访客正在输入：" + tinfo;
        statusText.setText(info);
      }
    }

    // 刷新消息发送控件状态
    boolean flag = false;
    if (monitorEnabled) {
      // 已监控的客服
      List<McMonitorCustomerForm> list = getVisitorService().getMonitorCustomers();
      for (McMonitorCustomerForm f : list) {
        Integer monitoredCustomerId = f.getGoalCustomerId();
        if (curCustomerId != null && NumberUtils.isEqualsInt(curCustomerId, monitoredCustomerId)) {
          // 我监控的客服正在与访客建立对话
          flag = true;
        }
      }
    }

    // 如果正在交谈的访客，并且是当前客服
    if (NumberUtils.isEqualsInt(curStatus, 1) && NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId())) {
      sendButton.setBackgroundResource(R.drawable.msg_send_btn_selector);
    } else if (NumberUtils.isEqualsInt(curStatus, 1) && canJoinOtherDialog && helpEnabled && flag) {
      sendButton.setBackgroundResource(R.drawable.msg_send_btn_selector);
    } else {
      // 发送按钮置灰
      sendButton.setBackgroundResource(R.drawable.msg_bottom_send_disabled);
    }
  }

  public void removeDialogItem(Long recId) {
    messageAdapter.removeItem(recId);
  }

  /**
   * 传入客服ID，获取昵称，如果没有返回""
   */
  private String getCustomerNickName(Integer csId) {
    // Returns "" for a null id or an unknown customer. A stored nickname may still be null, so
    // callers test with isEmpty.
    if (csId == null) {
      return "";
    }

    PcCustomerInfo info = getVisitorService().getCustomerInfo(csId);

    if (info == null) {
      return "";
    }

    String name = info.getNickName();
    return name;
  }

  private List<Map<String, Object>> buildPopupItems() {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    visitorForm = getVisitorService().getVisitorForm(recId);
    if (visitorForm == null) {
      return list;
    }

    Integer curStatus = visitorForm.getCurStatus();
    Integer curCustomerId = visitorForm.getCurCsId();

    if (curStatus == null) {
      return list;
    }
    Map<String, Object> map = null;
    switch (curStatus) {
      case 1:
        if (NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId())) {
          if (hasEndDialogRight) {
            map = new HashMap<String, Object>();
            map.put("title", "结束对话");
            map.put("img", R.drawable.popup_end);
            map.put("oper", 24);

            list.add(map);
          }

          if (transferDialogEnabled) {
            map = new HashMap<String, Object>();
            map.put("title", "转接对话");
            map.put("img", R.drawable.popup_transfer);
            map.put("oper", 25);
            list.add(map);
          }
        } else {
          // In a colleague's dialogue, transfer needs both the transfer right and the transfer
          // feature.
          if (hasTransferDialogRight && transferDialogEnabled) {
            map = new HashMap<String, Object>();
            map.put("title", "转接对话");
            map.put("img", R.drawable.popup_transfer);
            map.put("oper", 25);
            list.add(map);
          }
        }

        break;
      case 2:
        // Accept and refuse of a transfer are offered only to the customer service the transfer
        // targets.
        if (NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId())) {
          map = new HashMap<String, Object>();
          map.put("title", "接收转接");
          map.put("img", R.drawable.popup_accept_transfer);
          map.put("oper", 40);
          list.add(map);

          map = new HashMap<String, Object>();
          map.put("title", "拒绝转接");
          map.put("img", R.drawable.popup_refuse_transfer);
          map.put("oper", 41);
          list.add(map);
        }
        break;
      case 4:
        map = new HashMap<String, Object>();
        map.put("title", "接受对话");
        map.put("img", R.drawable.popup_accept);
        map.put("oper", 21);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "拒绝对话");
        map.put("img", R.drawable.popup_refuse);
        map.put("oper", 22);
        list.add(map);

        break;
      case 5:
        if (hasDirectDialogRight) {
          map = new HashMap<String, Object>();
          map.put("title", "直接对话");
          map.put("img", R.drawable.popup_direct);
          map.put("oper", 15);
          list.add(map);
        }

        if (hasInviteRight) {
          map = new HashMap<String, Object>();
          map.put("title", "快速邀请");
          map.put("img", R.drawable.popup_invite);
          map.put("oper", 14);
          list.add(map);
        }
        break;
    }

    // "Delete record" is always appended last. For statuses with no other operations (3, 6), it is
    // the only entry.
    map = new HashMap<String, Object>();
    map.put("title", "删除记录");
    map.put("img", R.drawable.popup_clear);
    map.put("oper", "clearRecord");
    list.add(map);

    return list;
  }

  private void showClearRecordDialog() {
    // Deletes the stored messages for this record first, then empties the adapter and redraws the
    // list.
    new ConfirmDialog(this, "删除本地消息", "是否确定删除该访客的本地消息?") {
      @Override
      public void onConfirm() {
        super.onConfirm();

        getDialogService().deleteLocalMessages(recId);
        messageAdapter.clearItems();
        messageAdapter.notifyDataSetChanged();
      }
    };
  }

  // 显示操作按钮列表
  private void showOperatorPopup(final View v) {
    if (operatorPopup == null) {
      LayoutInflater mInflater = getLayoutInflater();
      operatorView = mInflater.inflate(R.layout.new2013_popup, null);
      operatorPopup = new PopupWindow(operatorView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

      operatorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      operatorPopup.setAnimationStyle(R.style.msg_operator);

      operatorPopup.setOutsideTouchable(true);

      // Anchored to the top right, 70dp down.
      operatorPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, CommonUtil.dp2px(this, 70.0F));
      operatorPopup.update();
    } else {
      if (operatorPopup.isShowing()) {
        operatorPopup.dismiss();
      } else {
        operatorPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, CommonUtil.dp2px(this, 70.0F));
        operatorPopup.update();
      }
    }

    ListView listView = (ListView) operatorView.findViewById(R.id.listView);
    popupItems = buildPopupItems();

    SimpleAdapter adapter = new SimpleAdapter(this, popupItems, R.layout.item2013_popup, new String[] { "title", "img" }, new int[] { R.id.title, R.id.img });

    listView.setAdapter(adapter);

    // The status is captured when the menu is built. checkVisitorStatus compares the visitor's
    // current status against it, so an action picked from a stale menu is refused. For example, if
    // the menu was built while the visitor was waiting (4) and the visitor is now in a dialogue
    // (1), "accept dialogue" is blocked.
    final Integer status = visitorForm.getCurStatus();

    // 设置Item点击事件
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @SuppressWarnings({ "unchecked", "rawtypes", "incomplete-switch" })
      @Override
      public void onItemClick(AdapterView<?> parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {
        if (operatorPopup.isShowing()) {
          operatorPopup.dismiss();
        }
        // The position indexes popupItems, the same list handed to the adapter above. The field is
        // rebuilt every time the popup opens, so clicks always map to the entries currently shown.
        Map map = popupItems.get(position);
        Object oper = map.get("oper");

        if (oper == null) {
          return;
        }

        // 执行操作前先检查访客状态是否已变化
        if (oper instanceof Integer) {
          if (!checkVisitorStatus(recId, status)) {
            return;
          }

          switch ((Integer) oper) {
            case 14: // 邀请对话
              AppController.getInstance().sendInvite(recId);
              break;
            case 15: // 直接对话
              AppController.getInstance().startDirectDialog(recId);
              break;
            case 21: // 接收对话
              AppController.getInstance().acceptDialog(recId);
              break;
            case 22: // 拒绝对话
              NetworkDialogs.showRefuseDialog(VisitorListDialogPage.this, recId);
              break;
            case 24: // 结束对话
              NetworkDialogs.showEndDialog(VisitorListDialogPage.this, recId);
              break;
            case 25: // 转接对话
              if (recId == null) {
                MessageDialogs.showMessage(VisitorListDialogPage.this, "访客已不在对话列表中！");
                return;
              }
              if (visitorForm == null) {
                return;
              }
              Integer curCustomerId = visitorForm.getCurCsId();
              Integer visitorStatus = visitorForm.getCurStatus();
              if (NumberUtils.isEqualsInt(visitorStatus, 1) && NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId())) {
                startActivityWithRecId(TransferDiaActivity.class);
              } else if (NumberUtils.isEqualsInt(visitorStatus, 1) && hasTransferDialogRight) {
                startActivityWithRecId(TransferDiaActivity.class);
              } else {
                MessageDialogs.showMessage(VisitorListDialogPage.this, "访客状态不为对话中，或者该访客由其他同事接待中！！");
              }
              break;
            case 40: // 接受转接
              AppController.getInstance().acceptTransfer(recId);
              break;
            case 41: // 拒绝转接
              AppController.getInstance().refuseTransfer(recId);
              break;
          }
        } else if (oper instanceof String) {
          String sOper = (String) oper;
          if ("clearRecord".equals(sOper)) {
            showClearRecordDialog();
          }
        }
      }
    });
  }

  /**
   * 处理点击事件
   * @param v
   */
  public void clickHandler(View v) {
    try {

      // All click actions are ignored while no visitor form is loaded.
      if (visitorForm == null) {
        return;
      }

      switch (v.getId()) {
      // 上次对话记录
        case R.id.hRecord:
        case R.id.hRecord_time:
        case R.id.hrecordLay:
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("visitorName", "上次对话记录");
          params.put("recId", visitorForm.getPreRecId());
          BaseActivity.openActivity(this, params, HistoryDialogueActivity.class);
          break;

        case R.id.msgBottomFace:// 表情面板
          // The face panel is created once and reused. It is released when leaving via
          // clickSysBackHandler.
          if (faceDialog == null) {
            faceDialog = new FacePanel(VisitorListDialogPage.this) {

              @Override
              public void onFaceClick(View view) {
                // Inserts the face tag at the cursor, not at the end.
                int curPosition = inputBox.getSelectionStart();
                inputBox.getText().insert(curPosition, (CharSequence) view.getTag());
                super.onFaceClick(view);
              }
            };
            faceDialog.create();
          }
          faceDialog.show();
          break;
        case R.id.operator: // 操作按钮
          showOperatorPopup(v);
          break;
        case R.id.msgBottomSend: // 发送消息
          sendMessage();
          break;
        case R.id.msgBottomPop: // 功能列表
          showToolbarPopup(v);
          break;
      }
    } catch (Exception e) {
      CommonUtil.logError("主界面事件监听出错！", e);
    }
  }

  public void sendMessage() {

    String info = CommonUtil.toStr(inputBox.getText());
    // The network check and the offline check (session status 4) run before the visitor form is
    // re-read from the service.
    if (!CommonUtil.isNetworkAvailable(this)) {
      MessageDialogs.showWarning(this, getString(R.string.network_disconnect));
      return;
    }

    if (NumberUtils.isEqualsInt(getSession().getStatus(), 4)) {
      MessageDialogs.showWarning(VisitorListDialogPage.this, "你当前为离线状态，请检查网络连接！");
      return;
    }

    // 发送消息
    visitorForm = getVisitorService().getVisitorForm(recId);
    if (visitorForm == null) {
      return;
    }

    Integer curCustomerId = visitorForm.getCurCsId();
    Integer curStatus = visitorForm.getCurStatus();

    boolean flag = false;
    if (monitorEnabled) {
      List<McMonitorCustomerForm> list = getVisitorService().getMonitorCustomers();
      for (McMonitorCustomerForm f : list) {
        Integer monitoredCustomerId = f.getGoalCustomerId();
        if (curCustomerId != null && NumberUtils.isEqualsInt(curCustomerId, monitoredCustomerId)) {
          // 我监控的客服正在与访客建立对话
          flag = true;
        }
      }
    }

    // 如果正在交谈的访客，并且是当前客服
    if (NumberUtils.isEqualsInt(curStatus, 1) && (NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId()) || (helpEnabled && canJoinOtherDialog && flag))) {
      // The empty-content check comes after the permission check, so a user without rights sees
      // the permission tip even for empty input.
      if (CommonUtil.isEmpty(info)) {
        MessageDialogs.showWarning(VisitorListDialogPage.this, "内容不能为空！");
        return;
      }

      // 解析表情
      info = convertEmotes(info);

      TdDialogRecordForm form = AppController.getInstance().sendDialogMessage(recId, info);

      // The input is cleared only after the send call returns, and the returned record is appended
      // to the list.
      inputBox.setText("");
      // 刷新
      messageAdapter.addRecord(form);
    } else {// 无对话权限
      if (curCustomerId == null || curCustomerId == 0) {// 还未建立聊天
        MessageDialogs.showTip(this, "您还未与此访客建立对话，无法发送消息！");
      } else {
        boolean f1 = canJoinOtherDialog && helpEnabled;
        // 有权限需要判断是否为同事
        if (NumberUtils.isEqualsInt(curCustomerId, getCurrentCsId())) {
          MessageDialogs.showTip(this, "您还未与此访客建立对话，无法发送消息！");
        } else if (f1) {
          MessageDialogs.showTip(this, "此访客正与其他同事对话，无法发送消息！");
        } else {
          MessageDialogs.showTip(this, "您没有协助客服对话权限，无法发送消息！");
        }
      }
    }
  }

  /**
   * 加载对话列表
   */
  private void loadDialogList() {

    // 读取权限与功能开关
    canJoinOtherDialog = getVisitorService().hasRight(ReceiveEvent.RE_JOINOTHERDIA.name());// 是否有协助客服对话权限
    helpEnabled = getVisitorService().hasFeature(AppFeatureEnum.AF_OC_DIAHELP.name()); // 是否激活协助对话
    hasTransferDialogRight = getVisitorService().hasRight(ReceiveEvent.RE_OCTRANSFERDIA.name());
    hasEndDialogRight = getVisitorService().hasRight(ReceiveEvent.RE_ENDDIA.name());
    hasInviteRight = getVisitorService().hasRight(ReceiveEvent.RE_INVITEVISITOR.name());
    hasDirectDialogRight = getVisitorService().hasRight(ReceiveEvent.RE_DIRDIALOG.name());
    showTypingStatus = getVisitorService().hasFeature(AppFeatureEnum.AF_OC_MSGFOREKNOW.name());// 是否显示访客输入内容

    transferDialogEnabled = getVisitorService().hasFeature(AppFeatureEnum.AF_OC_TRANSFERDIA.name());
    monitorEnabled = getVisitorService().hasFeature(AppFeatureEnum.AF_OC_MONITORDIA.name()); // 是否激活监控对话

    MainActivity mainActivity = AppController.getInstance().getMainActivity();
    // This runs after the rights and feature flags are read above. It depends on monitorEnabled,
    // helpEnabled, canJoinOtherDialog and showTypingStatus.
    refreshStatusText();

    if (mainActivity != null && mainActivity.hasNewMessage()) {
      newMsgIcon.setVisibility(View.VISIBLE);
    } else {
      newMsgIcon.setVisibility(View.GONE);
    }

    List<TdDialogRecordForm> msgList = new ArrayList<TdDialogRecordForm>();
    if (visitorForm == null) {
      visitorForm = getVisitorService().getVisitorForm(recId);
    }
    // 载入对话记录
    if (visitorForm != null && getDialogService() != null) {
      msgList = getDialogService().loadDialogRecords(visitorForm.getVisitorId(), "");
    }

    messageAdapter = new DialogMessageAdapter(this, msgList, visitorForm);
    messageList.setAdapter(messageAdapter);
  }

  /**
   * 收到消息
   * @param recordForm
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void onDialogRecordChanged(TdDialogRecordForm recordForm) {
    Long newRecId = recordForm.getRecId();

    // 如果是当前正在对话的访客，则显示消息
    if (NumberUtils.isEqualsLong(recId, newRecId)) {
      // Clears the typing text first, so the status line falls back to the dialogue state once the
      // visitor's message has arrived.
      getVisitorService().setTypingText(recId, null);

      refreshStatusText();

      messageAdapter.addRecord(recordForm);
    } else if (NumberUtils.isEqualsInt(recordForm.getCustomerId(), getCurrentCsId())) {
      newMsgIcon.setVisibility(View.VISIBLE);
    } else {
      TdVisitorInfoMobileForm visitorForm = getVisitorService().getVisitorForm(newRecId);
      if (visitorForm == null) {
        return;
      }

      // 处于等待对话状态
      if (NumberUtils.isEqualsInt(visitorForm.getCurStatus(), 4)) {
        newMsgIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 有访客信息变化
   * @param recId
   */
  public void onVisitorUpdated(Long recId) {
    // Updates for other visitors are ignored. This page tracks only its own record id.
    if (NumberUtils.isEqualsLong(this.recId, recId)) {
      this.visitorForm = getVisitorService().getVisitorForm(this.recId);
      refreshStatusText();
    }
  }

  @Override
  protected void reattachDialogView() {
    LinearLayout pageLayout = (LinearLayout) findViewById(R.id.dialogpage);
    pageLayout.removeView(notifyView);
    // Removed first because a view can have only one parent, and adding it again would throw. It
    // is re-inserted at index 1 of the page layout.
    pageLayout.addView(notifyView, 1);
  }

  @Override
  protected void detachDialogView() {
    LinearLayout pageLayout = (LinearLayout) findViewById(R.id.dialogpage);
    pageLayout.removeView(notifyView);
  }

  // 常用语的广播事件调用
  public void fillInputFromBundle(Bundle bundle) {
    if (bundle == null) {
      return;
    }
    String info = CommonUtil.toStr(bundle.get("item")); // 获取常用语
    CommonUtil.logDebug("lang", "收到的要显示到聊天输入框的常用语:" + info);
    // An empty common phrase does not overwrite what is already typed.
    if (!"".equals(info)) {
      inputBox.setText(info);
    }
  }

  /**
   * 校验访客状态
   * @param recId
   * @param status
   * @return
   */
  private boolean checkVisitorStatus(Long recId, Integer status) {
    TdVisitorInfoMobileForm visitorForm = getVisitorService().getVisitorForm(recId);
    if (visitorForm == null) {
      return false;
    }

    // Returns false and shows a message if the status changed since the menu was built. It also
    // returns false silently if the visitor no longer exists.
    boolean f = NumberUtils.isEqualsInt(visitorForm.getCurStatus(), status);

    if (!f) {
      MessageDialogs.showMessage(VisitorListDialogPage.this, "访客当前状态不能执行该操作！！");
    }
    return f;
  }
}
