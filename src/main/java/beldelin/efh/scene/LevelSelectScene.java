/*
 * Builds the level-select screen in onEnter, then routes button presses through onPress and taps
 * through onTap. Three flags, gridOpen, shopOpen and teamOpen, record which view is out and decide
 * what prev, next and back do. Tapping the level panel swaps it for the stage grid. With the grid
 * closed, prev and next cycle levelIndex; with it open, they page pageStart by 9. The team panels
 * are filled from SaveManager.unlocks when opened and rearranged by PanelDragListener through the
 * package-visible dragNode, leftPanel and rightPanel. Confirm writes them back to
 * SaveManager.unlocks and team. The hardware back key closes the shop or team view first, then the
 * grid, and finally fades the scene out to MainMenuScene.
 */
package beldelin.efh.scene;

import android.view.KeyEvent;

import beldelin.anim.Animation;
import beldelin.anim.easing.Interpolator;
import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.util.Utils;
import beldelin.view.AndroidDevice;
import beldelin.view.FrameAnimation;
import beldelin.view.Group;
import beldelin.view.Image;
import beldelin.view.KeyEvent2;
import beldelin.view.PointerEvent;
import beldelin.view.Scene;
import beldelin.view.SceneNode;
import beldelin.view.TouchListener;
import beldelin.view.ToggleButton;
import beldelin.view.UpdateListener;

/**
 * Level selection: one panel per entry of Sprites.levelPanels, and a 3x3 grid paging through that
 * level's stages 9 at a time. It also has two sheets holding shop items and two panels whose slots
 * items are dragged between. errorPanel is not added here; it is pushed as an overlay.
 */
public final class LevelSelectScene extends Scene implements UpdateListener, TouchListener{
	private PurchaseHandler purchaseHandler;
	private ToggleButton shopCloseButton;
	Group errorPanel;
	private ToggleButton homeButton;
	private ToggleButton shopButton,backButton,teamButton;
	/**
	 * gridOpen is true while the stage tiles replace levelPanel; teamOpen is true while leftPanel
	 * and rightPanel are slid in.
	 */
	private boolean gridOpen, teamOpen;
	/**
	 * Stage number shown by stageTiles[0], counted from 1. The grid sets it to 1 when it opens and
	 * onPress moves it by 9, so afterwards it is 1, 10, 19 and so on.
	 */
	private int pageStart;
	private Group levelGrid;
	private DualButton levelPanel;
	/**
	 * Tile i shows stage pageStart + i.
	 */
	private ScoreTile[] stageTiles;
	private ToggleButton nextButton, prevButton;
	Group leftPanel, rightPanel;
	/**
	 * Floating copy of the sprite being dragged. PanelDragListener treats its enabled state as the
	 * drag-in-progress flag.
	 */
	Image dragNode;
	private PanelDragListener dragListener;
	private ToggleButton confirmButton, resetButton;
	/**
	 * True while leftSheet and rightSheet are slid in; onKey checks it before teamOpen.
	 */
	private boolean shopOpen;
	private Group rightSheet, leftSheet;
	/**
	 * Index into Sprites.levelPanels and the level passed to every SaveManager lookup here;
	 * LevelButtonListener reads it when it opens a stage.
	 */
	int levelIndex=0;
	
	/**
	 * Changes visibility, not enabled state, of the three corner buttons and the whole level grid.
	 * It is called with false as the shop or team panels slide in and true as they slide out.
	 */
	private void setButtonsEnabled(boolean buttonEnabled){
		shopButton.setVisible(buttonEnabled);
		backButton.setVisible(buttonEnabled);
		teamButton.setVisible(buttonEnabled);
		levelGrid.setVisible(buttonEnabled);
	}
	
