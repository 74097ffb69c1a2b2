package app.elrorex;

/**
 * 描述 拆出来的key block
 */
public class KeyBlock {
}
