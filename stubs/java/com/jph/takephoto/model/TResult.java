// Stand-in for TakePhoto's TResult (com.jph.takephoto, served by no registry): the result of a pick.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
