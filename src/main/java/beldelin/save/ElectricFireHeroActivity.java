/*
 * Game activity that, when asked for its first scene, sets the scene bounds to 480 by 320, decodes
 * the game's images into the static Sprites fields, loads saved data through SaveManager and
 * returns a MainMenuScene. It also holds the help panel's shared state. showHelp posts a
 * ShowHelpRunnable to the UI thread, which inflates the panel and slides it in. hideHelp starts a
 * HideHelpTask, which slides the panel back out and tears it down. The help and helpWidth fields
 * carry state between those classes, so a show must set them before a hide can use them.
 */
package beldelin.save;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import beldelin.efh.scene.MainMenuScene;
import beldelin.util.Utils;
import beldelin.view.AndroidDevice;
import beldelin.view.BitmapRegion;
import beldelin.view.Scene;

public class ElectricFireHeroActivity extends AndroidDevice
{

    /**
     * Shared with ShowHelpRunnable and HideHelpTask. help is null whenever the help panel is not
     * shown, and helpWidth is the panel's measured width, which is the distance it slides.
     */
    static View help = null;
    static int helpWidth;

    /**
     * Safe to call from any thread because the work is posted with runOnUiThread on instance, and
     * ShowHelpRunnable inflates and adds views. Calling it while the panel is up or sliding does
     * nothing, because the runnable skips all work when help is non-null.
     */
    public static void showHelp()
    {
        instance.runOnUiThread(new ShowHelpRunnable());
    }

    /**
     * Slides the shared help view left 25 px every 25 ms until its margin reaches -helpWidth;
     * HideHelpTask then removes it.
     */
    public static void hideHelp(View view)
    {
        // HelpKeyListener calls this from onKey, which runs on the UI thread, where
        // AsyncTask.execute must be called. The negative step picks the leftward clamp in
        // ViewSlideTask. For a 300 px panel the margin goes from 0 to -300 in 12 steps, taking
        // about 300 ms.
        new HideHelpTask(help, helpWidth).execute(new Integer[]
                {
                        -25
                });
    }


