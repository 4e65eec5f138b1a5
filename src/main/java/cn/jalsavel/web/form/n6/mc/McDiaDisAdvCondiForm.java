/*
 * Holds one display-rule condition: the String keys condiId and advId, the Integer compId, and
 * three Strings for type, comparison and content. McDiaDisAdvForm keeps a list of these, and its
 * own advId has the same name and type as the advId here.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * 显示规则
 *
 */
public class McDiaDisAdvCondiForm implements Serializable {

	private static final long serialVersionUID = -7802284288780069664L;
	//主键
	private String condiId;
	//专属Id
	private String advId;
	//企业Id
	private Integer compId;
	//条件类型  	
	private String  condiType;
	//条件判断符
	private String  condiJudge;
	//条件内容  	
	private String  condiContent;
	
	public String getCondiId() {
		return condiId;
	}
	public void setCondiId(String condiId) {
		this.condiId = condiId;
	}
	public String getAdvId() {
		return advId;
	}
	public void setAdvId(String advId) {
		this.advId = advId;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public String getCondiType() {
		return condiType;
	}
	public void setCondiType(String condiType) {
		this.condiType = condiType;
	}
	public String getCondiJudge() {
		return condiJudge;
	}
	public void setCondiJudge(String condiJudge) {
		this.condiJudge = condiJudge;
	}
	/**
	 * condiType, condiJudge and condiContent are free text; nothing checks that the comparison
	 * fits the type or that the content is non-empty.
	 */
	public String getCondiContent() {
		return condiContent;
	}
	public void setCondiContent(String condiContent) {
		this.condiContent = condiContent;
	}
}
