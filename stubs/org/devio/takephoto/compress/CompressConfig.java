/*
 * Stand-in for TakePhoto 4.1.0's CompressConfig. The stand-in does not compress, so the
 * configuration carries nothing.
 */
package org.devio.takephoto.compress;

public class CompressConfig {

    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig();
    }
}
