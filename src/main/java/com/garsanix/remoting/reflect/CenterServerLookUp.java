package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;

/**
 * 中心服务器查找
 * 
 */
public interface CenterServerLookUp {
	/**
	 * 查找URL
	 */
	Url lookUp();
}
