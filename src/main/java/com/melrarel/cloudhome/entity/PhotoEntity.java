package com.melrarel.cloudhome.entity;

import java.io.File;
import java.io.Serializable;

/**
 * A picture (type 1) or video (type 2) of the album. Sorting puts the newest file first.
 */
public class PhotoEntity implements Serializable, Comparable<PhotoEntity> {

    private final String path;
    private final int type;
    private final boolean checked;

    public PhotoEntity(String path, int type, boolean checked) {
        this.path = path;
        this.type = type;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(PhotoEntity other) {
        return Long.compare(new File(other.path).lastModified(), new File(path).lastModified());
    }
}
