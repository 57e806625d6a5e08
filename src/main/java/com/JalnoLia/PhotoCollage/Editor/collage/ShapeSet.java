package com.JalnoLia.PhotoCollage.Editor.collage;

/**
 * The shape record of one photo. CollageActivity keeps one per photo, index-parallel to its
 * bitmaps, and moves it with its photo on swaps and reorders.
 */
public class ShapeSet {
}
