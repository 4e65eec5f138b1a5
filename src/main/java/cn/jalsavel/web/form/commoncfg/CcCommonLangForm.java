/*
 * Serializable bean for one saved quick-reply phrase: its title and text, a hotkey plus an
 * auxiliary hotkey, language, owning category id and name, owning agent, a reference to the
 * preceding phrase and a click counter. All access goes through plain getter and setter pairs with
 * no checks, so every field may be null.
 */
package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcCommonLangForm implements Serializable{
	/**
	 * Fixed stream version id; changing it stops previously serialized phrases from being read
	 * back.
	 */
	private static final long serialVersionUID = -596083632941673782L;


	private Long id;
	private String title;//标题
	private String hotkey;//热键
	private String assistHotKey;//辅助热键
	private String content;//内容
	private Integer belongType;
	private String languageType;
	/**
	 * Same Integer type as CcCommonLangTypeForm.typeId; typeNmName carries that category's name
	 * alongside it and is not looked up here.
	 */
	private Integer typeId;//分类id
	private Integer compCsId;//客服id
	private String typeNmName;//分类名字
	/**
	 * Holds the id of another phrase in the same Long type as id; it is null when unset, and
	 * nothing here checks that the referenced phrase exists.
	 */
	private Long preId;//前一个常用语id
	/**
	 * Boxed Long that is null until set, so incrementing the count needs a null check before
	 * unboxing.
	 */
	private Long clickNum;//点击次数
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHotkey() {
		return hotkey;
	}
	public void setHotkey(String hotkey) {
		this.hotkey = hotkey;
	}
	public String getAssistHotKey() {
		return assistHotKey;
	}
	public void setAssistHotKey(String assistHotKey) {
		this.assistHotKey = assistHotKey;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getBelongType() {
		return belongType;
	}
	public void setBelongType(Integer belongType) {
		this.belongType = belongType;
	}
	public String getLanguageType() {
		return languageType;
	}
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
	public Integer getTypeId() {
		return typeId;
	}
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
	public Integer getCompCsId() {
		return compCsId;
	}
	public void setCompCsId(Integer compCsId) {
		this.compCsId = compCsId;
	}
	public String getTypeNmName() {
		return typeNmName;
	}
	public void setTypeNmName(String typeNmName) {
		this.typeNmName = typeNmName;
	}
	public Long getPreId() {
		return preId;
	}
	public void setPreId(Long preId) {
		this.preId = preId;
	}
	public Long getClickNum() {
		return clickNum;
	}
	public void setClickNum(Long clickNum) {
		this.clickNum = clickNum;
	}


}
