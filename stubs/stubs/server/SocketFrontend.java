/*
 * Replacement server for local runs and tests (not part of the app): the socket side, a Netty 3
 * server at 127.0.0.1 with the client's framing (ObjectDecoder + ObjectEncoder). Every message is
 * a String of XStream XML of MessageBean. It echoes heartbeats, logs agents in (checking the login
 * code handed out by login_http), confirms and spreads status changes, relays colleague messages
 * and closes on logout.
 */
package stubs.server;

import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

/**
 * Socket 服务。收发的对象都是 MessageBean 的 XML 文字。
 */
public class SocketFrontend {

	/** 与客户端 ObjectDecoder 默认相同的最大帧长 */
	private static final int MAX_FRAME = 1048576;

	/** 一条 socket 登录：哪位客服、什么终端 */
	static class Session {
		final Channel channel;
		final Agent agent;
		final String csType;
		/** 手机端（csType 不是 PC） */
		final boolean mobile;
		/** 已正常登出或被新登录顶掉：连接关闭时不再当作异常退出 */
		volatile boolean ended;

		Session(Channel channel, Agent agent, String csType) {
			this.channel = channel;
			this.agent = agent;
			this.csType = csType;
			this.mobile = !SocketConstant.OnlineCsType.PC.name().equals(csType);
		}
	}

	private final ServerData data;
	private final XmlCodec codec = new XmlCodec();
	/** 与网页访客的对话（ReplacementServer 启动时设置） */
	ChatSide chat;
	private final ChannelGroup channels = new DefaultChannelGroup("replacement-server");
	/** 连接 id -> 登录 */
	private final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private ServerBootstrap bootstrap;
	/** 访客一方：控制接口和客服发来的访客动作 */
	final VisitorControl visitors;
	/** 微信粉丝一方和客服的微信消息 */
	final WeixinSide weixin;
	/** APP（SDK）访客一方 */
	final SdkSide sdk;

	SocketFrontend(ServerData data) {
		this.data = data;
		this.visitors = new VisitorControl(data, this);
		this.weixin = new WeixinSide(data, this);
		this.sdk = new SdkSide(data, this);
	}

