package android.jalsavel.util;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

/**
 * 聊天记录内容（HTML）的处理：表情、图片、链接、纯文本和摘要。
 * <p>
 * 表情约定：交给 Html.fromHtml 显示的内容里，本地表情写成 &lt;img src="资源名"/&gt;（f012、smiley_0、
 * weibo1、douyin1 等），各处的 ImageGetter 用 CommonUtil.getDrawableId(资源名) 取图。
 * 网页表情代码 [f012] 和网页表情图片 .../images/emote/12.gif 对应资源 f012；微信表情名 [微笑] 按表情面板的
 * 顺序对应 smiley_0 起的资源，微博表情对应 weibo1 起，抖音表情对应 douyin1 起。
 * 其它 &lt;img&gt;（网址或本地路径）是图片。
 */
public class HtmlUtils {

	/** 微信表情名，第 i 个对应 smiley_i */
	private static final String WX_FACES = "微笑,撇嘴,色,发呆,得意,流泪,害羞,闭嘴,睡,大哭,尴尬,发怒,调皮,呲牙,"
			+ "惊讶,难过,酷,冷汗,抓狂,吐,偷笑,愉快,白眼,傲慢,饥饿,困,惊恐,流汗,"
			+ "憨笑,悠闲,奋斗,咒骂,疑问,嘘,晕,疯了,衰,骷髅,敲打,再见,擦汗,抠鼻,"
			+ "鼓掌,糗大了,坏笑,左哼哼,右哼哼,哈欠,鄙视,委屈,快哭了,阴险,亲亲,吓,"
			+ "可怜,菜刀,西瓜,啤酒,篮球,乒乓,咖啡,饭,猪头,玫瑰,凋谢,嘴唇,爱心,"
			+ "心碎,蛋糕,闪电,炸弹,刀,足球,瓢虫,便便,月亮,太阳,礼物,拥抱,强,弱,"
			+ "握手,胜利,抱拳,勾引,拳头,差劲,爱你,NO,OK,爱情,飞吻,跳跳,发抖,"
			+ "怄火,转圈,磕头,回头,跳绳,挥手,激动,街舞,献吻,左太极,右太极";

	/** 微博表情名，第 i 个对应 weibo(i+1) */
	private static final String WEIBO_FACES = "吃瓜,允悲,坏笑,笑cry,馋嘴,拜拜,右哼哼,左哼哼,怒骂,顶,微笑,偷笑,"
			+ "舔屏,亲亲,太开心,挤眼,衰,感冒,可怜,汗,色,可爱,钱,思考,生病,困,"
			+ "互粉,睡,并不简单,害羞,费解,挖鼻,悲伤,打脸,抓狂,哈哈,傻眼,晕,鄙视,"
			+ "哼,哈欠,泪,怒,闭嘴,疑问,白眼,吐,黑线,委屈,笑而不语,阴险,嘘,嘻嘻,"
			+ "爱你,吃惊,污,鼓掌,憧憬,酷,失望,good,弱,耶,来,握手,加油,"
			+ "haha,拳头,赞,ok,NO,作揖,中国赞,广告,doge,喵喵,二哈,抱抱,"
			+ "摊手,跪了,小仙女,给你小心心,蚁人,黄蜂女,星星,半星,空星,草泥马,浮云,"
			+ "沙尘暴,给力,男孩儿,女孩儿,奥特曼,话筒,礼物,飞机,干杯,围脖,钟,肥皂,"
			+ "浪,最右,五仁月饼,给你小心心,吃狗粮,蜡烛,心,月亮,围观,蛋糕,微风,音乐,"
			+ "猪头,鲜花,太阳,下雨,伤心,兔子,骷髅,照相机,熊猫,喜,绿丝带,威武,"
			+ "弗莱见钱眼开,看涨,看跌,带着微博去旅行,偷乐,笑哈哈,羞嗒嗒,好爱哦,赞啊,"
			+ "求关注,好喜欢,米奇喜欢,米奇飞吻,米奇大哭,米奇比心,Aloha,米奇爱你,"
			+ "钢铁侠,美国队长,浩克,雷神,洛基,蜘蛛侠,奇异博士,黑寡妇,冬兵,格鲁特,"
			+ "蚁人,黄蜂女,哆啦A梦花心,哆啦A梦害怕,哆啦A梦吃惊,哆啦A梦汗,"
			+ "哆啦A梦微笑,伴我同行,静香微笑,大雄微笑,胖虎微笑,小夫微笑,哆啦A梦笑,"
			+ "哆啦A梦无奈,哆啦A梦美味,哆啦A梦开心,哆啦A梦亲亲,小黄人微笑,"
			+ "小黄人剪刀手,小黄人不屑,小黄人高兴,小黄人惊讶,小黄人委屈,小黄人坏笑,"
			+ "小黄人白眼,小黄人无奈,小黄人得意";

