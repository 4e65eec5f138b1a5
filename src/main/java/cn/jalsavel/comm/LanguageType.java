package cn.jalsavel.comm;

/**
 * 常用语语言。value 为提交给服务器、存入本地库的语言标识，name 为显示名称。
 */
public enum LanguageType {

	CHINESE("zh_CN", "简体中文"),
	CHINESETRADITIONAL("zh_TW", "繁體中文"),
	ENGLISH("en_US", "English");

	private final String value;
	private final String name;

	private LanguageType(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
