package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 部门
 */
public class McDepartmentInfoForm implements Serializable {

	private static final long serialVersionUID = -1549902364853421926L;

	private Integer deptId; // 部门ID
	private String deptName; // 部门名称

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
