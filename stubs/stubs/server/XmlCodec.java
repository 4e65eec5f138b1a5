/*
 * Replacement server for local runs and tests (not part of the app): the XStream codec of the
 * socket messages, set up like the client's SocketClient.getXmlCodec() (same aliases, unknown
 * elements skipped) without touching any Android class.
 */
package stubs.server;

import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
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

/**
 * MessageBean 与 XML 文字互转。XStream 实例线程安全，整个服务器共用一个。
 */
public class XmlCodec {

	private final XStream xstream;

	public XmlCodec() {
		xstream = new XStream(new DomDriver()) {
			@Override
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {
					@Override
					public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
						// 不认识的元素跳过（与客户端相同）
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
		xstream.alias("messageBean", MessageBean.class);

		xstream.alias("visitorInfo", TdVisitorInfoMobileForm.class);
		xstream.alias("visitorInfoMobile", TdVisitorInfoMobileForm.class);
		xstream.alias("visitorSubInfo", TdVisitorInfoSubForm.class);

		xstream.alias("visitorInfoForChange", TdVisitorInfoForChangeForm.class);
		xstream.alias("visitorCard", OcVisitorCardForm.class);

		xstream.alias("customerInfo", CustomerInfo.class);
		xstream.alias("freePhoneRecord", OcFreePhoneRecordForm.class);

		// 微信
		xstream.alias("wxDialogInfo", WxVisitorDialogForm.class);
		// SDK
		xstream.alias("sdkVisitorInfo", SdkTdVisitorInfoForm.class);
		xstream.alias("sdkVisitorInfoSub", SdkTdVisitorInfoSubForm.class);

		// XStream 1.4.18 起默认只放行 JDK 基本类型，平台的表单类要明确放行
		xstream.allowTypesByWildcard(new String[] { "cn.jalsavel.**" });
	}

	public String toXml(MessageBean bean) {
		return xstream.toXML(bean);
	}

	/** XML 文字转成 MessageBean；不是 MessageBean 时返回 null */
	public MessageBean fromXml(String xml) {
		Object obj = xstream.fromXML(xml);
		return obj instanceof MessageBean ? (MessageBean) obj : null;
	}
}
