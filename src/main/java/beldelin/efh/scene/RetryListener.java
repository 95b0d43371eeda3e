package beldelin.efh.scene;

import beldelin.anim.Animation;
import beldelin.view.AndroidDevice;
import beldelin.view.SceneNode;
import beldelin.view.TouchAdapter;

/**
 * Opens the pause bar from the retry button, back key or suspend.
 */
final class RetryListener extends TouchAdapter{
final LevelScreen screen;
RetryListener(LevelScreen i){
screen=i;
}
@Override
public final void onTap(SceneNode v){
// Does nothing while an overlay is shown, so repeated taps do not stack bars.
if(v==screen.retryButton&& !screen.hasSubScene()){
screen.resultPanel.stopTimer();
final Animation d=screen.showSubScene(screen.buttonBar);
d.setTarget(5,255);
d.setTarget(1,AndroidDevice.getScreenHeight()>>1);
}}}
