package com.rennera.mit.songwuyou.service;

import cn.jpush.android.service.JCommonService;

/**
 * 处理 JPush 的消息通道
 */
public class PushService extends JCommonService {

}
