/*
 * Stand-in for Luban's top.zibin.luban.CompressionPredicate (no registry serves Luban).
 */
package top.zibin.luban;

public interface CompressionPredicate {
    /** True when the file at path should be compressed. */
    boolean apply(String path);
}