	/** 在 127.0.0.1:port 上启动（0 为任一空闲端口），返回实际端口 */
	int start(int port) {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		final ChannelHandler handler = new Handler();
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("ObjectDecoder", new ObjectDecoder(MAX_FRAME,
						ClassResolvers.cacheDisabled(SocketFrontend.class.getClassLoader())));
				pipeline.addLast("ObjectEncoder", new ObjectEncoder());
				pipeline.addLast("handler", handler);
				return pipeline;
			}
		});
		bootstrap.setOption("reuseAddress", Boolean.TRUE);
		bootstrap.setOption("child.tcpNoDelay", Boolean.TRUE);
		bootstrap.setOption("child.keepAlive", Boolean.TRUE);
		Channel serverChannel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		channels.add(serverChannel);
		return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
	}

	void stop() {
		channels.close().awaitUninterruptibly();
		if (bootstrap != null) {
			bootstrap.releaseExternalResources();
			bootstrap = null;
		}
		sessions.clear();
	}

	@ChannelHandler.Sharable
	private class Handler extends SimpleChannelUpstreamHandler {
		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			Object message = e.getMessage();
			if (!(message instanceof String)) {
				log("收到的不是文字，丢弃：" + (message == null ? null : message.getClass().getName()));
				return;
			}
			MessageBean bean;
			try {
				bean = codec.fromXml((String) message);
			} catch (RuntimeException ex) {
				log("XML 解析出错，丢弃：" + ex);
				return;
			}
			if (bean == null) {
				log("收到的不是 MessageBean，丢弃");
				return;
			}
			onMessage(e.getChannel(), bean);
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			Session session = sessions.remove(Integer.valueOf(e.getChannel().getId()));
			if (session != null && !session.ended) {
				log("连接断开：" + session.agent.loginName);
				goOffline(session, SocketConstant.TYPE_LOGOUT);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			log("连接出错：" + e.getCause());
			e.getChannel().close();
		}
	}

	// =====================================================================================
	// 收到的消息
	// =====================================================================================

	void onMessage(Channel channel, MessageBean bean) {
		int action = bean.getActionType();
		int type = bean.getMsgType();
		if (type == SocketConstant.TYPE_HEART_BEAT) {
			MessageBean echo = new MessageBean();
			echo.setActionType(action);
			echo.setMsgType(SocketConstant.TYPE_HEART_BEAT);
			echo.setMsgContent(bean.getMsgContent());
			echo.setSendTime(new Date());
			send(channel, echo);
			return;
		}
		if (action == SocketConstant.ACTION_CLIENT && type == SocketConstant.TYPE_LOGIN) {
			login(channel, bean);
			return;
		}
		Session session = sessions.get(Integer.valueOf(channel.getId()));
		if (session == null) {
			log("未登录的连接发来消息 action=" + action + " type=" + type + "，不处理");
			return;
		}
		if (chat != null && chat.onMessage(this, session, bean)) {
			return;
		}
		boolean statusType = type == SocketConstant.TYPE_ONLINE || type == SocketConstant.TYPE_BUSY
				|| type == SocketConstant.TYPE_LEAVE;
		if ((action == SocketConstant.ACTION_CLIENT || action == SocketConstant.ACTION_RESPONSE) && statusType) {
			changeStatus(session, type);
		} else if (action == SocketConstant.ACTION_CLIENT && (type == SocketConstant.TYPE_LOGOUT
				|| type == SocketConstant.TYPE_EXIT || type == SocketConstant.TYPE_QUIT)) {
			session.ended = true;
			sessions.remove(Integer.valueOf(channel.getId()));
			goOffline(session, SocketConstant.TYPE_EXIT);
			channel.close();
		} else if (action == SocketConstant.ACTION_CLIENT
				&& (type == SocketConstant.TYPE_CTC || type == SocketConstant.TYPE_FLITTER_CTC)) {
			colleagueMessage(session, bean, false);
		} else if (action == SocketConstant.ACTION_CLIENT && type == SocketConstant.TYPE_OFFLINE_RECORD_CTV) {
			colleagueMessage(session, bean, true);
		} else if (sdk.onAgentMessage(session.agent, bean)) {
			// APP 访客的消息已处理
		} else if (visitors.onAgentMessage(session.agent, bean) || weixin.onAgentMessage(session.agent, bean)) {
			// 访客动作、微信消息已处理
		} else {
			log("未处理的消息 action=" + action + " type=" + type + " 来自 " + session.agent.loginName);
		}
	}

	/** socket 登录：content 为 CustomerInfo，登录码须是 login_http 给的那个 */
	private void login(Channel channel, MessageBean bean) {
		CustomerInfo info = bean.getMsgContent() instanceof CustomerInfo ? (CustomerInfo) bean.getMsgContent() : null;
		String csType = bean.getCsType() != null ? bean.getCsType() : SocketConstant.OnlineCsType.Android2.name();
		int error = 0;
		Session session = null;
		int status = Agent.STATUS_ONLINE;
		List<Session> replaced = new ArrayList<Session>();
		List<OcColleagueDialogRecordForm> pending = new ArrayList<OcColleagueDialogRecordForm>();
		Company company = null;
		if (info == null) {
			error = Endpoints.LOGIN_INVALID;
		} else {
			company = data.getCompany(info.getCompId() != null ? info.getCompId() : bean.getCompId());
			if (company == null) {
				error = Endpoints.COMPANY_NOT_FOUND;
			}
		}
		if (error == 0) {
			synchronized (company) {
				Agent agent = company.getAgent(info.getLoginName());
				if (agent == null) {
					error = Endpoints.USER_NOT_FOUND;
				} else if (agent.disabled) {
					error = Endpoints.ACCOUNT_DISABLED;
				} else if (info.getPassword() != null && info.getPassword().length() > 0
						&& !info.getPassword().equals(agent.password)) {
					error = Endpoints.WRONG_PASSWORD;
				} else if (agent.loginCode == null || !agent.loginCode.equals(info.getLoginCode())) {
					error = Endpoints.LOGIN_INVALID;
				} else {
					session = new Session(channel, agent, csType);
					Integer wanted = info.getStatus();
					int previous = session.mobile ? agent.mobileStatus : agent.status;
					if (wanted != null && wanted.intValue() >= 1 && wanted.intValue() <= 3) {
						status = wanted.intValue();
					} else if (previous >= 1 && previous <= 3) {
						// 断线重连：保持原来的状态
						status = previous;
					}
					if (session.mobile) {
						agent.mobileStatus = status;
						agent.mobileType = Endpoints.csTypeOrdinal(csType);
					} else {
						agent.status = status;
						agent.loggedInOnPc = true;
					}
					for (Session other : sessions.values()) {
						if (other.agent == agent && other.mobile == session.mobile && other.channel != channel) {
							replaced.add(other);
						}
					}
					for (Iterator<OcColleagueDialogRecordForm> it = company.offlineMessages.iterator(); it.hasNext();) {
						OcColleagueDialogRecordForm record = it.next();
						if (agent.customerId.equals(record.getReceiverId())) {
							pending.add(record);
							it.remove();
						}
					}
				}
			}
		}
		MessageBean reply = new MessageBean();
		reply.setActionType(SocketConstant.ACTION_RESPONSE);
		reply.setMsgType(SocketConstant.TYPE_LOGIN);
		reply.setSendTime(new Date());
		if (error != 0) {
			reply.setMsgContent(new String[] { SocketConstant.ACTION_FAIL, "", String.valueOf(error) });
			send(channel, reply);
			log("socket 登录失败 code=" + error + " loginName=" + (info != null ? info.getLoginName() : null));
			return;
		}
		Agent agent = session.agent;
		// 同一终端的旧连接：告诉它帐号已在别处登录，然后关掉
		for (Session old : replaced) {
			old.ended = true;
			sessions.remove(Integer.valueOf(old.channel.getId()));
			MessageBean elsewhere = new MessageBean();
			elsewhere.setActionType(SocketConstant.ACTION_RESPONSE);
			elsewhere.setMsgType(SocketConstant.TYPE_OUT);
			elsewhere.setCompId(company.compId);
			elsewhere.setSendTime(new Date());
			ChannelFuture future = send(old.channel, elsewhere);
			if (future != null) {
				future.addListener(ChannelFutureListener.CLOSE);
			}
		}
		sessions.put(Integer.valueOf(channel.getId()), session);
		reply.setCompId(company.compId);
		reply.setSenderId(agent.customerId);
		reply.setMsgContent(new String[] { SocketConstant.ACTION_SUCCESS, info.getLoginCode() });
		reply.setReceiverIds(Integer.valueOf(status));
		send(channel, reply);
		log("socket 登录成功 " + company.compId + "/" + agent.loginName + " " + csType + " 状态 " + status);
		broadcastStatus(session, status);
		for (OcColleagueDialogRecordForm record : pending) {
			send(channel, colleagueBean(company, record, SocketConstant.TYPE_OFFLINE_RECORD_CTV));
		}
	}

	/** 改状态（1 在线 2 忙碌 3 离开）：回执给本人，通知同事 */
	private void changeStatus(Session session, int status) {
		Agent agent = session.agent;
		synchronized (agent.company) {
			if (session.mobile) {
				agent.mobileStatus = status;
			} else {
				agent.status = status;
			}
		}
		MessageBean reply = new MessageBean();
		reply.setActionType(SocketConstant.ACTION_RESPONSE);
		reply.setMsgType(status);
		reply.setCompId(agent.company.compId);
		reply.setSenderId(agent.customerId);
		reply.setReceiverIds(Integer.valueOf(status));
		reply.setSendTime(new Date());
		send(session.channel, reply);
		broadcastStatus(session, status);
	}

	/** 这一终端下线（没有同一终端的其它连接时），通知同事：type 为 4（异常退出）或 29（退出） */
	private void goOffline(Session session, int type) {
		Agent agent = session.agent;
		boolean stillThere = false;
		for (Session other : sessions.values()) {
			if (other.agent == agent && other.mobile == session.mobile) {
				stillThere = true;
			}
		}
		if (stillThere) {
			return;
		}
		synchronized (agent.company) {
			if (session.mobile) {
				agent.mobileStatus = Agent.STATUS_OFFLINE;
			} else {
				agent.status = Agent.STATUS_OFFLINE;
			}
		}
		broadcastStatus(session, type);
	}

	/** HTTP 登出：关掉这位客服的全部连接，通知同事他已退出 */
	void logoutAgent(Agent agent) {
		List<Session> ended = new ArrayList<Session>();
		for (Session session : sessions.values()) {
			if (session.agent == agent) {
				session.ended = true;
				ended.add(session);
			}
		}
		for (Session session : ended) {
			sessions.remove(Integer.valueOf(session.channel.getId()));
		}
		boolean wasOnline;
		synchronized (agent.company) {
			wasOnline = agent.isOnline();
			agent.mobileStatus = Agent.STATUS_OFFLINE;
			agent.status = Agent.STATUS_OFFLINE;
		}
		// 连接留给客户端自己关（它先把连接超时设为 0，不再重连）；这里先关会让它带着作废的登录码重连
		if (wasOnline) {
			String csType = ended.isEmpty() ? SocketConstant.OnlineCsType.Android2.name() : ended.get(0).csType;
			sendToColleagues(agent, statusBean(agent, SocketConstant.TYPE_EXIT, csType));
		}
	}

	private void broadcastStatus(Session session, int type) {
		sendToColleagues(session.agent, statusBean(session.agent, type, session.csType));
	}

	private MessageBean statusBean(Agent agent, int type, String csType) {
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_CLIENT);
		bean.setMsgType(type);
		bean.setSenderId(agent.customerId);
		bean.setSenderName(agent.getDisplayName());
		bean.setCsType(csType);
		bean.setCompId(agent.company.compId);
		bean.setSendTime(new Date());
		return bean;
	}

	/**
	 * 同事消息（11 / 26 闪屏）或离线消息（811）：receiverIds 为同事的客服ID。记下来，同事在线就转给他，
	 * 不在线时 11 / 811 留到他下次登录；811 给发送人回执。
	 */
	private void colleagueMessage(Session session, MessageBean bean, boolean offline) {
		Agent sender = session.agent;
		Company company = sender.company;
		Integer receiverId = toInteger(bean.getReceiverIds());
		Agent receiver;
		OcColleagueDialogRecordForm record = new OcColleagueDialogRecordForm();
		synchronized (company) {
			receiver = company.getAgentById(receiverId);
			if (receiver != null) {
				record.setId(data.nextId());
				record.setSenderId(sender.customerId);
				record.setSenderName(sender.getDisplayName());
				record.setReceiverId(receiver.customerId);
				record.setRecContent(bean.getMsgContent() == null ? "" : String.valueOf(bean.getMsgContent()));
				record.setSendTime(new Date());
				company.colleagueRecords.add(record);
			}
		}
		if (receiver == null) {
			log("同事消息的接收人不存在：" + bean.getReceiverIds());
			return;
		}
		int type = bean.getMsgType();
		int delivered = 0;
		MessageBean out = colleagueBean(company, record, type);
		for (Session other : sessions.values()) {
			if (other.agent == receiver) {
				send(other.channel, out);
				delivered++;
			}
		}
		if (delivered == 0 && type != SocketConstant.TYPE_FLITTER_CTC) {
			synchronized (company) {
				company.offlineMessages.add(record);
			}
		}
		if (offline) {
			MessageBean ack = new MessageBean();
			ack.setActionType(SocketConstant.ACTION_RESPONSE);
			ack.setMsgType(SocketConstant.TYPE_OFFLINE_RECORD_CTV);
			ack.setMsgId(bean.getMsgId());
			ack.setSenderId(sender.customerId);
			ack.setSenderName(sender.getDisplayName());
			ack.setReceiverIds(bean.getReceiverIds());
			ack.setMsgContent(bean.getMsgContent());
			ack.setLanguageType(bean.getLanguageType());
			ack.setCompId(company.compId);
			ack.setSendTime(record.getSendTime());
			send(session.channel, ack);
		}
	}

	private MessageBean colleagueBean(Company company, OcColleagueDialogRecordForm record, int type) {
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_CLIENT);
		bean.setMsgType(type);
		bean.setSenderId(record.getSenderId());
		bean.setSenderName(record.getSenderName());
		bean.setReceiverIds(record.getReceiverId());
		bean.setMsgContent(record.getRecContent());
		bean.setCompId(company.compId);
		bean.setSendTime(record.getSendTime());
		return bean;
	}

	void sendToColleagues(Agent agent, MessageBean bean) {
		for (Session other : sessions.values()) {
			if (other.agent != agent && other.agent.company == agent.company) {
				send(other.channel, bean);
			}
		}
	}

	/** 推给公司里每位已登录的客服（他的每个连接） */
	void sendToCompany(Company company, MessageBean bean) {
		for (Session session : sessions.values()) {
			if (session.agent.company == company) {
				send(session.channel, bean);
			}
		}
	}

	/** 推给这位客服的每个连接 */
	void sendToAgent(Agent agent, MessageBean bean) {
		for (Session session : sessions.values()) {
			if (session.agent == agent) {
				send(session.channel, bean);
			}
		}
	}

	private ChannelFuture send(Channel channel, MessageBean bean) {
		if (channel == null || !channel.isConnected()) {
			return null;
		}
		return channel.write(codec.toXml(bean));
	}

	/** 当前在线（已 socket 登录）的连接数 */
	public int getSessionCount() {
		return sessions.size();
	}

	static Integer toInteger(Object value) {
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		return value == null ? null : Endpoints.toInteger(String.valueOf(value));
	}

	static void log(String text) {
		System.out.println("[socket] " + text);
	}
}
