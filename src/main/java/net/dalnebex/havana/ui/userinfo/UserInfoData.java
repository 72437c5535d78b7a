/*
 * Parcelable holder for the survey answers, passed from screen to screen inside an intent.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order, or
 * the values are read into the wrong fields.
 */
package net.dalnebex.havana.ui.userinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoData implements Parcelable {
    boolean isMale;
    boolean isMarried;
    /**
     * This stays 0 when the no-argument constructor is used and no setter has been called.
     */
    int birthYear;
    String location;
    String interest;

    /**
     * Android uses this to rebuild the object from a Parcel when the intent extra is read.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public UserInfoData createFromParcel(Parcel parcel) {
            return new UserInfoData(parcel);
        }

        @Override
        public UserInfoData[] newArray(int size) {
            return new UserInfoData[size];
        }
    };


    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean isMale) {
        this.isMale = isMale;
    }

    public boolean isMarried() {
        return isMarried;
    }

    public void setMarried(boolean isMarried) {
        this.isMarried = isMarried;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. The two booleans travel as ints,
     * and any int other than 1 reads back as false.
     */
    public UserInfoData(Parcel parcel) {
        this.isMale = parcel.readInt() == 1;
        this.isMarried = parcel.readInt() == 1;
        this.birthYear = parcel.readInt();
        this.location = parcel.readString();
        this.interest = parcel.readString();

    }

    public UserInfoData() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order: gender flag, marital flag, birth year, location, interest. Any change here must
        // be mirrored in the Parcel constructor.
        parcel.writeInt(isMale ? 1 : 0);
        parcel.writeInt(isMarried ? 1 : 0);
        parcel.writeInt(birthYear);
        parcel.writeString(location);
        parcel.writeString(interest);
    }


    @Override
    public String toString() {
        return "UserInfoData{" +
                "isMale=" + isMale +
                ", isMarried=" + isMarried +
                ", birthYear=" + birthYear +
                ", location='" + location + '\'' +
                ", interest='" + interest + '\'' +
                '}';
    }
}
