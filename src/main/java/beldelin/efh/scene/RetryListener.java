package beldelin.efh.scene;

import beldelin.anim.Animation;
import beldelin.view.AndroidDevice;
import beldelin.view.SceneNode;
import beldelin.view.TouchAdapter;

/**
 * Opens the pause bar from the pause button, back key or suspend.
 */
final class RetryListener extends TouchAdapter{
final LevelScreen screen;
RetryListener(LevelScreen screen){
this.screen=screen;
}
@Override
public final void onTap(SceneNode node){
// Does nothing while an overlay is shown, so repeated taps do not stack bars.
if(node==screen.pauseButton&& !screen.hasSubScene()){
screen.resultPanel.stopTimer();
final Animation show=screen.showSubScene(screen.buttonBar);
show.setTarget(5,255);
show.setTarget(1,AndroidDevice.getScreenHeight()>>1);
}}}
