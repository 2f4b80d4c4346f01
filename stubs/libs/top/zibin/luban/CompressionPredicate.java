// Small replacement of the Luban image-compression library's CompressionPredicate, written for this project from the calls its code makes.
package top.zibin.luban;

/** Decides whether a path is compressed; a path it refuses is handed back unchanged. */
public interface CompressionPredicate {

    boolean apply(String path);
}
