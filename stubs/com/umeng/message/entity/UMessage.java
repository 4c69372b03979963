/*
 * Stand-in for Umeng push (com.umeng.message.entity): a pushed message, as far as the app reads it.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
