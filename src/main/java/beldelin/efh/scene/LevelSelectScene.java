package beldelin.efh.scene;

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
 * items are dragged between. resultPanel is not added here; it is pushed as an overlay.
 */
public final class LevelSelectScene extends Scene implements UpdateListener, TouchListener{
	private PurchaseHandler stageListener;
	private ToggleButton closeButton;
	Group resultPanel;
	private ToggleButton homeButton;
	private ToggleButton settingsButton,levelButton,rankButton;
	private boolean gridOpen, panelsOpen;
	private int pageStart;
	private Group levelGrid;
	private DualButton levelNode;
	private ScoreTile[] levelNodes;
	private ToggleButton nextButton, prevButton;
	Group leftPanel, rightPanel;
	Image dragNode;
	private PanelDragListener dragListener;
	private ToggleButton confirmButton, resetButton;
	private boolean settingsOpen;
	private Group leftSheet, rightSheet;
	int levelIndex=0;
	
	/**
	 * Hides rather than disables: the side buttons and the whole grid vanish while either pair of
	 * sheets is open.
	 */
	private void setButtonsEnabled(boolean buttonEnabled){
		settingsButton.setVisible(buttonEnabled);
		levelButton.setVisible(buttonEnabled);
		rankButton.setVisible(buttonEnabled);
		levelGrid.setVisible(buttonEnabled);
	}
	