	/** 抖音表情名，第 i 个对应 douyin(i+1) */
	private static final String DOUYIN_FACES = "666,微笑,色,发呆,酷拽,抠鼻,流泪,发怒,呲牙,睡,害羞,调皮,晕,衰,"
			+ "闭嘴,机智,来看我,灵机一动,耶,捂脸,打脸,大笑,哈欠,震惊,送心,困,疑问,"
			+ "泣不成声,小鼓掌,大金牙,偷笑,石化,思考,吐血,可怜,嘘,撇嘴,尴尬,笑哭,"
			+ "生病,奸笑,得意,坏笑,抓狂,泪奔,钱,亲亲,恐惧,愉快,快哭了,翻白眼,互粉,"
			+ "赞,鼓掌,感谢,嘴唇,去污粉,玫瑰,胡瓜,啤酒,我想静静,委屈,舔屏,鄙视,"
			+ "飞吻,再见,紫薇别走,听歌,求抱抱,绝望的凝视,不失礼貌的微笑,吐舌,呆无辜,"
			+ "看,白眼,熊吉,骷髅,黑脸,吃瓜群众,绿帽子,流汗,摸头,皱眉,擦汗,红脸,"
			+ "尬笑,做鬼脸,强,如花,吐,惊喜,敲打,奋斗,吐彩虹,大哭,比心,加油,碰拳,"
			+ "OK,击掌,左上,握手,18禁,菜刀,V5,给力,爱心,心碎,便便,礼物,蛋糕,"
			+ "撒花,不看,炸弹";

