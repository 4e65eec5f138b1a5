/*
 * Keeps one shared client connection to a list of "host:port" servers and exchanges MessageBean
 * and form objects as XML strings built by XStream. Call setServerList and setCustomerForm first,
 * because address lookup, the pipeline and the heartbeat read them. open() runs init, which builds
 * the bootstrap, tries each address in order until one connects, and then starts a periodic
 * heartbeat. When heartbeats go unanswered too often, the heartbeat hands off to the handler's
 * reconnect. reconnect() retries while cycling through the list, and close() stops the heartbeat
 * and timer and closes all channels.
 */
package android.jalsavel.socket;

import android.content.Context;
import android.jalsavel.chat.DialogController;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.android.AndroidCsCustomeForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForChangeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

public class SocketClient implements Serializable {
	private static final long serialVersionUID = 2391659786080644442L;
	/**
	 * Package-visible so other classes can register channels; close() closes every member.
	 */
	static final ChannelGroup channelGroup = new DefaultChannelGroup("default-client");
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
	 */
	private static volatile SocketClient instance;
	private static AndroidCsCustomeForm customerForm;
	private static Boolean sendFlag = false;
	/**
	 * Starts at -1, so with a threshold of 3 the first tick raises it to 0 and the fourth tick
	 * (value 3) triggers the threshold. After that it restarts from 0, so the threshold is hit
	 * every third tick.
	 */
	private static int missedHeartbeats = -1;
	/**
	 * Static and never reset here; each heartbeat sends the current value, then it is incremented.
	 */
	private static long heartbeatSeq = 0;
	private static Context context;

	private SocketMessageHandler handler;
	private Timer timer;
	private XStream xmlCodec;
	private TimerTask heartbeatTask = null;
	private int connectState = 0;
	// 默认连接状态:0 默认状态 1 连接中 2 连接成功
	private SocketAddress address;
	private List<String> serverList;
	/**
	 * Position in serverList of the address currently in use; updateAddress resolves it into
	 * address.
	 */
	private int addressIndex;
	private Channel channel = null;
	private ClientBootstrap bootstrap = null;

	/*
	 * XStream 即可将 XML 文档转换为对象，也可以将对象转换为 XML
	 */
	public SocketClient() {
		getXmlCodec();
	}

