package beldelin.efh.scene;

import beldelin.anim.easing.Interpolator;
import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.save.actor.Actor;
import beldelin.math.MathUtil;
import beldelin.view.AndroidDevice;
import beldelin.view.Graphics;
import beldelin.view.SceneNode;

/**
 * Row of up to three piece icons. The icon of a used piece fades out while the rest slide left.
 */
public final class PieceQueue extends SceneNode{
public PieceQueue(){
super((Sprites.iconSmallB.getWidth()+5)*3,Sprites.iconSmallB.getHeight());
pieces=new Actor[3];
// Stops at 3 entries or at the first -1 in team.
while (pieceCount<3&&SaveManager.team[pieceCount]!=-1) {
pieces[pieceCount]=SaveManager.createActor(SaveManager.team[pieceCount]);
++pieceCount;
}
}
public final int currentPieceId(){
// Returns -1 once all pieces are used.
return selectedIndex<pieceCount? SaveManager.team[selectedIndex]:-1;
}
@Override
protected final void onDraw(Graphics g){
// The icon sheet holds 5 frames, one per character id in team.
int w=Sprites.iconSmallB.getWidth()/5;
int index=firstVisible;
int v;//marker offset adjusted by index change
if(selectedIndex>firstVisible){
if(slideOffset>=slideDuration){
slideOffset=0;
++firstVisible;//move next
v=0;
}else{
final int a=g.getAlpha();
// Alpha is scaled by the current alpha and rounded. Eased 128 at alpha 255 gives (32640+127)/255 =
// 128.
g.setAlpha(((int)easing.ease(slideOffset,255.0F,-255.0F,slideDuration)*a+127)/255);
Sprites.iconSmallB.drawRegion(g,w* SaveManager.team[firstVisible],0,w,Sprites.iconSmallB.getHeight(),0,0,20);
g.setAlpha(a);
v=(int)easing.ease(slideOffset,w+5,-w-5,slideDuration);
// Advances by the frame rate per draw, capped at slideDuration. The next draw then shifts
// firstVisible.
slideOffset=MathUtil.min(slideOffset+AndroidDevice.getFrameRate(),slideDuration);
}
++index;
}else{
v=0;
}
for(;index<pieceCount;++index){
Sprites.iconSmallB.drawRegion(g,w* SaveManager.team[index],0,w,Sprites.iconSmallB.getHeight(),v,0,20);
v+=w+5;
}}
public final void reset(){
for (int i=0; i<pieceCount; ++i) {
pieces[i].resetState();
}
// -1 makes the next nextPiece() return the first card.
selectedIndex=-1;
slideOffset=0;
firstVisible=0;
}
public final Actor nextPiece(){
// Never moves past pieceCount, so every call after the last piece returns null.
return selectedIndex<pieceCount&&++selectedIndex<pieceCount? pieces[selectedIndex]:null;
}
private int firstVisible;
private int slideOffset;
private Interpolator easing=Interpolator.ENTER;
private Actor[] pieces=null;
private int selectedIndex=- 1;
private int slideDuration=350;
private int pieceCount;
}
