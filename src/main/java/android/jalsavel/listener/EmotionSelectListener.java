package android.jalsavel.listener;

/**
 * 表情面板（EmotionDialog）点选表情的回调。
 */
public interface EmotionSelectListener {

	/**
	 * 点了一个表情，参数为表情代码，例如 "[微笑]"，调用方把它插入输入框。
	 */
	void onEmotionSelected(String name);
}
