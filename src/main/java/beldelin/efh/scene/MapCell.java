package beldelin.efh.scene;

/**
 * 读入的单个地图格子定义.
 */
final class MapCell {
	final MapLoader owner;

	MapCell(MapLoader owner_) {
		owner = owner_;
	}

	int tileId;

	/**
	 * buildMap hands shapeIndex to the tile's info; extra stays null when the file lists none.
	 */
	int shapeIndex;

	/**
	 * 附加数据, 未必有.
	 */
	int[] extra;
}
