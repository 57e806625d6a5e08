/*
 * Holds one photo of a collage page and its geometry, in one of two modes fixed at construction.
 * In grid mode, a flat x,y polygon shifted by the layout offsets gives rect and the tap region.
 * The same polygon inset by the spacing gives the clip path and bounds, and a Matrix places the
 * bitmap, drawn through a BitmapShader clipped to that path or through a mask. In scrapbook mode,
 * rect is the unturned frame, angle turns it about its center, flips mirror the bitmap, and bounds
 * follows the turned frame. Gestures and tool codes edit the matrix or the frame, and draw reads
 * them.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;

/**
 * One photo of a collage page. In grid mode it is clipped to its shape (a convex polygon from
 * LayoutTemplate, moved by the layout offsets into view coordinates) or to a mask, and the user
 * moves, scales, rotates and flips the photo inside it. In scrapbook mode it is a free frame
 * (rect, turned by an angle) with a shadow, and two handles while selected.
 */
public class ImagePiece {
    /**
     * Factor for one zoom-in step of setFilter; zooming out divides by it, so one step in and one
     * out return to the same size.
     */
    private static final float ZOOM_STEP = 1.1f;
    /**
     * Grid: the shape after spacing and corner radius. Scrapbook: the turned frame's bounds.
     */
    public RectF bounds = new RectF();
    /**
     * Grid: the shape's area, for taps.
     */
    public Region hitRegion = new Region();
    /**
     * Grid: the shape's bounds before spacing. Scrapbook: the frame before its turn.
     */
    public RectF rect = new RectF();
    /**
     * Flat list of x, y pairs before the layout offsets; vertices go clockwise, and there must be
     * at least one pair.
     */
    private float[] shape;
    /**
     * edges[k] is the neighbour across the edge from vertex k to vertex k+1; a negative value
     * marks a border edge.
     */
    private int[] edges;
    /**
     * Added to every shape point to put it in view coordinates.
     */
    private float offsetX, offsetY;
    private Bitmap bitmap;
    private final Bitmap mask, deleteIcon, resizeIcon;
    private final boolean scrapBook;
    private final int cellSize;
    /**
     * Grid: maps the bitmap into view coordinates.
     */
    private final Matrix matrix = new Matrix();
    /**
     * baseScale is the grid photo's zoom right after its first fill, and baseWidth is the
     * scrapbook frame width at its last placement; getScale divides by these. angle is the frame's
     * turn in degrees, and spacing is the gap in px.
     */
    private float baseScale = 1, baseWidth = 1, angle, spacing;
    /**
     * inside records whether the grid photo was last fitted inside its shape (true) or to cover it
     * (false), which later refits keep; flipX and flipY mirror the scrapbook bitmap in
     * frameMatrix.
     */
    private boolean inside, flipX, flipY;
    private PathEffect pathEffect;
    private NinePatchDrawable shadow;
    private final Path path = new Path();
    /**
     * Built lazily for the current bitmap and cleared when the bitmap changes, since a
     * BitmapShader is tied to one bitmap.
     */
    private BitmapShader shader;
    /**
     * Shared by photo and handle drawing; draw sets or clears its shader and path effect each
     * time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Draws the mask; its transfer mode is set just before each use.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * edges are the neighbour ids of the shape's edges (LayoutTemplate.Row.slotIds), null for a
     * mask piece. A scrapbook piece that is not rebuilt is turned a few degrees by its index, for
     * the scattered look; a rebuilt one starts level at the rect its caller gives it.
     */
    public ImagePiece(float[] shape, Bitmap bitmap, int[] edges, int offsetX, int offsetY, Bitmap mask, boolean scrapBook, int index, boolean rebuilt, Bitmap deleteIcon, Bitmap resizeIcon, int cellSize) {
        this.bitmap = bitmap;
        this.mask = mask;
        this.scrapBook = scrapBook;
        this.deleteIcon = deleteIcon;
        this.resizeIcon = resizeIcon;
        this.cellSize = cellSize;
        if (scrapBook && !rebuilt) {
            // Angle by index: 0 gives -2, 1 gives 4, 2 gives -6, 3 gives 2, 4 gives -4, 5 gives 6,
            // and then the pattern repeats. The sign alternates with index parity, and the size
            // cycles with index % 3.
            this.angle = (index % 2 == 0 ? -1 : 1) * (2 + 2 * (index % 3));
        }
        // On this first call rect is still empty, so no earlier placement is carried over.
        updateShape(shape, edges, offsetX, offsetY, scrapBook, index, cellSize, cellSize);
        if (!scrapBook) {
            // Covers the shape with the photo; baseScale then records this zoom, so getScale
            // starts at 1.
            fit(true);
            baseScale = matrix.mapRadius(1f);
        }
    }

