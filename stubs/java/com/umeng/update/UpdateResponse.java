/*
 * Stand-in for the Umeng update service's UpdateResponse (com.umeng.update), which can't be had here.
 */
package com.umeng.update;

public class UpdateResponse {
}
