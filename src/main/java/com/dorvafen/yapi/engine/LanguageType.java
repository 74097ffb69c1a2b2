package com.dorvafen.yapi.engine;

/**
 * 语言类型
 */
public class LanguageType {
    /**
     * 英文
     */
    public static final int ENGLISH = 2;
}
