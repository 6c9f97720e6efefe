/*
 * A folder of images, with a cover image, a name and a path.
 */
package com.solnonor.app.fragment.bean;

import java.util.List;

public class FolderInfo {
    public ImageInfo cover;
    public String name;
    public String path;
    public List<ImageInfo> imageInfos;
 
    /**
     * Paths are compared ignoring case, so "/DCIM" equals "/dcim"; an argument that is not a
     * FolderInfo fails the cast and falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        try {
            FolderInfo other = (FolderInfo) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
