/*
 * Keeps a map of named Bundles alongside a parent view's saved state, so several parts of a view
 * can each save and restore their own Bundle. The parcel holds the parent state, then the entry
 * count, then every key as a string array, then every Bundle as a typed array in the same index
 * order. The private constructor reads those pieces back in that order and rebuilds the map.
 */
package com.google.android.material.n;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import androidx.collection.SimpleArrayMap;

public class a extends AbsSavedState {

    /**
     * The class-loader variant passes its loader to the parent constructor so the nested parent
     * state can be unparcelled; the plain variant passes null instead.
     */
    public static final Parcelable.Creator<a> CREATOR = new ClassLoaderCreator<a>() {
        @Override
        public a createFromParcel(Parcel p) {
            return new a(p, (ClassLoader) null);
        }

        @Override
        public a createFromParcel(Parcel p, ClassLoader loader) {
            return new a(p, loader);
        }

        @Override
        public a[] newArray(int size) {
            return new a[size];
        }
    };
    /**
     * Each key maps to the Bundle stored under that name; the key and value arrays in the parcel
     * are paired by position.
     */
    public final SimpleArrayMap<String, Bundle> c;

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + c + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int size = c.size();
        // The count goes first because the reader has to size both arrays before it can read them;
        // Parcel's array readers expect an array matching the written length.
        parcel.writeInt(size);
        String[] strings = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int index = 0; index < size; index++) {
            strings[index] = c.keyAt(index);
            bundles[index] = c.valueAt(index);
        }
        parcel.writeStringArray(strings);
        parcel.writeTypedArray(bundles, 0);
    }

    public a(Parcelable parcelable) {
        super(parcelable);
        c = new SimpleArrayMap<>();
    }

    private a(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // These reads must mirror writeToParcel exactly: two entries are written as 2, then
        // ["x","y"], then [bx, by].
        int readInt = parcel.readInt();
        String[] strings = new String[readInt];
        parcel.readStringArray(strings);
        Bundle[] bundles = new Bundle[readInt];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        // The map is created at the known capacity, and entries are paired by shared index as they
        // are put back.
        c = new SimpleArrayMap<>(readInt);
        for (int index = 0; index < readInt; index++) {
            c.put(strings[index], bundles[index]);
        }
    }
}
