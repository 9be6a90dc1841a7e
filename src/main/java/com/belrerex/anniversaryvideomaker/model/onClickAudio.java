package com.belrerex.anniversaryvideomaker.model;

public interface onClickAudio {

    /**
     * Implementers receive both int positions in this exact order, unchanged.
     */
    void onclick(String path, int postion, int position1);
}