	@Override public final void onEnter(){
		setBackground(Sprites.background);
		Image bg=new Image(Sprites.missionPanel);
		bg.setPosition(AndroidDevice.getScreenWidth()/2, AndroidDevice.getScreenHeight()/2);
		bg.setAnchor(3);
		addElement(bg);
		shopButton = new ToggleButton(ToggleButton.createStates(Sprites.storeButtonA, Sprites.storeButtonB));
		shopButton.setPosition(AndroidDevice.getScreenWidth()-shopButton.getWidth()/2-10, 10+shopButton.getHeight()/2);
		shopButton.setAnchor(3);
		shopButton.setTouchListener(this);
		backButton = new ToggleButton(ToggleButton.createStates(Sprites.backButtonA, Sprites.backButtonB));
		backButton.setPosition(10+backButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-backButton.getHeight()/2);
		backButton.setAnchor(3);
		backButton.setTouchListener(this);
		teamButton = new ToggleButton(ToggleButton.createStates(Sprites.roleButtonA, Sprites.roleButtonB));
		teamButton.setPosition(AndroidDevice.getScreenWidth()-10-teamButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-teamButton.getHeight()/2);
		teamButton.setAnchor(3);
		teamButton.setTouchListener(this);
		levelGrid=new Group();
		// A new scene has levelIndex 0, so the first panel comes first; onPress swaps the image as
		// levelIndex changes.
		levelPanel = new DualButton(Sprites.classifyPanel, Sprites.levelPanels[levelIndex]);
		levelPanel.setAnchor(3);
		levelPanel.setPosition(AndroidDevice.getScreenWidth()>>1, (AndroidDevice.getScreenHeight()/2+10));
		levelPanel.setTouchListener(this);
		levelGrid.addChild(levelPanel);
		stageTiles = new ScoreTile[9];
		// One listener is shared by all nine tiles and reads levelIndex from this scene at tap
		// time.
		LevelButtonListener listener = new LevelButtonListener(this);
		// Tiles lie 90 px apart across and 65 px apart down from (150,100). For example, i=5 is
		// column 2, row 1, at (330,165). They start at scale 0 and only grow when the grid opens.
		for (int i = 0; i < 9; i++) {
			stageTiles[i] = new ScoreTile(Sprites.ratingImage, Sprites.digitalItemImage, Sprites.starImage, Sprites.itemLockImage);
			stageTiles[i].setAnchor(3);
			stageTiles[i].setPosition(i % 3 * 90 + 150, i / 3 * 65 + 100);
			stageTiles[i].setScale(0);
			stageTiles[i].setTouchListener(listener);
			levelGrid.addChild(stageTiles[i]);
		}
		nextButton = new ToggleButton(ToggleButton.createStates(Sprites.characterC, Sprites.characterD));
		nextButton.setAnchor(3);
		nextButton.setPosition(AndroidDevice.getScreenWidth() - 70, (AndroidDevice.getScreenHeight() / 2 + 10));
		nextButton.setTouchListener(this);
		levelGrid.addChild(nextButton);
		prevButton = new ToggleButton(ToggleButton.createStates(Sprites.characterA, Sprites.characterB));
		prevButton.setAnchor(3);
		prevButton.setPosition(70, (AndroidDevice.getScreenHeight() / 2 + 10));
		prevButton.setTouchListener(this);
		levelGrid.addChild(prevButton);
		leftPanel = new Group();
		leftPanel.setBackground(Sprites.selectBgA);
		// Starts off the left edge; teamButton slides it in, and resetButton or confirmButton
		// slides it back out. rightPanel mirrors this from the right edge.
		leftPanel.setPosition(-leftPanel.getWidth(), AndroidDevice.getScreenHeight()>>1);
		leftPanel.setAnchor(10);
		dragNode = new Image(Sprites.missionItems[0]);
		dragNode.setEnabled(false);
		dragListener = new PanelDragListener(this);
		// The three slots must be leftPanel's first children, because onTap and PanelDragListener
		// reach them with getChild(0..2). Their y is 52 + (179 - h) * i / 2; for h=59 that gives
		// 52, 112 and 172.
		for (int i = 0; i < 3; i++) {
			Image item = new Image(Sprites.missionItems[0]);
			item.setAnchor(17);
			item.setPosition(leftPanel.getWidth() >> 1, 52 + (179 - item.getHeight()) * i / 2);
			item.setTouchListener(dragListener);
			leftPanel.addChild(item);
		}
		Image leftHeader = new Image(Sprites.storeNumA);
		leftHeader.setAnchor(17);
		leftHeader.setPosition(leftPanel.getWidth() >> 1, 8);
		leftPanel.addChild(leftHeader);
		confirmButton = new ToggleButton(ToggleButton.createStates(Sprites.missionIconA, Sprites.missionIconB));
		confirmButton.setTouchListener(this);
		confirmButton.setAnchor(40);
		confirmButton.setPosition(leftPanel.getWidth() >> 1, leftPanel.getHeight() - 12);
		resetButton = new ToggleButton(ToggleButton.createStates(Sprites.missionIconC, Sprites.missionIconD));
		resetButton.setTouchListener(this);
		resetButton.setAnchor(36);
		resetButton.setPosition(leftPanel.getWidth() >> 1, leftPanel.getHeight() - 12);
		leftPanel.addChild(confirmButton);
		leftPanel.addChild(resetButton);
		rightPanel = new Group();
		rightPanel.setBackground(Sprites.selectBgB);
		rightPanel.setPosition(AndroidDevice.getScreenWidth(), AndroidDevice.getScreenHeight()>>1);
		rightPanel.setAnchor(6);
		// The five right slots are children 0 to 4. Their y is 30 + (280 - h) * i / 4; for h=40
		// that gives 30, 90, 150, 210 and 270.
		for (int i = 0; i < 5; i++) {
			Image item = new Image(Sprites.missionItems[0]);
			item.setAnchor(17);
			item.setPosition(rightPanel.getWidth() >> 1, 30 + (280 - item.getHeight()) * i / 4);
			item.setTouchListener(dragListener);
			rightPanel.addChild(item);
		}
		Image rightHeader = new Image(Sprites.storeNumB);
		rightHeader.setAnchor(17);
		rightHeader.setPosition(rightPanel.getWidth() >> 1, 8);
		rightPanel.addChild(rightHeader);
		// leftSheet starts off the left edge and rightSheet off the right edge; shopButton
		// brings both in.
		leftSheet = new Group();
		leftSheet.setBackground(Sprites.selectBgA);
		leftSheet.setPosition(-leftSheet.getWidth(), AndroidDevice.getScreenHeight()>>1);
		leftSheet.setAnchor(10);
		Image shopHeader = new Image(Sprites.storeTextA);
		shopHeader.setAnchor(17);
		shopHeader.setPosition(leftSheet.getWidth() >> 1, 4);
		leftSheet.addChild(shopHeader);
		rightSheet = new Group();
		rightSheet.setBackground(Sprites.selectBgB);
		rightSheet.setPosition(AndroidDevice.getScreenWidth(), (AndroidDevice.getScreenHeight()>>1));
		rightSheet.setAnchor(6);
		CostBar costBar = new CostBar(Sprites.storeNumA,
				Sprites.storeDigital,SaveManager.scores);
		costBar.setAnchor(17);
		costBar.setPosition(rightSheet.getWidth() >> 1, 12);
		rightSheet.addChild(costBar);
		shopCloseButton = new ToggleButton(ToggleButton.createStates(Sprites.storeLabelE, Sprites.storeLabelF));
		shopCloseButton.setAnchor(3);
		shopCloseButton.setPosition(rightSheet.getWidth() - shopCloseButton.getWidth() / 2 - 15,
				rightSheet.getHeight() - shopCloseButton.getHeight() / 2 - 10);
		shopCloseButton.setTouchListener(this);
		rightSheet.addChild(shopCloseButton);
		// One PurchaseHandler is shared by all four ShopItems, each built with its index and
		// SaveManager.itemCosts entry.
		purchaseHandler = new PurchaseHandler(this);
		for (int i = 0; i < 4; i++) {
			ShopItem item = new ShopItem(i, SaveManager.itemCosts[i],
					purchaseHandler);
			item.setAnchor(17);
			item.setPosition(leftSheet.getWidth() >> 1, i % 2 == 0 ? 33 : 161);
			// Items 0 and 1 go on leftSheet and 2 and 3 on rightSheet; even items sit at y=33, odd
			// ones at y=161.
			if ((i>>1)== 0) {
				leftSheet.addChild(item);
			} else {
				rightSheet.addChild(item);
			}
		}
		errorPanel = new Group();
		errorPanel.setBackground(Sprites.errorPanel);
		errorPanel.setPosition(AndroidDevice.getScreenWidth()>>1, AndroidDevice.getScreenHeight()>>1);
		errorPanel.setAnchor(3);
		final FrameAnimation frameAnim = new FrameAnimation(Sprites.helpPanel, 158, 170);
		// Thirty-eight entries: frames 0 and 1 are held for 7 entries each, and frames 2 to 7 for
		// 4 each.
		frameAnim.setFrameIndices(new int[] { 0,0,0,0,0,0,0, 1,1,1,1,1,1,1,
				2,2,2,2, 3,3,3,3, 4,4,4,4, 5,5,5,5, 6,6,6,6, 7,7,7,7 });
		frameAnim.startLooping();
		frameAnim.setPosition(errorPanel.getWidth() >> 1, 70);
		frameAnim.setAnchor(17);
		// onTap reaches errorPanel's children by index: 0 is this animation, 1 is the image
		// below.
		errorPanel.addChild(frameAnim);
		final Image resPic = new Image(Sprites.storeLabelB);
		resPic.setPosition(errorPanel.getWidth() >> 1, errorPanel.getHeight() >> 1);
		resPic.setAnchor(3);
		errorPanel.addChild(resPic);
		// homeButton is a child of errorPanel, so it only appears while that panel is shown; its
		// tap closes the sub-scene.
		homeButton = new ToggleButton(ToggleButton.createStates(Sprites.storeLabelC, Sprites.storeLabelD));
		homeButton.setPosition(errorPanel.getWidth() - 20, errorPanel.getHeight() - 20);
		homeButton.setAnchor(40);
		homeButton.setTouchListener(this);
		errorPanel.addChild(homeButton);
		addElement(shopButton);
		addElement(backButton);
		addElement(teamButton);
		addElement(levelGrid);
		addElement(leftSheet);
		addElement(rightSheet);
		addElement(leftPanel);
		addElement(rightPanel);
		addElement(dragNode);
		// On entry the root fades from alpha 0 to 255 over 200 ms.
		root.createAction(0, 200, 0, Interpolator.EASE_OUT).setRange(5,0,0xFF);
		SaveManager.playMusic("sound/main.ogg", false);
	}
	
