/*
 * Collects the string keys that name device queries and settings: values to read (vendor, model,
 * SN, IMSI, IMEI, ICCID), system actions and toggles (power, screens, bars, NFC, GPS, mobile
 * data), and parameter names that accompany some of those actions. The class holds only public
 * static final String fields, with no methods and no state. Each field is a compile-time constant,
 * so Java copies its value into every class that reads it, and a changed value takes effect there
 * only after those classes are recompiled. Casing varies: early query keys are lowercase words,
 * most later keys repeat the field name in capitals, and some differ, such as SETTING_WIFI_SWITCH
 * holding "SETTING_WIFI_OPEN".
 */
package com.dorvafen.yapi.engine;

/**
 * 获取设备设置相关的参数常量
 */
public class DeviceInfoConstrants {
    /**
     * 系统零件参数请求类型：获取硬件厂商
     */
    public static final String COMMOM_VENDOR = "vendor";//硬件厂商
    /**
     * 系统零件参数请求类型：获取机型
     */
    public static final String COMMOM_MODEL = "model";//机型
    /**
     * 系统零件参数请求类型：扩展机型
     */
    public static final String COMMOM_MODEL_EX = "COMMOM_MODEL_EX";//扩展机型
    /**
     * 系统零件参数请求类型：获取sn号
     */
    public static final String COMMOM_SN = "sn";//SN号
    /**
     * 系统零件参数请求类型：获取tid号
     */
    public static final String TID_SN = "tid_sn";
    /**
     * 系统零件参数请求类型：获取hardware信息
     */
    public static final String COMMOM_HARDWARE = "hardware";//hardware信息
    /**
     * 系统零件参数请求类型：获取硬件版本信息
     */
    public static final String COMMOM_HARDWARE_VER = "HardwareVer";//硬件版本信息
    /**
     * 系统零件参数请求类型：获取操作系统版本号
     */
    public static final String COMMOM_OS_VER = "os_ver";//操作系统版本号
    /**
     * 系统零件参数请求类型：获取服务版本号
     */
    public static final String COMMON_SERVICE_VER = "service_ver";  //外设服务版本号
    /**
     * 系统零件参数请求类型：获取服务版本名
     */
    public static final String COMMON_SERVICE_VER_NAME = "service_ver_name"; //外设服务版本名
    /**
     * 获取系统是否支持通用签名
     */
    public static final String IS_COMM_SIG = "is_common_sig";
    /**
     * 获取系统是否支持中国加密算法
     */
    public static final String IS_SUPPORT_CHN_CRYPT_ALG = "is_support_chn_crypt_alg";
    /**
     * 获取系统是否支持脚本打印
     */
    public static final String IS_SUPPORT_SCRIPT_PRINT = "is_support_script_print";
    /**
     * 获取系统是否支持wifi探针
     */
    public static final String IS_SUPPORT_WIFIPROBE = "is_support_wifiprobe";

