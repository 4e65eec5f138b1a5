/*
 * Keeps the support-library class name working by forwarding read and write unchanged to the
 * androidx IconCompatParcelizer, so either name encodes and decodes icons through the same
 * androidx code.
 */
package android.support.v4.graphics.drawable;

import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.IconCompat;
import androidx.versionedparcelable.VersionedParcel;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class IconCompatParcelizer extends androidx.core.graphics.drawable.IconCompatParcelizer {
  public static IconCompat read(VersionedParcel parcel) {
    return androidx.core.graphics.drawable.IconCompatParcelizer.read(parcel);
  }

  public static void write(IconCompat obj, VersionedParcel parcel) {
    androidx.core.graphics.drawable.IconCompatParcelizer.write(obj, parcel);
  }
}
