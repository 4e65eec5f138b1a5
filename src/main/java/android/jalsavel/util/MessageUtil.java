package android.jalsavel.util;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

/**
 * 消息类型和摘要。
 * <p>
 * 三种内容格式：网页记录是 HTML；微信访客发来的消息是微信推送的 XML（&lt;xml&gt;&lt;MsgType&gt;..），
 * 客服发出的微信、SDK 消息可能是 JSON（{"msgtype":"image","image":{..}}），其余是 HTML 或纯文字。
 * 类型名沿用微信的 MsgType：text、image、voice、video、mpnews……，另有 robotForm（机器人表单）和 file。
 */
public class MessageUtil {

	static final String TYPE_TEXT = "text";
	static final String TYPE_IMAGE = "image";
	static final String TYPE_VOICE = "voice";
	static final String TYPE_VIDEO = "video";
	static final String TYPE_FILE = "file";
	static final String TYPE_ROBOT_FORM = "robotForm";

	/** 微信临时素材（MediaId）在微信服务器上保存 3 天 */
	private static final long MEDIA_KEEP_MILLIS = TimeUnit.DAYS.toMillis(3);

	/** XML 的一个元素：&lt;Name&gt;&lt;![CDATA[值]]&gt;&lt;/Name&gt; 或 &lt;Name&gt;值&lt;/Name&gt; */
	private static final Pattern XML_ITEM = Pattern.compile("<(\\w+)>\\s*(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))\\s*</\\1>", Pattern.DOTALL);

