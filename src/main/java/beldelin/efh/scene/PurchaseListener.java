/*
 * Callback a shop item's tap handler calls with the tapped item.
 */
package beldelin.efh.scene;

/**
 * 商店用购买事件监听器.
 */
interface PurchaseListener {
	void onPurchase(ShopItem item);
}
