package com.dorvafen.ysdk.crypto;

/**
 * 字节转换抽象类<br>
 * 用于定义字节数组的转换操作接口，由子类提供具体实现。
 */
public abstract class ByteTransform {

    /**
     * 执行字节数组的转换操作
     *
     * @param data   输入的字节数组
     * @param length 整型参数，含义由实现类决定
     * @return 转换后的字节数组
     */
    public abstract byte[] transform(byte[] data, int length);
}
