/*
 * Callbacks used by TileMap.slideCollide: canCollide picks per tile id whether contact pushes the
 * node out, and onCollide reports each tested tile and whether it overlapped.
 */
package beldelin.view;

public interface TileCollisionListener {

    boolean canCollide(int tileId);

    void onCollide(TileMap grid, int col, int row, int tile, boolean active);

}
