/*
 * Builds the main menu and reacts to its buttons. menuButton folds the sound, shake and help
 * buttons in and out. The two checkboxes store their state in AndroidDevice.settings and refresh
 * SaveManager. startButton fades the root out, after which onUpdate replaces the scene with
 * LevelSelectScene, and quitButton calls AndroidDevice.quit.
 */
package beldelin.efh.scene;

import beldelin.anim.Animation;
import beldelin.anim.easing.Interpolator;
import beldelin.save.ElectricFireHeroActivity;
import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.view.AndroidDevice;
import beldelin.view.CheckBox;
import beldelin.view.Image;
import beldelin.view.PointerEvent;
import beldelin.view.Scene;
import beldelin.view.SceneNode;
import beldelin.view.TouchListener;
import beldelin.view.ToggleButton;
import beldelin.view.UpdateListener;

public final class MainMenuScene extends Scene implements UpdateListener,TouchListener{
	/**
	 * Whether the three small buttons are folded out; each menuButton tap flips it.
	 */
	private boolean expanded;
	private Image menuButton=null;
	private ToggleButton helpButton=null,quitButton=null,startButton=null;
	private CheckBox soundButton=null,shakeButton=null;
	@Override public final void onEnter(){
		setBackground(Sprites.background);
		Image logo=new Image(Sprites.mainBanner);
		logo.setAnchor(17);
		logo.setPosition(AndroidDevice.getScreenWidth()>>1, 6);
		Image bg=new Image(Sprites.mainPanel);
		bg.setAnchor(3);
		bg.setPosition(AndroidDevice.getScreenWidth()>>1, AndroidDevice.getScreenHeight()>>1);
		menuButton=new Image(Sprites.iconSmallA);
		menuButton.setAnchor(3);
		menuButton.setPosition(AndroidDevice.getScreenWidth()-10-menuButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
		startButton=new ToggleButton(ToggleButton.createStates(Sprites.buttonWide, Sprites.buttonLeft));
		startButton.setAnchor(33);
		startButton.setPosition(AndroidDevice.getScreenWidth()>>1, AndroidDevice.getScreenHeight()-10);
		soundButton=new CheckBox(CheckBox.createStates(Sprites.iconSmallD,Sprites.iconSquare));
		// Sound, shake and help buttons start invisible and centred on menuButton's spot, using
		// menuButton's size. onTap then only has to fade them and shift their y.
		soundButton.setAlpha(0);
		soundButton.setAnchor(3);
		soundButton.setPosition(AndroidDevice.getScreenWidth()-10-menuButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
		// Both checkboxes start from the stored "sound" and "shake" settings, the same keys onTap
		// writes.
		soundButton.setChecked(AndroidDevice.settings.getBoolean("sound"));
		shakeButton=new CheckBox(CheckBox.createStates(Sprites.iconSmallC,Sprites.iconRight));
		shakeButton.setAlpha(0);
		shakeButton.setAnchor(3);
		shakeButton.setPosition(AndroidDevice.getScreenWidth()-10-menuButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
		shakeButton.setChecked(AndroidDevice.settings.getBoolean("shake"));
		helpButton=new ToggleButton(ToggleButton.createStates(Sprites.iconSmallB,Sprites.iconTall));
		helpButton.setAlpha(0);
		helpButton.setAnchor(3);
		helpButton.setPosition(AndroidDevice.getScreenWidth()-10-menuButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
		quitButton=new ToggleButton(ToggleButton.createStates(Sprites.mainButtonA,Sprites.playIcon));
		quitButton.setAnchor(3);
		quitButton.setPosition(10+quitButton.getWidth()/2,
				AndroidDevice.getScreenHeight()-10-quitButton.getHeight()/2);
		menuButton.setTouchListener(this);
		helpButton.setTouchListener(this);
		startButton.setTouchListener(this);
		soundButton.setTouchListener(this);
		shakeButton.setTouchListener(this);
		quitButton.setTouchListener(this);
		addElement(bg);
		addElement(logo);
		addElement(shakeButton);
		addElement(soundButton);
		addElement(helpButton);
		addElement(menuButton);
		addElement(quitButton);
		addElement(startButton);
		// On entry the root fades from alpha 0 to 255 over 200 ms.
		root.createAction(0, 200, 0, Interpolator.EASE_OUT).setRange(5,0,0xFF);
		SaveManager.playMusic("sound/main.ogg", false);
	}
	
	/**
	 * startButton sets the only update listener in this class, on the root, so the end of its
	 * fade-out leads here.
	 */
	@Override public final void onUpdate(final Animation sender){
		AndroidDevice.replaceScene(new LevelSelectScene());
	}
	
	@Override public final void onTap(SceneNode node){
		if(menuButton==node){
			expanded=!expanded;
			Animation anim=menuButton.createAction(0, 300, 0, Interpolator.EASE_OUT);//animate rotation
			anim.setTarget(2, expanded?180:0);
			// When folded out, sound, shake and help rise 50, 100 and 150 px above menuButton's y
			// and fade to 255. Folding in returns them to that y at alpha 0. For a 320 px screen
			// and a 40 px menuButton, the base y is 290 and the targets are 240, 190 and 140.
			Animation anim2=soundButton.createAction(0, 300, 0, Interpolator.EASE_IN_OUT);
			anim2.setTarget(5, expanded?0xFF:0);
			anim2.setTarget(1, expanded?
					AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2-50
					:AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
			Animation anim3=shakeButton.createAction(0, 300, 0, Interpolator.EASE_IN_OUT);
			anim3.setTarget(5, expanded?0xFF:0);
			anim3.setTarget(1, expanded?
					AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2-100
					:AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
			Animation anim4=helpButton.createAction(0, 300, 0, Interpolator.EASE_IN_OUT);
			anim4.setTarget(5, expanded?0xFF:0);
			anim4.setTarget(1, expanded?
					AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2-150
					:AndroidDevice.getScreenHeight()-10-menuButton.getHeight()/2);
		}
		else if(helpButton==node){
			ElectricFireHeroActivity.showHelp();
		}
		else if(soundButton==node){
			// Stores the checkbox state, refreshes SaveManager's sound setting and restarts the
			// menu music.
			AndroidDevice.settings.putBoolean("sound",soundButton.isChecked());
			SaveManager.refreshSoundSetting();
			SaveManager.playMusic("sound/main.ogg", true);
		}
		else if(shakeButton==node){
			// The shake checkbox is stored under "shake" and SaveManager's shake setting is
			// refreshed.
			AndroidDevice.settings.putBoolean("shake",shakeButton.isChecked());
			SaveManager.refreshShakeSetting();
		}
		else if(startButton==node){
			// The root fades to alpha 0 over 200 ms, and the listener makes its end call onUpdate.
			Animation anim=getRoot().createAction(0, 200, 1, Interpolator.EASE_IN_OUT);
			getRoot().setUpdateListener(this);
			anim.setTarget(5,0);
		}else if(quitButton==node){
			AndroidDevice.quit();
		}
	}
	
	@Override public final void onTouchEnd(SceneNode node){}
	/**
	 * Moves are never claimed here.
	 */
	@Override public final boolean onTouchMove(SceneNode node, float relativeX, float relativeY,PointerEvent pe){return false;}
	@Override public final void onPress(SceneNode node,PointerEvent pe){}
}
