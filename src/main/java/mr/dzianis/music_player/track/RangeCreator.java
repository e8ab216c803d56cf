/*
 * Parcelable creator for Range that rebuilds one through Range's Parcel constructor and allocates
 * typed arrays.
 */
package mr.dzianis.music_player.track;

import android.os.Parcel;
import android.os.Parcelable;

final class RangeCreator implements Parcelable.Creator {
    RangeCreator() {
    }

    public Range createFromParcel(Parcel parcel) {
        return new Range(parcel);
    }

    public Range[] newArray(int size) {
        return new Range[size];
    }
}