	/**
	 * Leaving fades from 255 to 0 and shrinks from 100 to 70, the reverse of the ranges used when
	 * pushing errorPanel.
	 */
	@Override protected final void onLeaveStarted(Animation anim){
		anim.setRange(5, 0xFF,0);
		anim.setRange(3,100,70);
		anim.setRange(4,100,70);
	}
	
	/**
	 * Prev and next react here, on press rather than tap. Their meaning depends on gridOpen: page
	 * the stages, or cycle the level.
	 */
	@Override public final void onPress(SceneNode node,PointerEvent pe){
		// Presses land on levelPanel's children, not on levelPanel itself; onTouchEnd restores scale
		// 100.
		if (node.getParent() == levelPanel){
			levelPanel.setScale(110);
		}else if(gridOpen){
			// Presses are ignored while tile 0 is still animating, so a new page can't start over
			// a running change.
			if(!stageTiles[0].animator.isRunning()){
				int length = SaveManager.getLevelLength(levelIndex);
				// A level with nine stages or fewer has only the first page.
				if(length<=9)
					return;
				int n=pageStart;
				if (node == nextButton) {
					n=n+9;
				} else if (node == prevButton) {
					n=n-9;
				}else
					return;
				int score=SaveManager.getLevelScore(levelIndex);
				// Worked example with 20 stages: next from 1 gives 10, then 19; a further next
				// gives 28 > 20 and is dropped. Prev from 1 gives -8 and is dropped.
				if ( n<=0 || n>length )
					return;
				pageStart = n;
				for(int i=0;i<stageTiles.length;i++){
					// On the page starting at 19 with 20 stages, tiles for 19 and 20 stay enabled
					// and tiles for 21 to 27 are disabled.
					stageTiles[i].setEnabled(n<=length);
					if(stageTiles[i].isEnabled()){
						stageTiles[i].setAlpha(0xFF);
						// startChange gets the stage number for stages up to the saved score and
						// -1 otherwise, plus the saved byte for stage n.
						stageTiles[i].startChange(n <= score? n : -1, SaveManager.readSaveByte(levelIndex, n));
					}
					else {
						// Tiles past the last stage fade to alpha 0 over 250 ms instead of
						// changing.
						Animation anim = stageTiles[i].createAction(0, 250, 1, Interpolator.EASE_OUT);
						anim.setTarget(5, 0);
					}
					n++;
				}
			}
		}else {
			if (node == nextButton) {
				// Cycling wraps both ways: with 4 panels, next from 3 gives 0 and prev from 0
				// gives 3.
				levelIndex=(levelIndex+1)%Sprites.levelPanels.length;
			} else if (node == prevButton) {
				levelIndex=levelIndex<=0?Sprites.levelPanels.length-1:levelIndex-1;
			}
			else
				return;
			levelPanel.setImage(Sprites.levelPanels[levelIndex]);
		}
	}
	
