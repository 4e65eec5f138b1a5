/*
 * Serializable holder for what a chat session shows and routes by: the customer's icon and name, a
 * note or queue position, a link, the channel, a key, a token and free-form extra, payload and
 * attribute values. The fields are reached only through plain getters and setters with no checks.
 * ChannelType gives each channel a fixed integer code.
 */
package android.jalsavel.y2k17.model;

import java.io.Serializable;
import java.util.Map;

public class SessionInfo implements Serializable {

    /**
     * 客户头像
     */
    private String icon;

    /**
     * 客户名称
     */
    private String name;

    /**
     * 注释/队列位置
     */
    private String content;

    /**
     * 目标链接
     */
    private String url;

    /**
     * 标签
     */
    private Object extra;

    /**
     * 访客附加信息
     */
    private Object payload;

    /**
     * 渠道
     */
    private SessionInfo.ChannelType channel;

    /**
     * 分配key
     */
    private String key;

    /**
     * toKen
     */
    private String token;

    /**
     * Returns the same map reference last passed to setAttributes, or null if none was set.
     */
    public Map getAttributes() {
        return attributes;
    }

    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    /**
     * 自定义属性
     */
    private Map attributes;

    public SessionInfo.ChannelType getChannel() {
        return channel;
    }

    public void setChannel(SessionInfo.ChannelType channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Each constant carries an explicit code from 0 to 5 in declaration order, for example SDK is
     * 2. Code that needs the number should use getValue rather than ordinal so reordering the
     * constants does not change the codes.
     */
    public enum ChannelType {
        Web(0),
        Wx(1),
        SDK(2),
        WeApp(3),
        MicroBlog(4),
        DouYin(5);
        private int value;

        ChannelType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }
}