    /**
     * 强制进入sleep
     * 外设系统参数名称
     */
    public static final String FORCE_SLEEP = "FORCE_SLEEP";
    /**
     * 关机！！！！！！！！
     */
    public static final String POWER_OFF = "POWER_OFF";
    /**
     * 重启设备
     */
    public static final String REBOOT = "REBOOT";
    /**
     * 灭键盘灯
     */
    public static final String KEYBOARD_LIGHT_OFF = "KEYBOARD_LIGHT_OFF";
    /**
     * 开键盘灯
     */
    public static final String KEYBOARD_LIGHT_ON = "KEYBOARD_LIGHT_ON";
    /**
     * 关闭副显
     */
    public static final String CLOSE_AUXLCD = "CLOSE_AUXLCD";
    /**
     * 副显背光
     */
    public static final String LIGHT_AUXLCD = "LIGHT_AUXLCD";
    /**
     * 显示副屏
     */
    public static final String SHOW_AUXLCD = "SHOW_AUXLCD";
    /**
     * 刷新副屏
     */
    public static final String FLUSH_AUXLCD = "FLUSH_AUXLCD";
    /**
     * 副显发送色值
     */
    public static final String AUX_LCD_RGB = "AUX_LCD_RGB";
    /**
     * 副显尺寸
     */
    public static final String AUX_LCD_SIZE = "AUX_LCD_SIZE";
    /**
     * 副显提交bitmap
     */
    public static final String AUXLCD_BITMAP = "AUXLCD_BITMAP";
    /**
     * 屏幕亮度模式-自动
     */
    public static final String SCREEN_BRIGHTNESS_MODE_AUTOMATIC = "SCREEN_BRIGHTNESS_MODE_AUTOMATIC";
    /**
     * 屏幕亮度模式-手动
     */
    public static final String SCREEN_BRIGHTNESS_MODE_MANUAL = "SCREEN_BRIGHTNESS_MODE_MANUAL";
    /**
     * 屏幕亮度
     */
    public static final String SCREEN_BRIGHTNESS = "SCREEN_BRIGHTNESS";
    /**
     * 屏幕亮度值
     */
    public static final String SCREEN_BRIGHTNESS_VALUE = "SCREEN_BRIGHTNESS_VALUE";
    /**
     * 禁用电源键
     */
    public static final String POWER_BUTTON_DISABLE = "POWER_BUTTON_DISABLE";
    /**
     * 启用电源键
     */
    public static final String POWER_BUTTON_ENABLE = "POWER_BUTTON_ENABLE";
    /**
     * 启用状态栏
     */
    public static final String ENABLE_STATUS_BAR = "ENABLE_STATUS_BAR";
    /**
     * 禁用状态栏
     */
    public static final String DISABLE_STATUS_BAR = "DISABLE_STATUS_BAR";
    /**
     * 启用导航栏
     */
    public static final String ENABLE_NAVI_BAR = "ENABLE_NAVI_BAR";
    /**
     * 禁用导航栏
     */
    public static final String DISABLE_NAVI_BAR = "DISABLE_NAVI_BAR";
    /**
     * 禁用home
     */
    public static final String DISABLE_HOME = "DISABLE_HOME";
    /**
     * 启用home
     */
    public static final String ENABLE_HOME = "ENABLE_HOME";
    /**
     * 获取NFC状态
     */
    public static final String SYSTEM_NFC_STATUS = "SYSTEM_NFC_STATUS";
    /**
     * 启用NFC
     */
    public static final String SYSTEM_NFC_ENABLE = "SYSTEM_NFC_ENABLE";
    /**
     * 禁用NFC
     */
    public static final String SYSTEM_NFC_DISABLE = "SYSTEM_NFC_DISABLE";
    /**
     * 禁用GPS
     */
    public static final String SYSTEM_GPS_DISABLE = "SYSTEM_GPS_DISABLE";
    /**
     * 启用GPS
     */
    public static final String SYSTEM_GPS_ENABLE = "SYSTEM_GPS_ENABLE";
    /**
     * 禁用移动数据
     */
    public static final String MOBILE_DATA_DISABLE = "MOBILE_DATA_DISABLE";
    /**
     * 启用移动数据
     */
    public static final String MOBILE_DATA_ENABLE = "MOBILE_DATA_ENABLE";
    /**
     * 开启全面屏手势
     */
    public static final String ENABLE_FULL_KEY_MODE = "ENABLE_FULL_KEY_MODE";
    /**
     * 关闭全面屏手势
     */
    public static final String DISABLE_FULL_KEY_MODE = "DISABLE_FULL_KEY_MODE";
    /**
     * 开启状态栏下拉
     */
    public static final String STATUS_BAR_HIDE_CONTENT_ENABLE = "STATUS_BAR_HIDE_CONTENT_ENABLE";
    /**
     * 关闭状态栏下拉
     */
    public static final String STATUS_BAR_HIDE_CONTENT_DISABLE = "STATUS_BAR_HIDE_CONTENT_DISABLE";
    /**
     * 获取CPUID
     */
    public static final String CPUID = "CPUID";
    /**
     * 获取Device HardWare Version
     */
    public static final String DEV_HW = "DEV_HW";
    /**
     * 获取Device FirmWare Version
     */
    public static final String DEV_FW = "DEV_FW";
    /**
     * WIFI开关
     */
    public static final String SETTING_WIFI_SWITCH = "SETTING_WIFI_OPEN";
    /**
     * 设置SIM卡槽
     */
    public static final String SETTING_SIM_SLOT = "SETTING_SIM_SLOT";
    /**
     * 获取SIM卡的IMSI
     */
    public static final String IMSI = "IMSI";
    /**
     * Companion to IMSI with its own distinct value, so the two keys name separate requests; IMEI2
     * and ICCID2 below follow the same pairing.
     */
    public static final String IMSI2 = "IMSI2";
    /**
     * 获取IMEI
     */
    public static final String IMEI = "IMEI";
    /**
     * Paired with IMEI in the same way that IMSI2 pairs with IMSI.
     */
    public static final String IMEI2 = "IMEI2";
    /**
     * 获取ICCID
     */
    public static final String ICCID = "ICCID";
    /**
     * Paired with ICCID in the same way that IMSI2 pairs with IMSI.
     */
    public static final String ICCID2 = "ICCID2";