	public XStream getXmlCodec() {
		if (xmlCodec == null) {
			// The overridden mapper reports any member declared on Object whose name resolves to
			// no class as not to be serialized. XML elements that match no field are therefore
			// skipped instead of failing the read.
			xmlCodec = new XStream(new DomDriver()) {
				@Override
				protected MapperWrapper wrapMapper(MapperWrapper next) {
					return new MapperWrapper(next) {
						@Override
						public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
							boolean result = true;
							try {
								if (definedIn == Object.class && realClass(fieldName) == null) {
									result = false;
								}
							} catch (CannotResolveClassException cnrce) {
								result = false;
							}
							return result;
						}
					};
				}
			};
			xmlCodec.alias("messageBean", MessageBean.class);

			// Both "visitorInfo" and "visitorInfoMobile" are read into the same form class.
			xmlCodec.alias("visitorInfo", TdVisitorInfoMobileForm.class);
			xmlCodec.alias("visitorInfoMobile", TdVisitorInfoMobileForm.class);
			xmlCodec.alias("visitorSubInfo", TdVisitorInfoSubForm.class);

			xmlCodec.alias("visitorInfoForChange", TdVisitorInfoForChangeForm.class);
			xmlCodec.alias("visitorCard", OcVisitorCardForm.class);

			xmlCodec.alias("customerInfo", CustomerInfo.class);
			xmlCodec.alias("freePhoneRecord", OcFreePhoneRecordForm.class);
			
			//微信
			xmlCodec.alias("wxDialogInfo", WxVisitorDialogForm.class);
			//SDK
			xmlCodec.alias("sdkVisitorInfo", SdkTdVisitorInfoForm.class);
			xmlCodec.alias("sdkVisitorInfoSub", SdkTdVisitorInfoSubForm.class);
			// XStream 1.4.20 只反序列化允许的类型
			xmlCodec.allowTypesByWildcard(new String[] { "cn.jalsavel.**" });
		}
		return xmlCodec;
	}

	public static SocketClient getInstance() {
		if (instance == null) {
			synchronized (SocketClient.class) {
				if (instance == null) {
					instance = new SocketClient();
				}
			}
		}
		return instance;
	}

	private void init() throws Exception {
		try {
			timer = new Timer();
			// SDK version 8 uses the blocking socket factory; all others use the NIO factory with
			// separate boss and worker pools.
			if (CommonUtil.sdkVersion == 8) {
				bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(Executors.newCachedThreadPool()));
			} else {
				bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			}

			bootstrap.setOption("tcpNoDelay", true);
			bootstrap.setOption("keepAlive", true);
			bootstrap.setOption("reuseAddress", true);

			handler = new SocketMessageHandler();
			bootstrap.setPipelineFactory(new PipelineFactory(handler));
			// Each open starts from the first address in the list.
			this.addressIndex = 0;// 正常链接地址
			connectToServer();
			// Reached only after connectToServer succeeds; a connection failure skips the
			// heartbeat and is rethrown wrapped.
			startHeartbeat();
		} catch (Exception e) {
			throw new Exception("配置客服端连接出错:" + e.getMessage(), e);
		}
	}

	/**
	 * Recursive: each failed attempt moves to the next list entry. With two entries that both
	 * fail, index 0 fails, index 1 fails, and index 2 exceeds the last index, so bootstrap
	 * resources are released and the cause is rethrown.
	 */
	private void connectToServer() throws Exception {
		updateAddress();
		CommonUtil.logInfo("socket登录","socketAddress:" + address);
		ChannelFuture future = bootstrap.connect(address).awaitUninterruptibly(); // 连接远程socket
		CommonUtil.logInfo("socket登录"," socket登录 isSuccess:" + future.isSuccess());
		if (!future.isSuccess()) {
			addressIndex++;
			if (addressIndex > serverList.size() - 1) {
				bootstrap.releaseExternalResources();
				throw new Exception("服务器链接失败!", future.getCause());
			} else {
				CommonUtil.logInfo("socket登录","socketAddress:" + address + " 连接失败，执行备用连接");
				connectToServer();
			}
		} else {
			channel = future.getChannel();
		}
	}

	private void updateAddress() {
		String addressStr = serverList.get(addressIndex);
		// Entries must look like "host:port"; an entry with no colon makes addressArr[1] throw.
		String[] addressArr = addressStr.split(":");
		address = new InetSocketAddress(addressArr[0], CommonUtil.intValueOfObject(addressArr[1]));
	}

	/**
	 * Does nothing if a task is already scheduled, so repeated calls never stack heartbeats. Needs
	 * timer to have been created by init.
	 */
	public void startHeartbeat() {
		CommonUtil.logInfo("socket", "启动心跳任务");
		if (heartbeatTask == null) {
			heartbeatTask = new TimerTask() {// 启动心跳任务
				public void run() {
					MessageBean messageBean = new MessageBean();
					messageBean.setMsgType(301);
					messageBean.setMsgContent(heartbeatSeq);
					channel.write(getXmlCodec().toXML(messageBean));

					// 计算连续发送次数，超过后尝试重连
					missedHeartbeats++;
					// If auto-close is off, the counter is only reset and heartbeats keep going on
					// the same channel.
					if (missedHeartbeats >= customerForm.getHbMissTimesReconnect()) {

						if (customerForm.getHbAutoCloseChannel()) {
							CommonUtil.logInfo("socket", "心跳错失了");
							// Stopping first clears heartbeatTask, so the startHeartbeat called by
							// a successful reconnect can schedule a new task.
							SocketClient.this.stopHeartbeat();
							handler.reconnect(1);
						}

						missedHeartbeats = 0;
					}
					heartbeatSeq++;
				}
			};
			// The period is passed to Timer.schedule, which measures it in milliseconds; the first
			// heartbeat is sent at once.
			timer.schedule(heartbeatTask, 0, customerForm.getHbSecondsPerTime());
		}
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so the field is cleared and the next start
	 * creates a new one. The Timer thread itself stays alive.
	 */
	public void stopHeartbeat() {
		CommonUtil.logInfo("socket", "停止心跳任务");
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param messageBean
	 * @throws Exception
	 */
	public void sendMessage(MessageBean messageBean) throws Exception {
		try {
			CommonUtil.logInfo("=======", "sendMessage channel:" + channel);
			if (channel != null) {
				if (messageBean == null) {
					throw new Exception("发送消息对象为空.");
				} else {
					// 每次发出信息前自动补充compId
					messageBean.setCompId(DialogController.getInstance().getCompId());
					messageBean.setCsType(KsConstant.OnlineCsType.Android2.name());
				}

				channel.write(getXmlCodec().toXML(messageBean));
			}
		} catch (Exception e) {
			throw new Exception("发送消息出错:" + e.getMessage());
		}
	}

	public boolean open() throws Exception {// 打开连接
		this.init();
		// Set only when init completes without throwing.
		this.connectState = 2;
		return true;
	}

	/**
	 * Attempts run for times, times-1, … down to 0. For example, times=2 allows three attempts
	 * with a sleep of second seconds after each failure. Each failure moves to the next address,
	 * wrapping to index 0 after the last. Once times drops below 0, the state goes back to 0 and
	 * false is returned. An OutOfMemoryError is logged and yields false; other exceptions
	 * propagate.
	 */
	public boolean reconnect(Integer times, Integer second) throws Exception {
		boolean result = false;
		try {
			if (times < 0) {
				this.connectState = 0;
			} else {
				this.connectState = 1;
				// The first attempt reuses the address left by the last connect or reconnect.
				ChannelFuture future = bootstrap.connect(address).awaitUninterruptibly();// 连接远程socket
				CommonUtil.logInfo("socket", "reConnect time:" + times + "=====result:" + future.isSuccess() + "  channel:" + channel);
				if (!future.isSuccess()) {
					Thread.sleep(second * 1000);
					addressIndex++;
					if (addressIndex > serverList.size() - 1) {
						addressIndex = 0;
					}
					updateAddress();
					result = reconnect(times - 1, second);
				} else {
					channel = future.getChannel();
					this.connectState = 2;
					// Restarts the heartbeat that was stopped before the reconnect was requested.
					startHeartbeat();
					result = true;
				}
			}
		} catch (OutOfMemoryError oe) {
			CommonUtil.logError("重连时内存溢出了！", oe);
		}
		return result;
	}

	public int getConnectState() {
		return connectState;
	}

	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}

	/**
	 * Returns false only when closing the main channel fails; connectState is left unchanged.
	 */
	public boolean close() {
		stopHeartbeat();
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		// 等待中的重连超时会在关闭后启动心跳
		if (handler != null) {
			handler.cancelReconnectTimeout();
		}
		boolean result = true;
		if (channel != null && channel.isOpen()) {
			// Disables the connect timeout on the channel before it is closed.
			channel.getConfig().setConnectTimeoutMillis(0);

			ChannelFuture closeFuture = channel.close().awaitUninterruptibly();

			if (!closeFuture.isSuccess()) {
				result = false;
			}
		}
		for (Channel channel : channelGroup) {
			channel.close();
		}
		if (bootstrap!=null && CommonUtil.sdkVersion != 8) {
			// Resources are released here only after a successful connection, because a failed
			// open has already released them in connectToServer.
			if(connectState==2){//成功才释放
				bootstrap.releaseExternalResources();
			}	
		}
		return result;
	}

	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}

	public static void setContext(Context context) {
		SocketClient.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public int getChannelId() {
		// 0 stands for "no channel".
		return channel != null ? channel.getId() : 0;
	}

	public Channel getChannel() {
		return channel;
	}

	public SocketMessageHandler getHandler() {
		return handler;
	}

	public static AndroidCsCustomeForm getCustomerForm() {
		return customerForm;
	}

	public static void setCustomerForm(AndroidCsCustomeForm custom) {
		customerForm = custom;
	}

	public static int getMissedHeartbeats() {
		return missedHeartbeats;
	}

	public static void setMissedHeartbeats(int inMissedHeartbeats) {
		missedHeartbeats = inMissedHeartbeats;
	}

	public static void setSendFlag(Boolean inSendFlag) {
		sendFlag = inSendFlag;
	}

	public static Boolean getSendFlag() {
		return sendFlag;
	}

}
