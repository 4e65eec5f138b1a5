/*
 * Replacement server for local runs and tests (not part of the app): the server's state, loaded
 * from the data file agents.properties shipped beside this class (companies, sites, departments,
 * agents, client versions), plus id and login-code generation.
 */
package stubs.server;

import cn.jalsavel.web.form.generalmanage.GmCsErrorLogForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 服务器数据。数据文件的格式见 agents.properties 的注释。
 */
public class ServerData {

	/** 数据文件在源码树中的位置（从项目根目录运行时） */
	public static final String DEFAULT_FILE = "stubs/stubs/server/agents.properties";
	/** 指定数据文件的系统属性 */
	public static final String FILE_PROPERTY = "stubs.server.data";

	final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();

	/** 低于此版本的客户端不能使用（versionRespType 3，登录返回 1257）；null 表示不限 */
	String minVersion;
	/** 最新版本；客户端低于它时提示更新（versionRespType 2） */
	String latestVersion;
	String updateLink;
	String updateInfo;

	/** 客户端上传的错误日志（cs_cus_errorlog；登录前上传的没有公司） */
	final List<GmCsErrorLogForm> errorLogs = new ArrayList<GmCsErrorLogForm>();
	/** 安装统计（statinstall.php）：设备 MAC 地址 */
	final Set<String> installs = new LinkedHashSet<String>();
	/** 推荐的应用：ID -> {名称, 简介} */
	final TreeMap<Integer, String[]> recommends = new TreeMap<Integer, String[]>();

	private final SecureRandom random = new SecureRandom();
	/** 同一进程里的各个服务器共用，编号不会重复（测试先后启动好几个服务器，客户端的内存还留着前一个的访客） */
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	/**
	 * 读默认数据文件：系统属性 stubs.server.data 指定的文件，其次当前目录下的
	 * stubs/stubs/server/agents.properties，最后类路径上的 /stubs/server/agents.properties。
	 */
	public static ServerData loadDefault() throws IOException {
		String path = System.getProperty(FILE_PROPERTY);
		if (path != null && path.length() > 0) {
			return load(new File(path));
		}
		File file = new File(DEFAULT_FILE);
		if (file.isFile()) {
			return load(file);
		}
		InputStream in = ServerData.class.getResourceAsStream("agents.properties");
		if (in == null) {
			throw new IOException("找不到数据文件：" + file.getAbsolutePath() + "（可用 -D" + FILE_PROPERTY + "=... 指定）");
		}
		try {
			return load(in);
		} finally {
			in.close();
		}
	}

