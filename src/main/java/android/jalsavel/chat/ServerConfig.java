/*
 * Loads a UI text table and a server address list from raw resources, then hands out addresses one
 * at a time with an attempt counter for each. init reads the en table for Locale.US and the zh
 * table for any other locale into the instance's Properties, then calls loadServers, which fills
 * the static list. nextServer, isValidServer and recordAttempt are static and read that same list,
 * so they see addresses only after init or loadServers has run. recordAttempt marks the current
 * index as tried, and the next nextServer call moves past it when more than one address exists.
 */
package android.jalsavel.chat;

import android.comm.exception.ClientException;
import android.content.Context;
import android.content.res.Configuration;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FileXorCipher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 服务器配置管理类
 * <p>
 * 负责多语言资源加载、服务器地址列表加载，
 * 以及服务器切换逻辑和尝试次数记录。
 */
public class ServerConfig {
    private static ServerConfig instance = new ServerConfig();
    private Properties properties = new Properties();

    /**
     * Addresses in file order; currentIndex and the keys of retryCounts are positions in this
     * list, not addresses.
     */
    private static List<String> serverList = new ArrayList<String>();
    private static int currentIndex = 0;
    private static Map<Integer, Integer> retryCounts = new HashMap<Integer, Integer>();

    private ServerConfig() {
    }

    /**
     * 获取单例实例
     *
     * @return ServerConfig 实例
     */
    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * 初始化（加载多语言和服务器列表）
     * 
     * @param ctx Android Context 用于读取资源文件
     */
    public void init(Context ctx) {
        try {
            InputStream inputStream;
            Configuration config = ctx.getResources().getConfiguration();
            Locale currentLocale = config.locale;
            // Locale.equals compares the whole locale, so only en_US picks the English table;
            // en_GB, for example, falls through to zh.
            if (currentLocale.equals(Locale.US)) {
                inputStream = ctx.getResources().openRawResource(R.raw.en);
            } else {
                inputStream = ctx.getResources().openRawResource(R.raw.zh);
            }
            properties.load(inputStream);
            inputStream.close();
            // This sits inside the same try, so a failure while reading the text table skips
            // loading the server list as well.
            loadServers(ctx);
        } catch (Exception e) {
            CommonUtil.logError("初始化多语言出错", e);
        }
    }

    /**
     * 获取多语言属性
     * 
     * @param propertyKey 属性键
     * @return 对应的属性值，不存在返回空字符串
     */
    public String getProperty(String propertyKey) {
        String property = properties.getProperty(propertyKey);
        if (property == null) {
            return "";
        }
        return property;
    }

    /**
     * 加载服务器列表
     * 
     * @param ctx Android Context 用于读取资源文件
     */
    public void loadServers(Context ctx) {
        try {
            InputStream inputStream = ctx.getResources().openRawResource(R.raw.ksl);
            // Clearing first makes a second call replace the list rather than append to it;
            // currentIndex is kept, and nextServer wraps it to 0 if the new list is shorter.
            serverList.clear();

            String[] serverArr = FileXorCipher.xorStreamToString(inputStream).split("\n");
            for (String server : serverArr) {
                // Only the text before the first ';' is kept, so "host1;x" gives "host1" and a
                // trailing '\r' after the ';' is dropped with the rest. A line without ';' makes
                // indexOf return -1 and substring throw, which ends the loop in the catch below,
                // keeping the lines read so far.
                String serverName = server.substring(0, server.indexOf(";"));
                if (CommonUtil.isNotEmpty(serverName)) {
                    serverList.add(serverName);
                }
            }
            inputStream.close();
            String info = "初始化客服端http登录地址 成功：" + serverList;
            CommonUtil.logInfo("http", info);
        } catch (Exception e) {
            CommonUtil.logError("加载客服端http登录地址", new ClientException(e));
        }
    }

    /**
     * 获取当前应使用的服务器地址（当前地址已尝试过时切换到下一个）
     * 
     * @return 服务器地址，失败返回 null
     */
    public static String nextServer() {
        String server = null;
        try {
            int infoNum = serverList.size();
            // The index moves on only when the current one already has an attempt recorded and
            // there is more than one address; with one address it is returned every time. Example:
            // 3 addresses, currentIndex 2, retryCounts {2=1} gives index 3, which is wrapped to 0
            // below.
            if (CommonUtil.intValueOfObject(retryCounts.get(currentIndex)) >= 1 && infoNum > 1) {
                currentIndex++;
            }
            if (currentIndex >= infoNum) {
                currentIndex = 0;
            }
            String info = "获取一个客服端http登录地址2 indexNo：" + currentIndex;
            CommonUtil.logInfo("http", info);
            // An empty list yields null instead of calling get.
            server = infoNum > 0 ? serverList.get(currentIndex) : null;
            info = "获取一个客服端http登录地址2 成功：" + server;
            CommonUtil.logInfo("http", info);
        } catch (Exception e) {
            CommonUtil.logError("获取一个客服端http登录地址2", new ClientException(e));
        }
        return server;
    }

    /**
     * 验证服务器地址是否在服务器列表中
     * 
     * @param server 待验证的服务器地址
     * @return 是否为有效地址
     */
    public static boolean isValidServer(String server) {
        boolean isNotify = false;
        // A null server, an empty string or an empty list all give false without looping.
        if (server != null && !"".equals(server.toString()) && serverList != null && serverList.size() != 0) {
            try {
                for (String ksl : serverList) {
                    // This is an exact, case-sensitive string match against a loaded address.
                    if (server.equals(ksl)) {
                        isNotify = true;
                        break;
                    }
                }
            } catch (Exception e) {
                CommonUtil.logError("验证最后一个http登录地址是否正确", new ClientException(e));
            }
        }
        return isNotify;
    }

    /**
     * 记录当前服务器的尝试次数
     */
    public static void recordAttempt() {
        // Counts are kept per list index. Example: with two addresses, index 0 goes from 0 to 1,
        // so the next nextServer call returns index 1, which is then reused until an attempt is
        // recorded for it too.
        int count = CommonUtil.intValueOfObject(retryCounts.get(currentIndex));
        retryCounts.put(currentIndex, (count + 1));
    }

}