	private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	private static final String[] VOICE_EXT = {"amr", "mp3", "wav", "m4a", "aac", "silk", "ogg", "spx"};
	private static final String[] VIDEO_EXT = {"mp4", "mov", "3gp", "avi", "flv", "mkv", "wmv"};
	private static final String[] FILE_EXT = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "zip", "rar", "7z", "apk"};

	// ------------------------------------------------------------------ 类型

	/**
	 * 网页记录（HTML）的消息类型：含隐藏数据的为 robotForm；只有一张图片（表情除外）为 image；
	 * 只有一个链接时按链接扩展名为 voice / video / image / file；含 &lt;audio&gt;、&lt;video&gt; 为 voice、video；
	 * 整条内容是一个文件路径时按扩展名；其余为 text。
	 */
	public static String getMsgType(String html) {
		if (HtmlUtils.isEmpty(html)) {
			return TYPE_TEXT;
		}
		String s = html.trim();
		if (HtmlUtils.HIDDEN_DIV.matcher(s).find()) {
			return TYPE_ROBOT_FORM;
		}
		if (!HtmlUtils.hasTag(s)) {
			// 例如刚选好、尚未上传的本地图片，内容就是路径
			if (s.indexOf(' ') < 0 && s.indexOf('\n') < 0 && s.matches("(?i)^(/|file://|https?://).*")) {
				return typeByExt(s, TYPE_TEXT);
			}
			return TYPE_TEXT;
		}
		String lower = s.toLowerCase(Locale.ROOT);
		if (lower.contains("<audio")) {
			return TYPE_VOICE;
		}
		if (lower.contains("<video")) {
			return TYPE_VIDEO;
		}
		if (HtmlUtils.textWithoutMedia(s).length() == 0) {
			String attrs = HtmlUtils.firstAnchorAttrs(s);
			if (attrs != null) {
				String href = HtmlUtils.hrefOf(attrs);
				String type = href == null ? null : typeByExt(href, null);
				if (type != null) {
					return type;
				}
				if (attrs.toLowerCase(Locale.ROOT).contains("download")) {
					return TYPE_FILE;
				}
			}
			if (HtmlUtils.firstImageSrc(s) != null) {
				return TYPE_IMAGE;
			}
		}
		return TYPE_TEXT;
	}

	/**
	 * 微信消息类型。recType 3（系统消息）总是 text；XML 取 MsgType，JSON 取 msgtype，
	 * 其余按 HTML 判断（见 {@link #getMsgType(String)}）。shortvideo 归为 video。
	 */
	public static String getWxMsgType(String content, Integer recType) {
		if (HtmlUtils.isEmpty(content) || (recType != null && recType == 3)) {
			return TYPE_TEXT;
		}
		String s = content.trim();
		String type;
		if (s.startsWith("<xml>")) {
			type = (String) parseXml(s).get("MsgType");
			type = HtmlUtils.isEmpty(type) ? TYPE_TEXT : type.trim();
		} else {
			type = jsonType(s);
			if (type == null) {
				type = getMsgType(s);
			}
		}
		return "shortvideo".equalsIgnoreCase(type) ? TYPE_VIDEO : type;
	}

	/**
	 * SDK 消息类型。recType 3（系统消息）总是 text；JSON 取 msgtype / type，其余按 HTML 判断。
	 */
	public static String getSdkMsgType(String content, Integer recType) {
		if (HtmlUtils.isEmpty(content) || (recType != null && recType == 3)) {
			return TYPE_TEXT;
		}
		String type = jsonType(content.trim());
		return type != null ? type : getMsgType(content);
	}

	/**
	 * 解析微信推送的 XML，得到 元素名 → 文字（CDATA 或文本，实体已解码），同名取第一个。
	 * 没有 Content 元素时，Content 填入可读的文字（标题、地址、语音识别结果），都没有时为空串。
	 */
	public static Map<String, Object> parseXml(String xml) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (xml == null) {
			return map;
		}
		Matcher m = XML_ITEM.matcher(xml);
		while (m.find()) {
			String name = m.group(1);
			if (!map.containsKey(name)) {
				String value = m.group(2) != null ? m.group(2) : HtmlUtils.decodeEntities(m.group(3).trim());
				map.put(name, value);
			}
		}
		if (map.get("Content") == null) {
			map.put("Content", firstNotEmpty(map, "Title", "Label", "Recognition", "Description"));
		}
		return map;
	}

	// ------------------------------------------------------------------ 摘要

	/**
	 * 微信记录的摘要（会话列表的最后一句话）：媒体消息为 [图片]、[语音] 等，文字消息见
	 * {@link #getWxContentSummary}。isWeibo、isDouyin 选择表情表。
	 */
	public static String getWxRecordSummary(WxDialogRecordForm record, boolean isWeibo, boolean isDouyin) {
		if (record == null) {
			return "";
		}
		String content = record.getContent();
		String label = typeLabel(getWxMsgType(content, record.getRecType()));
		if (label != null) {
			return label;
		}
		return getWxContentSummary(messageText(content), record.getSendTime(), isWeibo, isDouyin);
	}

	/**
	 * 微信文字内容的摘要：单行，表情为本地表情图片（&lt;img src="smiley_0"/&gt;），其它图片为 [图片]。
	 */
	public static String getWxContentSummary(String content, Date sendTime, boolean isWeibo, boolean isDouyin) {
		return HtmlUtils.formatFaceHtml(formatContent(content, 1, sendTime, isWeibo, isDouyin), true);
	}

	/**
	 * SDK 记录的摘要：媒体消息为 [图片] 等，机器人消息为纯文本，其余单行、表情为本地表情图片。
	 */
	public static String getSdkRecordSummary(SdkTdDialogRecordForm record) {
		if (record == null) {
			return "";
		}
		String content = record.getRecContent();
		Integer recType = record.getRecType();
		String label = typeLabel(getSdkMsgType(content, recType));
		if (label != null) {
			return label;
		}
		int type = recType == null ? 0 : recType;
		if (type == 5) {
			return HtmlUtils.toPlainText(content, false);
		}
		return HtmlUtils.formatFaceHtml(HtmlUtils.formatContent(messageText(content), type), true);
	}

	/**
	 * 机器人消息（recType 5）的单行文字：问题列表 JSON 为 "1. 标题 2. 标题"，HTML 转成纯文本。
	 */
	public static String parseJsonLinkText(String content) {
		return HtmlUtils.toPlainText(content, false);
	}

	// ------------------------------------------------------------------ 显示

	/**
	 * 微信记录转成显示用 HTML：图片为 &lt;img src="地址"/&gt;，语音为 [语音]（带识别文字），链接消息为链接，
	 * 其它媒体为 [视频] 等；只有素材 ID、发送已超过 3 天的媒体标明已过期。文字消息转义、换行变 &lt;br/&gt;，
	 * 表情按 isWeibo / isDouyin 选表转成本地表情图片。
	 */
	public static String formatContent(String content, Integer recType, Date sendTime, boolean isWeibo, boolean isDouyin) {
		if (content == null) {
			return "";
		}
		String type = getWxMsgType(content, recType);
		if (TYPE_IMAGE.equalsIgnoreCase(type)) {
			String url = wxImageUrl(content);
			if (HtmlUtils.isNotEmpty(url)) {
				return "<img src=\"" + HtmlUtils.escapeHtml(url) + "\"/>";
			}
		}
		String label = typeLabel(type);
		if (label != null) {
			String s = content.trim();
			if (s.startsWith("<xml>")) {
				Map<String, Object> xml = parseXml(s);
				String url = (String) xml.get("Url");
				if ("link".equalsIgnoreCase(type) && HtmlUtils.isNotEmpty(url)) {
					String title = (String) xml.get("Title");
					return "<a href=\"" + HtmlUtils.escapeHtml(url) + "\">" + HtmlUtils.escapeHtml(HtmlUtils.isEmpty(title) ? label : title) + "</a>";
				}
				String recognition = (String) xml.get("Recognition");
				if (TYPE_VOICE.equalsIgnoreCase(type) && HtmlUtils.isNotEmpty(recognition)) {
					label = label + " " + HtmlUtils.escapeHtml(recognition);
				}
			}
			if (isMediaExpired(content, sendTime)) {
				label = label + "(已过期)";
			}
			return label;
		}
		String text = HtmlUtils.removeHidden(messageText(content));
		if (!HtmlUtils.hasTag(text)) {
			text = HtmlUtils.textToHtml(text);
		}
		return HtmlUtils.toFaceImages(text, isWeibo, isDouyin);
	}

	/** 普通微信公众号记录转成显示用 HTML */
	public static String formatContent(String content, Integer recType, Date sendTime) {
		return formatContent(content, recType, sendTime, false, false);
	}

	/**
	 * HTML 转成显示的纯文本（保留换行，表情为表情代码，图片为 [图片]）。
	 */
	public static String toDisplayText(String html) {
		return HtmlUtils.toPlainText(html, true);
	}

	/**
	 * 常用语内容转成可交给 Html.fromHtml 的 HTML：纯文字转义、换行变 &lt;br/&gt;；HTML 中的表情图片换回
	 * 表情代码（[f012]、[微笑]），其它图片换成 [图片]，这样转成文字后表情仍可发送。
	 */
	public static String toHtml(String content) {
		if (content == null) {
			return "";
		}
		if (!HtmlUtils.hasTag(content)) {
			return HtmlUtils.textToHtml(content);
		}
		return HtmlUtils.imagesToCodes(HtmlUtils.removeHidden(content));
	}

	// ------------------------------------------------------------------ 内部工具（HtmlUtils 共用）

	/**
	 * 不显示内容、只显示标签的类型对应的文字，如 image → [图片]；文字类消息返回 null。
	 */
	static String typeLabel(String type) {
		if (type == null) {
			return null;
		}
		String t = type.toLowerCase(Locale.ROOT);
		if ("voice".equals(t)) {
			return "[语音]";
		} else if ("video".equals(t) || "shortvideo".equals(t)) {
			return "[视频]";
		} else if ("image".equals(t)) {
			return "[图片]";
		} else if ("mpnews".equals(t) || "news".equals(t)) {
			return "[图文]";
		} else if ("robotform".equals(t)) {
			return "[表单]";
		} else if ("messagecard_h5_json".equals(t) || "messagecard_questionlist_json".equals(t)) {
			return "[消息卡片]";
		} else if ("xiaohongshu_card_json".equals(t)) {
			return "[笔记卡片]";
		} else if ("meituankdb_goods_json".equals(t)) {
			return "[商品卡片]";
		} else if ("kuaishou_market_tool_json".equals(t)) {
			return "[留资卡片]";
		} else if ("file".equals(t)) {
			return "[文件]";
		} else if ("location".equals(t)) {
			return "[位置]";
		} else if ("link".equals(t)) {
			return "[链接]";
		} else if ("miniprogrampage".equals(t)) {
			return "[小程序]";
		} else if ("music".equals(t)) {
			return "[音乐]";
		}
		return null;
	}

	/**
	 * 消息的正文：XML 取 Content；JSON 取类型对象里的 content / digest / title / description，
	 * 或顶层的 content / text / title；其它原样返回。JSON 里没有文字时也原样返回。
	 */
	static String messageText(String content) {
		if (content == null) {
			return "";
		}
		String s = content.trim();
		if (s.startsWith("<xml>")) {
			return (String) parseXml(s).get("Content");
		}
		if (s.startsWith("{") && s.endsWith("}")) {
			try {
				JSONObject json = new JSONObject(s);
				String type = jsonType(json);
				JSONObject body = type == null ? null : json.optJSONObject(type);
				String text = body == null ? null : firstNotEmpty(body, "content", "digest", "title", "description");
				if (text == null) {
					text = firstNotEmpty(json, "content", "text", "title");
				}
				if (text != null) {
					return text;
				}
			} catch (Exception e) {
				// 不是 JSON，按文字处理
			}
		}
		return content;
	}

	/** 微信图片消息的图片地址：XML 的 PicUrl，JSON 图片对象的 url / picurl，HTML 的图片；没有时为空串 */
	static String wxImageUrl(String content) {
		if (content == null) {
			return "";
		}
		String s = content.trim();
		if (s.startsWith("<xml>")) {
			String url = (String) parseXml(s).get("PicUrl");
			return url == null ? "" : url.trim();
		}
		if (s.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(s);
				JSONObject body = json.optJSONObject(TYPE_IMAGE);
				String url = firstNotEmpty(body != null ? body : json, "url", "picurl", "pic_url", "PicUrl");
				return url == null ? "" : url;
			} catch (Exception e) {
				return "";
			}
		}
		return HtmlUtils.getImagePath(content);
	}

	/** 按地址扩展名判断 image / voice / video / file，认不出时返回 def */
	static String typeByExt(String url, String def) {
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return def;
		}
		String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (contains(IMAGE_EXT, ext)) {
			return TYPE_IMAGE;
		}
		if (contains(VOICE_EXT, ext)) {
			return TYPE_VOICE;
		}
		if (contains(VIDEO_EXT, ext)) {
			return TYPE_VIDEO;
		}
		if (contains(FILE_EXT, ext)) {
			return TYPE_FILE;
		}
		return def;
	}

	/** 只有素材 ID（没有地址）的媒体消息，发送已超过 3 天 */
	private static boolean isMediaExpired(String content, Date sendTime) {
		if (sendTime == null || System.currentTimeMillis() - sendTime.getTime() <= MEDIA_KEEP_MILLIS) {
			return false;
		}
		String s = content.trim();
		if (s.startsWith("<xml>")) {
			Map<String, Object> xml = parseXml(s);
			return HtmlUtils.isNotEmpty((String) xml.get("MediaId")) && HtmlUtils.isEmpty((String) xml.get("PicUrl"));
		}
		return s.startsWith("{") && s.contains("\"media_id\"") && !s.contains("\"url\"");
	}

	/** JSON 内容的类型字段（msgtype / msgType / type），不是 JSON 或没有时为 null */
	private static String jsonType(String s) {
		if (!s.startsWith("{") || !s.endsWith("}")) {
			return null;
		}
		try {
			return jsonType(new JSONObject(s));
		} catch (Exception e) {
			return null;
		}
	}

	private static String jsonType(JSONObject json) {
		return firstNotEmpty(json, "msgtype", "msgType", "type");
	}

	private static String firstNotEmpty(JSONObject json, String... keys) {
		for (String key : keys) {
			Object value = json.opt(key);
			if (value instanceof String && HtmlUtils.isNotEmpty((String) value)) {
				return ((String) value).trim();
			}
		}
		return null;
	}

	private static String firstNotEmpty(Map<String, Object> map, String... keys) {
		for (String key : keys) {
			Object value = map.get(key);
			if (value instanceof String && HtmlUtils.isNotEmpty((String) value)) {
				return (String) value;
			}
		}
		return "";
	}

	private static boolean contains(String[] list, String value) {
		for (String s : list) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
