/*
 * Intent actions that KSGalleryActivity matches to choose single or multiple picking.
 */
package android.jalsavel.customui.gallery;

public class GalleryActions {
	public static final String ACTION_PICK = "jalsavel.online.ACTION_PICK";
	public static final String ACTION_MULTIPLE_PICK = "jalsavel.online.ACTION_MULTIPLE_PICK";
}
