/*
 * Declares an empty class with no fields or methods.
 */
package com.garsanix.remoting.reflect;

public class RpcLog {
}
