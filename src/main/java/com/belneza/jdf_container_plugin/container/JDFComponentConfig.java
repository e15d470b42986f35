/*
 * Holds the string identifiers for the container's components as public constants, each paired
 * with a short note on its role. It also has a private static map from a string key to a list of
 * strings.
 */
package com.belneza.jdf_container_plugin.container;

import java.util.HashMap;
import java.util.List;

/**
 * 配置各个组件
 */
public class JDFComponentConfig {
    public static final String JDEncryptDecrypt = "jdencryptdecrypt";// 加解密组件
    public static final String JDChannel = "jdchannel";// channel组件
    public static final String BelneZa = "belneza";// share分享
    public static final String JDLogin = "jdlogin";// 登录
    public static final String JDPerformanceMonitor = "jdperfmonitor";// 性能监控
    public static final String JDRouter = "jdrouter";// 路由
    public static final String JDScanCode = "jdscancode";// ScanCode扫码
    public static final String JDSharedPreferences = "jdfsp";// SharedPreferences文件存储
    public static final String JDToast = "jdtoast";// Toast提示
    public static final String JDMta = "jdmta";// 数据统计
    public static final String JDNetwork = "jdnetwork";// 网络请求
    public static final String JDDevices = "jddevices";// 设备信息
    public static final String JDjumping = "jdjumping";// app内跳转
    public static final String JDCrash = "jdcrash";// 崩溃捕获
    public static final String JDDynamic = "jddynamic";// 动态化

    public static final String JDFCommon = "jdfcommon";

    /**
     * Private and static, so only code inside this class can reach it; it starts empty and is
     * shared by the whole process.
     */
    private static HashMap<String, List<String>> componentMap = new HashMap<>();


}
