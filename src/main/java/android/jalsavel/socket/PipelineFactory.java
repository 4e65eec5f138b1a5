/*
 * Builds the Netty pipeline for each client connection. Incoming bytes are decoded into objects,
 * outgoing objects are serialized, and writes go through a chunked writer. Events are then passed
 * to a shared ordered thread pool, an optional read timeout follows, and the supplied handler sits
 * last. The factory creates its timer, executor and handler once, and every pipeline it builds
 * reuses them.
 */
package android.jalsavel.socket;

import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class PipelineFactory implements ChannelPipelineFactory {
	private final Timer timer = new HashedWheelTimer();
	/**
	 * Shared by all pipelines: 16 core threads and at most 1048576 bytes of queued events per
	 * channel and overall. Events of one channel run in order.
	 */
	private final ExecutionHandler executionHandler = new ExecutionHandler(new OrderedMemoryAwareThreadPoolExecutor(16, 1048576, 1048576));
	private final ChannelHandler handler;

	public PipelineFactory(ChannelHandler inHandler) {
		super();
		this.handler = inHandler;
	}

	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		try {

			pipeline.addLast("ObjectDecoder", new ObjectDecoder(ClassResolvers.weakCachingResolver(null)));
			pipeline.addLast("ObjectEncoder", new ObjectEncoder());

			pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
			pipeline.addLast("executor", executionHandler);
			
			// The timeout settings come from the static customer form, so
			// SocketClient.setCustomerForm must be called before any connection is made.
			if (SocketClient.getCustomerForm().getHbReadTimeoutOpen()) {
				pipeline.addLast("readTimeout", new ReadTimeoutHandler(timer, SocketClient.getCustomerForm().getHbReadTimeoutSecond(), TimeUnit.SECONDS));
			}
			pipeline.addLast("handler", handler);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pipeline;
	}

}
