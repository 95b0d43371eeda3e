/*
 * Loads one stage from an asset stream named from the level and stage numbers, builds the tile
 * board, HUD, pause bar and result panel, then runs a per-frame state machine in update. onEnter
 * must run first, since every later method uses the board, queue and player it creates. update
 * moves the player, scrolls the board, and checks for loss or finish. Touch moves steer the
 * player, and the tile map calls back into onCollide and canCollide. startTiles keeps the loaded
 * tiles so restart can rebuild the board, and pieceQueue supplies each new player actor after a
 * death.
 */
package beldelin.efh.scene;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;

import beldelin.anim.Animation;
import beldelin.anim.Tag;
import beldelin.anim.easing.Interpolator;
import beldelin.save.SaveManager;
import beldelin.save.Sprites;
import beldelin.save.actor.Actor;
import beldelin.save.actor.ParticleLayer;
import beldelin.math.MathUtil;
import beldelin.math.Vector2;
import beldelin.util.AssetLoader;
import beldelin.util.Utils;
import beldelin.view.AndroidDevice;
import beldelin.view.CheckBox;
import beldelin.view.FrameAnimation;
import beldelin.view.Group;
import beldelin.view.Image;
import beldelin.view.KeyEvent2;
import beldelin.view.PointerEvent;
import beldelin.view.Scene;
import beldelin.view.SceneNode;
import beldelin.view.TileCollisionListener;
import beldelin.view.TileInfo;
import beldelin.view.TileMap;
import beldelin.view.TiledImage;
import beldelin.view.ToggleButton;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Scene that plays one stage: it scrolls the board left under the player, handles swipes, applies
 * tile mapLoader through the collision callbacks, and moves through the states in stageState.
 */
