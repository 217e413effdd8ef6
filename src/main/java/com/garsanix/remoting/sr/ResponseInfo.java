/*
 * An empty Serializable class with no fields or methods.
 */
package com.garsanix.remoting.sr;

import java.io.Serializable;

public class ResponseInfo implements Serializable {
}
