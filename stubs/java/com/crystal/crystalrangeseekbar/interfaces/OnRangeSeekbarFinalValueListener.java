// Stand-in for the CrystalRangeSeekbar library's final-value listener: called with the selected
// minimum and maximum when a drag ends.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {

    void finalValue(Number minValue, Number maxValue);
}
