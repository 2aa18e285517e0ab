/*
 * Declares a utility class that has no members.
 */
package com.telvebex.common.utility;

public class XmlUtils {
}
