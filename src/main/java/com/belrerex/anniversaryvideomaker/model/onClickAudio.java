package com.belrerex.anniversaryvideomaker.model;

public interface onClickAudio {

    /**
     * Implementers receive position and action in this exact order, unchanged.
     */
    void onclick(String path, int position, int action);
}
