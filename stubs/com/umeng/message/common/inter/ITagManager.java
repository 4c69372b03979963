/*
 * Stand-in for Umeng push (com.umeng.message.common.inter): the type of a tag call's result.
 */
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
    }
}
