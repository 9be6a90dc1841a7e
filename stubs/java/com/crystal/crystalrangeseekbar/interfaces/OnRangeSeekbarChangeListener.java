// Stand-in for the CrystalRangeSeekbar library's change listener: called with the selected minimum
// and maximum on every change.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
