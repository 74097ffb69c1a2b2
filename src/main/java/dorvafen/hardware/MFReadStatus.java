/*
 * Parcelable status record of four ints and six byte arrays. The parcel order is field1, data1,
 * data2, data3, field2, field3, field4, data4, data5, data6, and readFromParcel and writeToParcel
 * must keep it identical. Each array travels as an int length followed by its bytes, with null
 * sent as 0. The string getters decode bytes as ISO-8859-1, one char per byte, and isField1 and
 * isField2 treat exactly 1 as true.
 */
package dorvafen.hardware;

import android.os.Parcel;
import android.os.Parcelable;

public final class MFReadStatus implements Parcelable {
	public static final Creator<MFReadStatus> CREATOR = new Creator<MFReadStatus>() {
		@Override
		public MFReadStatus createFromParcel(Parcel parcel) {
			return new MFReadStatus(parcel);
		}

		@Override
		public MFReadStatus[] newArray(int i) {
			return new MFReadStatus[i];
		}
	};
	private byte[] data1 = null;
	private byte[] data2 = null;
	private byte[] data3 = null;
	private byte[] data4 = null;
	private byte[] data5 = null;
	private byte[] data6 = null;
	private int field1;
	private int field2;
	/**
	 * field3 and field4 have no accessors; they are only carried through the parcel.
	 */
	private int field3;
	private int field4;

	public MFReadStatus() {
	}

	private MFReadStatus(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Any value other than 1, including 0, 2 or -1, yields false.
	 */
	public boolean isField2() {
		return field2 == 1;
	}

	public boolean isField1() {
		return field1 == 1;
	}

	public String getData1String() {
		// A null array gives an empty string while an exception gives null, so callers must handle
		// both.
		if (data1 == null) {
			return "";
		}
		try {
			// ISO-8859-1 is a charset every Java platform supports, so the catch branch is not
			// reached for a non-null array.
			String str = new String(data1, "ISO-8859-1");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getData2String() {
		if (data2 == null) {
			return "";
		}
		try {
			String str = new String(data2, "ISO-8859-1");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getData3String() {
		if (data3 == null) {
			return "";
		}
		try {
			String str = new String(data3, "ISO-8859-1");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getField1() {
		return field1;
	}

	/**
	 * The hardware version text is data6 decoded as ISO-8859-1.
	 */
	public String getHardwareVer() {
		return getData6String();
	}

	public String getData6String() {
		// There is no null guard here: a null data6 makes the String constructor throw
		// NullPointerException, which is caught and logged, so null is returned.
		try {
			String str = new String(data6, "ISO-8859-1");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void readFromParcel(Parcel parcel) {
		// field1 comes before the arrays, matching the first write in writeToParcel.
		field1 = parcel.readInt();
		int temp = parcel.readInt();
		data1 = null;
		if (temp > 0) {
			data1 = new byte[temp];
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
		// Three ints sit between data3 and data4 in the stream, so a change to either side shifts
		// every later read.
		field2 = parcel.readInt();
		field3 = parcel.readInt();
		field4 = parcel.readInt();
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
		temp = parcel.readInt();
		data6 = null;
		if (temp > 0) {
			data6 = new byte[temp];
			parcel.readByteArray(data6);
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(field1);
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
		parcel.writeInt(field2);
		parcel.writeInt(field3);
		parcel.writeInt(field4);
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
		if (data6 != null) {
			parcel.writeInt(data6.length);
			parcel.writeByteArray(data6);
		} else {
			parcel.writeInt(0);
		}
	}
}
