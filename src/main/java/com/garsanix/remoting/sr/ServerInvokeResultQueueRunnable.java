/*
 * An empty class with no fields or methods.
 */
package com.garsanix.remoting.sr;

public class ServerInvokeResultQueueRunnable {
}
