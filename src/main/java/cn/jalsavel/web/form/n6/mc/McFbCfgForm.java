package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * Feedback display settings for one company. Every field is a wrapper type, so an unset value
 * stays null and unboxing it throws NullPointerException.
 */
public class McFbCfgForm implements Serializable {

	/**
	 * Changing this number stops earlier serialized instances of this class from being read back.
	 */
	private static final long serialVersionUID = 291730482572567694L;

	private Integer compId; // 所属企业编号
	private Integer showType; // 显示形式 0 文字 1按钮形式
	private Integer showStyle; // 显示样式
	/**
	 * The meaning depends on showType: 1 is the right side for text but the first of seven slots
	 * for buttons.
	 */
	private Integer showPosition; // content. -1 左 0 中间 1 右 ,按钮 1-7(从左到右)
	private String themeColor; // 主体色
	private Integer marginLeft; // 左边距
	private Integer marginBottom; // 底部边距
	/**
	 * Add the codes to combine modes. For example, 10 = 2 + 8 selects WeChat and email, and
	 * (fbMode & 4) != 0 tests for SMS.
	 */
	private Integer fbMode; // 反馈联系方式,数字叠加 0 强制 1 会话 2 微信 4 短信 8 邮箱
	private String fbFormId; // 反馈表单编号

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	/**
	 * @return showType 显示形式 0 文字 1按钮形式
	 */
	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	/**
	 * @return showStyle 显示样式 0文字强制显示; 1文字不强制显示; 2按钮强制显示; 3按钮不强制显示;
	 */
	public Integer getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(Integer showStyle) {
		this.showStyle = showStyle;
	}

	/**
	 * @return showPosition content. -1 左 0 中间 1 右,按钮 1-7(从左到右)
	 */
	public Integer getShowPosition() {
		return showPosition;
	}

	public void setShowPosition(Integer showPosition) {
		this.showPosition = showPosition;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}

	public Integer getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(Integer marginLeft) {
		this.marginLeft = marginLeft;
	}

	public Integer getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(Integer marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * @return fbMode 反馈联系方式,数字叠加 0强制 1会话 2 微信 4短信 8邮箱
	 */
	public Integer getFbMode() {
		return fbMode;
	}

	public void setFbMode(Integer fbMode) {
		this.fbMode = fbMode;
	}

	public String getFbFormId() {
		return fbFormId;
	}

	public void setFbFormId(String fbFormId) {
		this.fbFormId = fbFormId;
	}

	@Override
	public String toString() {
		// Null fields are printed as the text "null".
		return "McFbCfgForm [compId=" + compId + ", showType=" + showType + ", showStyle=" + showStyle + ", showPosition=" + showPosition + ", themeColor=" + themeColor + ", marginLeft=" + marginLeft + ", marginBottom=" + marginBottom + ", fbMode=" + fbMode + ", fbFormId=" + fbFormId + "]";
	}

}
