// Stand-in for TakePhoto's TImage (com.jph.takephoto, served by no registry): a picked image.
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
