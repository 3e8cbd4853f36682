/*
 * Holds a display id and a screen orientation for an activity and moves them through a Parcel.
 * writeToParcel writes the display id and then the orientation as two ints, and the private Parcel
 * constructor reads them back in that same order, so the two must change together. Instances come
 * from the copy constructor, from readFromParcel or from CREATOR.
 */
package android.content.pm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Printer;
import android.view.Display;

public class AmigoActivityInfo implements Parcelable {
    /**
     * Starts as the default display until it is set, copied or read from a parcel.
     */
    private int mDisplayId = Display.DEFAULT_DISPLAY;
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
    /**
     * Change bit that AmigoConfiguration.computeThemeConfiguration ORs into a change mask when the
     * theme name differs.
     */
    public static final int CONFIG_THEME = 0x00008000;
    
    public AmigoActivityInfo() {
    }
    
    /**
     * A null orig leaves both fields at their defaults instead of throwing.
     */
    public AmigoActivityInfo(AmigoActivityInfo orig) {
        if (orig != null) {
        	this.mDisplayId = orig.mDisplayId;
        	this.mScreenOrientation = orig.mScreenOrientation;
        }
    }
    
	public int getDisplayId() {
		return mDisplayId;
	}

	public void setDisplayId(int mDisplayId) {
		this.mDisplayId = mDisplayId;
	}

	public int getScreenOrientation() {
		return mScreenOrientation;
	}

	public void setScreenOrientation(int mScreenOrientation) {
		this.mScreenOrientation = mScreenOrientation;
	}
	
    public void dump(Printer pw, String prefix) {
        pw.println(prefix + " mDisplayId=" + mDisplayId);
        pw.println(prefix + " mScreenOrientation=" + mScreenOrientation);
    }
    
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("AmigoActivityInfo {");
        sb.append("  mDisplayId=" + mDisplayId);
        sb.append(", mScreenOrientation=" + mScreenOrientation);
        sb.append(" }");

        return sb.toString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // The write order here must match the reads in the Parcel constructor: display id first,
        // then orientation.
        dest.writeInt(mDisplayId);
        dest.writeInt(mScreenOrientation);
    }
    
    public static AmigoActivityInfo readFromParcel(Parcel source) {
        // A null parcel gives null here, while CREATOR passes its source straight to the
        // constructor without this check.
        return source != null ? new AmigoActivityInfo(source) : null;
    }

    private AmigoActivityInfo(Parcel source) {
        this.mDisplayId = source.readInt();
        this.mScreenOrientation = source.readInt();
    }

    public static final Parcelable.Creator<AmigoActivityInfo> CREATOR
            = new Parcelable.Creator<AmigoActivityInfo>() {
        public AmigoActivityInfo createFromParcel(Parcel source) {
            return new AmigoActivityInfo(source);
        }

        public AmigoActivityInfo[] newArray(int size) {
            return new AmigoActivityInfo[size];
        }
    };
}
