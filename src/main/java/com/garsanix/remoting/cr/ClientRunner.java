/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.garsanix.remoting.cr;

public class ClientRunner {
}
