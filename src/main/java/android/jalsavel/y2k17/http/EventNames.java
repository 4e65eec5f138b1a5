package android.jalsavel.y2k17.http;

/**
 * 事件集合
 */
public class EventNames {
    // 访客变化事件
    public static final String visitorChange = "VisitorChange";
}
