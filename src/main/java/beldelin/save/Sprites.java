/*
 * Global holder for the decoded images the game draws, all filled in one pass by
 * ElectricFireHeroActivity.createScene. The fields are plain public statics, so any code can read
 * them, and they hold null until createScene runs. BitmapRegion fields hold part of a sheet or a
 * whole file; the Bitmap fields hold whole decoded images.
 */
package beldelin.save;

import android.graphics.Bitmap;

import beldelin.view.BitmapRegion;

public final class Sprites
{

    public static BitmapRegion background;
    //main
    public static BitmapRegion mainPanel;
    public static BitmapRegion mainBanner;
    public static BitmapRegion mainButtonA;
    public static BitmapRegion playIcon;
    public static BitmapRegion buttonWide;
    public static BitmapRegion buttonLeft;
    public static BitmapRegion iconSmallA;
    public static BitmapRegion iconSmallB;
    public static BitmapRegion iconTall;
    public static BitmapRegion iconSmallC;
    public static BitmapRegion iconRight;
    public static BitmapRegion iconSmallD;
    public static BitmapRegion iconSquare;
    public static BitmapRegion missionPanel;
    /**
     * Listed under main, but createScene cuts both from store.png.
     */
    public static BitmapRegion storeButtonA;
    public static BitmapRegion storeButtonB;
    //select
    public static BitmapRegion backButtonA;
    public static BitmapRegion backButtonB;
    public static BitmapRegion selectBgA;
    public static BitmapRegion selectBgB;
    public static BitmapRegion roleButtonA;
    public static BitmapRegion roleButtonB;
    //mission
    public static BitmapRegion[] missionItems;
    public static BitmapRegion missionIconA;
    public static BitmapRegion missionIconB;
    public static BitmapRegion missionIconC;
    public static BitmapRegion missionIconD;
    /**
     * characterA to characterD are all cut from the mission sheet.
     */
    public static BitmapRegion characterA;
    public static BitmapRegion characterB;
    public static BitmapRegion characterC;
    public static BitmapRegion characterD;
    //store
    public static BitmapRegion storeBannerA;
    public static BitmapRegion storeBannerB;
    public static BitmapRegion storeLabelA;
    public static BitmapRegion storeLabelB;
    public static BitmapRegion storeLabelC;
    public static BitmapRegion storeLabelD;
    public static BitmapRegion storeLabelE;
    public static BitmapRegion storeLabelF;
    public static BitmapRegion storePriceA;
    public static BitmapRegion storePriceB;
    public static BitmapRegion storeTextA;
    public static BitmapRegion storeTextB;
    public static BitmapRegion storeNumA;
    public static BitmapRegion storeNumB;
    /**
     * A whole Bitmap; createScene cuts no region from it.
     */
    public static Bitmap storeDigital;
    //classify
    public static BitmapRegion classifyPanel;
    //level
    public static BitmapRegion[] levelPanels;
    /**
     * ratingImage through itemLockImage are whole Bitmaps loaded with Utils.loadBitmap.
     */
    public static Bitmap ratingImage;
    public static Bitmap digitalItemImage;
    public static Bitmap starImage;
    public static Bitmap itemLockImage;
    public static BitmapRegion errorPanel;
    public static BitmapRegion helpPanel;
    //game
    public static BitmapRegion[] levelBackgrounds;
    /**
     * levelBackgrounds and decorImages have three entries each, indexed 0 to 2 in the order
     * createScene lists their files.
     */
    public static BitmapRegion[] decorImages;
    public static BitmapRegion gameIconA;
    public static BitmapRegion gameIconB;
    public static BitmapRegion gameTitle;
    public static BitmapRegion gameSubtitle;
    public static BitmapRegion gameBar;
    /**
     * Five regions of the game_icon sheet, indexed 0 to 4.
     */
    public static BitmapRegion[] gameDigits;
    public static BitmapRegion stopBackground;
    public static BitmapRegion closeButtonA;
    public static BitmapRegion closeButtonB;
    public static BitmapRegion menuButtonA;
    public static BitmapRegion menuButtonB;
    public static BitmapRegion resumeButtonA;
    public static BitmapRegion resumeButtonB;
    public static BitmapRegion gameStartImage;
    public static BitmapRegion ivoryImage;
    public static BitmapRegion monkeyImage;
    public static BitmapRegion ghostImage;
    public static BitmapRegion ninjaImage;
    public static BitmapRegion queenImage;
    public static BitmapRegion ivoryFireImage;
    public static BitmapRegion queenLaserImage;
    //result
    public static Bitmap resultImage;
    /**
     * resultImage, bestImage and resultNumberImage are whole Bitmaps, like those in the level
     * group.
     */
    public static Bitmap bestImage;
    public static Bitmap resultNumberImage;
    public static BitmapRegion nextButtonA;
    public static BitmapRegion nextButtonB;

}
