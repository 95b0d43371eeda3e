/*
 * Handles taps from the pause bar and the result panel of one LevelScreen by comparing the tapped
 * node with that screen's fields: close the bar, leave, restart, store the shake or sound setting,
 * or open the next stage. Leaving takes two steps: onTap starts a root fade and registers itself,
 * and onUpdate then resumes running and pops the scene.
 */
package beldelin.efh.scene;

import beldelin.anim.Animation;
import beldelin.anim.easing.Interpolator;
import beldelin.save.SaveManager;
import beldelin.view.AndroidDevice;
import beldelin.view.SceneNode;
import beldelin.view.TouchAdapter;
import beldelin.view.UpdateListener;

final class MenuListener extends TouchAdapter implements UpdateListener{
final LevelScreen screen;
MenuListener(LevelScreen screen){
this.screen=screen;
}
@Override
public final void onTap(SceneNode node){
if (node==screen.closeButton) {
Animation close=screen.closeSubScene();
if (close!=null) {
screen.onLeaveStarted(close);
}
}else if(node==screen.menuButton||node==screen.resultPanel.leftButton){
screen.closeSubScene().setTarget(5,0);
// Running is turned off until onUpdate sees the root's animation report and turns it back on.
screen.root.createAction(0,300,1,Interpolator.LEAVE).setTarget(5,0);
screen.root.setUpdateListener(this);
AndroidDevice.setRunning(false);
}else if(node==screen.restartButton||node==screen.resultPanel.middleButton){
screen.setInputEnabled(true);
screen.closeSubScene().setTarget(5,0);
screen.restart();
}else if(node==screen.shakeToggle){
AndroidDevice.settings.putBoolean("shake",screen.shakeToggle.isChecked());
SaveManager.refreshShakeSetting();
}else if(node==screen.soundToggle){
AndroidDevice.settings.putBoolean("sound",screen.soundToggle.isChecked());
SaveManager.refreshSoundSetting();
SaveManager.playMusic(screen.musicName,true);
}else if (node==screen.resultPanel.rightButton) {
// Same next-stage rule as the save step in LevelScreen.update; after the last stage of the last
// level it leaves instead.
if (screen.stageIndex<SaveManager.getLevelLength(screen.levelIndex)) {
AndroidDevice.openScene(new LevelScreen(screen.levelIndex,screen.stageIndex+1));
}else {
if(screen.levelIndex+1<SaveManager.getLevelCount()) {
AndroidDevice.openScene(new LevelScreen(screen.levelIndex+1,1));
}else if(!AndroidDevice.popScene()){
AndroidDevice.replaceScene(new LevelSelectScene());
}
}
}}
@Override
public final void onUpdate(Animation anim){
if(anim.getTarget()==screen.root){
AndroidDevice.setRunning(true);
if(!AndroidDevice.popScene()){
AndroidDevice.replaceScene(new LevelSelectScene());
}}}}
