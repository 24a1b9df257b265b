/*
 * Declares an empty class with no fields or methods.
 */
package com.cn.qt.zlds.common;

public class RandomNum {
}