public final class LevelScreen extends Scene implements TileCollisionListener{
int levelIndex;
int stageIndex;//starts with 1

public LevelScreen(int levelIndex,int stageIndex) {
this.levelIndex=levelIndex;
this.stageIndex=stageIndex;
}

/**
0 start startAnimation, 1 running, 2 after death, 3 finished
*/
private int stageState=0;

/**
 * Static, so it is shared by every LevelScreen; onEnter reloads it only when the stage names a
 * different map id, so stages on the same map reuse it.
 */
private static final MapLoader mapLoader=new MapLoader();
private Group boardGroup;
/**
 * Tile ids exactly as read, in row-major order; restart writes them back to undo pickups.
 */
private short[] startTiles;
private TileMap tileBoard;
private int thornDamage;
private int crampDamage;
private int spikeDamage;
/**
 * Player x, in board coordinates, at or past which the stage is finished.
 */
private int finishX;
String musicName;
private Point startPosition;
private int scoreThreshold;
private TiledImage backgroundLayer;
private Actor player;
/**
 * Per-frame movement: x is 8 normally or 11 when boosted, and y is set by vertical swipes to plus
 * or minus (x+1).
 */
private Point direction;
private boolean mirrored;
/**
 * Frames left after a new piece appears; while above zero the player blinks, the board does not
 * auto-scroll, overlap damage is skipped and the left-edge loss is not checked.
 */
private int stunTimer;
private int frameCounter;
private FrameAnimation startAnimation;
private Group barGroup;
private ParticleLayer trailEffect;
private Image pieceBadge;
private PieceQueue pieceQueue;
private RetryListener pauseListener;
Group buttonBar;
ToggleButton closeButton;
ToggleButton menuButton;
ToggleButton restartButton;
CheckBox shakeToggle;
CheckBox soundToggle;
private MenuListener menuListener;
ToggleButton pauseButton;
ResultScreen resultPanel;
/**
 * Clip for the subtitle image; update sets its right edge from the score, so the image works as a
 * bar.
 */
private Rect progressRect=new Rect(0,0,Sprites.gameSubtitle.getWidth(),Sprites.gameSubtitle.getHeight());
private CostBar scoreLabel;
private long lastTouchTime=0;
/**
 * Holds the last sampled touch point, and briefly the swipe delta while onTouchMove measures it.
 */
private Vector2 swipeTracker=new Vector2();

//binary search for the first index whose value is not less than target
private static int findIndex(int[]a,int target) {
int l=0,r=a.length-1,m;
while (l<r) {
// Shift binds looser than +, so this is (l+r)/2. Example: a={3,5,9,12}, target 10 gives m=1 (l=2),
// then m=2 (l=3), returning 3; a target above every value also returns the last index, never
// a.length.
m=l+r>>1;
if (a[m]<target) {
l=m+1;
}else {
r=m;
}
}
return l;
}

@Override
public final void onEnter() {
		//load level data
		InputStream is=null;
		DataInputStream dis=null;
		try {
// The fields must be read in this order: map id, columns, rows, one short per tile, start x and y,
// finishX, score threshold, three unsigned damage bytes, the mirrored flag and the music name.
dis=new DataInputStream(is=AssetLoader.open(levelIndex+"_"+stageIndex));
			int mapIndex=dis.readInt();
			if (mapLoader.getMapId()!=mapIndex) {
				mapLoader.load(mapIndex);
			}
			int cols=dis.readInt(),rows=dis.readInt();
			int n=cols*rows;
			tileBoard=mapLoader.buildMap(cols,rows);
			startTiles=new short[n];
			for(int i=0;i<n;++i){
startTiles[i]=dis.readShort();
// Index i maps to column i%cols and row i/cols; with 50 columns, i=123 is column 23, row 2.
tileBoard.setTile(i%cols,i/cols,startTiles[i]);
			}
	startPosition=new Point(dis.readInt(),dis.readInt());
	finishX=dis.readInt();
	scoreThreshold=dis.readInt();
	thornDamage=(dis.readUnsignedByte());
	crampDamage=dis.readUnsignedByte();
	spikeDamage=dis.readUnsignedByte();
	mirrored=dis.readBoolean();
	musicName=dis.readUTF();
		} catch (Exception e) {
// Any failure, such as a missing or truncated asset, leaves this scene by popping it, or by
// replacing it with level selection when there is nothing to pop; the return skips building the
// scene.
e.printStackTrace();
			if (!AndroidDevice.popScene()) {
AndroidDevice.replaceScene(new LevelSelectScene());
}
			return;
		}finally {
Utils.closeQuietly(dis);
Utils.closeQuietly(is);
		}

//load resources with new level data
setBackground(Sprites.levelBackgrounds[levelIndex]);
boardGroup=new Group();//wrap active elements
boardGroup.setVisible(false);
backgroundLayer=new TiledImage(Sprites.decorImages[levelIndex]);
backgroundLayer.setAnchor(36);
backgroundLayer.setPosition(0,AndroidDevice.getScreenHeight());
tileBoard.setListener(this);
trailEffect=new ParticleLayer();
pieceQueue=new PieceQueue();
// The first piece starts fully transparent; update fades it in while the start animation plays.
player=pieceQueue.nextPiece();
player.setAlpha(0);
player.setPosition(startPosition.x,startPosition.y);
// Mirrored stages start boosted at speed 11 and play the same sound a boost swipe plays.
direction=new Point(mirrored?11:8,0);
	barGroup=new Group();
	// The start sheet is cut into 11 equal-width frames.
	startAnimation=new FrameAnimation(Sprites.gameStartImage,Sprites.gameStartImage.getWidth()/11,Sprites.gameStartImage.getHeight());
	startAnimation.setEnabled(false);
	barGroup.addChild(startAnimation);
boardGroup.addChild(backgroundLayer);
boardGroup.addChild(tileBoard);
boardGroup.addChild(trailEffect);
// The player is a child of boardGroup, so its x is in board coordinates; its screen x is
// boardGroup.getX()+player.getX(), which the loss check uses.
boardGroup.addChild(player);
boardGroup.addChild(barGroup);
addElement(boardGroup);

//bar
buttonBar=new Group();
buttonBar.setBackground(Sprites.stopBackground);
buttonBar.setAnchor(3);
// Starts transparent just above the top edge; RetryListener's show animation fades it in and moves
// it to mid-screen, and onLeaveStarted reverses this.
buttonBar.setPosition(AndroidDevice.getScreenWidth()>>1,-10);
buttonBar.setAlpha(0);
//buttons
closeButton=new ToggleButton(ToggleButton.createStates(Sprites.closeButtonA,Sprites.closeButtonB));
closeButton.setAnchor(24);
closeButton.setPosition(buttonBar.getWidth()-10*2,10*2);
menuButton=new ToggleButton(ToggleButton.createStates(Sprites.menuButtonA,Sprites.menuButtonB));
restartButton=new ToggleButton(ToggleButton.createStates(Sprites.resumeButtonA,Sprites.resumeButtonB));
shakeToggle=new CheckBox(CheckBox.createStates(Sprites.iconSmallC,Sprites.iconRight));
shakeToggle.setChecked(AndroidDevice.settings.getBoolean("shake"));
soundToggle=new CheckBox(CheckBox.createStates(Sprites.iconSmallD,Sprites.iconSquare));
soundToggle.setChecked(AndroidDevice.settings.getBoolean("sound"));
menuButton.setAnchor(3);
restartButton.setAnchor(3);
shakeToggle.setAnchor(3);
soundToggle.setAnchor(3);
// The four controls are centred at 1/8, 3/8, 5/8 and 7/8 of the inner width, plus the margin.
// Example: a 420-wide bar gives 400 and x = 60, 160, 260, 360.
int groupBarWidth=buttonBar.getWidth()-10*2;
menuButton.setPosition(groupBarWidth*1/8+10,buttonBar.getHeight()>>1);
restartButton.setPosition(groupBarWidth*3/8+10,buttonBar.getHeight()>>1);
shakeToggle.setPosition(groupBarWidth*5/8+10,buttonBar.getHeight()>>1);
soundToggle.setPosition(groupBarWidth*7/8+10,buttonBar.getHeight()>>1);

// One listener serves the pause bar and the result panel and tells the buttons apart by identity.
menuListener=new MenuListener(this);

closeButton.setTouchListener(menuListener);
menuButton.setTouchListener(menuListener);
restartButton.setTouchListener(menuListener);
shakeToggle.setTouchListener(menuListener);
soundToggle.setTouchListener(menuListener);
buttonBar.addChild(closeButton);
buttonBar.addChild(menuButton);
buttonBar.addChild(restartButton);
buttonBar.addChild(shakeToggle);
buttonBar.addChild(soundToggle);

//result bar
resultPanel=new ResultScreen(menuListener);
resultPanel.setAnchor(3);
resultPanel.setPosition(AndroidDevice.getScreenWidth()>>1,-10);
Image gameTitleImage=new Image(Sprites.gameTitle);
gameTitleImage.setAnchor(24);
gameTitleImage.setPosition(AndroidDevice.getScreenWidth()-8,8);
gameTitleImage.setVisible(false);
Image gameSubtitleImage=new Image(Sprites.gameSubtitle);
gameSubtitleImage.setAnchor(24);
gameSubtitleImage.setPosition(AndroidDevice.getScreenWidth()-13,13);
gameSubtitleImage.setClip(progressRect);
gameSubtitleImage.setVisible(false);
addElement(gameSubtitleImage);
addElement(gameTitleImage);
pauseListener=new RetryListener(this);
pauseButton=new ToggleButton(ToggleButton.createStates(Sprites.gameIconA,Sprites.gameIconB));
pauseButton.setAnchor(24);
pauseButton.setPosition(AndroidDevice.getScreenWidth()-18,gameTitleImage.getHeight()+8+15);
pauseButton.setTouchListener(pauseListener);
pauseButton.setTouchable();
addElement(pauseButton);
Image gameBarImage=new Image(Sprites.gameBar);
gameBarImage.setPosition(10,10);
gameBarImage.setVisible(false);
addElement(gameBarImage);
// Reads resultPanel.scores, the per-marker counts that onCollide increments.
scoreLabel=new CostBar(Sprites.storeNumA,Sprites.storeDigital,resultPanel.scores);
scoreLabel.setPosition(10,Sprites.gameBar.getHeight()+25);
scoreLabel.setVisible(false);
addElement(scoreLabel);
//level badge
pieceBadge=new Image(Sprites.gameDigits[(pieceQueue.currentPieceId())]);
pieceBadge.setAnchor(3);
pieceBadge.setVisible(false);
pieceBadge.setPosition(MathUtil.remap(player.getX(),tileBoard.getWidth(),10,224-22),14);
addElement(pieceBadge);

pieceQueue.setPosition(8,AndroidDevice.getScreenHeight()-8);
pieceQueue.setAnchor(36);
pieceQueue.setVisible(false);
addElement(pieceQueue);

playEnter().setRange(5,0,255);
SaveManager.playMusic(musicName,true);
if(mirrored)SaveManager.playSound(3);
		}
@Override
public final void update(int elapsed) {
super.update(elapsed);
// States advance only while the scene is STEADY and in mode 0.
if(getState()==STEADY&&getMode()==0)switch(stageState) {
case 0:
// On the first pass the animation is started at the player centre and the player fades in over
// (frames+3) update intervals; later passes advance a frame until it wraps back to 0, which starts
// the run and the timer.
if (startAnimation.isEnabled()) {
startAnimation.nextFrame();
if(startAnimation.currentFrame()==0) {
startAnimation.setEnabled(false);
stageState=1;
resultPanel.startTimer();
}
}else {
startAnimation.setEnabled(true);
startAnimation.rewind();
startAnimation.setPosition(player.getCenterX(),player.getCenterY());
startAnimation.setAnchor(3);
player.createAction(0,elapsed*(startAnimation.getFrameCount()+3),0,Interpolator.ENTER).setTarget(5,255);
}
break;
						case 1:
// Every third frame ticks the active tile infos, numbered from 1; on other even frames a boosted
// player leaves a trail particle. Example: frame 6 updates tiles, frame 4 adds a particle if x is
// 11.
if(++frameCounter%3==0) {
for (int i=1; i<=tileBoard.getTileCount(); ++i) {
final TileInfo info=tileBoard.peekTileInfo(i);
if(info!=null&&info.isActive()){
info.onUpdate();
}
}
}else if(direction.x==11&&frameCounter%2==0){
trailEffect.addParticle(player);
}
player.translate(direction.x,direction.y);
// After moving, a collision with solid tiles is resolved by applying the map's displacement.
if(tileBoard.slideCollide(player,direction.x,direction.y)){
final Vector2 diff=tileBoard.getDisplacement();
player.translate((int)diff.x,(int)diff.y);
}
// Keeps the player vertically on screen, between 0 and screen height minus its height.
player.setPosition(player.getX(),MathUtil.min(MathUtil.nonNegative(player.getY()),AndroidDevice.getScreenHeight()-player.getHeight()));
int xOrigin=boardGroup.getX();
if(stunTimer>0){
player.setAlpha(((--stunTimer==0)||(stunTimer%2==0))?255:0);
}else{
//move level board to left
boardGroup.translate(-direction.x+2,0);
}
pieceBadge.setPosition(MathUtil.remap(player.getX(),tileBoard.getWidth(),10,224-22),14);
// Target board x: no right of 0, no further right than the current x, and no left of screenWidth
// minus board width, so the board's right edge never enters the screen. The board eases a sixth of
// the gap each frame. Example: at -100 with a target of -160 it moves -10.
int xLeftBound=Math.max(Math.min(boardGroup.getX(),Math.min(0,AndroidDevice.getScreenWidth()/2-player.getX()-player.getWidth()*3)),AndroidDevice.getScreenWidth()-tileBoard.getWidth());
if(boardGroup.getX()>xLeftBound){
boardGroup.translate((xLeftBound-boardGroup.getX())/6,0);
}else{
boardGroup.setPosition(xLeftBound,0);
}
// The background scrolls at a sixth of the board's shift; integer division drops board shifts
// under 6 pixels.
backgroundLayer.translate((boardGroup.getX()-xOrigin)/6,0);
// A score of 500 fills the bar; 250 shows half its width.
progressRect.right=player.getScore()*Sprites.gameSubtitle.getWidth()/500;
//lose when out of score or pushed out of the left edge of the view
if(player.getScore() <= 0 || (boardGroup.getX()+player.getX()<-player.getWidth()/2 && stunTimer==0)) {
player.setAnimation("dead");
resultPanel.stopTimer();
// Each lost piece counts as one move on the result panel.
resultPanel.moves++;
frameCounter=0;
stageState=2;
break;
}
// Finishing disables input, lets the result panel turn the threshold into a badge, and slides the
// panel in. It stores the badge only if it beats the saved one, adds the four marker counts to the
// totals, calls updateLevelScore for the next stage (or stage 1 of the next level after the last
// stage; none after the last level), then saves.
if(player.getX()>=finishX) {
setInputEnabled(false);
byte badgeLevel=resultPanel.finish(scoreThreshold);
Animation show=showSubScene(resultPanel);
show.setTarget(5,255);
show.setTarget(1,AndroidDevice.getScreenHeight()>>1);
//record badge
if (SaveManager.readSaveByte(levelIndex,stageIndex)<badgeLevel) {
SaveManager.writeSaveByte(levelIndex,stageIndex,badgeLevel);
}
for (int i=0; i<4; ++i) {
SaveManager.scores[i]+=resultPanel.scores[i];
}
if (stageIndex<SaveManager.getLevelLength(levelIndex)) {
SaveManager.updateLevelScore(levelIndex,stageIndex+1);
}else {
if(levelIndex+1<SaveManager.getLevelCount()) {
SaveManager.updateLevelScore(levelIndex+1,1);
}
}
SaveManager.saveAsync();
stageState=3;
SaveManager.stopAllSound();
SaveManager.playMusic("sound/finish.ogg",false,true);
}
break;
case 2://after dead
// Waits for the death animation to end, disables the dead actor, then five frames later swaps in
// the next piece at the same spot with 20 stun frames and replays the start state; an empty queue
// restarts the stage.
if(player.getCurrentAnim()==null){
if(player.isEnabled()){
player.setEnabled(false);
}else if(++frameCounter%5==0){
final Actor nextPlayer=pieceQueue.nextPiece();
if (nextPlayer==null) {
restart();
break;
}
stunTimer=20;
nextPlayer.setPosition(player.getX(),player.getY());
boardGroup.setSlot(nextPlayer);
player=nextPlayer;
pieceBadge.setRegion(Sprites.gameDigits[(pieceQueue.currentPieceId())]);
startAnimation.setEnabled(false);
stageState=0;
// The new piece may appear inside a solid tile, so it is pushed out at once.
if(tileBoard.slideCollide(nextPlayer,direction.x,direction.y)){
final Vector2 diff=tileBoard.getDisplacement();
nextPlayer.translate((int)diff.x,(int)diff.y);
}}
}
break;
default:
break;
}
}
@Override
protected final void onLeaveStarted(Animation close) {
// Reverses the show animation for the bar or panel being closed: fade back to 0 and return to -10.
close.setTarget(5,0);//fadeout
close.setTarget(1,-10);
}
@Override
public final void onSuspend() {
// Suspending pauses only when no bar or panel is already open.
if (!hasSubScene()) {
pauseListener.onTap(pauseButton);
}
}
@Override
protected final void onSubSceneRemoved(SceneNode node) {
// Only closing the pause bar resumes the timer; the result panel leaves it stopped.
if (node==buttonBar) {
	resultPanel.startTimer();
}
}
@Override
public final boolean onKey(int keyCode,KeyEvent2 event){
// The back key pauses only when super did not consume it; returning true consumes every key.
if(!super.onKey(keyCode,event)){
switch(keyCode){
case KeyEvent.KEYCODE_BACK:
pauseListener.onTap(pauseButton);
break;
}
}
return true;
}
@Override
public final void onTouch(int pointerIndex,float x,float y,PointerEvent event){
super.onTouch(pointerIndex,x,y,event);
// Swipe start is recorded only for the first pointer while the stage is running.
if(getState()==STEADY&&getMode()==0&&pointerIndex==0&& stageState==1){
swipeTracker.set(x,y);
lastTouchTime=SystemClock.uptimeMillis();
}}
@Override
public final void onTouchMove(int pointerIndex,float x,float y,PointerEvent event){
super.onTouchMove(pointerIndex,x,y,event);
if(getState()==STEADY&&getMode()==0&&pointerIndex==0&& stageState==1){
final long timeUp=SystemClock.uptimeMillis();
// Swipes are sampled at most every 100 ms; earlier moves keep the old start point. A delta over 20
// pixels (400 squared) counts.
if(timeUp-lastTouchTime>100){
//change direction
swipeTracker.set(x-swipeTracker.x,y-swipeTracker.y);
final float sqDistance=swipeTracker.lengthSquared();
if(sqDistance>400){
final float angle=swipeTracker.angle();
// The band within 45 degrees of 90 sets y to x+1 and the band around 270 sets its negative.
// Horizontal bands need more than 50 pixels and a non-mirrored stage: near 0 boosts to 11, near
// 180 returns to 8.
if(angle>=90-45&&angle<=90+45){
direction.y=direction.x+1;
}else if(angle>=270-45&&angle<=270+45){
direction.y=-(direction.x+1);
}else if(!mirrored&&sqDistance>2500){
if(angle<90-45||angle>270+45){
direction.x=11;
SaveManager.playSound(3);
}else if(angle>90+45&&angle<270-45){
direction.x=8;
}}
}
swipeTracker.set(x,y);
lastTouchTime=timeUp;
}}}
@Override
public final void onCollide(TileMap map,int col,int row,int tile,boolean overlaps){
// Four consecutive marker ids start at markerBase; a touch counts even without overlap or while
// stunned. Example: base 40, tile 42 adds to scores[2] and the tile becomes 44.
int markerBase=	mapLoader.getFirstMarkerId();
if(tile>=markerBase&&tile<(markerBase+4)){
++resultPanel.scores[tile-markerBase];
//update tile
markerBase+= 4;
map.setTile(col,row,markerBase);
SaveManager.playSound(0);
}else if(overlaps&&stunTimer==0){
int[]a=	mapLoader.getThornIds();
if(tile>=a[0]&&tile<=a[a.length- 1]){
// Tables must be sorted and non-empty, in start/end pairs. Clearing bit 0 gives the pair's start,
// and a hit needs tile between a[i] and a[i+1].
int i=findIndex(a,tile)&~1;
// Example: a={10,12,20,25}, tile 22 gives index 3, cleared to 2, and 20<=22<=25 hits; tile 15
// gives 2 and misses.
if(a[i]<=tile&&tile<=a[i+1]){
										final Tag tag= player.getCurrentAnim();
										// The animation is set only when not already playing, so
										// continued contact does not restart it.
										if (tag==null||!tag.getName().equals("thorn")) {
											player.setAnimation("thorn");
										}
										player.addScore(- thornDamage);
								SaveManager.playSound(4);
return;
}}
a= mapLoader.getCrampIds();
if(tile>=a[0]&&tile<=a[a.length- 1]){
final int i=findIndex(a,tile)&~1;
if(a[i]<=tile&&tile<=a[i+1]){
final Tag tag= player.getCurrentAnim();
if (tag==null||!tag.getName().equals("cramp")) {
player.setAnimation("cramp");
}
player.addScore(- crampDamage);
SaveManager.playSound(1);
return;
}}
a=mapLoader.getSpikeIds();
if(tile>=a[0]&&tile<=a[a.length- 1]){
int i=findIndex(a,tile)&~1;
if(a[i]<=tile&&tile<=a[i+1]){
final Tag tag= player.getCurrentAnim();
if (tag==null||!tag.getName().equals("thorn")) {
player.setAnimation("thorn");
}
player.addScore(- spikeDamage);
SaveManager.playSound(2);
SaveManager.vibrate();
}}}}
@Override
public final boolean canCollide(int tile){
boolean r=false;
int[]a=mapLoader.getSolidIds();
// Tiles outside the whole table range are rejected before the search.
if(tile>=a[0]&&tile<=a[a.length- 1]){
int i=findIndex(a,tile)&~1;
if(a[i]<=tile&&tile<=a[i+1]){
r=true;
}}
return r;
}
public final void restart(){
// Rebuilds the board from startTiles with the same row-major mapping, then resets the queue,
// player, board, badge, background, direction and result panel, back to the start state.
int cols=tileBoard.getColumnCount();
int n=startTiles.length;
for(int i=0;i<n;++i){
final short v=startTiles[i];
tileBoard.setTile(i%cols,i/cols,v);
}
frameCounter=0;
stunTimer=0;
boardGroup.setPosition(0,0);
pieceQueue.reset();
player=pieceQueue.nextPiece();
player.setPosition(startPosition.x,startPosition.y);
boardGroup.setSlot(player);
pieceBadge.setRegion(Sprites.gameDigits[(pieceQueue.currentPieceId())]);
pieceBadge.setPosition(MathUtil.remap(player.getX(),tileBoard.getWidth(),10,224-22),14);
backgroundLayer.setPosition(0,backgroundLayer.getY());
// The bar shows full until the next running frame recomputes it from the score.
progressRect.right=Sprites.gameSubtitle.getWidth();
swipeTracker.setZero();
direction.set(  mirrored?11:8,0);
stageState=0;
startAnimation.setEnabled(false);
resultPanel.reset();
SaveManager.playMusic(musicName,false);
if(mirrored)SaveManager.playSound(3);
}}
