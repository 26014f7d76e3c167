/*
 * Stand-in for TakePhoto 4.1.0's TImage: one picked picture. Nothing is compressed, so the
 * "compressed" path is the picture's own local file.
 */
package org.devio.takephoto.model;

public class TImage {
    private final String compressPath;

    public TImage(String path) {
        this.compressPath = path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
