/*
 * Holds one collage page's pieces, kept by reference rather than copied, together with the index
 * of the piece drawn over the rest. That index starts at -1 until setOrder is called.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

/**
 * The pieces of one collage page, index-parallel to the photos.
 */
public class PieceGroup {
    public ImagePiece[] pieces;
    private int front = -1;

    public PieceGroup(ImagePiece[] pieces) {
        this.pieces = pieces;
    }

    /**
     * Takes the row's order: the index of the piece laid over the others, or -1 for none.
     */
    public void setOrder(int front) {
        this.front = front;
    }

    /**
     * The index of the piece laid over the others (the mask slot), or -1 for none.
     */
    public int getSelectedIndex() {
        return front;
    }
}
