/*
 * Loads one map's tile image and binary cell data by id, then turns them into a TileMap. load must
 * succeed before buildMap, which reads the polygon list and cell array that load fills; a failed
 * load resets that state through clear and rethrows. Each TileMap gets the polygon list as a
 * read-only live view, so a later load or clear changes the shapes seen by maps built earlier. The
 * marker id and the four id lists are read last and returned as-is by the getters.
 */
package beldelin.efh.scene;

import beldelin.math.Polygon;
import beldelin.util.AssetLoader;
import beldelin.util.Utils;
import beldelin.view.BitmapRegion;
import beldelin.view.TileInfo;
import beldelin.view.TileMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 地图块数据加载用.
 */
public final class MapLoader {
	/**
	 * 地图块图片.
	 */
	private BitmapRegion tileImage;

	/**
	 * 读入的地图块数据.
	 */
	private MapCell[] tiles;

	private int firstMarkerId;

	private int[] thornIds;

	private int[] crampIds;

	private int[] spikeIds;

	private int[] solidIds;

	/**
	 * 当前加载的地图ID.
	 */
	private int mapId = -1;

	/**
	 * 地图块ID起点.
	 */
	private int firstTileId = 1;

	/**
	 * 地图的格子形状.
	 */
	private ArrayList polygons = new ArrayList();

	/**
	 * Unmodifiable view backed by polygons, so it reflects every later add or clear.
	 */
	private List polygonsView = Collections.unmodifiableList(polygons);

	private void clear() {
		mapId = -1;
		polygons.clear();
		tileImage = null;
		tiles = null;
	}

	public final int getMapId() {
		return mapId;
	}

	/**
	 * Each cell's shapeIndex indexes polygons, where 0 is the built-in square and n is the nth
	 * polygon read from the file; cells without extras leave the tile info's extra untouched.
	 */
	public final TileMap buildMap(int colCount, int rowCount) {
		TileMap map = new TileMap(colCount, rowCount, tileImage, polygonsView);
		for (int i = 0, l = tiles.length; i < l; i++) {
			MapCell mapCell = tiles[i];
			TileInfo info = map.getOrCreateTileInfo(mapCell.tileId);
			info.setShape(mapCell.shapeIndex);
			if (mapCell.extra != null) {
				info.setExtra(mapCell.extra);
			}
		}

		map.setFirstTileId(firstTileId);
		return map;
	}

	/**
	 * Big-endian format, in order: polygon count (byte); per polygon a point count (byte) and x,y
	 * byte pairs; firstTileId and cell count (ushort); per cell tile id and shape index (ushort),
	 * extra count (byte) and extras (ushort); firstMarkerId (ushort); then the thorn, cramp, spike
	 * and solid lists, each a byte count followed by ushort entries.
	 */
	public final void load(int id) throws IOException {
		// Everything is reset before mapId is set, and the catch clears again, so a failed load
		// leaves getMapId at -1.
		clear();
		mapId = id;

		tileImage = new BitmapRegion("map_tile" + id + ".png");

		InputStream input = null;
		DataInputStream data = null;
		try {
			input = AssetLoader.open("map_data" + id);
			data = new DataInputStream(input);

			// 第一个为正方形.
			polygons.add(new Polygon(new float[] { 0, 32, 32, 0 }, new float[] { 0, 0, 32, 32 }));

			// 多边形数量
			int len = data.readUnsignedByte();
			// 读入多边形
			for (int i = 0; i < len; i++) {
				// Counts and coordinates are unsigned bytes, so points lie in 0..255; a point
				// count of 0 still adds a polygon with empty arrays.
				int cntPoint = data.readUnsignedByte();
				float[] x = new float[cntPoint];
				float[] y = new float[cntPoint];
				for (int j = 0; j < cntPoint; j++) {
					x[j] = data.readUnsignedByte();
					y[j] = data.readUnsignedByte();
				}

				// File polygons follow the square, so the first one read has index 1.
				polygons.add(new Polygon(x, y));
			}

			firstTileId = data.readUnsignedShort();
			int length = data.readUnsignedShort();

			tiles = new MapCell[length];
			for (int i = 0; i < length; i++) {
				tiles[i] = new MapCell(this);
				tiles[i].tileId = data.readUnsignedShort();
				tiles[i].shapeIndex = data.readUnsignedShort();

				// 读取附加数据.
				len = data.readUnsignedByte();
				// A count of 0 leaves extra null, which buildMap checks before calling setExtra.
				if (len > 0) {
					int[] extra = new int[len];
					for (int j = 0; j < len; j++) {
						extra[j] = data.readUnsignedShort();
					}
					tiles[i].extra = extra;
				}
			}

			firstMarkerId = data.readUnsignedShort();

			// Each list holds at most 255 ids because its length is one unsigned byte; a truncated
			// file ends in an EOFException from DataInputStream.
			thornIds = new int[data.readUnsignedByte()];
			for (int i = 0, l = thornIds.length; i < l; i++) {
				thornIds[i] = data.readUnsignedShort();
			}

			crampIds = new int[data.readUnsignedByte()];
			for (int i = 0, l = crampIds.length; i < l; i++) {
				crampIds[i] = data.readUnsignedShort();
			}

			spikeIds = new int[data.readUnsignedByte()];
			for (int i = 0, l = spikeIds.length; i < l; i++) {
				spikeIds[i] = data.readUnsignedShort();
			}

			solidIds = new int[data.readUnsignedByte()];
			for (int i = 0, l = solidIds.length; i < l; i++) {
				solidIds[i] = data.readUnsignedShort();
			}
		} catch (Exception e) {
			// Drops partial results so no half-read cell array survives, then rethrows the same
			// exception.
			clear();
			throw e;
		} finally {
			Utils.closeQuietly(data);
			Utils.closeQuietly(input);
		}
	}

	public final int getFirstMarkerId() {
		return firstMarkerId;
	}

	public final int[] getThornIds() {
		return thornIds;
	}

	public final int[] getCrampIds() {
		return crampIds;
	}

	public final int[] getSpikeIds() {
		return spikeIds;
	}

	public final int[] getSolidIds() {
		return solidIds;
	}
}