	public static ServerData load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return load(in);
		} finally {
			in.close();
		}
	}

	public static ServerData load(InputStream in) throws IOException {
		Properties props = new Properties();
		Reader reader = new InputStreamReader(in, "UTF-8");
		props.load(reader);
		ServerData data = new ServerData();
		data.read(props);
		return data;
	}

	private void read(Properties p) {
		minVersion = trimToNull(p.getProperty("version.min"));
		latestVersion = trimToNull(p.getProperty("version.latest"));
		updateLink = trimToNull(p.getProperty("version.updateLink"));
		updateInfo = trimToNull(p.getProperty("version.updateInfo"));

		RecommendSide.read(p, recommends);
		for (String compText : split(p.getProperty("companies"))) {
			Integer compId = Integer.valueOf(compText);
			String prefix = "company." + compId + ".";
			Company company = new Company(compId);
			company.name = p.getProperty(prefix + "name", String.valueOf(compId));
			boolean first = true;
			for (String siteText : split(p.getProperty(prefix + "sites"))) {
				String[] pair = siteText.split(":", 2);
				McCompanySiteInfoForm site = new McCompanySiteInfoForm();
				site.setSiteId(Integer.valueOf(pair[0].trim()));
				site.setSiteName(pair.length > 1 ? pair[1].trim() : pair[0].trim());
				site.setIsDefault(Boolean.valueOf(first));
				first = false;
				company.sites.add(site);
			}
			for (String deptText : split(p.getProperty(prefix + "depts"))) {
				String[] pair = deptText.split(":", 2);
				McDepartmentInfoForm dept = new McDepartmentInfoForm();
				dept.setDeptId(Integer.valueOf(pair[0].trim()));
				dept.setDeptName(pair.length > 1 ? pair[1].trim() : pair[0].trim());
				company.depts.add(dept);
			}
			company.features = toArray(split(p.getProperty(prefix + "features")));
			// 客户端按二分查找功能名，要排好序
			java.util.Arrays.sort(company.features);
			company.cardColumns = p.getProperty(prefix + "cardColumns");

			for (String loginName : split(p.getProperty(prefix + "agents"))) {
				String ap = "agent." + compId + "." + loginName + ".";
				String idText = trimToNull(p.getProperty(ap + "customerId"));
				if (idText == null) {
					throw new IllegalArgumentException("数据文件缺少 " + ap + "customerId");
				}
				Agent agent = new Agent(company, loginName, Integer.valueOf(idText));
				agent.password = p.getProperty(ap + "password", "");
				agent.userName = p.getProperty(ap + "userName", loginName);
				agent.nickName = p.getProperty(ap + "nickName", agent.userName);
				agent.signature = trimToNull(p.getProperty(ap + "signature"));
				String dept = trimToNull(p.getProperty(ap + "deptId"));
				agent.deptId = dept == null ? null : Integer.valueOf(dept);
				String userType = trimToNull(p.getProperty(ap + "userType"));
				agent.userType = userType == null ? null : Integer.valueOf(userType);
				agent.dynamicNumber = trimToNull(p.getProperty(ap + "dynamicNumber"));
				agent.disabled = "true".equalsIgnoreCase(trimToNull(p.getProperty(ap + "disabled")));
				agent.voiceprint = "true".equalsIgnoreCase(trimToNull(p.getProperty(ap + "voiceprint")));
				if (agent.voiceprint) {
					agent.voiceTime = new java.util.Date();
				}
				agent.privileges = toArray(split(p.getProperty(ap + "privileges")));
				agent.monitors = split(p.getProperty(ap + "monitors"));
				company.agents.put(loginName, agent);
			}
			CommonWordSide.read(p, company);
			WeixinSide.read(p, company);
			companies.put(compId, company);
		}
	}

	public Company getCompany(Integer compId) {
		return compId == null ? null : companies.get(compId);
	}

	public List<Company> getCompanies() {
		return new ArrayList<Company>(companies.values());
	}

	/** 按公司和客服ID找客服 */
	public Agent findAgent(Integer compId, Integer customerId) {
		Company company = getCompany(compId);
		return company == null ? null : company.getAgentById(customerId);
	}

	/** 新的登录码：32 位十六进制随机串 */
	String newLoginCode() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 记录编号（留言、日志、消息记录等），单调递增 */
	Long nextId() {
		return Long.valueOf(ids.incrementAndGet());
	}

	/**
	 * 比较两个版本号（按点分的数字段比较，缺的段按 0）："1.2" &lt; "1.10"。
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("[^0-9]+");
		String[] pb = b.trim().split("[^0-9]+");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long va = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0L;
			long vb = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0L;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/** 客户端版本是否低于最低版本（版本为空时不算） */
	boolean isBelowMinimum(String version) {
		return minVersion != null && version != null && version.trim().length() > 0
				&& compareVersions(version, minVersion) < 0;
	}

	/** 客户端版本是否低于最新版本 */
	boolean isBelowLatest(String version) {
		return latestVersion != null && version != null && version.trim().length() > 0
				&& compareVersions(version, latestVersion) < 0;
	}

	static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		if (text == null) {
			return list;
		}
		for (String part : text.split(",")) {
			String t = part.trim();
			if (t.length() > 0) {
				list.add(t);
			}
		}
		return list;
	}

	private static String[] toArray(List<String> list) {
		return list.toArray(new String[list.size()]);
	}

	static String trimToNull(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		return t.length() == 0 ? null : t;
	}
}
