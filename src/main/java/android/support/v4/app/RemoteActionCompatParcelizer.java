/*
 * Keeps the support-library class name working by forwarding read and write unchanged to the
 * androidx RemoteActionCompatParcelizer, so either name encodes and decodes through the same
 * androidx code.
 */
package android.support.v4.app;

import androidx.annotation.RestrictTo;
import androidx.core.app.RemoteActionCompat;
import androidx.versionedparcelable.VersionedParcel;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RemoteActionCompatParcelizer extends androidx.core.app.RemoteActionCompatParcelizer {
  public static RemoteActionCompat read(VersionedParcel parcel) {
    return androidx.core.app.RemoteActionCompatParcelizer.read(parcel);
  }

  public static void write(RemoteActionCompat obj, VersionedParcel parcel) {
    androidx.core.app.RemoteActionCompatParcelizer.write(obj, parcel);
  }
}
