package android.jalsavel;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

import stubs.server.ReplacementServer;
import stubs.server.XmlCodec;

/** Test helper: a second agent of the company, a plain socket client speaking the server's protocol (login_http, then the socket). */
public final class ColleagueClient {

	private final XmlCodec codec = new XmlCodec();
	private final BlockingQueue<MessageBean> received = new LinkedBlockingQueue<MessageBean>();
	private ClientBootstrap bootstrap;
	private Channel channel;
	public PcCustomerInfo me;

	/** Logs the agent in over HTTP and the socket; returns once the server confirmed the socket login. */
	public static ColleagueClient login(ReplacementServer server, String compId, String user, String password) throws Exception {
		ColleagueClient client = new ColleagueClient();
		HttpURLConnection http = (HttpURLConnection) new URL(server.getCoreUrl() + "/android/login_http.do").openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(("compId=" + compId + "&loginName=" + user + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		out.close();
		ObjectInputStream in = new ObjectInputStream(http.getInputStream());
		client.me = ((AndroidLoginForm) ((KsMessage) in.readObject()).getBean()).getPcCustomerInfo();
		in.close();
		client.connect(server);
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_CLIENT);
		bean.setMsgType(SocketConstant.TYPE_LOGIN);
		bean.setSenderId(client.me.getCustomerId());
		bean.setCompId(client.me.getCompId());
		bean.setCsType(SocketConstant.OnlineCsType.PC.name());
		bean.setMsgContent(new CustomerInfo(client.me.getCompId(), user, client.me.getLoginCode(), password, ""));
		client.send(bean);
		client.next(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_LOGIN);
		return client;
	}

	private void connect(ReplacementServer server) {
		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new ObjectDecoder(ClassResolvers.cacheDisabled(null)), new ObjectEncoder(),
						new SimpleChannelUpstreamHandler() {
							@Override
							public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
								received.add(codec.fromXml((String) e.getMessage()));
							}
						});
			}
		});
		channel = bootstrap.connect(new InetSocketAddress(server.getHost(), server.getSocketPort())).awaitUninterruptibly().getChannel();
	}

	public void send(MessageBean bean) {
		channel.write(codec.toXml(bean)).awaitUninterruptibly();
	}

	/** Sends a client message (status change 1/2/3, colleague message 11/26/811, logout 29...). */
	public void send(int msgType, Object receiverIds, Object content) {
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_CLIENT);
		bean.setMsgType(msgType);
		bean.setSenderId(me.getCustomerId());
		bean.setCompId(me.getCompId());
		bean.setCsType(SocketConstant.OnlineCsType.PC.name());
		bean.setReceiverIds(receiverIds);
		bean.setMsgContent(content);
		send(bean);
	}

	/** The next received message of this action and type (others are skipped), within 10 s. */
	public MessageBean next(int action, int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (MessageBean bean; (bean = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (bean.getActionType() == action && bean.getMsgType() == type) {
				return bean;
			}
		}
		throw new AssertionError("no message " + action + "/" + type);
	}

	public void close() {
		if (channel != null) {
			channel.close().awaitUninterruptibly();
		}
		bootstrap.releaseExternalResources();
	}
}
