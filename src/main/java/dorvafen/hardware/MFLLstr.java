/*
 * Parcelable wrapper around one byte array, written as an int length followed by the array, with
 * null sent as length 0. It has no setter, so the content only comes from a parcel.
 */
package dorvafen.hardware;

import android.os.Parcel;
import android.os.Parcelable;

public final class MFLLstr implements Parcelable {
	public static final Creator<MFLLstr> CREATOR = new Creator<MFLLstr>() {
		@Override
		public MFLLstr createFromParcel(Parcel parcel) {
			return new MFLLstr(parcel);
		}

		@Override
		public MFLLstr[] newArray(int i) {
			return new MFLLstr[i];
		}
	};
	private byte[] data = null;

	public MFLLstr() {
	}

	private MFLLstr(Parcel parcel) {
		readFromParcel(parcel);
	}

	public byte[] getData() {
		return data;
	}

	public void readFromParcel(Parcel parcel) {
		int temp = parcel.readInt();
		// Reset before reading so that a reused instance never keeps its previous array when the
		// incoming length is not positive.
		data = null;
		if (temp > 0) {
			data = new byte[temp];
			parcel.readByteArray(data);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		if (data != null) {
			parcel.writeInt(data.length);
			parcel.writeByteArray(data);
		} else {
			parcel.writeInt(0);
		}
	}
}