    /**
     * 睡眠时间
     */
    public static final String SLEEP_TIME = "SLEEP_TIME";
    /**
     * 限制其他应用，勿打扰
     */
    public static final String APP_DISTURB = "APP_DISTURB";
    /**
     * 授予应用权限
     */
    public static final String GRANT_PERMISSION = "GRANT_PERMISSION";
    /**
     * A parameter name that goes with the GRANT_PERMISSION action and carries the target package,
     * kept separate from the action key itself.
     */
    public static final String GRANT_PERMISSION_PACKAGENAME = "GRANT_PERMISSION_PACKAGENAME";
    /**
     * The parameter name for the list of permissions that accompanies GRANT_PERMISSION and
     * GRANT_PERMISSION_PACKAGENAME.
     */
    public static final String GRANT_PERMISSION_PERMISSIONLIST = "GRANT_PERMISSION_PERMISSIONLIST";
    /**
     * 单行LCD显示段码文本接口
     */
    public static final String SET_SEGMENT_CODE_LCD_TEXT = "SET_SEGMENT_CODE_LCD_TEXT";
    /**
     * 单行LCD显示段码鼓点等Icon
     */
    public static final String SET_SEGMENT_CODE_LCD = "SET_SEGMENT_CODE_LCD";
    /**
     * 设置oom阈值 白名单
     */
    public static final String OOM_ADJUSTER_WHITE_LIST = "OOM_ADJUSTER_WHITE_LIST";
    /**
     * 设置设置项密码
     */
    public static final String SET_SETTING_MENU_PASSWORD = "SET_SETTING_MENU_PASSWORD";
    /**
     * From here to SETTING_MENU_PASSWORD_RESET_DASHBOARD, values are lowercase settings-entry
     * identifiers rather than capitalized field names; they name menu entries used with the
     * menu-password keys above, not actions.
     */
    public static final String SETTING_MENU_PASSWORD_UNINSTALL_APP = "uninstall_app_password";
    public static final String SETTING_MENU_PASSWORD_TOP_LEVEL_ACCOUNTS = "top_level_accounts";
    public static final String SETTING_MENU_PASSWORD_TOP_LEVEL_SECURITY = "top_level_security";
    public static final String SETTING_MENU_PASSWORD_PHONE_LANGUAGE = "phone_language";
    /**
     * The '$' is an ordinary character in a Java string literal, not interpolation. The value must
     * stay exactly as written, including the package path and the nested class name after the '$'.
     */
    public static final String SETTING_MENU_PASSWORD_DEVELOP = "dashboard_tile_pref_com.android.settings.Settings$DevelopmentSettingsDashboardActivity";
    /**
     * Another lowercase entry identifier of the same kind as SETTING_MENU_PASSWORD_UNINSTALL_APP.
     */
    public static final String SETTING_MENU_PASSWORD_RESET_DASHBOARD = "reset_dashboard";
    /**
     * 设置密码菜单列表
     */
    public static final String SET_SETTING_MENU_PASSWORD_LIST = "SET_SETTING_MENU_PASSWORD_LIST";
    /**
     * 设置pos菜单可见接口
     */
    public static final String SET_POS_MENU = "SET_POS_MENU";
    /**
     * POS_MENU_ values drop the field prefix, so POS_MENU_WIFI holds "WIFI"; code comparing
     * strings sees only that short value.
     */
    public static final String POS_MENU_WIFI = "WIFI";
    public static final String POS_MENU_BT = "BT";
    public static final String POS_MENU_SIM = "SIM";
    public static final String POS_MENU_DATA_USAGE = "DATA_USAGE";
    public static final String POS_MENU_DISPLAY = "DISPLAY";
    public static final String POS_MENU_LOCATION = "LOCATION";
    public static final String POS_MENU_PRIVACY = "PRIVACY";
    public static final String POS_MENU_ACCESSIBILITY = "ACCESSIBILITY";
    public static final String POS_MENU_BATTERY = "BATTERY";
    public static final String POS_MENU_PASSWORD = "PASSWORD";
    public static final String POS_MENU_STORAGE = "STORAGE";
    public static final String POS_MENU_PRINTING = "PRINTING";
    public static final String POS_MENU_UPDATES = "UPDATES";
    public static final String POS_MENU_LANGUAGE = "LANGUAGE";
    public static final String POS_MENU_DATE = "DATE";
    public static final String POS_MENU_ABOUT = "ABOUT";
    public static final String POS_MENU_ACCOUNTS = "ACCOUNTS";
    public static final String POS_MENU_NOTIFICATION = "NOTIFICATION";
    public static final String POS_MENU_APPS = "APPS";
    public static final String POS_MENU_MEMORY = "MEMORY";
    /**
     * Follows the same short-value rule, holding "GOOGLE".
     */
    public static final String POS_MENU_GOOGLE = "GOOGLE";
    public static final String POS_MENU_RKI_DOWNLOAD = "RKI_DOWNLOAD";
    public static final String POS_MENU_SECURITY = "SECURITY";
    public static final String POS_MENU_MORE = "MORE";
    public static final String POS_MENU_BT_TETHER = "BT_TETHER";
    public static final String POS_MENU_GL_AIRPLANE = "GL_AIRPLANE";
    /**
     * Quick-settings keys keep "QS_" in their value, so "QS_WIFI" differs from the "WIFI" held by
     * POS_MENU_WIFI.
     */
    public static final String POS_MENU_QS_WIFI = "QS_WIFI";
    public static final String POS_MENU_QS_BT = "QS_BT";
    public static final String POS_MENU_QS_DATA = "QS_DATA";
    public static final String POS_MENU_QS_INVERSION = "QS_INVERSION";
    public static final String POS_MENU_QS_SAVER = "QS_SAVER";
    public static final String POS_MENU_QS_ROTATION = "QS_ROTATION";
    public static final String POS_MENU_QS_FLASHLIGHT = "QS_FLASHLIGHT";
    public static final String POS_MENU_QS_LOCATION = "QS_LOCATION";
    public static final String POS_MENU_QS_AIRPLANE = "QS_AIRPLANE";
    public static final String POS_MENU_QS_CAST = "QS_CAST";
    public static final String POS_MENU_QS_HOTSPOT = "QS_HOTSPOT";
    public static final String POS_MENU_QS_DND = "QS_DND";
    public static final String POS_MENU_QS_BATTERY = "QS_BATTERY";
    public static final String POS_MENU_QS_SETTING = "QS_SETTING";
    public static final String POS_MENU_QS_EDIT = "QS_EDIT";
    public static final String POS_MENU_QS_LTE = "QS_LTE";
    /**
     * Departs from the short-value rule: this value keeps the full prefix, "POS_MENU_MAP".
     */
    public static final String POS_MENU_MAP = "POS_MENU_MAP";

