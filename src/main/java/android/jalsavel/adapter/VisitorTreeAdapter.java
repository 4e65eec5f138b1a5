package android.jalsavel.adapter;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.activity.VisitorRecordActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity2013.VisitorTrailActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.IndexedListDialog;
import android.jalsavel.dialog.StringListDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.ResponseType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows visitors per group. Group headers are empty, and each row opens a menu that depends on the
 * visitor's current status.
 */
public class VisitorTreeAdapter extends BaseExpandableAdapter {
	public VisitorTreeAdapter(Context context, List<GroupItem> groups, List<List<VisitorItem>> chidren) {
		super(context, groups, chidren);
		initClickListener();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		//访客列表可以根据配置文件限制显示数量
		int c=children.get(groupPosition).size();
		int maxNum;
		// Only groups 4 and 5 are capped, by the saved "sn_reading" and "sn_leaving" values
		// (default 20). With 35 visitors and no saved value, 20 rows are shown. Other groups show
		// every child.
		if(groupPosition==4){
			maxNum=SharedPrefsUtil.getValue(context,"sn_reading",20);
			c=Math.min(c, maxNum);
		}else if(groupPosition==5){
			maxNum=SharedPrefsUtil.getValue(context,"sn_leaving",20);
			c=Math.min(c, maxNum);
		}	
		return c;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group headers render as an empty frame, so only the child rows are visible.
		return new FrameLayout(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item2013_child, null);
		}
		VisitorItem gi = (VisitorItem) getChild(groupPosition, childPosition);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.childIcon);
		ImageView hasMsgView = (ImageView) convertView.findViewById(R.id.childHasMsg);
		TextView titleView = (TextView) convertView.findViewById(R.id.childTitle);
		TextView descView = (TextView) convertView.findViewById(R.id.childDesc);
		ImageView operView = (ImageView) convertView.findViewById(R.id.childOper);

		iconView.setImageResource(gi.getIconRes());
		// The icon's tag is the bare visitor id as a Long. The click listener tells the icon from
		// the menu button by this tag type.
		iconView.setTag(gi.getId());
		iconView.setOnClickListener(clickListener);

		// Both flags are tested for emptiness. An empty unread flag shows the new-message mark,
		// and an empty alert flag paints the title red.
		if (CommonUtil.isEmpty(gi.getUnreadFlag())) {
			hasMsgView.setVisibility(View.VISIBLE);
		} else {
			hasMsgView.setVisibility(View.GONE);
		}
		if (CommonUtil.isEmpty(gi.getAlertFlag())) {
			titleView.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			titleView.setTextColor(context.getResources().getColor(R.color.black));
		}
		titleView.setText(gi.getName());
		descView.setText(gi.getDescription());

		// Only data[0] is read on click. The menus take the status from the service, not from this
		// array.
		Object[] data = new Object[] { gi.getId(), gi.getStatus() };

		operView.setTag(data);
		operView.setOnClickListener(clickListener);
		convertView.setTag(data);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private View.OnClickListener clickListener;

	private StringListDialog idleMenu;
	private IndexedListDialog visitorMenu;
	private StringListDialog invitationMenu;
	private IndexedListDialog transferMenu;
	private IndexedListDialog pendingDialogMenu;

	/**
	 * Builds one listener shared by icons and menu buttons. A second call keeps the existing one.
	 */
	public void initClickListener() {
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null) {
						if (tag instanceof Long) {
							startVisitorActivity((Long) tag, VisitorDataActivity.class);
						} else {
							// Any tag that is not a Long is taken to be the Object[] set on the
							// menu button.
							Object[] data = (Object[]) v.getTag();
							Long visitorId = (Long) data[0];
							TdVisitorInfoMobileForm visitor = getService().getMobileVisitor(visitorId);
							PcCustomerInfo myInfo =getService().getCurrentCustomer();
							// Nothing happens when the visitor or the own info is not cached.
							if (visitor != null&&myInfo!=null) {
								Integer curStatus = visitor.getCurStatus();
								Integer curCsId = visitor.getCurCsId();
								Integer myId = myInfo.getCustomerId();
								CommonUtil.logInfo("tree", "单击操作按钮 curSatus:"+curStatus+"  curCsId:"+curCsId+"  myId:"+ myId);
								// 根据访客当前状态弹出对应的操作菜单
								switch (curStatus) {
								case 1:
									// 如果当前访客的接待客服是我，菜单包含开始对话等操作；否则只显示通用的访客菜单
									if (NumberUtils.isEqualsInt(myId, curCsId)) {
										// Menus are built once and reused, so the visitor id is
										// passed through setTag on every showing and read back
										// with getTag. The captured curStatus stays right because
										// this menu is only built in case 1, so it is always 1.
										if (idleMenu == null) {
											idleMenu = new StringListDialog(context, "请选择一个操作") {
												@Override
												public String[] loadItems() {
													// The end and transfer entries depend on rights and
													// features. Choices are matched by label text, so
													// the labels must stay distinct.
													boolean canEnd = getService().hasPermission(ResponseType.RE_ENDDIA.name());
													boolean canTransfer = getService().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());
													getService().hasFeature(FeatureFlag.AF_OC_MONITORDIA.name());
													List<String> items = new ArrayList<String>();
													items.add(context.getString(R.string.dialog_start));
													if (canEnd) {
														items.add(context.getString(R.string.dialog_end));
													}
													if (canTransfer) {
														items.add(context.getString(R.string.dialog_transfer));
													}
													items.add(context.getString(R.string.dialog_card));
													items.add(context.getString(R.string.dialog_vinfo));
													items.add(context.getString(R.string.visitor_trail));
													return items.toArray(new String[items.size()]);
												}

												@Override
												public void clickHandler(String selected) {
													super.clickHandler(selected);
													Long visitorId = (Long) getTag();
													if (context.getString(R.string.dialog_start).equals(selected)) {
														openVisitorListPage(visitorId);
													} else if (context.getString(R.string.dialog_end).equals(selected)) {
														// The status is checked again at the moment of
														// choice, because the visitor may change state while
														// the menu is open.
														if (checkVisitorStatus(visitorId, curStatus)) {
															DialogUtil.confirmEndChat(context, visitorId);
														}
													} else if (context.getString(R.string.dialog_transfer).equals(selected)) {
														if (checkVisitorStatus(visitorId, curStatus)) {
															startVisitorActivity(visitorId, OLTransferDiaActivity.class);
														}
													} else if (context.getString(R.string.dialog_card).equals(selected)) {
														startVisitorActivity(visitorId, VisitorCardActivity.class);
													} else if (context.getString(R.string.visitor_trail).equals(selected)) {
														openVisitorTrail(getService().getMobileVisitor(visitorId));
													} else if (context.getString(R.string.dialog_vinfo).equals(selected)) {
														startVisitorActivity(visitorId, VisitorDataActivity.class);
													}
												}

											};
										}
										idleMenu.setTag(visitorId);
										idleMenu.showDialog();
									} else {
										showVisitorMenu(visitorId);
									}
									break;
								case 2:
									if (NumberUtils.isEqualsInt(myId, curCsId)) {
										if (transferMenu == null) {
											// This menu is only built in case 2, so the captured
											// curStatus is always 2.
											transferMenu = new IndexedListDialog(context, "请选择一个操作") {
												@Override
												public String[] loadItems() {
													return new String[] { "接受转接", "拒绝转接", "设置名片", "访客信息", context.getString(R.string.visitor_trail), "本地消息" };
												}

												@Override
												public void clickHandler(int position) {
													// Choices are matched by position, so these branches
													// must follow the order of loadItems.
													super.clickHandler(position);
													Long visitorId = (Long) getTag();
													if (position == 0) {
														if (checkVisitorStatus(visitorId, curStatus)) {
															// The transfer is accepted before the dialog page
															// for that visitor is opened.
															DialogController.getInstance().acceptTransfer(visitorId);
														//加载页面	
														openVisitorListPage(visitorId);
														}
													} else if (position == 1) {
														if (checkVisitorStatus(visitorId, curStatus)) {
															DialogController.getInstance().rejectTransfer(visitorId);
														}
													} else if (position == 2) {
														startVisitorActivity(visitorId, VisitorCardActivity.class);
													} else if (position == 3) {
														startVisitorActivity(visitorId, VisitorDataActivity.class);
													} else if (position == 4) {
														openVisitorTrail(getService().getMobileVisitor(visitorId));
													} else if (position == 5) {
														openVisitorRecordPage(visitorId);
													}
												}

											};
										}
										transferMenu.setTag(visitorId);
										transferMenu.showDialog();
									} else {
										showVisitorMenu(visitorId);
									}
									break;
								case 3:
									showVisitorMenu(visitorId);
									break;

								case 4:
									// Unlike cases 1 and 2, this menu is shown whoever the
									// receiving agent is. It is only built here, so curStatus is
									// always 4.
									if (pendingDialogMenu == null) {
										pendingDialogMenu = new IndexedListDialog(context, "请选择一个操作") {
											@Override
											public String[] loadItems() {
												return new String[] { "接受对话", "拒绝对话", "设置名片", "访客信息", context.getString(R.string.visitor_trail), "本地消息" };
											}

											@Override
											public void clickHandler(int position) {
												super.clickHandler(position);
												Long visitorId = (Long) getTag();
												if (position == 0) {
													if (checkVisitorStatus(visitorId, curStatus)) {
														DialogController.getInstance().acceptDialog(visitorId);
														openVisitorListPage(visitorId);
													}
												} else if (position == 1) {
													if (checkVisitorStatus(visitorId, curStatus)) {
														DialogUtil.confirmRejectChat(context, visitorId);
													}
												} else if (position == 2) {
													startVisitorActivity(visitorId, VisitorCardActivity.class);
												} else if (position == 3) {
													startVisitorActivity(visitorId, VisitorDataActivity.class);
												} else if (position == 4) {
													openVisitorTrail(getService().getMobileVisitor(visitorId));
												} else if (position == 5) {
													openVisitorRecordPage(visitorId);
												}
											}

										};
									}
									pendingDialogMenu.setTag(visitorId);
									pendingDialogMenu.showDialog();
									break;
								case 5:
									showInvitationMenu(visitorId, curStatus);
									break;
								case 6:
									showVisitorMenu(visitorId);
									break;
								}
							}
						}
					}

				}
			};
		}
	}

	/**
	 * This is the menu for visitors without a status-specific action: card, info, trail and local
	 * messages only.
	 */
	public void showVisitorMenu(Long visitorId) {
		if (visitorMenu == null) {
			visitorMenu = new IndexedListDialog(context, "请选择一个操作") {
				@Override
				public String[] loadItems() {
					return new String[] { "设置名片", "访客信息", context.getString(R.string.visitor_trail), "本地消息" };
				}

				@Override
				public void clickHandler(int position) {
					super.clickHandler(position);
					Long visitorId = (Long) getTag();
					if (position == 0) {
						startVisitorActivity(visitorId, VisitorCardActivity.class);
					} else if (position == 1) {
						startVisitorActivity(visitorId, VisitorDataActivity.class);
					} else if (position == 2) {
						openVisitorTrail(getService().getMobileVisitor(visitorId));
					} else if (position == 3) {
						openVisitorRecordPage(visitorId);
					}
				}

			};
		}
		visitorMenu.setTag(visitorId);
		visitorMenu.showDialog();
	}

	public void showInvitationMenu(Long visitorId, Integer status) {
		if (invitationMenu == null) {
			// Rights are read once, when the menu is first built, and kept for every later
			// showing. The status is captured from the first call, and only case 5 calls this
			// method, so it is always 5.
			invitationMenu = new StringListDialog(context, "请选择一个操作") {
				boolean hasInvitation = getService().hasPermission(ResponseType.RE_INVITEVISITOR.name());
				boolean hasDialogue = getService().hasPermission(ResponseType.RE_DIRDIALOG.name());

				@Override
				public String[] loadItems() {
					List<String> items = new ArrayList<String>();
					if (hasInvitation) {
						items.add(context.getString(R.string.dialog_invitation));
					}
					if (hasDialogue) {
						items.add(context.getString(R.string.dialog_dialogue));
					}
					items.add(context.getString(R.string.dialog_card));
					items.add(context.getString(R.string.dialog_vinfo));
					items.add(context.getString(R.string.visitor_trail));
					items.add(context.getString(R.string.dialog_drecord));
					return items.toArray(new String[items.size()]);
				}

				@Override
				public void clickHandler(String selected) {
					super.clickHandler(selected);
					Long visitorId = (Long) getTag();
					if (context.getString(R.string.dialog_invitation).equals(selected)) {
						if (checkVisitorStatus(visitorId, status)) {
							DialogController.getInstance().inviteVisitor(visitorId);
						}
					} else if (context.getString(R.string.dialog_dialogue).equals(selected)) {
						if (checkVisitorStatus(visitorId, status)) {
							// The dialog page is opened before the direct dialog request is sent.
							openVisitorListPage(visitorId);
							DialogController.getInstance().directDialog(visitorId);
						}
					} else if (context.getString(R.string.dialog_card).equals(selected)) {
						startVisitorActivity(visitorId, VisitorCardActivity.class);
					} else if (context.getString(R.string.dialog_vinfo).equals(selected)) {
						startVisitorActivity(visitorId, VisitorDataActivity.class);
					} else if (context.getString(R.string.visitor_trail).equals(selected)) {
						openVisitorTrail(getService().getMobileVisitor(visitorId));
					} else if (context.getString(R.string.dialog_drecord).equals(selected)) {
						openVisitorRecordPage(visitorId);
					}
				}

			};
		}
		invitationMenu.setTag(visitorId);
		invitationMenu.showDialog();
	}

	/**
	 * Returns true only when the visitor's cached status still equals the expected one. A changed
	 * status shows a toast. An exception, such as one from a null visitor, returns false without a
	 * toast.
	 */
	private boolean checkVisitorStatus(Long visitorId, Integer status) {
		try {
			TdVisitorInfoMobileForm visitor = getService().getMobileVisitor(visitorId);
			if (NumberUtils.isEqualsInt(visitor.getCurStatus(), status)) {
				return true;
			} else {
				ToastHelper.showLongToastCentered(context, "访客当前状态不能执行该操作！！");
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Marks the visitor as current in the chat activity before opening the page. The id goes in
	 * the "recId" extra here, while the other pages use "item".
	 */
	private void openVisitorListPage(Long visitorId) {
		DialogController.getInstance().getSession().setActiveRecId(visitorId);
		Intent Intent = new Intent(context, VisitorListDialogPage.class);
		Intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Intent.putExtra("recId", visitorId);
		context.startActivity(Intent);
	}

	private void openVisitorRecordPage(Long visitorId) {
		DialogController.getInstance().getSession().setActiveRecId(visitorId);
		Intent Intent = new Intent(context, VisitorRecordActivity.class);
		Intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Intent.putExtra("item", visitorId);
		context.startActivity(Intent);
	}

	/**
	 * Start failures are logged, so a failing menu choice does not throw out of the click.
	 */
	private void startVisitorActivity(Long visitorId, Class<?> cls) {
		try {
			Intent Intent = new Intent(context, cls);
			Intent.putExtra("item", visitorId);
			context.startActivity(Intent);
		} catch (Exception e) {
			CommonUtil.logError("访客操作按钮打开activity出错", e);
		}
	}

	/**
	 * A null visitor opens nothing.
	 */
	public void openVisitorTrail(TdVisitorInfoMobileForm visitor) {
		if (visitor != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", context.getString(R.string.visitor_trail));
			params.put("data", visitor);
			BaseActivity.openActivity(context, params, VisitorTrailActivity.class);
		}
	}
}
