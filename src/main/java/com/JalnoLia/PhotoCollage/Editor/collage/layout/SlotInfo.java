/*
 * Plain pair linking a piece index in a row to its mask drawable. gridRow creates one for each
 * mask variant.
 */
package com.JalnoLia.PhotoCollage.Editor.collage.layout;

/**
 * A masked slot of a layout row: the piece at index is cut to the shape of the mask drawable.
 */
public class SlotInfo {
    public int index;
    public int maskId;

    public SlotInfo(int index, int maskId) {
        this.index = index;
        this.maskId = maskId;
    }
}
