// Replacement for the Luban image compression library (not served by any registry): decides
// which paths are compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