	@Override public final void onEnter(){
		setBackground(Sprites.background);
		Image bg=new Image(Sprites.missionPanel);
		bg.setPosition(AndroidDevice.getScreenWidth()/2, AndroidDevice.getScreenHeight()/2);
		bg.setAnchor(3);
		addElement(bg);
		settingsButton = new ToggleButton(ToggleButton.createStates(Sprites.storeButtonA, Sprites.storeButtonB));
		settingsButton.setPosition(AndroidDevice.getScreenWidth()-settingsButton.getWidth()/2-10, 10+settingsButton.getHeight()/2);
		settingsButton.setAnchor(3);
		settingsButton.setTouchListener(this);
		levelButton = new ToggleButton(ToggleButton.createStates(Sprites.backButtonA, Sprites.backButtonB));
		levelButton.setPosition(10+levelButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-levelButton.getHeight()/2);
		levelButton.setAnchor(3);
		levelButton.setTouchListener(this);
		rankButton = new ToggleButton(ToggleButton.createStates(Sprites.roleButtonA, Sprites.roleButtonB));
		rankButton.setPosition(AndroidDevice.getScreenWidth()-10-rankButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-rankButton.getHeight()/2);
		rankButton.setAnchor(3);
		rankButton.setTouchListener(this);
		levelGrid=new Group();
		levelNode = new DualButton(Sprites.classifyPanel, Sprites.levelPanels[levelIndex]);
		levelNode.setAnchor(3);
		levelNode.setPosition(AndroidDevice.getScreenWidth()>>1, (AndroidDevice.getScreenHeight()/2+10));
		levelNode.setTouchListener(this);
		levelGrid.addChild(levelNode);
		levelNodes = new ScoreTile[9];
		LevelButtonListener listener = new LevelButtonListener(this);
		for (int i = 0; i < 9; i++) {
			levelNodes[i] = new ScoreTile(Sprites.ratingImage, Sprites.digitalItemImage, Sprites.starImage, Sprites.itemLockImage);
			levelNodes[i].setAnchor(3);
			// Columns are 90 px apart from x=150 and rows 65 px apart from y=100, so tile 5 lands
			// at (330, 165). Scale 0 keeps tiles hidden until the grid opens.
			levelNodes[i].setPosition(i % 3 * 90 + 150, i / 3 * 65 + 100);
			levelNodes[i].setScale(0);
			levelNodes[i].setTouchListener(listener);
			levelGrid.addChild(levelNodes[i]);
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
		// Starts off the left edge; rankButton slides it in, and resetButton or confirmButton
		// slides it back out. rightPanel mirrors this from the right edge.
		leftPanel.setPosition(-leftPanel.getWidth(), AndroidDevice.getScreenHeight()>>1);
		leftPanel.setAnchor(10);
		dragNode = new Image(Sprites.missionItems[0]);
		dragNode.setEnabled(false);
		dragListener = new PanelDragListener(this);
		// The slots must be the first children. onTap and PanelDragListener read
		// leftPanel.getChild(0..2) and rightPanel.getChild(0..4) as slots.
		for (int i = 0; i < 3; i++) {
			Image item = new Image(Sprites.missionItems[0]);
			item.setAnchor(17);
			// Three slots from y=52, spaced (179-h)/2. Multiplying before dividing rounds only
			// once; with h=40 the slots sit at 52, 121 and 191.
			item.setPosition(leftPanel.getWidth() >> 1, 52 + (179 - item.getHeight()) * i / 2);
			item.setTouchListener(dragListener);
			leftPanel.addChild(item);
		}
		Image images = new Image(Sprites.storeNumA);
		images.setAnchor(17);
		images.setPosition(leftPanel.getWidth() >> 1, 8);
		leftPanel.addChild(images);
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
		for (int i = 0; i < 5; i++) {
			Image item = new Image(Sprites.missionItems[0]);
			item.setAnchor(17);
			// Five slots from y=30, spaced (280-h)/4.
			item.setPosition(rightPanel.getWidth() >> 1, 30 + (280 - item.getHeight()) * i / 4);
			item.setTouchListener(dragListener);
			rightPanel.addChild(item);
		}
		Image ims = new Image(Sprites.storeNumB);
		ims.setAnchor(17);
		ims.setPosition(rightPanel.getWidth() >> 1, 8);
		rightPanel.addChild(ims);
		// rightSheet starts off the left edge and leftSheet off the right edge; settingsButton
		// brings both in.
		rightSheet = new Group();
		rightSheet.setBackground(Sprites.selectBgA);
		rightSheet.setPosition(-rightSheet.getWidth(), AndroidDevice.getScreenHeight()>>1);
		rightSheet.setAnchor(10);
		Image ims2 = new Image(Sprites.storeTextA);
		ims2.setAnchor(17);
		ims2.setPosition(rightSheet.getWidth() >> 1, 4);
		rightSheet.addChild(ims2);
		leftSheet = new Group();
		leftSheet.setBackground(Sprites.selectBgB);
		leftSheet.setPosition(AndroidDevice.getScreenWidth(), (AndroidDevice.getScreenHeight()>>1));
		leftSheet.setAnchor(6);
		CostBar costBar = new CostBar(Sprites.storeNumA,
				Sprites.storeDigital,SaveManager.scores);
		costBar.setAnchor(17);
		costBar.setPosition(leftSheet.getWidth() >> 1, 12);
		leftSheet.addChild(costBar);
		closeButton = new ToggleButton(ToggleButton.createStates(Sprites.storeLabelE, Sprites.storeLabelF));
		closeButton.setAnchor(3);
		closeButton.setPosition(leftSheet.getWidth() - closeButton.getWidth() / 2 - 15,
				leftSheet.getHeight() - closeButton.getHeight() / 2 - 10);
		closeButton.setTouchListener(this);
		leftSheet.addChild(closeButton);
		stageListener = new PurchaseHandler(this);
		for (int i = 0; i < 4; i++) {
			ShopItem itemp = new ShopItem(i, SaveManager.levelBounds[i],
					stageListener);
			itemp.setAnchor(17);
			itemp.setPosition(rightSheet.getWidth() >> 1, i % 2 == 0 ? 33 : 161);
			// Items 0 and 1 go on rightSheet and 2 and 3 on leftSheet; even items sit at y=33, odd
			// ones at y=161.
			if ((i>>1)== 0) {
				rightSheet.addChild(itemp);
			} else {
				leftSheet.addChild(itemp);
			}
		}
		resultPanel = new Group();
		resultPanel.setBackground(Sprites.errorPanel);
		resultPanel.setPosition(AndroidDevice.getScreenWidth()>>1, AndroidDevice.getScreenHeight()>>1);
		resultPanel.setAnchor(3);
		final FrameAnimation frameAnim = new FrameAnimation(Sprites.helpPanel, 158, 170);
		// 38 entries: frames 0 and 1 each fill 7 entries, frames 2 to 7 fill 4 each.
		frameAnim.setFrameIndices(new int[] { 0,0,0,0,0,0,0, 1,1,1,1,1,1,1,
				2,2,2,2, 3,3,3,3, 4,4,4,4, 5,5,5,5, 6,6,6,6, 7,7,7,7 });
		frameAnim.startLooping();
		frameAnim.setPosition(resultPanel.getWidth() >> 1, 70);
		frameAnim.setAnchor(17);
		// onTap reaches resultPanel's children by index: 0 is this animation, 1 is the image
		// below.
		resultPanel.addChild(frameAnim);
		final Image resPic = new Image(Sprites.storeLabelB);
		resPic.setPosition(resultPanel.getWidth() >> 1, resultPanel.getHeight() >> 1);
		resPic.setAnchor(3);
		resultPanel.addChild(resPic);
		homeButton = new ToggleButton(ToggleButton.createStates(Sprites.storeLabelC, Sprites.storeLabelD));
		homeButton.setPosition(resultPanel.getWidth() - 20, resultPanel.getHeight() - 20);
		homeButton.setAnchor(40);
		homeButton.setTouchListener(this);
		resultPanel.addChild(homeButton);
		addElement(settingsButton);
		addElement(levelButton);
		addElement(rankButton);
		addElement(levelGrid);
		addElement(rightSheet);
		addElement(leftSheet);
		addElement(leftPanel);
		addElement(rightPanel);
		addElement(dragNode);
		root.createAction(0, 200, 0, Interpolator.EASE_OUT).setRange(5,0,0xFF);
		SaveManager.playMusic("sound/main.ogg", false);
	}
	
	/**
	 * Leaving fades from 255 to 0 and shrinks from 100 to 70, the reverse of the ranges used when
	 * pushing resultPanel.
	 */
	@Override protected final void onLeaveStarted(Animation anim){
		anim.setRange(5, 0xFF,0);
		anim.setRange(3,100,70);
		anim.setRange(4,100,70);
	}
	
	@Override public final void onPress(SceneNode node,PointerEvent pe){
		// Presses land on levelNode's children, not on levelNode itself; onTouchEnd restores scale
		// 100.
		if (node.getParent() == levelNode){
			levelNode.setScale(110);
		}else if(gridOpen){
			if(!levelNodes[0].animator.isRunning()){
				// Stages that fit on one page never page.
				int length = SaveManager.getLevelLength(levelIndex);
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
				// Pages start at 1, 10, 19 and so on. With length 20 the last page starts at 19,
				// and next from there (28) is rejected.
				if ( n<=0 || n>length )
					return;
				pageStart = n;
				for(int i=0;i<levelNodes.length;i++){
					// Tiles past the last stage are disabled and faded out. Stages at or below the
					// score show their number; the others pass -1.
					levelNodes[i].setEnabled(n<=length);
					if(levelNodes[i].isEnabled()){
						levelNodes[i].setAlpha(0xFF);
						levelNodes[i].startChange(n <= score? n : -1, SaveManager.readSaveByte(levelIndex, n));
					}
					else {
						Animation anim = levelNodes[i].createAction(0, 250, 1, Interpolator.EASE_OUT);
						anim.setTarget(5, 0);
					}
					n++;
				}
			}
		}else {
			if (node == nextButton) {
				// Cycles with wraparound: with three panels, next from 2 gives 0 and prev from 0
				// gives 2.
				levelIndex=(++levelIndex)%Sprites.levelPanels.length;
			} else if (node == prevButton) {
				levelIndex=levelIndex<=0?Sprites.levelPanels.length-1:levelIndex-1;
			}
			else
				return;
			levelNode.setImage(Sprites.levelPanels[levelIndex]);
		}
	}
	
	@Override public final boolean onTouchMove(SceneNode node, float relativeX, float relativeY, PointerEvent motionEvent) {return false;}
	
	@Override public final void onUpdate(final Animation sender) {
		// Only root's fade-out, started from levelButton, returns to the main menu.
		if(sender.getTarget()==root){
			AndroidDevice.replaceScene(new MainMenuScene());
		}
	}
	
	@Override public final void onTap(SceneNode node)	{
		if (node == levelButton) {
			if (gridOpen) {
				// Acts as back. With the grid open, tiles shrink one after another 40 ms apart,
				// and levelNode regrows only after the last tile has started (9*40 = 360 ms).
				Animation anim = levelNode.createAction(levelNodes.length * 40, 500, 1, Interpolator.EASE_IN);
				anim.setTarget(3, 100);
				anim.setTarget(4, 100);
				for (int i = 0; i < levelNodes.length; i++){
					Animation anim2 = levelNodes[i].createAction(i * 40, 200, 1, Interpolator.EASE_IN);
					anim2.setTarget(3, 0);
					anim2.setTarget(4, 0);
				}
				gridOpen = false;
			}else{
				Animation anim = root.createAction(0, 200, 0, Interpolator.EASE_OUT);//play end
				anim.setTarget(5,0);
				root.setUpdateListener(this);
			}
		}else if(node.getParent() == levelNode){
			if(!gridOpen){
				Animation anim = levelNode.createAction(0, 500, 1, Interpolator.EASE_IN);
				anim.setTarget(3, 0);
				anim.setTarget(4, 0);
				// The first page always shows stages 1 to 9. Tiles at index >= score show the
				// unknown icon, and tiles at or beyond the stage count are disabled.
				// pageStart must stay 1 to match.
				int score = SaveManager.getLevelScore(levelIndex);
				int n=SaveManager.getLevelLength(levelIndex);
				for(int i=0;i<levelNodes.length;i++){
					levelNodes[i].setValue(i+1);
					if(i >= score){
						levelNodes[i].setUnknown(true);
					}else {
						levelNodes[i].setUnknown(false);
						levelNodes[i].setShownCount(SaveManager.readSaveByte(levelIndex, i+1));
					}
					levelNodes[i].setEnabled(i<n);
					levelNodes[i].setAlpha(0xFF);
					Animation anim2 = levelNodes[i].createAction(i * 40, 200, 1, Interpolator.EASE_IN);
					anim2.setTarget(3, 100);
					anim2.setTarget(4, 100);
				}
				pageStart = 1;
				gridOpen = true;
			}
		}
		else if (node == settingsButton) {
			if (!settingsOpen) {
				Animation anim = rightSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				// Both halves meet at the centre 4 px apart; on an 800 px screen the x targets are
				// 398 and 402.
				anim.setTarget(0, (AndroidDevice.getScreenWidth() - 4) / 2);
				Animation anim2 = leftSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, (AndroidDevice.getScreenWidth() + 4) / 2);
				setButtonsEnabled(false);
				settingsOpen = true;
			}
		}
		else if (node == closeButton) {
			if (settingsOpen) {
				Animation anim2 = rightSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, -rightSheet.getWidth());
				Animation anim3 = leftSheet.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim3.setTarget(0, AndroidDevice.getScreenWidth());
				setButtonsEnabled(true);
				settingsOpen = false;
			}
		}
		else if (node  == rankButton) {
			if (!panelsOpen) {
				Animation anim2 = leftPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, (AndroidDevice.getScreenWidth() - 4) / 2);
				Animation anim3 = rightPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim3.setTarget(0, (AndroidDevice.getScreenWidth() + 4) / 2);
				setButtonsEnabled(false);
				panelsOpen = true;
				// Every slot is reset to the empty sprite, missionItems[0], before items are
				// placed, so nothing lingers from a drag that was not confirmed.
				for (int i = 0; i < 5; i++) {
					Image itemA = (Image) rightPanel.getChild(i);
					itemA.setRegion(Sprites.missionItems[0]);
				}
				for (int i = 0; i < 3; i++) {
					Image itemB = (Image) leftPanel.getChild(i);
					itemB.setRegion(Sprites.missionItems[0]);
				}
				// unlocks[i] is item i's slot: 0-2 is the left panel, 3-7 the right panel minus 3,
				// and negative means not placed. Item i draws missionItems[i+1] because index 0 is
				// the empty sprite; e.g. unlocks[2]=4 puts missionItems[3] in right slot 1.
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
			if (panelsOpen) {
				if (confirmButton == node) {
					// With all three left slots empty, nothing is saved; resultPanel is shown and
					// the panels stay open.
					boolean enabledA = true;
					for (int i = 0; i < 3; i++) {
						Image item = (Image) leftPanel.getChild(i);
						enabledA &= item.getRegion() == Sprites.missionItems[0];
					}
					if (enabledA) {
						resultPanel.getChild(0).setEnabled(true);
						((FrameAnimation) resultPanel.getChild(0)).rewind();
						resultPanel.getChild(1).setEnabled(false);
						Animation anim = showSubScene(resultPanel);
						anim.setRange(3,70,100);
						anim.setRange(4,70,100);
						anim.setRange(5,0,0xFF);
						return;
					}
					// topLevels is cleared to -1 and refilled with the items of occupied left
					// slots, in slot order and packed from index 0. A status of 0 is an empty slot
					// and -1 a sprite not in the table; both are skipped.
					int n=0;
					for (int i = 0; i < 3; i++) {
						SaveManager.topLevels[i] = -1;
						final Image item = (Image) leftPanel.getChild(i);
						final int status = Utils.indexOfObject(Sprites.missionItems, item.getRegion());
						if (status <= 0)
							continue;
						SaveManager.unlocks[status - 1] = i;
						SaveManager.topLevels[n++] = status-1;
					}
					for (int i = 0; i < 5; i++) {
						final Image itemA = (Image) rightPanel.getChild(i);
						final int statusA = Utils.indexOfObject(Sprites.missionItems, itemA.getRegion());
						if (statusA <= 0)
							continue;
						SaveManager.unlocks[statusA - 1] = i+3;
					}
					// Saved only after both panels have been read.
					SaveManager.saveAsync();
				}
				// resetButton, which the back key also reaches, closes the panels without saving;
				// the next open rebuilds the slots from unlocks.
				Animation anim2 = leftPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim2.setTarget(0, -leftPanel.getWidth());
				Animation anim3 = rightPanel.createAction(0, 300, 2, Interpolator.EASE_IN_OUT);
				anim3.setTarget(0, AndroidDevice.getScreenWidth());
				setButtonsEnabled(true);
				panelsOpen = false;
			}
		}
		else if (node == homeButton) {
			final Animation anim=closeSubScene();
			// closeSubScene can return null, in which case there is no animation to adjust.
			if(anim != null)
				onLeaveStarted(anim);
		}
	}
	
	@Override public final void onLeave(){
		root.createAction(0, 200, 0, Interpolator.EASE_OUT).setRange(5,0,0xFF);
		// Refreshes the current page from the save. n counts stages on this page at or below the
		// score: a score of 12 with pageStart 10 gives 3. If the score is below pageStart, n <= 0
		// and nothing changes.
		int n=Math.min(SaveManager.getLevelScore(levelIndex)-pageStart + 1, 9);
		for (int i=0;i<n;i++){
			levelNodes[i].setEnabled(true);
			levelNodes[i].setAlpha(0xFF);
			levelNodes[i].setUnknown(false);
			levelNodes[i].setValue(pageStart+i);
			levelNodes[i].setShownCount(SaveManager.readSaveByte(levelIndex, pageStart+i));
		}
		SaveManager.stopAllSound();
		SaveManager.playMusic("sound/main.ogg", true);
	}
	
	@Override public final void onTouchEnd(SceneNode node){
		if (node.getParent() == levelNode) {
			levelNode.setScale(100);
		}
	}
	
	@Override public final boolean onKey(int code,KeyEvent2 event){
		
		// The back key (Android code 4) closes whatever is open, settings before panels before
		// grid, or else leaves the scene. Every key is reported as handled.
		if (!super.onKey(code, event))
			if (code == 4){ // back key
				if(settingsOpen)
					onTap(closeButton);
				else if(panelsOpen)
					onTap(resetButton);
				else
					onTap(levelButton);
			}
		return true;
	}

}
