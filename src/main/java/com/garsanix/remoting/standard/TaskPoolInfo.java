/*
 * Serializable type that carries no data; only its serialVersionUID is declared.
 */
package com.garsanix.remoting.standard;

import java.io.Serializable;

/**
 * 执行器线程池信息
 */
public class TaskPoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
