package com.garsanix.remoting.cr;

import java.io.Serializable;

/**
 * 通信请求类
 */
@SuppressWarnings("serial")
public class RequestInfo implements Serializable {
}