    public ImagePiece(float[] shape, Bitmap bitmap, int[] edges, int offsetX, int offsetY, boolean scrapBook, int index, boolean rebuilt, Bitmap deleteIcon, Bitmap resizeIcon, int cellSize) {
        this(shape, bitmap, edges, offsetX, offsetY, null, scrapBook, index, rebuilt, deleteIcon, resizeIcon, cellSize);
    }

    /**
     * Takes a new shape of the same row (a new ratio). Null edges keep the current ones. A grid
     * photo keeps its place and zoom relative to the shape; a scrapbook frame is placed anew in
     * the shape, keeping its turn and flips.
     */
    public void updateShape(float[] shape, int[] edges, int offsetX, int offsetY, boolean scrapBook, int index, int width, int height) {
        // Kept so a grid photo's position and zoom can be carried from the old bounds to the new
        // ones.
        RectF old = new RectF(rect);
        this.shape = shape;
        if (edges != null) {
            this.edges = edges;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (scrapBook) {
            // A frame ignores its old size here: placeFrame sets rect and baseWidth afresh, so
            // getScale returns to 1.
            placeFrame(shapeBounds());
            return;
        }
        rect.set(shapeBounds());
        Path outline = outline(0);
        // Taps are tested against the shape without spacing, so a tap in a gap still selects the
        // piece beside it; the clip region is rect rounded outwards to whole pixels.
        hitRegion.setPath(outline, new Region((int) Math.floor(rect.left), (int) Math.floor(rect.top), (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom)));
        updatePath();
        if (!old.isEmpty()) {
            // Fill mode takes the larger side ratio so the photo still covers the new shape, and
            // inside mode the smaller so it still fits. Old 100x200 to new 200x200 gives ratios 2
            // and 1, so k is 2 when filling and 1 when inside.
            float k = inside ? Math.min(rect.width() / old.width(), rect.height() / old.height()) : Math.max(rect.width() / old.width(), rect.height() / old.height());
            // Moving first and then scaling about the new center keeps the photo's offset from the
            // center in proportion.
            matrix.postTranslate(rect.centerX() - old.centerX(), rect.centerY() - old.centerY());
            matrix.postScale(k, k, rect.centerX(), rect.centerY());
        }
    }

    private RectF shapeBounds() {
        // Starts as a zero-size rect at the first point and grows over the rest: square
        // (0,0),(100,0),(100,100),(0,100) with offsets 20, 10 gives 20,10 to 120,110.
        RectF r = new RectF(shape[0], shape[1], shape[0], shape[1]);
        for (int i = 2; i < shape.length; i += 2) {
            r.union(shape[i], shape[i + 1]);
        }
        r.offset(offsetX, offsetY);
        return r;
    }

    /**
     * Sets the scrapbook frame to the bitmap's aspect, as large as fits in area, centered.
     */
    private void placeFrame(RectF area) {
        float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
        // The width is capped both by the area's width and by the width its height allows. Area
        // 300x200 with a 4000x3000 bitmap (aspect 1.333) gives min(300, 266.7), so the frame is
        // 266.7x200.
        float w = Math.min(area.width(), area.height() * aspect);
        rect.set(area.centerX() - w / 2, area.centerY() - w / aspect / 2, area.centerX() + w / 2, area.centerY() + w / aspect / 2);
        baseWidth = w;
        updateFrameBounds();
    }

    /**
     * The shape in view coordinates, each edge moved inwards by the spacing: the whole spacing on
     * the area's border, half of it between two pieces, so every gap is one spacing wide.
     */
    private Path outline(float space) {
        int n = shape.length / 2;
        float[] px = new float[n], py = new float[n], ux = new float[n], uy = new float[n];
        for (int k = 0; k < n; k++) {
            // Edge k runs from vertex k to the next one, wrapping to vertex 0 after the last;
            // neighbouring vertices must differ, since len divides below.
            float dx = shape[(2 * k + 2) % shape.length] - shape[2 * k], dy = shape[(2 * k + 3) % shape.length] - shape[2 * k + 1];
            float len = (float) Math.hypot(dx, dy);
            // d is how far edge k moves inwards.
            float d = edges == null || edges[k] < 0 ? space : space / 2;
            // Unit direction of edge k; px, py below is vertex k pushed along the inward normal by
            // d, a point on the moved edge k.
            ux[k] = dx / len;
            uy[k] = dy / len;
            // (-uy, ux) points inwards on a clockwise shape.
            px[k] = shape[2 * k] + offsetX - uy[k] * d;
            py[k] = shape[2 * k + 1] + offsetY + ux[k] * d;
        }
        Path p = new Path();
        for (int k = 0; k < n; k++) {
            // j is the edge before k, so their moved lines meet at the new vertex k.
            int j = (k + n - 1) % n;
            // The corner where the moved edge j meets the moved edge k.
            float cross = ux[j] * uy[k] - uy[j] * ux[k];
            // Solves pj + t*uj = pk + s*uk for t with 2D cross products; parallel edges (cross 0)
            // keep the moved start of edge k. A 0..100 square with spacing 10 and all border edges
            // moves y=0 and x=0 to y=10 and x=10, meeting at (10,10), so the outline runs 10..90.
            // A side with a neighbour moves only 5.
            float t = cross == 0 ? 0 : ((px[k] - px[j]) * uy[k] - (py[k] - py[j]) * ux[k]) / cross;
            float x = cross == 0 ? px[k] : px[j] + t * ux[j], y = cross == 0 ? py[k] : py[j] + t * uy[j];
            if (k == 0) {
                p.moveTo(x, y);
            } else {
                p.lineTo(x, y);
            }
        }
        p.close();
        return p;
    }

    private void updatePath() {
        path.reset();
        if (mask != null) {
            // A mask piece fills its square; its spacing is a ring cut around it when drawn.
            path.addRect(rect, Path.Direction.CW);
        } else {
            path.set(outline(spacing));
        }
        // bounds takes the inset outline's box, which is the pivot for grid rotate and scale.
        path.computeBounds(bounds, true);
    }

    /**
     * Scales the photo to cover (fill) or fit inside its shape's bounds, centered, keeping its
     * turns and flips.
     */
    private void fit(boolean fill) {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The photo's current on-screen box, after any turn and flip; a quarter turn swaps its
        // sides.
        matrix.mapRect(r);
        float sx = rect.width() / r.width(), sy = rect.height() / r.height();
        // Bitmap 400x300 at identity in a 200x200 shape gives sx 0.5 and sy 0.667. Filling uses
        // 0.667 (267x200, sides cropped); fitting uses 0.5 (200x150, bands above and below).
        float s = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        matrix.postScale(s, s, r.centerX(), r.centerY());
        // Scaling about the box's own center keeps that center in place, then one move brings it
        // to the shape's center.
        matrix.postTranslate(rect.centerX() - r.centerX(), rect.centerY() - r.centerY());
        inside = !fill;
    }

    private void updateFrameBounds() {
        Matrix turn = new Matrix();
        turn.setRotate(angle, rect.centerX(), rect.centerY());
        // bounds gets the axis-aligned box around the frame turned by angle about its center;
        // every frame change calls this to keep the two in step.
        turn.mapRect(bounds, rect);
    }

    /**
     * Scrapbook: maps the bitmap onto the frame, flipped, before the frame's turn.
     */
    private Matrix frameMatrix() {
        Matrix m = new Matrix();
        m.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        m.postTranslate(rect.left, rect.top);
        // Mirroring about the frame's center keeps the flipped bitmap inside the frame.
        m.postScale(flipX ? -1 : 1, flipY ? -1 : 1, rect.centerX(), rect.centerY());
        return m;
    }

    private Matrix imageMatrix() {
        if (!scrapBook) {
            return matrix;
        }
        Matrix m = frameMatrix();
        // The turn is added here for getMatrixValues; draw turns the canvas instead and uses
        // frameMatrix.
        m.postRotate(angle, rect.centerX(), rect.centerY());
        return m;
    }

    /**
     * Scrapbook: draws the shadow, the photo and, when selected, a frame with the delete handle
     * at the top-left corner and the rotate/scale handle at the bottom-right one. A grid piece
     * draws as with no layer.
     */
    public void draw(Canvas canvas, int width, int height, boolean selected) {
        if (!scrapBook) {
            draw(canvas, width, height, 0, selected);
            return;
        }
        updateFrameBounds();
        canvas.save();
        // With the canvas turned about the frame's center, the shadow, photo, frame and handles
        // are all drawn in unturned frame coordinates.
        canvas.rotate(angle, rect.centerX(), rect.centerY());
        if (shadow != null) {
            // Shadow margin: cellSize 1080 gives d 27, so the shadow reaches 13 px past the top
            // and left and 27 px past the right and bottom, setting it toward the bottom right.
            int d = Math.max(2, cellSize / 40);
            shadow.setBounds((int) rect.left - d / 2, (int) rect.top - d / 2, (int) rect.right + d, (int) rect.bottom + d);
            shadow.draw(canvas);
        }
        paint.setShader(null);
        canvas.drawBitmap(bitmap, frameMatrix(), paint);
        if (selected) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            // At least 2 px; cellSize 1080 gives 5.4 px.
            frame.setStrokeWidth(Math.max(2, cellSize / 200f));
            canvas.drawRect(rect, frame);
            drawHandle(canvas, deleteIcon, rect.left, rect.top);
            drawHandle(canvas, resizeIcon, rect.right, rect.bottom);
        }
        canvas.restore();
    }

