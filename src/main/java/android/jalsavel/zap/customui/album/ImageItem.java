/*
 * Holds one album image's name, thumbnail and file paths, and its selection flag.
 */
package android.jalsavel.zap.customui.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String thumbnailPath;
    public String filePath;
    public boolean selected = false;
}
