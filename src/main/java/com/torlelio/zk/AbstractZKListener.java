package com.torlelio.zk;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkDataListener;

/**
 * 同时监听子节点变化和数据变化
 * 
 */
public abstract class AbstractZKListener implements IZkChildListener, IZkDataListener
{
}
