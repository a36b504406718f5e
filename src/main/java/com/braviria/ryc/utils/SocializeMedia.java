/*
 * The four targets a share action can be sent to.
 */
package com.braviria.ryc.utils;

/**
 * 分享渠道：微信好友、朋友圈、短信、复制链接
 */
public enum SocializeMedia {
    WEIXIN, WEIXIN_MONMENT, GENERIC, COPY
}
