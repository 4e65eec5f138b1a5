/*
 * One grid entry: an image file path and its selection flag, initially false.
 */
package android.jalsavel.customui.gallery;

public class ImageItem {
	public String path;

	public boolean selected = false;

}
