/*
 * Holds a start and end int pair that can travel through an Android Parcel.
 */
package mr.dzianis.music_player.track;

import android.os.Parcel;
import android.os.Parcelable;

public class Range implements Parcelable {
    public static final Parcelable.Creator CREATOR = new RangeCreator();
    public int start;
    public int end;

    public int describeContents() {
        return 0;
    }

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Writes start and then end, and the Parcel constructor reads them back in that same order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.start);
        parcel.writeInt(this.end);
    }

    public Range(Parcel parcel) {
        this.start = parcel.readInt();
        this.end = parcel.readInt();
    }
}