    /**
     * Writes the scene bounds into the caller's Rect and returns the first scene. Every sheet is
     * decoded synchronously here, so the caller is blocked until all images are loaded.
     */
    @Override
    public final Scene createScene(Rect rect)
    {
        // The bounds are written in place into the Rect passed in rather than returned.
        rect.set(0, 0, 480, 320);

        //background
        Sprites.background = new BitmapRegion("background.png");

        //main
        Bitmap bmMain = Utils.loadBitmap("main_icon.png");
        // Each region in this group gets the same bmMain reference plus four numbers that select
        // its part of main_icon.png. Changing the art in that sheet therefore means updating these
        // numbers.
        Sprites.mainPanel = new BitmapRegion(bmMain,0,0,400,184);
        Sprites.mainBanner = new BitmapRegion(bmMain,0,184,404,98);
        Sprites.mainButtonA = new BitmapRegion(bmMain,160,363,36,40);
        Sprites.playIcon = new BitmapRegion(bmMain,402,282,46,51);
        Sprites.buttonWide = new BitmapRegion(bmMain,188,282,187,80);
        Sprites.buttonLeft = new BitmapRegion(bmMain,0,282,188,81);
        Sprites.iconSmallA = new BitmapRegion(bmMain,115,363,45,48);
        Sprites.iconSmallB = new BitmapRegion(bmMain,51,363,21,50);
        Sprites.iconTall = new BitmapRegion(bmMain,375,282,27,65);
        Sprites.iconSmallC = new BitmapRegion(bmMain,72,363,43,48);
        Sprites.iconRight = new BitmapRegion(bmMain,448,282,52,51);
        Sprites.iconSmallD = new BitmapRegion(bmMain,196,363,38,39);
        Sprites.iconSquare = new BitmapRegion(bmMain,0,363,51,51);
        // Uses the file-name constructor, so it does not come from the main_icon sheet like the
        // regions above.
        Sprites.missionPanel = new BitmapRegion("mission_panel.png");

        //store
        Bitmap bmStore = Utils.loadBitmap("store.png");
        // storeButtonA and storeButtonB are two regions of store.png. The back, role, close, menu,
        // resume and next pairs below follow the same A/B pattern, each pair from its own small
        // sheet.
        Sprites.storeButtonA = new BitmapRegion(bmStore,0,0,66,56);
        Sprites.storeButtonB = new BitmapRegion(bmStore,66,0,66,56);

        // select
        Bitmap bmSelect = Utils.loadBitmap("select_background.png");
        Sprites.selectBgA = new BitmapRegion(bmSelect,0,0,240,320);
        Sprites.selectBgB = new BitmapRegion(bmSelect,240,0,240,320);
        Bitmap bmBack = Utils.loadBitmap("back.png");
        Sprites.backButtonA = new BitmapRegion(bmBack,0,0,56,56);
        Sprites.backButtonB = new BitmapRegion(bmBack,56,0,56,56);
        Bitmap bmRole = Utils.loadBitmap("select_role.png");
        Sprites.roleButtonA = new BitmapRegion(bmRole,0,0,71,56);
        Sprites.roleButtonB = new BitmapRegion(bmRole,71,0,71,56);

        //mission
        Bitmap bmMission = Utils.loadBitmap("mission_icon.png");
        // Six mission entries, indexed 0 to 5. The order of this array literal, not the position
        // in the sheet, decides which index gets which piece.
        Sprites.missionItems = new BitmapRegion[] {
                new BitmapRegion(bmMission,0,80,190,55),
                new BitmapRegion(bmMission,0,135,190,55),
                new BitmapRegion(bmMission,190,135,190,55),
                new BitmapRegion(bmMission,190,80,190,55),
                new BitmapRegion(bmMission,0,190,190,55),
                new BitmapRegion(bmMission,190,190,190,55)};
        Sprites.missionIconA = new BitmapRegion(bmMission,174,0,77,61);
        Sprites.missionIconB = new BitmapRegion(bmMission,251,0,77,61);
        Sprites.missionIconC = new BitmapRegion(bmMission,328,0,78,61);
        Sprites.missionIconD = new BitmapRegion(bmMission,406,0,78,61);
        Sprites.characterA = new BitmapRegion(bmMission,0,0,41,80);
        Sprites.characterB = new BitmapRegion(bmMission,82,0,46,74);
        Sprites.characterC = new BitmapRegion(bmMission,41,0,41,80);
        Sprites.characterD = new BitmapRegion(bmMission,128,0,46,74);

        //store
        Bitmap bmBanner = Utils.loadBitmap("store_icon.png");
        Sprites.storeBannerA = new BitmapRegion(bmBanner,0,0,212,124);
        Sprites.storeBannerB = new BitmapRegion(bmBanner,212,0,300,93);
        Sprites.storeLabelA = new BitmapRegion(bmBanner,0,124,175,35);
        Sprites.storeLabelB = new BitmapRegion(bmBanner,175,124,240,30);
        Sprites.storeLabelC = new BitmapRegion(bmBanner,0,159,80,29);
        Sprites.storeLabelD = new BitmapRegion(bmBanner,80,159,80,29);
        Sprites.storeLabelE = new BitmapRegion(bmBanner,160,159,80,25);
        Sprites.storeLabelF = new BitmapRegion(bmBanner,240,159,80,25);
        Sprites.storePriceA = new BitmapRegion(bmBanner,0,188,104,21);
        Sprites.storePriceB = new BitmapRegion(bmBanner,104,188,104,21);
        Sprites.storeTextA = new BitmapRegion(bmBanner,208,188,169,20);
        Sprites.storeTextB = new BitmapRegion(bmBanner,377,188,64,19);
        Sprites.storeNumA = new BitmapRegion(bmBanner,0,209,82,16);
        Sprites.storeNumB = new BitmapRegion(bmBanner,82,209,82,16);
        // Kept as a whole Bitmap with no region cut from it. ratingImage, digitalItemImage,
        // starImage, itemLockImage and the result images are handled the same way.
        Sprites.storeDigital = Utils.loadBitmap("store_digital.png");

        //classify
        Sprites.classifyPanel = new BitmapRegion("classify.png");

        //level
        Bitmap bmLevel = Utils.loadBitmap("level.png");
        // Three level panels, indexed 0 to 2. levelBackgrounds and decorImages below also hold
        // three entries each.
        Sprites.levelPanels = new BitmapRegion[] {
                new BitmapRegion(bmLevel,0,0,227,170),
                new BitmapRegion(bmLevel,227,0,227,170),
                new BitmapRegion(bmLevel,454,0,227,170)};
        Sprites.ratingImage = Utils.loadBitmap("rating.png");
        Sprites.digitalItemImage = Utils.loadBitmap("digital_item.png");
        Sprites.starImage = Utils.loadBitmap("star.png");
        Sprites.itemLockImage = Utils.loadBitmap("item_lock.png");
        Sprites.errorPanel = new BitmapRegion("error.png");
        Sprites.helpPanel = new BitmapRegion("help.png");

        //game
        Sprites.levelBackgrounds = new BitmapRegion[] {
                new BitmapRegion("level_1_bg.png"),
                new BitmapRegion("level_2_bg.png"),
                new BitmapRegion("level_3_bg.png")};
        // Decor images follow the same 0 to 2 file order as levelBackgrounds.
        Sprites.decorImages = new BitmapRegion[] {
                new BitmapRegion("decor_1.png"),
                new BitmapRegion("decor_2.png"),
                new BitmapRegion("decor_3.png")};
        Bitmap bmGame = Utils.loadBitmap("game_icon.png");
        Sprites.gameIconA = new BitmapRegion(bmGame,0,0,38,44);
        Sprites.gameIconB = new BitmapRegion(bmGame,38,0,38,44);
        Sprites.gameTitle = new BitmapRegion(bmGame,0,44,206,22);
        Sprites.gameSubtitle = new BitmapRegion(bmGame,0,66,158,12);
        Sprites.gameBar = new BitmapRegion(bmGame,0,78,192,8);
        // Five digit regions of the game_icon sheet, indexed 0 to 4.
        Sprites.gameDigits = new BitmapRegion[] {
                new BitmapRegion(bmGame,76,0,25,29),
                new BitmapRegion(bmGame,101,0,25,29),
                new BitmapRegion(bmGame,126,0,25,29),
                new BitmapRegion(bmGame,151,0,25,29),
                new BitmapRegion(bmGame,176,0,25,29)};
        Sprites.stopBackground = new BitmapRegion("stop_bg.png");
        Bitmap bmClose = Utils.loadBitmap("close.png");
        Sprites.closeButtonA = new BitmapRegion(bmClose,0,0,29,31);
        Sprites.closeButtonB = new BitmapRegion(bmClose,29,0,29,31);
        Bitmap bmMenu = Utils.loadBitmap("menu.png");
        Sprites.menuButtonA = new BitmapRegion(bmMenu,0,0,54,40);
        Sprites.menuButtonB = new BitmapRegion(bmMenu,54,0,54,40);
        Bitmap bmResume = Utils.loadBitmap("resume.png");
        Sprites.resumeButtonA = new BitmapRegion(bmResume,0,0,55,59);
        Sprites.resumeButtonB = new BitmapRegion(bmResume,55,0,55,59);
        Sprites.gameStartImage = new BitmapRegion("game_start.png");
        Sprites.ivoryImage = new BitmapRegion("ivory.png");
        Sprites.ghostImage = new BitmapRegion("ghost.png");
        Sprites.queenImage = new BitmapRegion("queen.png");
        Sprites.ninjaImage = new BitmapRegion("ninja.png");
        Sprites.monkeyImage = new BitmapRegion("monkey.png");
        Sprites.ivoryFireImage = new BitmapRegion("ivory_fire.png");
        Sprites.queenLaserImage = new BitmapRegion("queen_laser.png");

        //result
        Sprites.resultImage = Utils.loadBitmap("result.png");
        Sprites.bestImage = Utils.loadBitmap("best.png");
        Sprites.resultNumberImage = Utils.loadBitmap("result_number.png");
        Bitmap bmNext = Utils.loadBitmap("next.png");
        Sprites.nextButtonA = new BitmapRegion(bmNext,0,0,68,25);
        Sprites.nextButtonB = new BitmapRegion(bmNext,68,0,68,25);

        // Saved data is loaded after every sprite is assigned and before the first scene is
        // constructed, so MainMenuScene is built with both already in place.
        SaveManager.load();

        // Returned as the starting scene. The Rect filled above is this method's other output.
        return new MainMenuScene();
    }
}