	private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SRC_ATTR = Pattern.compile("\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
	private static final Pattern HREF_ATTR = Pattern.compile("\\bhref\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
	private static final Pattern ANCHOR = Pattern.compile("<a\\b([^>]*)>(.*?)</a\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern MEDIA_TAG = Pattern.compile("<(audio|source|video|embed)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	/** 机器人表单等隐藏数据：从 display:none 的 div 到最后一个 &lt;/div&gt; */
	static final Pattern HIDDEN_DIV = Pattern.compile("<div[^>]*display\\s*:\\s*none[^>]*>.*</div\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern SCRIPT_STYLE = Pattern.compile("<(script|style)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** 像 HTML 标签的片段（"1<2 且 3>2" 这样的文字不算） */
	private static final Pattern TAG = Pattern.compile("<!--.*?-->|</?[a-zA-Z][a-zA-Z0-9]*(?:\\s[^>]*)?/?>", Pattern.DOTALL);
	/** 整个链接（含文字）或单个标签 */
	private static final Pattern ANCHOR_OR_TAG = Pattern.compile(ANCHOR.pattern() + "|" + TAG.pattern(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern BREAK_TAG = Pattern.compile("<br\\s*/?>|</(?:p|div|li|tr|h[1-6])\\s*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ENTITY = Pattern.compile("&(#\\d{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]{2,8});");
	private static final Pattern WEB_EMOTE_SRC = Pattern.compile("/images/emote/(\\d{1,3})\\.\\w+", Pattern.CASE_INSENSITIVE);
	private static final Pattern EMOTE_PATH = Pattern.compile("/images/(?:emote|emotion|emoji|face|faces|douyin|weibo)/", Pattern.CASE_INSENSITIVE);
	private static final Pattern EMOTE_CODE = Pattern.compile("\\[f(\\d{3})\\]", Pattern.CASE_INSENSITIVE);
	private static final Pattern FACE_NAME = Pattern.compile("\\[([^\\[\\]<>\\s]{1,12})\\]");
	private static final Pattern RES_NAME = Pattern.compile("[a-z][a-z0-9_]*");
	private static final Pattern URL = Pattern.compile("(?:(?:https?|ftp)://|www\\.)(?:(?!&(?:nbsp|ensp|emsp|#0*160|#x0*a0);)[\\w\\-.~!#$%&*+?:/=;@,()\\[\\]])+", Pattern.CASE_INSENSITIVE);

	private static final int IMG_NONE = 0;
	private static final int IMG_RES = 1;
	private static final int IMG_EMOTE = 2;
	private static final int IMG_PICTURE = 3;

	/** 通知栏文字的最大长度 */
	private static final int NOTIFY_MAX_LENGTH = 100;

	private static Map<String, String> wxFaces;
	private static Map<String, String> weiboFaces;
	private static Map<String, String> douyinFaces;
	/** 资源名 → 表情名，如 smiley_0 → [微笑] */
	private static Map<String, String> faceNames;

	// ------------------------------------------------------------------ 显示用 HTML

	/**
	 * 列表和记录里显示用：表情转成本地资源图片，其它图片换成链接 &lt;a href="图片地址"&gt;linkText&lt;/a&gt;，
	 * 去掉隐藏数据。服务器上的其它表情图片（抖音、微博）换成 [表情]。
	 */
	public static String replaceImageLinks(String html, String linkText) {
		if (html == null) {
			return "";
		}
		String text = isEmpty(linkText) ? "[图片]" : linkText;
		String s = toFaceImages(removeHidden(html), false, false);
		Matcher m = IMG_TAG.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = srcOf(m.group());
			String rep;
			switch (imgKind(src)) {
				case IMG_RES:
					rep = m.group();
					break;
				case IMG_EMOTE:
					rep = "[表情]";
					break;
				case IMG_PICTURE:
					rep = "<a href=\"" + escapeHtml(resolveUrl(src)) + "\">" + text + "</a>";
					break;
				default:
					rep = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 摘要用：表情转成本地资源图片，其它图片换成 [图片]，去掉隐藏数据。
	 * singleLine 为 true 时只留文字和表情图片，换行并成空格。
	 */
	public static String formatFaceHtml(String html, boolean singleLine) {
		if (html == null) {
			return "";
		}
		String s = toFaceImages(removeHidden(html), false, false);
		Matcher m = IMG_TAG.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = srcOf(m.group());
			String rep;
			switch (imgKind(src)) {
				case IMG_RES:
					rep = "<img src=\"" + src + "\"/>";
					break;
				case IMG_EMOTE:
					rep = "[表情]";
					break;
				case IMG_PICTURE:
					rep = "[图片]";
					break;
				default:
					rep = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		s = sb.toString();
		if (!singleLine) {
			return s;
		}
		// 只保留表情图片，其余标签去掉，块级结束和换行都并成空格
		s = BREAK_TAG.matcher(s).replaceAll(" ");
		m = TAG.matcher(s);
		sb = new StringBuffer();
		while (m.find()) {
			String tag = m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(tag.regionMatches(true, 0, "<img", 0, 4) ? tag : ""));
		}
		m.appendTail(sb);
		return sb.toString().replaceAll("(?:\\s|&nbsp;)+", " ").trim();
	}

	/**
	 * 网页（手机访客、同事、历史）记录内容转成显示用 HTML：纯文字先转义并把换行变成 &lt;br/&gt;，
	 * 表情转成本地资源图片（内容里不留表情图片网址），去掉隐藏数据。
	 * recType 5（机器人）的 JSON 问题列表原样返回。
	 */
	public static String formatContent(String content, int recType) {
		if (content == null) {
			return "";
		}
		if (recType == 5 && jsonLinkText(content) != null) {
			return content;
		}
		String s = removeHidden(content);
		if (!hasTag(s)) {
			s = textToHtml(s);
		}
		return toFaceImages(s, false, false);
	}

	/**
	 * 把正文里的裸网址包成 &lt;a href&gt;（标签和已有链接里的不动）。
	 * 返回 {第一个链接地址（没有时为空串）, 处理后的 HTML}；有链接时让 view 的链接可点击。
	 */
	public static String[] parseLinks(String html, TextView view) {
		String text = html == null ? "" : html;
		// 标签之外、链接之外的文字里找裸网址
		Matcher m = ANCHOR_OR_TAG.matcher(text);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find()) {
			sb.append(linkify(text.substring(last, m.start())));
			sb.append(m.group());
			last = m.end();
		}
		sb.append(linkify(text.substring(last)));
		text = sb.toString();
		String link = "";
		Matcher a = ANCHOR.matcher(text);
		while (a.find()) {
			String href = attrOf(HREF_ATTR, a.group(1));
			if (isNotEmpty(href)) {
				link = decodeEntities(href).trim();
				break;
			}
		}
		if (view != null) {
			view.setLinksClickable(link.length() > 0);
		}
		return new String[]{link, text};
	}

	// ------------------------------------------------------------------ 纯文本

	/**
	 * 转成纯文本，保留换行。
	 */
	public static String toPlainText(String html) {
		return toPlainText(html, true);
	}

	/**
	 * 转成纯文本：表情换成表情代码（[微笑]、[f012]），图片换成 [图片]，去掉标签和隐藏数据，解码实体。
	 * 机器人的 JSON 问题列表转成 "1. 标题" 的列表。multiLine 为 false 时所有空白并成一个空格。
	 */
	public static String toPlainText(String html, boolean multiLine) {
		if (html == null) {
			return "";
		}
		String s = jsonLinkText(html);
		if (s == null) {
			s = removeHidden(html);
			if (hasTag(s)) {
				s = imagesToCodes(s);
				s = BREAK_TAG.matcher(s).replaceAll("\n");
				s = TAG.matcher(s).replaceAll("");
				s = decodeEntities(s);
			} else {
				s = decodeEntities(s);
			}
		}
		if (!multiLine) {
			return s.replaceAll("\\s+", " ").trim();
		}
		s = s.replace("\r\n", "\n").replace('\r', '\n').replaceAll("[ \\t\\x0B\\f]+", " ");
		s = s.replaceAll(" *\n *", "\n").replaceAll("\n{2,}", "\n");
		return s.trim();
	}

	/**
	 * 通知栏文字：单行纯文本，超长截断。
	 */
	public static String escapeText(String text) {
		String s = toPlainText(text, false);
		if (s.length() > NOTIFY_MAX_LENGTH) {
			s = s.substring(0, NOTIFY_MAX_LENGTH) + "…";
		}
		return s;
	}

	/**
	 * 微信消息内容的文字：媒体消息为 [图片] 等，文字消息取出正文转成纯文本。
	 */
	public static String decodeContent(String content) {
		String label = MessageUtil.typeLabel(MessageUtil.getWxMsgType(content, 1));
		if (label != null) {
			return label;
		}
		return toPlainText(MessageUtil.messageText(content), true);
	}

	/**
	 * SDK 消息内容的文字：媒体消息为 [图片] 等，其它转成纯文本。
	 */
	public static String decodeRecordContent(String content) {
		String label = MessageUtil.typeLabel(MessageUtil.getSdkMsgType(content, 1));
		if (label != null) {
			return label;
		}
		return toPlainText(MessageUtil.messageText(content), true);
	}

	/**
	 * 内容里各段文字（按标签分开，去掉图片和隐藏数据），用来查找电话号码等。
	 */
	public static List<String> parseValues(String html) {
		List<String> values = new ArrayList<String>();
		if (html == null) {
			return values;
		}
		String s = IMG_TAG.matcher(removeHidden(html)).replaceAll("<br/>");
		for (String part : TAG.split(s)) {
			String v = decodeEntities(part).trim();
			if (v.length() > 0) {
				values.add(v);
			}
		}
		return values;
	}

	/**
	 * 微信消息各段文字；媒体消息没有文字，返回空列表。
	 */
	public static List<String> getContentValues(Integer recType, String content) {
		if (MessageUtil.typeLabel(MessageUtil.getWxMsgType(content, recType)) != null) {
			return new ArrayList<String>();
		}
		return parseValues(MessageUtil.messageText(content));
	}

	/**
	 * 复制用的文字：图片消息为图片地址，其它媒体为 [语音] 等，文字消息为纯文本。
	 */
	public static String getCopyText(WxDialogRecordForm record) {
		if (record == null) {
			return "";
		}
		String content = record.getContent();
		String type = MessageUtil.getWxMsgType(content, record.getRecType());
		if (MessageUtil.TYPE_IMAGE.equalsIgnoreCase(type)) {
			String url = MessageUtil.wxImageUrl(content);
			if (isNotEmpty(url)) {
				return url;
			}
		}
		String label = MessageUtil.typeLabel(type);
		if (label != null) {
			return label;
		}
		return toPlainText(MessageUtil.messageText(content), true);
	}

	// ------------------------------------------------------------------ 媒体

	/** 网页记录的消息类型，见 {@link MessageUtil#getMsgType(String)} */
	public static String getMsgType(String html) {
		return MessageUtil.getMsgType(html);
	}

	/**
	 * 图片消息的图片地址（第一张不是表情的图片；内容本身是图片路径时取该路径），没有时为空串。
	 * 相对地址按文件服务器补全，本地路径原样返回。
	 */
	public static String getImagePath(String html) {
		String src = firstImageSrc(html);
		if (src != null) {
			return resolveUrl(src);
		}
		String t = html == null ? "" : html.trim();
		if (!hasTag(t) && isSinglePath(t) && MessageUtil.TYPE_IMAGE.equals(MessageUtil.typeByExt(t, null))) {
			return resolveUrl(t);
		}
		return "";
	}

	/**
	 * 语音消息的语音地址：&lt;audio&gt;/&lt;source&gt; 的 src，或扩展名是语音的链接、图片外的 src，
	 * 或内容本身就是语音地址。没有时为空串。
	 */
	public static String getVoicePath(String html) {
		if (isEmpty(html)) {
			return "";
		}
		Matcher m = MEDIA_TAG.matcher(html);
		while (m.find()) {
			String tagName = m.group(1).toLowerCase(Locale.ROOT);
			String src = srcOf(m.group());
			if (isNotEmpty(src) && ("audio".equals(tagName) || MessageUtil.TYPE_VOICE.equals(MessageUtil.typeByExt(src, null)))) {
				return resolveUrl(src);
			}
		}
		Matcher a = ANCHOR.matcher(html);
		while (a.find()) {
			String href = attrOf(HREF_ATTR, a.group(1));
			if (href != null && MessageUtil.TYPE_VOICE.equals(MessageUtil.typeByExt(href, null))) {
				return resolveUrl(href);
			}
		}
		String t = html.trim();
		if (!hasTag(t) && isSinglePath(t) && MessageUtil.TYPE_VOICE.equals(MessageUtil.typeByExt(t, null))) {
			return resolveUrl(t);
		}
		return "";
	}

	/**
	 * 视频消息的视频地址：&lt;video&gt;/&lt;source&gt;/&lt;embed&gt; 中视频的 src，或扩展名是视频的链接，
	 * 或内容本身就是视频地址。没有时为空串。
	 */
	public static String getVideoPath(String html) {
		if (isEmpty(html)) {
			return "";
		}
		Matcher m = MEDIA_TAG.matcher(html);
		while (m.find()) {
			String src = srcOf(m.group());
			if (isNotEmpty(src) && ("video".equalsIgnoreCase(m.group(1)) || MessageUtil.TYPE_VIDEO.equals(MessageUtil.typeByExt(src, null)))) {
				return resolveUrl(src);
			}
		}
		Matcher a = ANCHOR.matcher(html);
		while (a.find()) {
			String href = attrOf(HREF_ATTR, a.group(1));
			if (href != null && MessageUtil.TYPE_VIDEO.equals(MessageUtil.typeByExt(href, null))) {
				return resolveUrl(href);
			}
		}
		String t = html.trim();
		if (!hasTag(t) && isSinglePath(t) && MessageUtil.TYPE_VIDEO.equals(MessageUtil.typeByExt(t, null))) {
			return resolveUrl(t);
		}
		return "";
	}

	// ------------------------------------------------------------------ 微信、SDK（见 MessageUtil）

	public static String getWxMsgType(String content, int recType) {
		return MessageUtil.getWxMsgType(content, recType);
	}

	public static Map<String, Object> parseXml(String xml) {
		return MessageUtil.parseXml(xml);
	}

	public static String formatWxContent(String content, java.util.Date sendTime, boolean isWeibo, boolean isDouyin) {
		return MessageUtil.getWxContentSummary(content, sendTime, isWeibo, isDouyin);
	}

	public static String getWxRecordText(WxDialogRecordForm record, boolean isWeibo, boolean isDouyin) {
		return MessageUtil.getWxRecordSummary(record, isWeibo, isDouyin);
	}

	/** 普通微信公众号（非微博、抖音表情）的记录摘要 */
	public static String getWxRecordText(WxDialogRecordForm record) {
		return MessageUtil.getWxRecordSummary(record, false, false);
	}

	public static String getSdkMsgType(String content, int recType) {
		return MessageUtil.getSdkMsgType(content, recType);
	}

	public static String getSdkRecordText(SdkTdDialogRecordForm record) {
		return MessageUtil.getSdkRecordSummary(record);
	}

	// ------------------------------------------------------------------ 内部工具（MessageUtil 共用）

	static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** 是否含有 HTML 标签 */
	static boolean hasTag(String s) {
		return s != null && s.indexOf('<') >= 0 && TAG.matcher(s).find();
	}

	static String removeHidden(String html) {
		String s = SCRIPT_STYLE.matcher(html).replaceAll("");
		return HIDDEN_DIV.matcher(s).replaceAll("");
	}

	/** 纯文字转 HTML：转义，换行变 &lt;br/&gt; */
	static String textToHtml(String text) {
		return escapeHtml(text).replace("\r\n", "\n").replace("\n", "<br/>");
	}

	static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 解码 HTML/XML 实体，&amp;nbsp; 变普通空格，不认识的实体原样保留 */
	static String decodeEntities(String s) {
		if (s == null) {
			return "";
		}
		if (s.indexOf('&') < 0) {
			return s;
		}
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String rep = null;
			if (e.charAt(0) == '#') {
				try {
					int code = (e.charAt(1) == 'x' || e.charAt(1) == 'X') ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					if (Character.isValidCodePoint(code)) {
						rep = code == 0xA0 ? " " : new String(Character.toChars(code));
					}
				} catch (NumberFormatException ex) {
					rep = null;
				}
			} else {
				String name = e.toLowerCase(Locale.ROOT);
				if ("nbsp".equals(name) || "ensp".equals(name) || "emsp".equals(name)) {
					rep = " ";
				} else if ("lt".equals(name)) {
					rep = "<";
				} else if ("gt".equals(name)) {
					rep = ">";
				} else if ("amp".equals(name)) {
					rep = "&";
				} else if ("quot".equals(name)) {
					rep = "\"";
				} else if ("apos".equals(name)) {
					rep = "'";
				} else if ("middot".equals(name)) {
					rep = "·";
				} else if ("hellip".equals(name)) {
					rep = "…";
				} else if ("copy".equals(name)) {
					rep = "©";
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep != null ? rep : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 标签里的 src 属性值，没有时为 null */
	static String srcOf(String tag) {
		return attrOf(SRC_ATTR, tag);
	}

	static String hrefOf(String attrs) {
		return attrOf(HREF_ATTR, attrs);
	}

	private static String attrOf(Pattern attr, String tag) {
		if (tag == null) {
			return null;
		}
		Matcher m = attr.matcher(tag);
		if (!m.find()) {
			return null;
		}
		String v = m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3));
		return v == null ? null : v.trim();
	}

	/** 第一张不是表情的图片的 src，没有时为 null */
	static String firstImageSrc(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = IMG_TAG.matcher(html);
		while (m.find()) {
			String src = srcOf(m.group());
			if (imgKind(src) == IMG_PICTURE) {
				return src;
			}
		}
		return null;
	}

	/**
	 * 去掉链接、图片、隐藏数据和标签后剩下的文字（已去空白），用来判断是不是只有媒体的消息。
	 */
	static String textWithoutMedia(String html) {
		String s = removeHidden(html);
		s = ANCHOR.matcher(s).replaceAll(" ");
		s = TAG.matcher(s).replaceAll(" ");
		return decodeEntities(s).trim();
	}

	/** 内容的第一个链接的属性串（&lt;a 后的部分），没有时为 null */
	static String firstAnchorAttrs(String html) {
		Matcher a = ANCHOR.matcher(html);
		return a.find() ? a.group(1) : null;
	}

	private static int imgKind(String src) {
		if (isEmpty(src)) {
			return IMG_NONE;
		}
		if (RES_NAME.matcher(src).matches()) {
			return IMG_RES;
		}
		if (EMOTE_PATH.matcher(src).find()) {
			return IMG_EMOTE;
		}
		return IMG_PICTURE;
	}

	/** 整条内容只是一个路径或网址 */
	private static boolean isSinglePath(String s) {
		if (s.length() == 0 || s.indexOf(' ') >= 0 || s.indexOf('\n') >= 0) {
			return false;
		}
		String lower = s.toLowerCase(Locale.ROOT);
		return lower.startsWith("/") || lower.startsWith("file://") || lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * 图片、语音地址补全：file:// 去掉前缀，//host 补 http:，带协议的原样返回，
	 * 手机存储路径原样返回，其它相对地址按文件服务器地址补全。
	 */
	static String resolveUrl(String src) {
		String s = decodeEntities(src).trim();
		String lower = s.toLowerCase(Locale.ROOT);
		if (lower.startsWith("file://")) {
			return s.substring("file://".length());
		}
		if (s.startsWith("//")) {
			return "http:" + s;
		}
		if (lower.matches("^[a-z][a-z0-9+.\\-]*:.*")) {
			return s;
		}
		if (lower.startsWith("/storage/") || lower.startsWith("/sdcard") || lower.startsWith("/mnt/") || lower.startsWith("/data/")) {
			return s;
		}
		if (isEmpty(HttpManager.getFileUrl())) {
			return s;
		}
		return HttpManager.toFullUrl(s.startsWith("/") ? s.substring(1) : s);
	}

	/** 文字里的裸网址包成链接 */
	private static String linkify(String text) {
		if (text.length() == 0) {
			return text;
		}
		Matcher m = URL.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String url = m.group();
			// 句末标点不算网址
			String tail = "";
			while (url.length() > 0 && ".,;:!?)]".indexOf(url.charAt(url.length() - 1)) >= 0) {
				tail = url.charAt(url.length() - 1) + tail;
				url = url.substring(0, url.length() - 1);
			}
			String href = decodeEntities(url);
			if (!href.toLowerCase(Locale.ROOT).matches("^(https?|ftp)://.*")) {
				href = "http://" + href;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + escapeHtml(href) + "\">" + url + "</a>" + tail));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 机器人问题列表 [{"title":..},..] 转成 "1. 标题" 每行一个；不是这种 JSON 时返回 null。
	 */
	static String jsonLinkText(String content) {
		String s = content.trim();
		if (!s.startsWith("[") || !s.endsWith("]") || s.indexOf('{') < 0) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(s);
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				String title = item == null ? "" : item.optString("title", "").trim();
				if (title.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(++n).append(". ").append(toPlainText(title, false));
			}
			return n == 0 ? null : sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ 表情

	/**
	 * 表情转成本地资源图片：网页表情图片和 [f012] 代码转 f012，表情名按 weibo / douyin 选表
	 * （都为 false 时用微信表情）。只改标签之外的文字。
	 */
	static String toFaceImages(String html, boolean weibo, boolean douyin) {
		// 网页表情图片
		Matcher m = IMG_TAG.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = srcOf(m.group());
			Matcher e = src == null ? null : WEB_EMOTE_SRC.matcher(src);
			String rep = e != null && e.find() ? "<img src=\"" + emoteRes(e.group(1)) + "\"/>" : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		String s = sb.toString();
		if (s.indexOf('[') < 0) {
			return s;
		}
		// 标签之外的表情代码和表情名
		Map<String, String> faces = faceMap(weibo, douyin);
		Matcher t = TAG.matcher(s);
		StringBuilder out = new StringBuilder();
		int last = 0;
		while (t.find()) {
			out.append(faceText(s.substring(last, t.start()), faces));
			out.append(t.group());
			last = t.end();
		}
		out.append(faceText(s.substring(last), faces));
		return out.toString();
	}

	private static String faceText(String text, Map<String, String> faces) {
		if (text.indexOf('[') < 0) {
			return text;
		}
		Matcher c = EMOTE_CODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (c.find()) {
			c.appendReplacement(sb, Matcher.quoteReplacement("<img src=\"" + emoteRes(c.group(1)) + "\"/>"));
		}
		c.appendTail(sb);
		Matcher f = FACE_NAME.matcher(sb.toString());
		StringBuffer out = new StringBuffer();
		while (f.find()) {
			String res = faces.get(f.group());
			f.appendReplacement(out, Matcher.quoteReplacement(res != null ? "<img src=\"" + res + "\"/>" : f.group()));
		}
		f.appendTail(out);
		return out.toString();
	}

	/**
	 * 图片换成文字：网页表情为 [f012]，本地表情资源为表情名（[微笑]），其它表情为 [表情]，图片为 [图片]。
	 */
	static String imagesToCodes(String html) {
		Matcher m = IMG_TAG.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = srcOf(m.group());
			String rep;
			switch (imgKind(src)) {
				case IMG_RES:
					rep = faceName(src);
					break;
				case IMG_EMOTE:
					Matcher e = WEB_EMOTE_SRC.matcher(src);
					rep = e.find() ? "[" + emoteRes(e.group(1)) + "]" : "[表情]";
					break;
				case IMG_PICTURE:
					rep = "[图片]";
					break;
				default:
					rep = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 网页表情编号转资源名：12 → f012 */
	private static String emoteRes(String digits) {
		return String.format(Locale.US, "f%03d", Integer.parseInt(digits));
	}

	/** 资源名对应的表情代码：f012 → [f012]，smiley_0 → [微笑]，不认识的为 [表情] */
	private static String faceName(String res) {
		if (res.matches("f\\d{3}")) {
			return "[" + res + "]";
		}
		initFaces();
		String name = faceNames.get(res);
		return name != null ? name : "[表情]";
	}

	private static Map<String, String> faceMap(boolean weibo, boolean douyin) {
		initFaces();
		if (weibo) {
			return weiboFaces;
		}
		if (douyin) {
			return douyinFaces;
		}
		return wxFaces;
	}

	private static synchronized void initFaces() {
		if (faceNames != null) {
			return;
		}
		Map<String, String> names = new HashMap<String, String>();
		wxFaces = buildFaces(WX_FACES, "smiley_", 0, names);
		weiboFaces = buildFaces(WEIBO_FACES, "weibo", 1, names);
		douyinFaces = buildFaces(DOUYIN_FACES, "douyin", 1, names);
		faceNames = names;
	}

	/** 表情名 → 资源名；同名取第一个。同时登记资源名 → 表情名 */
	private static Map<String, String> buildFaces(String list, String prefix, int first, Map<String, String> names) {
		Map<String, String> map = new HashMap<String, String>();
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String name = "[" + items[i] + "]";
			String res = prefix + (first + i);
			if (!map.containsKey(name)) {
				map.put(name, res);
			}
			names.put(res, name);
		}
		return map;
	}
}
