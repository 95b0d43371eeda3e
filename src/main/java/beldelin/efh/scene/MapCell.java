package beldelin.efh.scene;

/**
 * 读入的单个地图格子定义.
 */
final class MapCell {
	final MapLoader owner;

	MapCell(MapLoader owner_) {
		owner = owner_;
	}

	int layer;

	/**
	 * buildMap hands param to the tile's shape; extra stays null when the file lists none.
	 */
	int param;

	/**
	 * 附加数据, 未必有.
	 */
	int[] extra;
}
