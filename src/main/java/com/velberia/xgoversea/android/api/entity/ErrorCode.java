package com.velberia.xgoversea.android.api.entity;

/**
 * SDK错误码
 */
public class ErrorCode {

    /**
     * 正常
     */
    public static final int SUCCESS = 0;

    /**
     * 初始化过程中出错
     */
    public static final int INIT_FAILED = 1000;

    /**
     * 登录失败
     */
    public static final int LOGIN_FAILED = 1100;

    /**
     * 登录取消
     */
    public static final int LOGIN_CANCELED = 1200;

    /**
     * 登出失败
     */
    public static final int LOGOUT_FAILED = 1300;

    /**
     * 退出失败
     */
    public static final int EXIT_FAILED = 1400;

    /**
     * 分享成功
     */
    public static final int SHARE_SUCCESS = 1600;

    /**
     * 分享取消
     */
    public static final int SHARE_CANCELED = 1700;

    /**
     * 分享失败
     */
    public static final int SHARE_FAILED = 1800;

    /**
     * 登录过程未初始化
     */
    public static final int LOGIN_FAILED_UNINIT = 1500;
    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = 2000;
    /**
     * 自动登录过期
     */
    public static final int AUTO_LOGIN_TOKEN_EXPIRED = 201;

    /**
     * 通行证passportID为空
     */
    public static final int PASSPORT_ID_IS_EMPTY = 211;

    /**
     * 通行证password为空
     */
    public static final int PASSWORD_IS_EMPTY = 212;

    /**
     * 通行证Mail中验证码为空
     */
    public static final int CAPTCHA_IS_EMPTY = 213;

    /**
     * 邮箱验证码过期
     */
    public static final int FORGOT_CAPTCHA_EXPIRED = 601;

    /**
     * 密码格式无效
     */
    public static final int INVALID_PASSWORD_FORMAT = 214;


    /**
     * 通行证连续验证5次错误
     */
    public static final int PASSPORT_PWD_ERROR_5TIMES = 251;

    /**
     * 通行证校验码错误
     */
    public static final int CAPTCHA_INCORRECT = 252;

    /**
     * 通行证校验码过期
     */
    public static final int CAPTCHA_EXPIRED = 253;

    /**
     * 通行证登录不需要校验码
     */
    public static final int PASSPORT_DO_NOT_NEED_CAPTCHA = 250;
}
