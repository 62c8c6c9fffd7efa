/*
 * Stand-in for the Hawk key-value store's LogLevel (com.way.tool), which no registry serves.
 */
package com.way.tool;

public enum LogLevel {
	NONE, FULL
}