	@Override public final boolean onTouchMove(SceneNode node, float relativeX, float relativeY, PointerEvent motionEvent) {return false;}
	
	@Override public final void onUpdate(final Animation sender) {
		// Only root's fade-out, started from backButton, returns to the main menu.
		if(sender.getTarget()==root){
			AndroidDevice.replaceScene(new MainMenuScene());
		}
	}
	
	/**
	 * Each button has one branch, and taps on other nodes do nothing. Most branches check their
	 * open flag first, so a repeated tap doesn't restart the animations.
	 */
	@Override public final void onTap(SceneNode node)	{
		if (node == backButton) {
			if (gridOpen) {
				// Acts as back. With the grid open, tiles shrink one after another 40 ms apart,
				// and levelPanel regrows only after the last tile has started (9*40 = 360 ms).
				Animation anim = levelPanel.createAction(stageTiles.length * 40, 500, 1, Interpolator.EASE_IN);
				anim.setTarget(3, 100);
				anim.setTarget(4, 100);
				for (int i = 0; i < stageTiles.length; i++){
					Animation anim2 = stageTiles[i].createAction(i * 40, 200, 1, Interpolator.EASE_IN);
					anim2.setTarget(3, 0);
					anim2.setTarget(4, 0);
				}
				gridOpen = false;
			}else{
				Animation anim = root.createAction(0, 200, 0, Interpolator.EASE_OUT);//play end
				anim.setTarget(5,0);
				// Registering the listener is what makes the finished fade call onUpdate; this is
				// the only place root's listener is set.
				root.setUpdateListener(this);
			}
		}else if(node.getParent() == levelPanel){
			if(!gridOpen){
				// levelPanel shrinks to 0 over 500 ms while tile i grows from i*40 ms, so the grid
				// opens in a sweep.
				Animation anim = levelPanel.createAction(0, 500, 1, Interpolator.EASE_IN);
				anim.setTarget(3, 0);
				anim.setTarget(4, 0);
				// The first page always shows stages 1 to 9. Tiles at index >= score show the
				// unknown icon, and tiles at or beyond the stage count are disabled.
				// pageStart must stay 1 to match.
				int score = SaveManager.getLevelScore(levelIndex);
				int n=SaveManager.getLevelLength(levelIndex);
				for(int i=0;i<stageTiles.length;i++){
					stageTiles[i].setValue(i+1);
					if(i >= score){
						stageTiles[i].setUnknown(true);
					}else {
						stageTiles[i].setUnknown(false);
						// A known tile shows the saved byte for its stage, i+1.
						stageTiles[i].setShownCount(SaveManager.readSaveByte(levelIndex, i+1));
					}
					stageTiles[i].setEnabled(i<n);
					stageTiles[i].setAlpha(0xFF);
					Animation anim2 = stageTiles[i].createAction(i * 40, 200, 1, Interpolator.EASE_IN);
					anim2.setTarget(3, 100);
					anim2.setTarget(4, 100);
				}
				pageStart = 1;
				gridOpen = true;
			}
		}
		else if (node == shopButton) {
			if (!shopOpen) {
				// Both sheets slide to just either side of the screen's middle; with a 480 px
				// screen the targets are 238 and 242.
				Animation anim = leftSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim.setTarget(0, (AndroidDevice.getScreenWidth() - 4) / 2);
				Animation anim2 = rightSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, (AndroidDevice.getScreenWidth() + 4) / 2);
				setButtonsEnabled(false);
				shopOpen = true;
			}
		}
		else if (node == shopCloseButton) {
			if (shopOpen) {
				Animation anim2 = leftSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, -leftSheet.getWidth());
				Animation anim3 = rightSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim3.setTarget(0, AndroidDevice.getScreenWidth());
				setButtonsEnabled(true);
				shopOpen = false;
			}
		}
		else if (node  == teamButton) {
			if (!teamOpen) {
				Animation anim2 = leftPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, (AndroidDevice.getScreenWidth() - 4) / 2);
				Animation anim3 = rightPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim3.setTarget(0, (AndroidDevice.getScreenWidth() + 4) / 2);
				setButtonsEnabled(false);
				teamOpen = true;
				// Every slot is reset to the empty sprite, missionItems[0], first, so the panels
				// show only what SaveManager.unlocks says.
				for (int i = 0; i < 5; i++) {
					Image slot = (Image) rightPanel.getChild(i);
					slot.setRegion(Sprites.missionItems[0]);
				}
				for (int i = 0; i < 3; i++) {
					Image slot = (Image) leftPanel.getChild(i);
					slot.setRegion(Sprites.missionItems[0]);
				}
				// unlocks[i] holds the slot of item i: 0 to 2 for a left slot, 3 to 7 for a right
				// slot, and below 0 for no slot. For example, unlocks[2]=4 puts missionItems[3] in
				// right slot 1.
				for (int i=0;i<SaveManager.unlocks.length;i++) {
					if (SaveManager.unlocks[i] >= 3) {
						Image item = (Image) rightPanel.getChild(SaveManager.unlocks[i] - 3);
						item.setRegion(Sprites.missionItems[i + 1]);
					} else if (SaveManager.unlocks[i] >= 0){
						Image item = (Image) leftPanel.getChild(SaveManager.unlocks[i]);
						item.setRegion(Sprites.missionItems[i + 1]);
					}
				}
			}
		}
		else if (node == resetButton || node == confirmButton) {
			if (teamOpen) {
				if (confirmButton == node) {
					// With all three left slots empty, nothing is saved; errorPanel is shown and
					// the panels stay open.
					boolean teamEmpty = true;
					for (int i = 0; i < 3; i++) {
						Image item = (Image) leftPanel.getChild(i);
						teamEmpty &= item.getRegion() == Sprites.missionItems[0];
					}
					if (teamEmpty) {
						// The animation is enabled and rewound so it starts from its first frame,
						// and the image at child 1 is hidden.
						errorPanel.getChild(0).setEnabled(true);
						((FrameAnimation) errorPanel.getChild(0)).rewind();
						errorPanel.getChild(1).setEnabled(false);
						// The panel grows from scale 70 to 100 and fades in, the reverse of
						// onLeaveStarted.
						Animation anim = showSubScene(errorPanel);
						anim.setRange(3,70,100);
						anim.setRange(4,70,100);
						anim.setRange(5,0,0xFF);
						return;
					}
					// team is cleared to -1 and refilled with the items of occupied left slots,
					// in slot order and packed from index 0. A spriteIndex of 0 is an empty slot and
					// -1 a sprite not in the table; both are skipped.
					int n=0;
					for (int i = 0; i < 3; i++) {
						SaveManager.team[i] = -1;
						final Image item = (Image) leftPanel.getChild(i);
						final int spriteIndex = Utils.indexOfObject(Sprites.missionItems, item.getRegion());
						if (spriteIndex <= 0)
							continue;
						// Example: left slots holding [empty, missionItems[3], missionItems[1]]
						// give team = {2, 0, -1}, unlocks[2]=1 and unlocks[0]=2. Clearing team[i]
						// never erases an entry, because team[n] is written with n <= i.
						SaveManager.unlocks[spriteIndex - 1] = i;
						SaveManager.team[n++] = spriteIndex-1;
					}
					for (int i = 0; i < 5; i++) {
						final Image slot = (Image) rightPanel.getChild(i);
						final int spriteIndex = Utils.indexOfObject(Sprites.missionItems, slot.getRegion());
						if (spriteIndex <= 0)
							continue;
						// A right slot i is stored as i+3, matching the ranges teamButton decodes.
						SaveManager.unlocks[spriteIndex - 1] = i+3;
					}
					// The save runs only after both loops, so unlocks and team are stored
					// together.
					SaveManager.saveAsync();
				}
				Animation anim2 = leftPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, -leftPanel.getWidth());
				Animation anim3 = rightPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim3.setTarget(0, AndroidDevice.getScreenWidth());
				setButtonsEnabled(true);
				teamOpen = false;
			}
		}
		else if (node == homeButton) {
			final Animation anim=closeSubScene();
			// closeSubScene can return null, in which case there is no animation to adjust.
			if(anim != null)
				onLeaveStarted(anim);
		}
	}
	
	/**
	 * The root fades in again, and the tiles on the current page are refreshed for stages up to
	 * the saved score.
	 */
	@Override public final void onLeave(){
		root.createAction(0, 200, 0, Interpolator.EASE_OUT).setRange(5,0,0xFF);
		// Example: score 12 with pageStart 10 refreshes 3 tiles, for stages 10 to 12. A score
		// below pageStart gives n <= 0 and refreshes none.
		int n=Math.min(SaveManager.getLevelScore(levelIndex)-pageStart + 1, 9);
		for (int i=0;i<n;i++){
			stageTiles[i].setEnabled(true);
			stageTiles[i].setAlpha(0xFF);
			stageTiles[i].setUnknown(false);
			stageTiles[i].setValue(pageStart+i);
			stageTiles[i].setShownCount(SaveManager.readSaveByte(levelIndex, pageStart+i));
		}
		// All sound is stopped before the menu music starts again.
		SaveManager.stopAllSound();
		SaveManager.playMusic("sound/main.ogg", true);
	}
	
	@Override public final void onTouchEnd(SceneNode node){
		if (node.getParent() == levelPanel) {
			levelPanel.setScale(100);
		}
	}
	
	/**
	 * Back is routed only when super.onKey didn't handle it, and the method returns true whatever
	 * the key.
	 */
	@Override public final boolean onKey(int code,KeyEvent2 event){
		
		if (!super.onKey(code, event))
			if (code == KeyEvent.KEYCODE_BACK){
				if(shopOpen)
					onTap(shopCloseButton);
				else if(teamOpen)
					onTap(resetButton);
				else
					onTap(backButton);
			}
		return true;
	}

}
