/*
 * A grid of 32x32 tiles drawn from a tileset and tested for collision against a node's polygon.
 * Grid entries are 1-based tileset ids, with 0 meaning empty. tileInfos, indexed by id-1, can give
 * a tile an animation frame list and an index into shapes. onDraw paints only the tiles inside the
 * clip rectangle. slideCollide maps the other node's effect polygon into map space, tests it
 * against each nearby tile on separating axes, and sums push-out vectors into displacement, which
 * getDisplacement returns.
 */
package beldelin.view;

import android.graphics.Rect;
import android.graphics.RectF;

import beldelin.math.MathUtil;
import beldelin.math.Polygon;
import beldelin.math.Transform;
import beldelin.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public final class TileMap extends SceneNode {

    protected int cols;
    protected int rows;
    protected int tileWidth;
    protected int tileHeight;
    /**
     * Indexed [row][col], and each entry is 0 for empty or a 1-based tileset id.
     */
    protected int[][] grid;

    protected int tileCount;
    protected BitmapRegion tileset;

    protected TileInfo[] tileInfos;

    protected TileCollisionListener listener;

    /**
     * Tile ids below this are skipped in collision even when the cell is non-empty.
     */
    protected int firstTileId = 1;

    /**
     * Reused result of slideCollide, zeroed at the start of each call.
     */
    protected Vector2 displacement = new Vector2();
    protected List shapes;

    public TileMap(int cols, int rows, BitmapRegion img, List shapes) {
        // Tile size is fixed at 32, so the node size is cols*32 by rows*32.
        super(null, cols * 32, rows * 32);

        if (img.getWidth() % 32 != 0 || img.getHeight() % 32 != 0) throw new IllegalArgumentException();
        this.cols = cols;
        this.rows = rows;
        this.tileset = img;
        this.tileWidth = 32;
        this.tileHeight = 32;

        grid = new int[rows][cols];
        // e.g. a 128x64 tileset gives 4*2 = 8 tiles, with ids 1..8.
        tileCount = img.getWidth() / 32 * (img.getHeight() / 32);
        tileInfos = new TileInfo[tileCount];

        if (shapes == null) {
            this.shapes = new ArrayList();
            // Default shape 0 is the full tile square with vertices (0,0), (32,0), (32,32),
            // (0,32), used when a tile has no TileInfo.
            this.shapes.add(new Polygon(new float[] { 0, 32, 32, 0 }, new float[] { 0, 0, 32, 32 }));
        } else {
            this.shapes = shapes;
        }
    }

    public final int getColumnCount() {
        return cols;
    }

    public final void setTile(int col, int row, int tileIdx) {
        if (col < 0 || col >= cols || row < 0 || row >= rows) throw new IndexOutOfBoundsException();
        // Accepts tileCount itself because ids are 1-based, and 0 clears the cell.
        if (tileIdx < 0 || tileIdx > tileCount) throw new IndexOutOfBoundsException();
        grid[row][col] = tileIdx;
    }

    @Override
    public final void setEffect(Polygon effect) {
        // The map collides tile by tile using shapes, not one effect polygon.
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void onDraw(Graphics gfx) {
        int x, y;

        Rect rect = gfx.getClipBounds();
        // Start column is clamped at 0. The end drops the tiles lying wholly past the clip's right
        // edge, e.g. width 320, right 200: (320-200)/32 = 3, so endCol = 10-3 = 7.
        int startCol = rect.left / tileWidth;
        if (startCol <= 0) startCol = 0;
        int endCol = (width - rect.right) / tileWidth;
        endCol = endCol > 0 ? cols - endCol : cols;

        int startRow = rect.top / tileHeight;
        if (startRow <= 0) startRow = 0;
        int endRow = (height - rect.bottom) / tileHeight;
        endRow = endRow > 0 ? rows - endRow : rows;

        y = startRow * tileHeight;
        // Tiles per tileset row, used to turn a 0-based id into a source cell.
        int vOff = tileset.getWidth() / tileWidth;
        for (int r = startRow; r < endRow; r++) {
            // columns
            x = startCol * tileWidth;
            for (int c = startCol; c < endCol; c++, x += tileWidth) {
                int tileId = grid[r][c];
                if (tileId != 0) {
                    TileInfo info = tileInfos[tileId - 1];
                    // For an animated tile the current frame entry replaces the id, and an entry
                    // of 0 draws nothing.
                    if (info != null && info.frames != null) {
                        tileId = info.frames[info.frame];
                        if (tileId == 0) continue;
                        tileId--;
                    } else tileId--;
                    // e.g. id 6 becomes 5, and with 4 tiles per row that is cell (1,1), source
                    // (32,32).
                    tileset.drawRegion(gfx, tileId % vOff * tileWidth, tileId / vOff * tileHeight, tileWidth,
                            tileHeight, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            y += tileHeight;
        }
    }

    public final void setListener(TileCollisionListener l) {
        listener = l;
    }

    @Override
    public final boolean collidesWith(SceneNode node) {
        // slideCollide is the collision entry point for a tile map.
        throw new UnsupportedOperationException();
    }

    public final boolean slideCollide(SceneNode node, float sX, float sY) {
        displacement.setZero(); // 重置

        // Disabled nodes and nodes without an effect polygon never collide, and displacement stays
        // zero.
        if (!isEnabled() || !node.isEnabled()) return false;
        if (node.effect == null) return false;

        // Both nodes refresh so worldMatrix is current before the bounds test.
        refresh();
        node.refresh();

        RectF r1 = worldMatrix.transformBounds(width, height, tmpRectA);
        RectF r2 = node.worldMatrix.transformBounds(node.width, node.height, tmpRectB);
        // A quick world-bounds rejection before any per-tile work.
        if (!RectF.intersects(r1, r2)) return false;

        // The copy keeps worldMatrix intact. Its inverse combined with the node's world matrix
        // takes node points into this map's local space.
        Transform matrix = worldMatrix.copy(tmpMatrix);
        if (!matrix.invert()) return false;

        matrix.concatenate(node.worldMatrix);

        int length = node.effect.xs.length;
        // Working copies, so the node's effect polygon is not changed by the transform.
        float[] x = new float[length];
        float[] y = new float[length];

        System.arraycopy(node.effect.xs, 0, x, 0, length);
        System.arraycopy(node.effect.ys, 0, y, 0, length);

        int tmpX, tmpY, w, h;

        tmpX = Integer.MAX_VALUE;
        tmpY = Integer.MAX_VALUE;
        w = Integer.MIN_VALUE;
        h = Integer.MIN_VALUE;
        // map other to local
        for (int i = 0; i < length; i++) {
            // tx is stored first because transformY still needs the untransformed x[i].
            float tx = matrix.transformX(x[i], y[i]);
            y[i] = matrix.transformY(x[i], y[i]);
            x[i] = tx;

            tmpX = (int) MathUtil.min(tmpX, x[i]);
            tmpY = (int) MathUtil.min(tmpY, y[i]);
            w = (int) MathUtil.max(w, x[i]);
            h = (int) MathUtil.max(h, y[i]);
        }

        int x1, x2, y1, y2;
        // Turns the node's local bounding box into an inclusive tile range clamped to the grid,
        // e.g. x from 40 to 100 gives columns 1 to 99/32 = 3.
        x1 = tmpX > 0 ? tmpX / tileWidth : 0;
        y1 = tmpY > 0 ? tmpY / tileHeight : 0;
        x2 = w < width ? (w - 1) / tileWidth : cols - 1;
        y2 = h < height ? (h - 1) / tileHeight : rows - 1;

        for (int i = x1; i <= x2; i++) {
            for (int j = y1; j <= y2; j++) {
                // get tile
                int tileId = grid[j][i];
                if (tileId == 0) continue;

                // For animated tiles the frame id replaces tileId, and that id's own TileInfo
                // supplies the shape.
                TileInfo info = tileInfos[tileId - 1];
                if (info != null && info.frames != null) {
                    tileId = info.frames[info.frame];
                    if (tileId == 0) continue;
                    info = tileInfos[tileId - 1];
                }
                // Ids below firstTileId are skipped before onCollide, so the listener never hears
                // of them.
                if (tileId < firstTileId) continue;
                Polygon shape = (Polygon) shapes.get(info != null ? info.shapeIndex : 0);

                boolean r;
                // Collidable tiles get a minimum-push test, while other tiles only get a yes/no
                // overlap test.
                if (listener.canCollide(tileId)) {
                    // Moves node points into this tile's local frame. It includes the displacement
                    // gathered from earlier tiles, so later tiles see the already pushed position.
                    float offX = -i * tileWidth + displacement.x;
                    float offY = -j * tileHeight + displacement.y;

                    // tmpPoint is the output of the push test, and setting disp to null marks that
                    // a separating axis was found.
                    Vector2 disp = tmpPoint;

                    int polyVertices = shape.xs.length, triVertices = x.length;

                    // 两个多边形中心之差
                    float cx = 0, cy = 0;
                    for (int v = 0; v < triVertices; v++) {
                        cx += x[v];
                        cy += y[v];
                    }
                    // Vector from the tile shape's center to the node's centroid, used to orient
                    // the push direction.
                    cx = cx / triVertices + offX - shape.centerX;
                    cy = cy / triVertices + offY - shape.centerY;

                    float axisX = 0, axisY = 0, minDepth = Integer.MAX_VALUE;
                    // Tests the tile shape's edge normals first, then the node polygon's. Reaching
                    // count means every axis overlapped.
                    for (int v = 0, count = polyVertices + triVertices; ; v++) {
                        if (v >= count) {
                            if (disp == null) disp = new Vector2();
                            disp.set(axisX, axisY);
                            // Flips the axis to point from the tile toward the node, then scales
                            // it by the depth, so disp becomes the push-out vector.
                            if (disp.dot(cx, cy) < 0) disp.scale(-1.0f);
                            disp.scale(minDepth);
                            break;
                        }

                        // edge normal
                        float nx, ny;
                        if (v < polyVertices) {
                            // The last vertex wraps to vertex 0 to close the polygon, and (-dy,
                            // dx) is a perpendicular of each edge.
                            if (v + 1 >= polyVertices) // v1-->v2-->v3-->v1
                            {
                                nx = shape.ys[v] - shape.ys[0];
                                ny = shape.xs[0] - shape.xs[v];
                            } else {
                                nx = shape.ys[v] - shape.ys[v + 1];
                                ny = shape.xs[v + 1] - shape.xs[v];
                            }
                        } else {
                            int vertex = v - polyVertices;
                            if (vertex + 1 >= triVertices) // v1-->v2-->v3-->v1
                            {
                                nx = y[vertex] - y[0];
                                ny = x[0] - x[vertex];
                            } else {
                                nx = y[vertex] - y[vertex + 1];
                                ny = x[vertex + 1] - x[vertex];
                            }
                        }
                        // Normalizing lets depths along different axes be compared in pixels.
                        float len = (float) Math.sqrt(nx * nx + ny * ny);
                        nx = nx / len;
                        ny = ny / len;

                        float pmax = shape.xs[0] * nx + shape.ys[0] * ny, pmin = pmax;
                        for (int v2 = 1; v2 < polyVertices; v2++) {
                            float p = shape.xs[v2] * nx + shape.ys[v2] * ny;
                            if (p > pmax) pmax = p;
                            else if (p < pmin) pmin = p;
                        }

                        float omax = x[0] * nx + y[0] * ny, omin = omax;
                        for (int v2 = 1; v2 < triVertices; v2++) {
                            float p = x[v2] * nx + y[v2] * ny;
                            if (p > omax) omax = p;
                            else if (p < omin) omin = p;
                        }

                        // Projecting the offset once shifts the node's range instead of offsetting
                        // every vertex.
                        float off = nx * offX + ny * offY;
                        omin = omin + off;
                        omax = off + omax;

                        // Overlap of the two projected ranges, e.g. tile [0,32] and node [28,40]
                        // gives 32-28 = 4. Zero or less is a gap, so there is no collision.
                        float depth = omin > pmin ? pmax - omin : omax - pmin;
                        if (depth <= 0) {
                            disp = null;
                            break;
                        }
                        // 只取本方多边形各边上的最小穿透深度
                        if (v < polyVertices && minDepth > depth) {
                            minDepth = depth;
                            axisX = nx;
                            axisY = ny;
                        }
                    }

                    r = disp != null;
                    // A push is added only when it does not point along the slide direction, e.g.
                    // sliding right (1,0) with a push of (-4,0) gives -4 ≤ 0, so it counts.
                    if (r && tmpPoint.x * sX + tmpPoint.y * sY <= 0) displacement.add(tmpPoint);

                } else // canCollide
                {
                    // The same axis test without normalizing, since only the sign of the overlap
                    // matters here.
                    float offX = -i * tileWidth + displacement.x;
                    float offY = -j * tileHeight + displacement.y;

                    int polyVertices = shape.xs.length, triVertices = x.length;

                    r = true;
                    for (int v = 0, count = polyVertices + triVertices; v < count; v++) {
                        float nx, ny;
                        if (v < polyVertices) {
                            if (v + 1 >= polyVertices) // v1-->v2-->v3-->v1
                            {
                                nx = shape.ys[v] - shape.ys[0];
                                ny = shape.xs[0] - shape.xs[v];
                            } else {
                                nx = shape.ys[v] - shape.ys[v + 1];
                                ny = shape.xs[v + 1] - shape.xs[v];
                            }
                        } else {
                            int vertex = v - polyVertices;
                            if (vertex + 1 >= triVertices) // v1-->v2-->v3-->v1
                            {
                                nx = y[vertex] - y[0];
                                ny = x[0] - x[vertex];
                            } else {
                                nx = y[vertex] - y[vertex + 1];
                                ny = x[vertex + 1] - x[vertex];
                            }
                        }

                        float pmax = shape.xs[0] * nx + shape.ys[0] * ny, pmin = pmax;
                        for (int v2 = 1; v2 < polyVertices; v2++) {
                            float p = shape.xs[v2] * nx + shape.ys[v2] * ny;
                            if (p > pmax) pmax = p;
                            else if (p < pmin) pmin = p;
                        }

                        // Here the offset is added to each vertex instead of projected separately.
                        float omax = (x[0] + offX) * nx + (y[0] + offY) * ny, omin = omax;
                        for (int v2 = 1; v2 < triVertices; v2++) {
                            float p = (x[v2] + offX) * nx + (y[v2] + offY) * ny;
                            if (p > omax) omax = p;
                            else if (p < omin) omin = p;
                        }

                        if ((omin > pmin ? pmax - omin : omax - pmin) <= 0) {
                            r = false;
                            break;
                        }
                    }
                }

                // Reports every tile in range that was not skipped, overlapping or not, with the
                // possibly frame-substituted id.
                listener.onCollide(this, i, j, tileId, r);
            }
        }

        // True when the summed push is nonzero, so pushes that cancel out also give false.
        return !displacement.isZero();
    }

    public final Vector2 getDisplacement() {
        return displacement;
    }

    public final TileInfo getOrCreateTileInfo(int tileId) {
        // tileId is 1-based, valid from 1 to tileCount. The info is created on first request and
        // reused after that.
        if (tileInfos[tileId - 1] == null) tileInfos[tileId - 1] = new TileInfo(this);
        return tileInfos[tileId - 1];
    }

    public final TileInfo peekTileInfo(int tileId) {
        return tileInfos[tileId - 1];
    }

    public final void setFirstTileId(int r) {
        firstTileId = r;
    }

    public final int getTileCount() {
        return tileCount;
    }
}
