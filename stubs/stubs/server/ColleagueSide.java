/*
 * Replacement server for local runs and tests (not part of the app): the colleagues' side. The
 * colleague list with live statuses (down_colleagueinfo_refresh), the monitor relations of the data
 * file (agent.<comp>.<login>.monitors, only with the company feature AF_OC_MONITORDIA) and the
 * monitoring feed: what is said in a colleague's visitor dialog goes on to the agents who monitor him.
 */
package stubs.server;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 同事：同事列表、监控关系和监控消息。调用方持有公司的锁（synchronized (company)）或不改数据。
 */
public class ColleagueSide {

	static final String FEATURE_MONITOR = "AF_OC_MONITORDIA";

	private ColleagueSide() {
	}

	/** down_colleagueinfo_refresh：本公司其他未停用的客服及其当前状态 */
	static ArrayList<PcCustomerInfo> colleagues(Agent agent) {
		ArrayList<PcCustomerInfo> list = new ArrayList<PcCustomerInfo>();
		for (Agent other : agent.company.agents.values()) {
			if (other != agent && !other.disabled) {
				list.add(other.toPcCustomerInfo(false));
			}
		}
		return list;
	}

	/** 公司开了监控功能 */
	static boolean canMonitor(Company company) {
		return Arrays.asList(company.features).contains(FEATURE_MONITOR);
	}

	/** 这位客服的监控关系（customerId 为他，goalCustomerId 为被监控的同事）；公司没有监控功能时为空 */
	static ArrayList<McMonitorCustomerForm> monitorForms(Agent agent) {
		ArrayList<McMonitorCustomerForm> forms = new ArrayList<McMonitorCustomerForm>();
		if (!canMonitor(agent.company)) {
			return forms;
		}
		for (String loginName : agent.monitors) {
			Agent goal = agent.company.getAgent(loginName);
			if (goal != null && goal != agent && !goal.disabled) {
				McMonitorCustomerForm form = new McMonitorCustomerForm();
				form.setCustomerId(agent.customerId);
				form.setGoalCustomerId(goal.customerId);
				forms.add(form);
			}
		}
		return forms;
	}

	/** 监控着这位客服的同事 */
	static List<Agent> monitorsOf(Agent holder) {
		List<Agent> list = new ArrayList<Agent>();
		if (holder == null || !canMonitor(holder.company)) {
			return list;
		}
		for (Agent agent : holder.company.agents.values()) {
			if (agent != holder && agent.monitors.contains(holder.loginName)) {
				list.add(agent);
			}
		}
		return list;
	}

	/**
	 * 监控消息：holder 对话中访客说的话（原样的 action 2 / 12），或 holder 对访客说的话（作为 action 9 / 10
	 * 转给监控者，receiverIds 为会话 recId）。客服对访客说的每句话都应经过这里。
	 */
	static void feed(SocketFrontend socket, Agent holder, MessageBean bean) {
		for (Agent monitor : monitorsOf(holder)) {
			MessageBean copy = bean;
			if (bean.getActionType() != SocketConstant.ACTION_VISITOR) {
				copy = new MessageBean();
				copy.setActionType(SocketConstant.ACTION_TOCOMPCS);
				copy.setMsgType(SocketConstant.TYPE_CTV);
				copy.setSenderId(holder.customerId);
				copy.setSenderName(holder.getDisplayName());
				copy.setReceiverIds(bean.getReceiverIds());
				copy.setMsgContent(bean.getMsgContent());
				copy.setSiteId(bean.getSiteId());
				copy.setCompId(holder.company.compId);
				copy.setSendTime(bean.getSendTime());
			}
			socket.sendToAgent(monitor, copy);
		}
	}
}
