/*
 * Parcelable holder for five byte arrays. Each array is reachable through getDataN, a one-letter
 * alias, and key-named getters. getMacKey and getKeyData both return data1, getTrackKey and
 * getDataKey return data4, and getTransKey and getKekKey return data5. writeToParcel and
 * readFromParcel share one layout: for data1 to data5 in order, an int length followed by the
 * array, with 0 standing for null.
 */
package dorvafen.hardware;

import android.os.Parcel;
import android.os.Parcelable;

public final class MFGetKey implements Parcelable {
	/**
	 * Unmarshalling goes through the private Parcel constructor, which delegates to
	 * readFromParcel.
	 */
	public static final Creator<MFGetKey> CREATOR = new Creator<MFGetKey>() {
		@Override
		public MFGetKey createFromParcel(Parcel parcel) {
			return new MFGetKey(parcel);
		}

		@Override
		public MFGetKey[] newArray(int i) {
			return new MFGetKey[i];
		}
	};
	/**
	 * There are no setters, so a no-argument instance stays all-null and writes five zero lengths.
	 */
	private byte[] data1 = null;
	private byte[] data2 = null;
	private byte[] data3 = null;
	private byte[] data4 = null;
	private byte[] data5 = null;

	public MFGetKey() {
	}

	private MFGetKey(Parcel parcel) {
		readFromParcel(parcel);
	}

	public byte[] getData5() {
		return data5;
	}

	public byte[] getData2() {
		return data2;
	}

	public byte[] getData3() {
		return data3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public byte[] getData4() {
		return data4;
	}

	public byte[] getData1() {
		return data1;
	}

	public byte[] a() {
		return getData1();
	}

	public byte[] b() {
		return getData2();
	}

	public byte[] c() {
		return getData3();
	}

	public byte[] d() {
		return getData4();
	}

	public byte[] e() {
		return getData5();
	}

	public byte[] getMacKey() {
		return a();
	}

	public byte[] getKeyData() {
		return a();
	}

	public byte[] getMasterKey() {
		return b();
	}

	public byte[] getPinKey() {
		return c();
	}

	public byte[] getTrackKey() {
		return d();
	}

	public byte[] getDataKey() {
		return d();
	}

	public byte[] getTransKey() {
		return e();
	}

	public byte[] getKekKey() {
		return e();
	}

	public void readFromParcel(Parcel parcel) {
		// Each slot is read as a length and then, only when that length is positive, the bytes; a
		// zero or negative length leaves the field null.
		int temp = parcel.readInt();
		data1 = null;
		if (temp > 0) {
			data1 = new byte[temp];
			// readByteArray checks the length stored by writeByteArray against data1.length, so
			// the outer length must match the written array.
			parcel.readByteArray(data1);
		}
		temp = parcel.readInt();
		data2 = null;
		if (temp > 0) {
			data2 = new byte[temp];
			parcel.readByteArray(data2);
		}
		temp = parcel.readInt();
		data3 = null;
		if (temp > 0) {
			data3 = new byte[temp];
			parcel.readByteArray(data3);
		}
		temp = parcel.readInt();
		data4 = null;
		if (temp > 0) {
			data4 = new byte[temp];
			parcel.readByteArray(data4);
		}
		temp = parcel.readInt();
		data5 = null;
		if (temp > 0) {
			data5 = new byte[temp];
			parcel.readByteArray(data5);
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		if (data1 != null) {
			parcel.writeInt(data1.length);
			parcel.writeByteArray(data1);
		} else {
			parcel.writeInt(0);
		}
		if (data2 != null) {
			parcel.writeInt(data2.length);
			parcel.writeByteArray(data2);
		} else {
			parcel.writeInt(0);
		}
		if (data3 != null) {
			parcel.writeInt(data3.length);
			parcel.writeByteArray(data3);
		} else {
			parcel.writeInt(0);
		}
		if (data4 != null) {
			parcel.writeInt(data4.length);
			parcel.writeByteArray(data4);
		} else {
			parcel.writeInt(0);
		}
		if (data5 != null) {
			parcel.writeInt(data5.length);
			parcel.writeByteArray(data5);
		} else {
			parcel.writeInt(0);
		}
	}
}
