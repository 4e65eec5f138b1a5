/*
 * Holds one album group: its display name, image count and image items.
 */
package android.jalsavel.zap.customui.album;

import java.util.List;

public class AlbumBucket {
	public int count = 0;
	public String name;
	public List<ImageItem> images;
}
