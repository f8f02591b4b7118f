/*
 * Declares a public class with no declared members.
 */
package com.zenvonor.utilities;

public class SDKAuthUtil {
}