    /**
     * Handle side in px, at least 16; cellSize 1080 gives 90. A handle is drawn this wide, but a
     * tap hits it anywhere within this radius of the corner, twice the drawn half-side.
     */
    private float handleSize() {
        return Math.max(16, cellSize / 12f);
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            float h = handleSize() / 2;
            canvas.drawBitmap(icon, null, new RectF(x - h, y - h, x + h, y + h), paint);
        }
    }

    /**
     * Grid: draws the photo clipped to its shape with the corner effect, or through its mask.
     * front marks the piece laid over the others: inside a layer (layer > 0) it first cuts a ring
     * one spacing wide around its mask out of the pieces below.
     */
    public void draw(Canvas canvas, int width, int height, int layer, boolean front) {
        if (scrapBook) {
            draw(canvas, width, height, front);
            return;
        }
        if (shader == null) {
            // Recreated after setBitmap clears it.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        // The matrix is read on every draw, so gestures that post to it show on the next frame
        // without rebuilding the shader.
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // A mask piece's path is its plain square, so the corner effect is left off.
        paint.setPathEffect(mask == null ? pathEffect : null);
        // Only the part of the shape the photo covers is painted, so clamped edge pixels never
        // smear into a shape the photo does not fill.
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        Path photo = new Path();
        photo.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            photo.lineTo(corners[i], corners[i + 1]);
        }
        photo.close();
        // What remains is the part of the clip path that the photo covers.
        photo.op(path, Path.Op.INTERSECT);
        if (mask == null) {
            canvas.drawPath(photo, paint);
            return;
        }
        // The ring is the mask stretched out by one spacing on each side, so DST_OUT erases a
        // mask-shaped border of that width from what is already drawn.
        if (front && layer > 0 && spacing > 0) {
            RectF ring = new RectF(rect);
            ring.inset(-spacing, -spacing);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(mask, null, ring, maskPaint);
        }
        // A layer bounded by rect isolates the photo, so DST_IN with the mask keeps its pixels
        // only where the mask is opaque; restoreToCount then composites the result onto the
        // canvas.
        int count = canvas.saveLayer(rect, null);
        canvas.drawPath(photo, paint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, rect, maskPaint);
        canvas.restoreToCount(count);
    }

    /**
     * Pinch: scales around the shape's center (grid) or the frame's center (scrapbook).
     */
    public void scale(float sx, float sy) {
        scale(sx, sy, scrapBook ? rect.centerX() : bounds.centerX(), scrapBook ? rect.centerY() : bounds.centerY());
    }

    /**
     * Scales about px, py: in scrapbook mode the frame's rect itself, with its angle unchanged; in
     * grid mode the photo inside its fixed shape.
     */
    public void scale(float sx, float sy, float px, float py) {
        if (scrapBook) {
            Matrix m = new Matrix();
            m.setScale(sx, sy, px, py);
            // mapRect of a scale keeps the rect axis-aligned; a pivot away from the frame's center
            // also moves the frame.
            m.mapRect(rect);
            updateFrameBounds();
        } else {
            matrix.postScale(sx, sy, px, py);
        }
    }

    /**
     * Turns clockwise by degrees: the frame (scrapbook) or the photo in its shape (grid).
     */
    public void rotate(float degrees) {
        if (scrapBook) {
            // angle grows without being wrapped; 370 and 10 degrees draw alike.
            angle += degrees;
            updateFrameBounds();
        } else {
            // Turns about the inset shape's center; only the setFilter turns refit the photo
            // afterwards.
            matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        }
    }

    /**
     * Moves the frame (scrapbook) or the photo inside its fixed shape (grid) by dx, dy px.
     */
    public void translate(float dx, float dy) {
        if (scrapBook) {
            rect.offset(dx, dy);
            updateFrameBounds();
        } else {
            matrix.postTranslate(dx, dy);
        }
    }

    /**
     * Replaces the photo. A scrapbook frame takes the new bitmap's aspect when refit is set,
     * keeping its center and area. A grid photo keeps its place; one of another aspect is
     * fitted anew, in the current fill or inside mode.
     */
    public void setBitmap(Bitmap bitmap, boolean refit) {
        Bitmap old = this.bitmap;
        this.bitmap = bitmap;
        // The old shader is bound to the old bitmap, so grid draw builds a new one.
        shader = null;
        if (scrapBook) {
            if (refit) {
                float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
                // Keeps the frame's area with the new aspect: width is sqrt(area*aspect) and
                // height is width/aspect. A 200x100 frame (area 20000) taking a square photo
                // becomes 141.4x141.4.
                float w = (float) Math.sqrt(rect.width() * rect.height() * aspect);
                // baseWidth scales with the width, so getScale reports the same size as before.
                baseWidth *= w / rect.width();
                rect.set(rect.centerX() - w / 2, rect.centerY() - w / aspect / 2, rect.centerX() + w / 2, rect.centerY() + w / aspect / 2);
                updateFrameBounds();
            }
            return;
        }
        // preScale works in bitmap pixels: swapping a 2000-px-wide bitmap for a 1000-px one gives
        // k 2, so the new photo spans the same screen width and place.
        float k = (float) old.getWidth() / bitmap.getWidth();
        matrix.preScale(k, k);
        // Aspects that differ by more than 0.01 get a fresh fit in the current mode; closer ones
        // keep the scaled placement.
        if (Math.abs((float) old.getWidth() / old.getHeight() - (float) bitmap.getWidth() / bitmap.getHeight()) > 0.01f) {
            fit(!inside);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The area of the shape before spacing (grid) or of the frame (scrapbook), in px squared.
     */
    public float getArea() {
        if (scrapBook) {
            return rect.width() * rect.height();
        }
        float sum = 0;
        for (int i = 0; i < shape.length; i += 2) {
            // Shoelace formula over the unshifted vertices, where (i+2) and (i+3) are the next
            // vertex's x and y, wrapping to the first. A 100x100 square gives 10000, and offsets
            // do not change it.
            sum += shape[i] * shape[(i + 3) % shape.length] - shape[(i + 2) % shape.length] * shape[i + 1];
        }
        return Math.abs(sum) / 2;
    }

    public boolean contains(float x, float y) {
        if (!scrapBook) {
            // The region was built from the shape without spacing; the point is truncated to whole
            // pixels.
            return hitRegion.contains((int) x, (int) y);
        }
        // Turning the point back by the frame's angle lets the unturned rect decide.
        float[] p = unturned(x, y);
        return rect.contains(p[0], p[1]);
    }

    /**
     * The point in the frame's own, unturned coordinates.
     */
    private float[] unturned(float x, float y) {
        float[] p = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-angle, rect.centerX(), rect.centerY());
        m.mapPoints(p);
        return p;
    }

    /**
     * Whether the point, turned back into frame coordinates, lies within handleSize px of the
     * given unturned corner.
     */
    private boolean hits(float x, float y, float cornerX, float cornerY) {
        float[] p = unturned(x, y);
        return Math.hypot(p[0] - cornerX, p[1] - cornerY) <= handleSize();
    }

    /**
     * Scrapbook: whether the point is on the rotate/scale handle (bottom-right corner).
     */
    public boolean hitsRotate(float x, float y) {
        return scrapBook && hits(x, y, rect.right, rect.bottom);
    }

    /**
     * Scrapbook: whether the point is on the delete handle (top-left corner).
     */
    public boolean hitsResize(float x, float y) {
        return scrapBook && hits(x, y, rect.left, rect.top);
    }

    /**
     * Scrapbook: {center x, y, rotate handle x, y, delete handle x, y} in view coordinates.
     * Grid pieces have no handles: null.
     */
    public float[] getHandlePoints() {
        if (!scrapBook) {
            return null;
        }
        float[] p = {rect.centerX(), rect.centerY(), rect.right, rect.bottom, rect.left, rect.top};
        Matrix m = new Matrix();
        m.setRotate(angle, rect.centerX(), rect.centerY());
        // The unturned points are turned about the frame's center, the same turn that draw
        // applies.
        m.mapPoints(p);
        return p;
    }

    /**
     * The size against the first placement: frame width (scrapbook) or photo zoom (grid).
     */
    public float getScale() {
        // mapRadius(1) gives the grid matrix's scale however it is turned or flipped, so it tracks
        // zoom only; a scrapbook frame compares its current width with baseWidth.
        return scrapBook ? rect.width() / baseWidth : matrix.mapRadius(1f) / baseScale;
    }

    /**
     * The 9 values of the matrix that maps the bitmap into view coordinates.
     */
    public void getMatrixValues(float[] values) {
        imageMatrix().getValues(values);
    }

    /**
     * Applies a tool: 0 fit inside, 1 fill (grid only), 2 turn right, 3 turn left, 4 flip
     * horizontally, 5 flip vertically, 8 zoom in, 9 zoom out. Turns and flips keep a grid
     * photo's fill or inside mode.
     */
    public void setFilter(int op) {
        switch (op) {
            case 0:
            case 1:
                if (!scrapBook) {
                    // Sets inside from op, so later turns and bitmap swaps keep this mode.
                    fit(op == 1);
                }
                break;
            case 2:
            case 3:
                // 2 turns 90 degrees clockwise and 3 turns back; a grid photo is refitted because
                // a quarter turn swaps its box's sides.
                rotate(op == 2 ? 90 : -90);
                if (!scrapBook) {
                    fit(!inside);
                }
                break;
            case 4:
            case 5:
                if (scrapBook) {
                    // These toggle, so applying 4 twice restores the photo.
                    flipX ^= op == 4;
                    flipY ^= op == 5;
                } else {
                    // Mirrors about the shape's center, so a centered photo stays in place.
                    matrix.postScale(op == 4 ? -1 : 1, op == 5 ? -1 : 1, rect.centerX(), rect.centerY());
                }
                break;
            case 8:
            case 9:
                // Scales about the center chosen by scale(sx, sy): by 1.1 in, or by about 0.909
                // out.
                float s = op == 8 ? ZOOM_STEP : 1 / ZOOM_STEP;
                scale(s, s);
                break;
            // Any other op, including 6 and 7, does nothing.
            default:
                break;
        }
    }

    /**
     * The corner effect of the shape's outline (a CornerPathEffect for the round slider).
     */
    public void setPathEffect(PathEffect effect) {
        this.pathEffect = effect;
    }

    /**
     * value is the spacing CollageActivity derives from the page's smallest area; divided by the
     * mean cell side it gives the gap in px.
     */
    public void setSpacing(float value, int cellWidth, int cellHeight) {
        // value 3000 with cells 1080x1920 gives 3000*2/3000 = 2 px.
        spacing = value * 2 / (cellWidth + cellHeight);
        // A scrapbook piece only stores the value; a grid piece rebuilds its clip path and bounds
        // at once.
        if (!scrapBook) {
            updatePath();
        }
    }

    /**
     * Drawn only in scrapbook mode; null draws no shadow.
     */
    public void setShadow(NinePatchDrawable shadow) {
        this.shadow = shadow;
    }
}
