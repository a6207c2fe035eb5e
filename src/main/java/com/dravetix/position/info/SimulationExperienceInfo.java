/*
 * Holds three lists of coordinates, one for each of today, yesterday and the day before, and
 * carries them through an Android Parcel. writeToParcel and the Parcel constructor must handle the
 * lists in the same order, or the days would be swapped after unparcelling. CREATOR is the hook
 * Android uses to rebuild instances from a Parcel.
 */
package com.dravetix.position.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SimulationExperienceInfo implements Parcelable {
    private List<LatLng> toDayLatLngs;
    private List<LatLng> yesterdayLatLngs;
    private List<LatLng> vorgesternLatLngs;

    /**
     * Stores the given lists by reference, so later changes to them are visible through the
     * getters.
     */
    public SimulationExperienceInfo(List<LatLng> toDayLatLngs, List<LatLng> yesterdayLatLngs, List<LatLng> vorgesternLatLngs) {
        this.toDayLatLngs = toDayLatLngs;
        this.yesterdayLatLngs = yesterdayLatLngs;
        this.vorgesternLatLngs = vorgesternLatLngs;
    }

    public List<LatLng> getToDayLatLngs() {
        return toDayLatLngs;
    }

    public void setToDayLatLngs(List<LatLng> toDayLatLngs) {
        this.toDayLatLngs = toDayLatLngs;
    }

    public List<LatLng> getYesterdayLatLngs() {
        return yesterdayLatLngs;
    }

    public void setYesterdayLatLngs(List<LatLng> yesterdayLatLngs) {
        this.yesterdayLatLngs = yesterdayLatLngs;
    }

    public List<LatLng> getVorgesternLatLngs() {
        return vorgesternLatLngs;
    }

    public void setVorgesternLatLngs(List<LatLng> vorgesternLatLngs) {
        this.vorgesternLatLngs = vorgesternLatLngs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (today, yesterday, the day before) must match the read order in the
        // Parcel constructor. A null list is written as a marker and read back as null.
        dest.writeTypedList(this.toDayLatLngs);
        dest.writeTypedList(this.yesterdayLatLngs);
        dest.writeTypedList(this.vorgesternLatLngs);
    }

    /**
     * Reads the three lists in the same order that writeToParcel wrote them, using LatLng's own
     * creator for each element.
     */
    protected SimulationExperienceInfo(Parcel in) {
        this.toDayLatLngs = in.createTypedArrayList(LatLng.CREATOR);
        this.yesterdayLatLngs = in.createTypedArrayList(LatLng.CREATOR);
        this.vorgesternLatLngs = in.createTypedArrayList(LatLng.CREATOR);
    }

    public static final Parcelable.Creator<SimulationExperienceInfo> CREATOR = new Parcelable.Creator<SimulationExperienceInfo>() {
        @Override
        public SimulationExperienceInfo createFromParcel(Parcel source) {
            return new SimulationExperienceInfo(source);
        }

        @Override
        public SimulationExperienceInfo[] newArray(int size) {
            // Android calls this to size arrays of this type; the slots start out null.
            return new SimulationExperienceInfo[size];
        }
    };
}