    /**
     * 设置NavigationBar按键接口
     */
    public static final String SET_NAVI_BAR_KEY = "SET_NAVI_BAR_KEY";
    /**
     * Names the back key for the SET_NAVI_BAR_KEY setting; HOME and RECENT follow, each with a
     * value equal to its field name.
     */
    public static final String SET_NAVI_BAR_KEY_BACK = "SET_NAVI_BAR_KEY_BACK";
    public static final String SET_NAVI_BAR_KEY_HOME = "SET_NAVI_BAR_KEY_HOME";
    public static final String SET_NAVI_BAR_KEY_RECENT = "SET_NAVI_BAR_KEY_RECENT";
    /**
     * 开机自启
     */
    public static final String AUTO_START_APP_ENABLE = "AUTO_START_APP_ENABLE";
    /**
     * Disable is its own key rather than a flag on AUTO_START_APP_ENABLE, so enabling and
     * disabling use two different strings.
     */
    public static final String AUTO_START_APP_DISABLE = "AUTO_START_APP_DISABLE";
    /**
     * The parameter name for the package that the auto-start keys refer to.
     */
    public static final String AUTO_START_APP_PACKAGE = "AUTO_START_APP_PACKAGE";
    /**
     * 守护
     */
    public static final String KIOSK_MODE_ENABLE = "KIOSK_MODE_ENABLE";
    /**
     * Kiosk mode likewise uses separate keys to enable and disable it.
     */
    public static final String KIOSK_MODE_DISABLE = "KIOSK_MODE_DISABLE";
    /**
     * The parameter name for the package that kiosk mode applies to.
     */
    public static final String KIOSK_MODE_PACKAGE = "KIOSK_MODE_PACKAGE";
    /**
     * The parameter name for the kiosk-mode password value.
     */
    public static final String KIOSK_MODE_PASSWORD = "KIOSK_MODE_PASSWORD";
    /**
     * Sits in the kiosk group, but its value names a power-save package list and differs from
     * SET_APP_POWER_SAVE_WHITE.
     */
    public static final String POWER_SAVE_WHITE_PACKAGE_NAME_LIST = "POWER_SAVE_WHITE_PACKAGE_NAME_LIST";
    /**
     * 设置oom阈值白名单
     */
    public static final String SET_OOM_ADJUSTER_WHITE = "SET_OOM_ADJUSTER_WHITE";
    /**
     * 设置launcher
     */
    public static final String SET_LAUNCHER = "SET_LAUNCHER";
    /**
     * launcher包名
     */
    public static final String SET_LAUNCHER_PACKAGE = "SET_LAUNCHER_PACKAGE";
    /**
     * 恢复默认launcher
     */
    public static final String SET_LAUNCHER_DEFAULT = "SET_LAUNCHER_DEFAULT";
    /**
     * launcher的activity
     */
    public static final String SET_LAUNCHER_ACTIVITY = "SET_LAUNCHER_ACTIVITY";
    /**
     * 节能白名单
     */
    public static final String SET_APP_POWER_SAVE_WHITE="SET_APP_POWER_SAVE_WHITE";
    /**
     * The app-password action key; SET_APP_PASSWORD_PACKAGE and SET_APP_PASSWORD_PASSWORD name its
     * two parameters, in the same action-plus-parameter shape as GRANT_PERMISSION.
     */
    public static final String SET_APP_PASSWORD = "SET_APP_PASSWORD";
    /**
     * The parameter name for the package whose password is being set.
     */
    public static final String SET_APP_PASSWORD_PACKAGE = "SET_APP_PASSWORD_PACKAGE";
    /**
     * The parameter name for the password value itself.
     */
    public static final String SET_APP_PASSWORD_PASSWORD = "SET_APP_PASSWORD_PASSWORD";

}
