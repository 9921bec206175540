/*
 * Runs a one-player beach volleyball game against a computer opponent on a MIDP canvas, along with
 * its menus, help, about, pause, win and lose screens. The constructor loads images, sets the
 * court geometry and two net walls, restores saved settings and opens the splash screen. While
 * menu is 0, run() repeats the same sequence each tick: sleep for the level's tick, advance
 * physics (updateFrame, then stepBall with head, border and net collisions), move the AI, animate
 * background sprites, score a finished rally, apply held movement, then repaint synchronously. The
 * integer menu selects both the key handler in keyPressed and the painter in drawScreen. Ball
 * position and speed are fixed point in 1/64 pixel; loadGame and saveGame keep settings and a
 * running match in record 1 of a RecordStore.
 */
package unnamed;

import Solvatec.Solvatec_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements Runnable so that a thread can drive run(), which does the update and the synchronous
 * repaint in one loop.
 */
public class BeachVolleyCanvas extends Canvas
    implements Runnable
{

    /**
     * Used only by keyQuit, which calls destroyApp on it.
     */
    public Solvatec_2 midlet;
    /**
     * Taken from the first paint call and kept; every draw routine reached from drawScreen draws
     * through this field, not the argument of later paint calls.
     */
    public Graphics graphics = null;
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    // ball coordinates are kept in fixed point (pixels << 6)
    public int maxX;
    /**
     * Floor for the ball centre: 7680 is 120 << 6, the bottom of the 120-pixel court, below which
     * the score bar is drawn.
     */
    public int maxY;
    /**
     * Sleep per game tick in milliseconds, indexed by level 0..2, so a harder level runs faster.
     */
    public static final long TICK_MS[] = {
        30L, 20L, 15L
    };
    /**
     * Head sprite width in pixels; half of it is the head's collision radius in tryHitBall.
     */
    public int head_w;
    public int head_hw;
    /**
     * Ball sprite width; ball_hw << 6 is the collision radius passed to stepBall's tests.
     */
    public int ball_w;
    public int ball_hw;
    /**
     * Player column, 0..12 as kept by applyMoveInput; the head is drawn at x = 1 + 3 * column, so
     * each column is 3 pixels.
     */
    public int j1_column;
    /**
     * Computer column, clamped to 0..7 in updateAi; drawn at x = col_right + 5 * column, 5 pixels
     * per column.
     */
    public int j2_column;
    /**
     * Left edge of the computer's half, one pixel right of the centre.
     */
    public int col_right;
    /**
     * Top y of a head standing on the sand, 112 minus the head width; a jumping head is drawn j1_h
     * or j2_h pixels higher.
     */
    public int groundY;
    public int netX;
    public int netTop;
    public int netBottom;
    /**
     * Ball centre y for a serve, one ball width above groundY.
     */
    public int serveY;
    /**
     * Horizontal distance in pixels from the side border at which resetRally places the serve
     * ball.
     */
    public int servePos;
    /**
     * 0 while the serve ball hangs still and no gravity is applied; stepBall sets 1 on the first
     * head contact, and resetRally sets 0 again.
     */
    public int gameState;
    /**
     * Taken from j1_flight and j2_flight on every physics substep, giving the jump its arc.
     */
    public int GRAVITY = 1;
    /**
     * Points needed to win; scorePoint compares against it.
     */
    public int WIN_SCORE = 6;
    /**
     * Random spread for each of the three drop sprites' respawn wait, added to a base of 400 ticks
     * in updateDropSprite.
     */
    public int faceRespawnDelay[] = {
        400, 600, 800
    };
    /**
     * Player movement direction from keys: -1 left, 0 none, 1 right; applyMoveInput steps the
     * column by it each tick.
     */
    public int xm = 0;
    /**
     * Penetration depth left by tryHitBall, used by moveBall(true) to push the ball out of the
     * head.
     */
    public int overlap;
    /**
     * Set to 1 by a floor touch or a fourth touch; run calls scorePoint on the next check and
     * scorePoint clears it.
     */
    public int pointOver = 0;
    /**
     * Screen state: 0 game, 1 idle, 2 paused, 3 main menu, 5 instructions, 6 win, 7 lose, 8
     * splash, 10 about, 11 quit confirm.
     */
    public int menu = 1;
    /**
     * Start of the minimum gap, hitCoolDown milliseconds, between two counted touches in
     * registerTap.
     */
    public long hitCoolDownStart;
    public long hitCoolDown = 125L;
    /**
     * When 1, drawGame redraws the score bar and clears it; setting it is how other code requests
     * a bar update.
     */
    public int barChanged = 0;
    /**
     * Parallel arrays with room for two walls, all in fixed point except direction and bounce; the
     * constructor fills both slots with the net.
     */
    public int WallXs[] = new int[2];
    public int WallYs[] = new int[2];
    public int WallW[] = new int[2];
    public int WallH[] = new int[2];
    public int WallDir[] = new int[2];
    public int WallBounce[] = new int[2];
    public int nWall = 0;
    /**
     * Jump state per head: _h is height above the sand in pixels, _vy the rise per substep,
     * _flight a counter that GRAVITY lowers and that gives _vy by halving.
     */
    public int j1_vy = 0;
    public int j2_vy = 0;
    public int j1_h = 0;
    public int j2_h = 0;
    public int j1_flight = 0;
    public int j2_flight = 0;
    /**
     * Column before the latest step; stepBall takes lastColumn minus column as the head's sideways
     * motion during a hit.
     */
    public int j1_lastColumn;
    public int j2_lastColumn;
    /**
     * Counted touches by the side the ball is over; drawn as lamps, and four end the rally.
     */
    public int tapCount;
    /**
     * Side of the net the ball is over, 0 player and 1 computer, switched by updateServeByX with a
     * 3-pixel margin.
     */
    public int matchState;
    /**
     * Side that serves; scorePoint gives each point to this side after moving the serve to the
     * rally winner.
     */
    public int serveSide;
    public int score[] = new int[2];
    /**
     * Difficulty 0..2, indexing TICK_MS and the background, and steering updateAi; cycleLevel
     * advances it.
     */
    public int level;
    /**
     * Countdown for the computer's serve, set to 35 by resetRally and lowered once per updateAi
     * tick.
     */
    public int introTimer;
    /**
     * Ball sprite frame 0..5; updateFrame moves it by ballSpin every spinPeriod frames.
     */
    public int ballFrame = 0;
    public int spinPeriod = 1;
    public int spinTick = 0;
    public int ballSpin = 0;
    public int animCounter;
    public int tick;
    /**
     * Number of times the ball crossed the net since the rally started; the easy AI plays
     * differently before two crossings.
     */
    public int sideChanges;
    /**
     * While 1, drawMenuScreen returns at once, so the menu is not painted while keyMainMenu
     * rebuilds it.
     */
    public int menuBusy = 0;
    public int aiJumpDir;
    /**
     * Text index where the next help page starts, returned by drawWrappedText while the page is
     * painted.
     */
    public int helpNextPos;
    /**
     * While 1, run skips its repaint; keyResult sets it around startMatch.
     */
    public int suspend = 0;
    public int menuAnim;
    /**
     * Record store name shared by loadGame and saveGame.
     */
    public String RECORD_NAME = "p2p_solvatec";
    /**
     * Ball centre in 1/64 pixel; 640 is 10 pixels on each axis.
     */
    public Vector2D ball = new Vector2D(640, 640);
    /**
     * Where the ball would be after this substep; collision code corrects it and stepBall then
     * copies it into ball.
     */
    public Vector2D nextPos = new Vector2D();
    /**
     * Ball speed in 1/64 pixel per substep; gravity adds 6 to y per substep in play.
     */
    public Vector2D delta = new Vector2D();
    /**
     * Scratch vectors reused by the collision code so that no objects are allocated per step.
     */
    public Vector2D savedDelta = new Vector2D();
    public Vector2D deltaDir = new Vector2D();
    public Vector2D push = new Vector2D();
    public Vector2D normal = new Vector2D();
    public Vector2D normalDir = new Vector2D();
    public Vector2D diff = new Vector2D();
    public Vector2D impulse = new Vector2D();
    public Vector2D headMotion = new Vector2D();
    /**
     * Bird flight endpoints in 1/16 pixel, set by spawnBird.
     */
    public int cloudStartX;
    public int cloudStartY;
    public int cloudEndX;
    public int cloudEndY;
    /**
     * Steps flown so far, 0..200, counted up in updateBird.
     */
    public int cloudFlightLeft;
    /**
     * Negative while waiting and counted up in run; 0 triggers spawnBird and 1 means the bird is
     * flying.
     */
    public int cloudCoolDown;
    /**
     * Ticks left of an AI jump, set to 50 by startAiJump; while above 20 with a direction, the AI
     * drifts sideways.
     */
    public int aiJumpTimer = 0;
    public int aiServeJumpDir;
    /**
     * Per drop sprite: start and end x and a fixed y, all in 1/16 pixel, set by spawnDrop.
     */
    public int headIntroPos[] = new int[3];
    public int headIntroY[] = new int[3];
    public int headIntroEndX[] = new int[3];
    /**
     * Per drop sprite step count since spawn.
     */
    public int frame[];
    /**
     * Per drop sprite state: negative counts up while waiting, 0 spawns and 1 means moving.
     */
    public int intro[];
    /**
     * Per drop sprite flight length in ticks, 500..1699.
     */
    public int headIntroFlightLeft[];
    /**
     * Direction of the last arrow released; a jump key on the ground reuses it so a released arrow
     * still carries into the jump.
     */
    public int xm_last;
    /**
     * Column the AI moves toward by one column per allowed tick.
     */
    public int aiTargetColumn;
    /**
     * Rise speed and y in 1/16 pixel for the win screen doves; only indexes 0..5 are touched by
     * the loops that call updateDove and respawnDove.
     */
    public int doveSpeed[];
    public int doveY[];
    public Random r;
    /**
     * Rebuilt by setItemsFor each time showMenu runs.
     */
    public Menu m;
    /**
     * Start index of the help page shown; instructionScreen sets 1000 once the text is exhausted,
     * marking the controls page.
     */
    public int help_state;
    /**
     * Contact this substep: 1 player head, 2 computer head, 3 and 4 the same hits together with
     * the net; updateFrame clears it each tick.
     */
    public int hitState;
    /**
     * Top of the menu area, at least 35 and raised to the title image height.
     */
    public int menuTop;
    /**
     * 1 while a match exists, adding "Continue" as menu item 0 and shifting every other item by
     * one; saved and loaded.
     */
    public int mainMenuLevel;
    /**
     * Time the splash started; drawSplash shows the logo for 2000 ms after it.
     */
    public long loadingTimer;
    public boolean running;
    public Font smallFont;
    public Position FLY;
    public Position TAIL;
    public Position WIN;
    public Position LOSE;
    public Position HEAD[];
    public Position BIRD;
    public Position DOVE[];
    public Image gfxBGimg;
    public Image gfxHEAD1;
    public Image gfxHEAD2;
    public Image imgBall;
    public Image imgHeadshd;
    public Image imgLamp1;
    public Image imgLamp2;
    public Image imgResult[];
    public Image imgWIN;
    public Image imgLOST;
    public Image imgFACE[];
    public Image imgDOVE;
    public Image imgLUFI;
    public Image imgLUFI2;
    public Image imgTitle;
    public Image imgLogoP2P;
    public Image imgLogo;
    /**
     * Frame sizes {width, height of one frame} for images whose frames are stacked vertically.
     */
    public int BALLS_FS[];
    public int MINI_FS[];
    public int WINSFS[];
    public int DOVE_FS[];
    public int BIRDFS[];
    public Font titleFont;
    public static final String mainMenuStrings[] = {
        "Continue", "New Game", "Instructions", "About"
    };
    public static final String menuLevel[] = {
        "Easy", "Standard", "Hard"
    };
    public String help;
    /**
     * Written and read by saveGame and loadGame only.
     */
    public static int j1_team = 1;
    /**
     * Start indexes of the lines laid out by drawWrappedText; 16 slots.
     */
    public int lineBreaks[];
    public int lineBreakCount;
    public int lineBreakSpacing;
    /**
     * Lets drawScoreBar draw the key labels once at match start even on a short bar, and is
     * cleared after that draw.
     */
    public boolean showMoreInstructions;

    public BeachVolleyCanvas(Display display, Solvatec_2 midlet)
    {
        int sizes[] = new int[3];
        frame = new int[3];
        intro = new int[3];
        headIntroFlightLeft = new int[3];
        xm_last = 0;
        doveSpeed = new int[10];
        doveY = new int[10];
        r = new Random();
        int pixels[] = new int[64];
        menuTop = 35;
        mainMenuLevel = 0;
        running = true;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        HEAD = new Position[3];
        DOVE = new Position[6];
        imgFACE = new Image[3];
        help = "Win the game by scoring 6 points before your opponent.\nRemember the ball never goes out of bounds, so you need to be alert!";
        lineBreaks = new int[16];
        lineBreakSpacing = 0;
        this.midlet = midlet;
        width = getWidth();
        height = getHeight();
        // A 120-pixel-wide screen reporting a height between 146 and 159 is treated as 160 high.
        if(width == 120 && height < 160 && height > 145)
            height = 160;
        centerX = width / 2;
        centerY = height / 2;
        // Screens of at least 120 by 128 get the medium title font, smaller ones the small font.
        titleFont = width >= 120 && height >= 128 ? Menu.mediumFont : Menu.smallFont;
        System.out.println("indul...");
        try
        {
            gfxHEAD1 = Image.createImage("/head.png");
            gfxHEAD2 = Image.createImage("/head2.png");
            imgBall = Image.createImage("/ball.png");
            // The ball image holds six spin frames stacked vertically.
            BALLS_FS = getFrameSize(imgBall, 6);
            // result.png is cut into eight images: 0..6 are drawn by score value and 7 between the
            // two scores.
            imgResult = splitFrames(Image.createImage("/result.png"), 8);
            FLY = new Position();
            new Position();
            new Position();
            new Position();
            TAIL = new Position();
            TAIL.setPos(centerX - 20, 1);
            WIN = new Position();
            LOSE = new Position();
            imgLamp1 = Image.createImage("/lamp1.png");
            imgLamp2 = Image.createImage("/lamp2.png");
            imgWIN = Image.createImage("/win.png");
            WINSFS = getFrameSize(imgWIN, 4);
            imgLOST = Image.createImage("/lose.png");
            // Loads /f1.png, /f2.png and /f3.png for the three drop sprites.
            for(int i = 0; i < 3; i++)
                imgFACE[i] = Image.createImage((new StringBuffer("/f")).append(i + 1).append(".png").toString());

            imgDOVE = Image.createImage("/vereb.png");
            DOVE_FS = getFrameSize(imgDOVE, 3);
            imgLUFI = Image.createImage("/lufi.png");
            imgLUFI2 = Image.createImage("/lufi2.png");
            BIRDFS = getFrameSize(imgLUFI, 3);
            imgHeadshd = Image.createImage("/headshd.png");
            MINI_FS = getFrameSize(imgHeadshd, 5);
            HEAD[0] = new Position();
            HEAD[1] = new Position();
            HEAD[2] = new Position();
            BIRD = new Position();
            imgTitle = Image.createImage("/title.png");
            // The menu is painted below menuTop, which grows to fit the title image.
            if(menuTop < imgTitle.getHeight())
                menuTop = imgTitle.getHeight();
            imgLogo = Image.createImage("/logo.png");
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("img load: ")).append(exception.toString()).toString());
        }
        for(int k = 0; k < 6; k++)
            DOVE[k] = new Position();

        HEAD[0].setActive(false);
        HEAD[1].setActive(false);
        HEAD[2].setActive(false);
        BIRD.setActive(false);
        FLY.setPos(0, 0);
        // Win and lose images are centred horizontally and within the 120-pixel court, not the
        // full screen.
        LOSE.setPos((width - imgLOST.getWidth()) / 2, (120 - imgLOST.getHeight()) / 2);
        WIN.setPos((width - WINSFS[0]) / 2, (120 - WINSFS[1]) / 2);
        maxX = width << 6;
        maxY = 7680;
        ball_w = imgBall.getWidth();
        ball_hw = ball_w / 2;
        head_w = gfxHEAD1.getWidth();
        head_hw = head_w / 2;
        // The sand line is at 112 pixels; a head of width head_w standing on it has its top here.
        groundY = 112 - head_w;
        col_right = centerX + 1;
        netX = centerX;
        netTop = 87;
        netBottom = 119;
        serveY = groundY - ball_w;
        servePos = ball_w * 2;
        // The net is two zero-width walls at the same x with opposite directions; tryHitWall gives
        // each a br-deep strip on its own side, so a ball from the left meets the -1 wall and gets
        // a leftward normal.
        addWall(netX, netTop, 0, netBottom - netTop, -1, 0);
        addWall(netX, netTop, 0, netBottom - netTop, 1, 0);
        level = 0;
        System.out.println("load settings...");
        // May overwrite level, mainMenuLevel and the whole match state with saved values.
        loadGame();
        TAIL.setActive(gameState == 0);
        BIRD.setActive(false);
        for(int l = 0; l < 3; l++)
            HEAD[l].setActive(false);

        // First bird after 200 to 699 ticks, and each drop sprite after 300 to 1299 ticks, counted
        // in run.
        cloudCoolDown = -200 - randomInt(500);
        for(int i1 = 0; i1 < 3; i1++)
            intro[i1] = -300 - randomInt(1000);

        System.out.println("init sounds...");
        initSounds();
        // Sets menu to 8, so run repaints the splash until it hands over to the menu.
        showSplash();
    }

    public final void loadAboutImages()
    {
        // Both logo fields are cleared first, so drawAbout leaves out any logo that fails to load.
        imgLogoP2P = null;
        imgLogo = null;
        menu = 10;
        try
        {
            imgLogoP2P = Image.createImage("/p2p.png");
            imgLogo = Image.createImage("/logomini.png");
        }
        catch(Exception exception)
        {
            imgLogo = null;
            System.out.println((new StringBuffer("img load2: ")).append(exception.toString()).toString());
        }
    }

    /**
     * Counts a touch by side i. Within hitCoolDown (125 ms) of the last counted touch nothing
     * happens, so a contact lasting several substeps counts once. A touch by the side the ball is
     * not over only resets the count and starts no cool-down. Example: four counted touches on the
     * player's side while the ball stays there set pointOver.
     */
    public final void registerTap(int i)
    {
        long l1 = System.currentTimeMillis();
        if(l1 - hitCoolDownStart < hitCoolDown)
            return;
        if(matchState != i)
        {
            tapCount = 0;
        } else
        {
            hitCoolDownStart = l1;
            tapCount++;
            // too many touches on one side ends the rally
            if(tapCount >= 4)
                pointOver = 1;
        }
        // The lamps shown under the court follow tapCount, so the bar is redrawn.
        barChanged = 1;
    }

    /**
     * One physics substep: tentative position, then player head, otherwise computer head, then the
     * borders and each net wall, then commit and update which side holds the ball. Only one head
     * is tested as hit per substep, player first.
     */
    public final void stepBall()
    {
        // nextPos = ball + delta; every correction below works on nextPos and delta, and ball
        // changes only at the end.
        ball.sum(nextPos, delta);
        if(tryHitBall(nextPos.x, nextPos.y, ball_hw << 6, 0, 0))
        {
            if(gameState == 0)
            {
                gameState = 1;
                TAIL.setActive(false);
            }
            // headMotion holds the head's motion with its sign flipped: a column step to the right
            // gives -64 in x, and rising gives a positive y, which points down on screen. Adding it
            // to delta turns the ball speed into a speed relative to the head.
            headMotion.set(j1_lastColumn - j1_column << 6, j1_vy * 28);
            savedDelta.copyFrom(delta);
            delta.add(headMotion);
            if(!moveBall(true))
                delta.copyFrom(savedDelta);
            else
            {
                randomizeSpin(0);
                // The reflection worked on the relative speed, so the head's own motion is added
                // back here. When moveBall refuses because the ball is already moving away, the
                // original delta is restored from savedDelta instead.
                headMotion.scale(-1);
                delta.add(headMotion);
                // Only a reflected hit counts as a touch; a contact from which the ball is already
                // leaving changes neither speed nor tapCount.
                registerTap(0);
            }
            // Keeps the first contact kind of the tick: updateFrame clears hitState before its two
            // substeps, and the else branch below clears it on a substep without head contact.
            if(hitState == 0)
                hitState = 1;
        } else
        if(tryHitBall(nextPos.x, nextPos.y, ball_hw << 6, 1, 0))
        {
            if(gameState == 0)
            {
                gameState = 1;
                TAIL.setActive(false);
            }
            // Same sequence for the computer head, with its 5-pixel column step taken into
            // headMotion as 64 per column.
            headMotion.set(j2_lastColumn - j2_column << 6, j2_vy * 28);
            savedDelta.copyFrom(delta);
            delta.add(headMotion);
            if(!moveBall(true))
                delta.copyFrom(savedDelta);
            else
            {
                randomizeSpin(0);
                headMotion.scale(-1);
                delta.add(headMotion);
                registerTap(1);
            }
            if(hitState == 0)
                hitState = 2;
        } else
        {
            hitState = 0;
        }
        // Border bounces run after the head tests, so a corrected position is still mirrored back
        // inside the court.
        bounceWalls(nextPos.x, nextPos.y, ball_hw << 6);
        for(int i = 0; i < nWall; i++)
            if(tryHitWall(nextPos.x, nextPos.y, ball_hw << 6, i))
            {
                moveBall(false);
                // A head hit plus a net hit in one substep becomes 3 or 4; applyMoveInput and
                // updateAi read these to keep the head from moving into the net.
                if(hitState == 1)
                    hitState = 3;
                if(hitState == 2)
                    hitState = 4;
            }

        ball.copyFrom(nextPos);
        // Passes the centre in whole pixels so matchState follows the ball across the net.
        updateServeByX(ball.x >> 6);
    }

    /**
     * One game tick: advance the ball animation, then run two physics substeps, each moving both
     * jumps, adding gravity when in play, and stepping the ball.
     */
    public final void updateFrame()
    {
        spinTick = (spinTick + 1) % spinPeriod;
        // Adding 6 keeps the sum non-negative when ballSpin is -1: frame 0 goes to 5, not -1.
        if(spinTick == 0)
            ballFrame = (ballFrame + ballSpin + 6) % 6;
        hitState = 0;
        for(int j = 0; j < 2; j++)
        {
            // A head on the sand keeps zero vertical speed, so it adds no vertical motion to a
            // hit.
            if(j1_h != 0)
                updateJump1();
            else
                j1_vy = 0;
            if(j2_h != 0)
                updateJump2();
            else
                j2_vy = 0;
            if(gameState == 1)
                delta.y += 6;
            stepBall();
        }

    }

    /**
     * Moves the bird one step of 200. The interpolation starts at cloudEnd and reaches cloudStart
     * at step 200, after which it hides and a new wait of 200 to 899 ticks begins. The frame,
     * stored as speed, runs 2,1,0,0,1 with five steps per value, a flap cycle of 25 steps.
     */
    public final void updateBird()
    {
        cloudFlightLeft++;
        int n = 200 - cloudFlightLeft;
        if(cloudFlightLeft > 200)
        {
            cloudCoolDown = -200 - randomInt(700);
            BIRD.setActive(false);
            return;
        }
        // Weights are in 1/16 pixel and divided by 200 before the shift back to pixels.
        BIRD.setPos((cloudStartX * cloudFlightLeft + cloudEndX * n) / 200 >> 4, (cloudStartY * cloudFlightLeft + cloudEndY * n) / 200 >> 4);
        int i = cloudFlightLeft / 5 % 5;
        if(i == 3)
            i = 2;
        if(i == 4)
            i = 1;
        BIRD.setSpeed(2 - i);
    }

    public final void spawnBird()
    {
        int side = randomInt(2);
        // Side 0 gives start x width + 20 and end x -10; side 1 gives start x -20 and end x 120,
        // so the bird enters from off screen on one edge.
        cloudStartX = width + 20 - side * (width + 40) << 4;
        cloudStartY = 15 + randomInt(35) << 4;
        cloudEndX = side * 130 - 10 << 4;
        cloudEndY = 3 + randomInt(25) << 4;
        // 1 tells run the bird is flying, so it calls updateBird rather than counting.
        cloudCoolDown = 1;
        cloudFlightLeft = 0;
        int n = 200 - cloudFlightLeft;
        BIRD.setPos((cloudStartX * cloudFlightLeft + cloudEndX * n) / 200 >> 4, (cloudStartY * cloudFlightLeft + cloudEndY * n) / 200 >> 4);
        BIRD.setActive(true);
    }

    /**
     * Handles the ball crossing the net: a new side starts with no counted touches and no
     * cool-down, and the AI's jump timer is cleared when the ball reaches the player's side.
     */
    public final void setMatchSide(int side)
    {
        if(side != matchState)
        {
            matchState = side;
            if(side == 0)
                aiJumpTimer = 0;
            tapCount = 0;
            hitCoolDownStart = 0L;
            barChanged = 1;
            sideChanges++;
        }
    }

    /**
     * Mirrors the ball against the left, right and top borders and the floor, reversing one speed
     * component and damping the whole speed. Example with a 320 radius: x = 300 at the left
     * becomes 340, and delta.x -100 becomes 80.
     */
    public final void bounceWalls(int x, int y, int br)
    {
        if(x <= br)
        {
            nextPos.x = br + br - x;
            delta.x = -delta.x;
            // Multiplying before dividing keeps integer precision: 100 * 8 / 10 is 80.
            delta.scale(8);
            delta.divide(10);
            randomizeSpin(1);
        }
        if(x >= maxX - br)
        {
            nextPos.x = maxX - x + maxX - br - br;
            delta.x = -delta.x;
            delta.scale(8);
            delta.divide(10);
            randomizeSpin(1);
        }
        // The top bound is y = -2 in fixed point, and the mirror of y about it is -4 - y; this
        // bounce keeps 90% of the speed.
        if(y <= -2)
        {
            nextPos.y = -4 - y;
            delta.y = -delta.y;
            delta.scale(9);
            delta.divide(10);
            randomizeSpin(1);
        }
        // touching the sand ends the rally
        if(y >= maxY - br)
        {
            // The ball is mirrored and slowed as at the other borders, but pointOver makes run
            // score the rally on the same tick.
            nextPos.y = maxY - y + maxY - br - br;
            delta.y = -delta.y;
            delta.scale(8);
            delta.divide(10);
            pointOver = 1;
        }
    }

    /**
     * Clears the whole screen; with a title it draws it centred at the top (anchor 17 is
     * HCENTER|TOP), then switches to the colour and small font used for the body text.
     */
    private final void drawTitleBar(Graphics g, String title)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(29629);
        g.setFont(titleFont);
        if(title != null)
        {
            g.drawString(title, centerX, 1, 17);
            g.setColor(12570101);
            g.setFont(Menu.smallFont);
        }
    }

    /**
     * Advances drop sprite i one step. Like the bird it starts at the end x and moves toward the
     * start x over headIntroFlightLeft steps at fixed y, then hides and waits 400 plus a random
     * part of faceRespawnDelay[i] ticks.
     */
    public final void updateDropSprite(int i)
    {
        frame[i]++;
        int n = headIntroFlightLeft[i] - frame[i];
        if(frame[i] > headIntroFlightLeft[i])
        {
            intro[i] = -400 - randomInt(faceRespawnDelay[i]);
            HEAD[i].setActive(false);
            return;
        }
        HEAD[i].setPos((headIntroPos[i] * frame[i] + headIntroEndX[i] * n) / headIntroFlightLeft[i] >> 4, headIntroY[i] >> 4);
    }

    public final void spawnDrop(int i)
    {
        int side = randomInt(2);
        int third = width / 3;
        // With third = width / 3, side 0 starts at width + third and ends at -30, side 1 starts at
        // -third and ends at width + third - 30; values are in 1/16 pixel.
        headIntroPos[i] = width + third - side * (width + third * 2) << 4;
        headIntroY[i] = randomInt(30) - 5 << 4;
        headIntroEndX[i] = side * (width + third) - 30 << 4;
        intro[i] = 1;
        frame[i] = 0;
        headIntroFlightLeft[i] = 500 + randomInt(1200);
        int del = headIntroFlightLeft[i] - frame[i];
        HEAD[i].setPos((headIntroPos[i] * frame[i] + headIntroEndX[i] * del) / headIntroFlightLeft[i] >> 4, headIntroY[i] >> 4);
        HEAD[i].setActive(true);
    }

    /**
     * Circle test between the ball (centre bx, by, radius br) and the head of side 0 or 1, all in
     * 1/64 pixel. On contact it stores the overlap depth and the normal pointing from head to ball
     * for moveBall. predicted = 1 moves the head half a move ahead; stepBall passes 0.
     */
    public final boolean tryHitBall(int bx, int by, int br, int side, int predicted)
    {
        int bs = head_hw << 6;
        int head_rx;
        int head_ry;
        if(side == 0)
        {
            // Head centre x: the left edge of its column plus the head radius; the player uses 3
            // pixels per column, the computer 5.
            int col = 1 + 3 * j1_column + head_hw;
            if(predicted == 1)
                col += xm * 3 >> 1;
            head_rx = col << 6;
            // Head centre y rises with jump height j1_h.
            head_ry = groundY - j1_h + head_hw << 6;
        } else
        {
            int col = col_right + 5 * j2_column + head_hw;
            if(predicted == 1)
                col += (j2_column - j2_lastColumn) * 5 >> 1;
            head_rx = col << 6;
            head_ry = groundY - j2_h + head_hw << 6;
        }
        diff.set(bx - head_rx, by - head_ry);
        int d = diff.length();
        // Touching counts as a hit: d equal to br + bs gives overlap 0 and a normal.
        if(d > br + bs)
            return false;
        overlap = br + bs - d;
        diff.normalizeTo(normal);
        return true;
    }

    /**
     * Tests the ball against one wall. The wall's zone spans its height plus br above and below,
     * and br in x on the side set by WallDir. Inside the wall's height the normal is horizontal
     * along that direction; above or below its ends the ball must lie within br of the end point,
     * and the normal points from that end to the ball.
     */
    public final boolean tryHitWall(int bx, int by, int br, int wall_idx)
    {
        int w_dir = WallDir[wall_idx];
        int w_bounce = WallBounce[wall_idx];
        int w_x = WallXs[wall_idx];
        int w_y = WallYs[wall_idx];
        int w_w = WallW[wall_idx];
        int w_h = WallH[wall_idx];
        if(by >= w_y - br && by <= w_y + w_h + br)
        {
            int x0 = w_x;
            int x1 = w_x + br * w_dir;
            // A direction of -1 puts the strip left of the wall, so the ends are swapped to keep
            // x0 ≤ x1.
            if(x1 < x0)
            {
                int tmp = x1;
                x1 = x0;
                x0 = tmp;
            }
            if(bx >= x0 && bx <= x1)
            {
                if(by >= w_y && by <= w_y + w_h)
                {
                    normal.set(w_dir << 6, 0);
                    return true;
                }
                int dy;
                if(by < w_y)
                    dy = by - w_y;
                else
                    dy = by - (w_y + w_h);
                diff.set(bx - w_x, dy);
                if(diff.length() > br)
                    return false;
                diff.normalizeTo(normal);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Draws frame number frame of a vertical strip image by moving the image up frame * frame
     * height and clipping to one frame. For a negative y the clip starts at row 0 and is shortened
     * by the part above the screen. The clip is reset to the whole screen afterwards.
     */
    public final void drawFrame(Graphics g, Image img, int frame, int fs[], int x, int y)
    {
        g.setClip(x, y >= 0 ? y : 0, fs[0], y >= 0 ? fs[1] : fs[1] + y);
        g.drawImage(img, x, y - frame * fs[1], 20);
        g.setClip(0, 0, width, height);
    }

    /**
     * Like drawFrame but also clipped to the 120-pixel court, so sprites never draw over the score
     * bar.
     */
    public final void drawClippedFrame(Graphics g, Image img, int frame, int fs[], int x, int y)
    {
        g.setClip(0, 0, width, 120);
        g.clipRect(x, y, fs[0], fs[1]);
        g.drawImage(img, x, y - frame * fs[1], 20);
        g.setClip(0, 0, width, height);
    }

    /**
     * Clears the screen, draws the message just above the centre and the question below it, with
     * Yes in the bottom-right corner and No in the bottom-left.
     */
    public final void drawConfirmScreen(Graphics g, String s)
    {
        drawTitleBar(g, null);
        drawWrappedText(g, s, 0, centerX, centerY - 10, width, centerY, 1, 33);
        g.setColor(12570101);
        drawWrappedText(g, "Are You sure?", 0, centerX, centerY, width, centerY, 1, 17);
        drawYesNoButtons(g, "Yes", 1);
        drawYesNoButtons(g, "No", 0);
    }

    /**
     * Draws the area below row 120. With y ≤ 0 it is the in-game bar: touch lamps on the side
     * holding the ball and the score centred. With y > 0 the score is drawn at height y inside a
     * black oval, as on the win and lose screens.
     */
    private final void drawScoreBar(int y)
    {
        int anchor = 6;
        graphics.setColor(0);
        int barH;
        graphics.fillRect(0, 120, width, barH = height - 120);
        if(y <= 0)
        {
            int _w = imgLamp1.getWidth();
            // The key labels need the bar to be more than 9 pixels taller than a lamp, except for
            // one draw at match start while no touch has been counted.
            if(barH - _w > 9 || tapCount == 0 && showMoreInstructions)
            {
                showMoreInstructions = false;
                graphics.setColor(29629);
                graphics.setFont(Menu.smallFont);
                graphics.drawString("Jump", 0, height - 1, 36);
                graphics.drawString("Pause", width, height - 1, 40);
            }
            // A tall bar puts lamps and scores at the top with anchor TOP|LEFT (20); a short one
            // centres them vertically with VCENTER|LEFT (6).
            if(barH - _w > 9)
            {
                anchor = 20;
                y = 121 + barH / 8;
            } else
            {
                y = 120 + barH / 2;
            }
            // Lamps fill from the left edge for the player and from the right edge for the
            // computer, one lamp width apart.
            for(int k = 0; k < tapCount; k++)
                if(matchState == 0)
                    graphics.drawImage(imgLamp1, k * _w, y, anchor);
                else
                    graphics.drawImage(imgLamp2, width - (k + 1) * _w, y, anchor);

        } else
        {
            int _h = imgResult[0].getHeight() + 10;
            graphics.fillArc(centerX - 26, y - _h / 2, 52, _h, 0, 360);
        }
        graphics.drawImage(imgResult[7], centerX - 7, y, anchor);
        // Only scores 0..6 have an image; any other value leaves that score undrawn.
        if(score[0] >= 0 && score[0] <= 6)
            graphics.drawImage(imgResult[score[0]], centerX - 20, y, anchor);
        if(score[1] >= 0 && score[1] <= 6)
            graphics.drawImage(imgResult[score[1]], centerX + 5, y, anchor);
    }

    /**
     * Draws a labelled box: w = 0 in the bottom-left corner, 1 in the bottom-right, any other
     * value centred with its bottom at mid-screen.
     */
    public final void drawYesNoButtons(Graphics g, String s, int w)
    {
        Font f = smallFont;
        g.setFont(f);
        int _w = f.stringWidth(s) + 5;
        int _h = f.getHeight() + 3;
        int y = height;
        int x;
        switch(w)
        {
        case 0:
            x = 0;
            break;

        case 1:
            x = width - _w - 1;
            break;

        default:
            x = (width - _w) / 2;
            y /= 2;
            break;
        }
        g.setColor(7354);
        g.fillRect(x, y - _h, _w, _h);
        g.setColor(12570101);
        g.drawString(s, x + 3, (y - _h) + 2, 20);
    }

    /**
     * Greedy word wrap of s from index btext into width w and height h. Lines grow word by word
     * until a word no longer fits or a newline is reached, and their start indexes go into
     * lineBreaks. Layout stops when no further line fits in h or the text ends. The drawn block is
     * then moved up for VCENTER or BOTTOM. Returns the index where the following page starts.
     */
    private final int drawWrappedText(Graphics g, String s, int btext, int x, int y, int w, int h, 
            int line_v_space, int align)
    {
        Font f = g.getFont();
        int fH = f.getHeight() + lineBreakSpacing * 2;
        int len = s.length();
        int startX = x;
        int maxH = h;
        int id_endl = -1;
        int lastBreak = btext;
        lineBreaks[0] = btext;
        lineBreakCount = 0;
        do
        {
            // lastBreak marks the start of the current line, while btext moves past each word that
            // fits.
            if(btext >= len)
                break;
            if(id_endl < 0)
            {
                // The next newline is searched once per line and reused until the line is closed
                // by setting id_endl to -1.
                id_endl = s.indexOf("\n", lastBreak);
                if(id_endl < 0)
                    id_endl = len;
            }
            int id_next_space = s.indexOf(" ", btext);
            if(id_next_space < 0)
                id_next_space = len;
            if(id_next_space > id_endl)
                id_next_space = id_endl;
            String line = s.substring(lastBreak, id_next_space);
            int line_w = f.stringWidth(line);
            // If the line up to this space fits, btext moves past the space; without reaching a
            // newline or the end of the text, the loop tries to add the next word.
            if(line_w - 1 <= w)
            {
                btext = id_next_space + 1;
                if(btext < len && id_next_space < id_endl)
                    continue;
                id_endl = -1;
            }
            lastBreak = btext;
            // A word that does not fit leaves btext after the previous word, so the new line
            // starts with it.
            lineBreaks[++lineBreakCount] = btext;
            // Each line uses fH plus line_v_space of the height left; the loop stops when another
            // line no longer fits.
            if((maxH -= fH) < fH + line_v_space || btext >= len)
                break;
            maxH -= line_v_space;
        } while(true);
        int dy = h - maxH;
        // dy is the height used. The VCENTER bit lifts the text by half of it and the BOTTOM bit by
        // all of it. The anchor keeps the horizontal bits (0xd) and forces TOP.
        if((align & Graphics.VCENTER) != 0)
            y -= dy / 2;
        else
        if((align & Graphics.BOTTOM) != 0)
            y -= dy;
        int fhd = line_v_space + fH;
        int anchor = align & 0xd | Graphics.TOP;
        for(int i = 0; i < lineBreakCount; i++)
        {
            // The length drops the character before the next start, the space or newline that
            // ended the line. At the end of the text btext is len + 1, so the last line keeps its
            // final character, and a caller sees a value past the text length.
            g.drawSubstring(s, lineBreaks[i], lineBreaks[i + 1] - lineBreaks[i] - 1, x, y, anchor);
            y += fhd;
        }

        return btext;
    }

    /**
     * Reflects delta about the normal left by tryHitBall or tryHitWall and moves nextPos out of
     * the contact. It returns false and changes nothing when the ball already moves away from the
     * surface (positive dot product).
     */
    public final boolean moveBall(boolean flag)
    {
        delta.normalizeTo(deltaDir);
        normal.normalizeTo(normalDir);
        impulse.copyFrom(normal);
        int i = deltaDir.dot(normalDir);
        if(i > 0)
            return false;
        // reflect the velocity along the contact normal
        impulse.scale(i * delta.length());
        impulse.divide(-131072);
        delta.add(impulse);
        push.copyFrom(delta);
        if(flag)
        {
            // A head hit moves the ball out by overlap along its new direction: push = delta *
            // overlap / |delta|.
            push.scale(overlap);
            push.divide(delta.length());
            nextPos.add(push);
        } else
        {
            // A wall hit moves the ball by half its new speed and keeps 90% of that speed.
            push.divide(2);
            nextPos.add(push);
            delta.scale(9);
            delta.divide(10);
        }
        return true;
    }

    /**
     * Returns MIDP game actions (UP, LEFT, RIGHT) or the codes 5000 and 5001, which keyGame
     * treats as jump-left and jump-right.
     */
    public final int mapKey(int keyCode, int gameAction)
    {
        // Key codes -22 and -20 and KEY_NUM3 give jump-right, KEY_NUM1 jump-left; KEY_NUM2, 4 and
        // 6 act as UP, LEFT and RIGHT, and other keys fall back to their game action.
        switch(keyCode)
        {
        case -22:
        case -20:
        case KEY_NUM3:
            return 5001;

        case KEY_NUM1:
            return 5000;

        case KEY_NUM2:
            return UP;

        case KEY_NUM4:
            return LEFT;

        case KEY_NUM6:
            return RIGHT;

        default:
            return gameAction;
        }
    }

    /**
     * i = 0, after a head hit, picks a new spin: -1, 0 or 1, with a second draw when 0, so 0 has
     * chance 1/9 and each direction 4/9; the period is 1..4. Any other i, after a border or net
     * hit, moves the period one step with chance 1/2, up below 4 and down at 4, so a period in
     * 1..4 stays in 1..4.
     */
    public final void randomizeSpin(int i)
    {
        if(i == 0)
        {
            ballSpin = randomInt(3) - 1;
            if(ballSpin == 0)
                ballSpin = randomInt(3) - 1;
            spinPeriod = randomInt(4) + 1;
        } else
        if(spinPeriod < 4)
        {
            if((r.nextInt() & 1) == 0)
                spinPeriod++;
        } else
        if((r.nextInt() & 1) == 0)
            spinPeriod--;
    }

    private final void setLevelItem(int index)
    {
        // Out-of-range levels, as a saved record could hold, are reset to 0 before menuLevel is
        // indexed.
        if(level < 0 || level > 2)
            level = 0;
        m.setItem(index, (new StringBuffer("Level: ")).append(menuLevel[level]).toString());
    }

    /**
     * Ends a rally. If the ball ended on the serving side, that side lost and the serve moves
     * over; the serving side then gets the point. Example: serveSide 0 and matchState 0 give
     * serveSide 1 and score[1] + 1. A fourth touch ends the rally with the ball on the touching
     * side, so that side loses too.
     */
    public final void scorePoint()
    {
        pointOver = 0;
        if(matchState == serveSide)
            serveSide = serveSide + 1 & 1;
        score[serveSide]++;
        // Scores are capped at WIN_SCORE = 6, which matches the result frames 0..6 that
        // drawScoreBar picks by score.
        if(score[serveSide] >= WIN_SCORE)
        {
            // A finished match removes "Continue" from the menu.
            mainMenuLevel = 0;
            if(serveSide == 0)
            {
                barChanged = 1;
                showWinScreen();
                return;
            }
            barChanged = 1;
            showLoseScreen();
            return;
        }
        resetRally(serveSide);
    }

    /**
     * The ball must be more than 3 pixels past the centre to change side, so a ball on the net
     * does not flip matchState back and forth.
     */
    public final void updateServeByX(int x)
    {
        if(matchState == 0 && x > centerX + 3)
            setMatchSide(1);
        else
        if(matchState == 1 && x < centerX - 3)
            setMatchSide(0);
    }

    /**
     * One jump substep for the computer head. From the start values flight 10, vy 5, h 1 the
     * height runs 6, 10, 14, 17, 20, 22, 24, 25, 26, 26, 26 and falls back to 0 over about as many
     * substeps; an arithmetic shift turns flight -1 into vy -1.
     */
    public final void updateJump2()
    {
        j2_h += j2_vy;
        j2_flight -= GRAVITY;
        j2_vy = j2_flight >> 1;
        // Landing clamps the height to 0 and stops the fall; updateFrame then skips the jump
        // update until a new jump sets the height above 0.
        if(j2_h <= 0)
        {
            j2_h = 0;
            j2_vy = 0;
        }
    }

    /**
     * Same arc for the player head, started by keyGame with flight 10 and height 1.
     */
    public final void updateJump1()
    {
        j1_h += j1_vy;
        j1_flight -= GRAVITY;
        j1_vy = j1_flight >> 1;
        if(j1_h <= 0)
        {
            j1_h = 0;
            j1_vy = 0;
        }
    }

    /**
     * Opens the instruction screen at the first help page; the controls image goes into imgLogo,
     * which instructionScreen draws after the text.
     */
    public final void loadControlsImage()
    {
        menu = 5;
        helpNextPos = 0;
        help_state = 0;
        try
        {
            imgLogo = Image.createImage("/hbctl.png");
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("img load2: ")).append(exception.toString()).toString());
        }
    }

    /**
     * MIDP calls this when the canvas leaves the display, so a running match pauses.
     */
    public final void hideNotify()
    {
        if(menu == 0)
            pauseGame();
    }

    /**
     * Frames are stacked vertically: returns {image width, image height / frames}.
     */
    public final int[] getFrameSize(Image img, int frames)
    {
        int sz[] = new int[2];
        sz[0] = img.getWidth();
        sz[1] = img.getHeight() / frames;
        return sz;
    }

    public final void initSounds()
    {
    }

    /**
     * Routes a key to the handler of the current screen; the about screen (10) shares the
     * instruction handler.
     */
    public final void keyPressed(int i)
    {
        switch(menu)
        {
        case 0:
            keyGame(i);
            return;

        case 1:
            keyIdle(i);
            return;

        case 2:
            keyPaused(i);
            return;

        case 3:
            keyMainMenu(i);
            return;

        case 4:
            keyUnused(i);
            return;

        case 5:
        case 10:
            keyInfo(i);
            return;

        case 6:
        case 7:
            keyResult(i);
            return;

        case 8:
            keySplash(i);
            return;

        case 11:
            keyQuit(i);
            return;

        default:
            return;
        }
    }

    /**
     * Key releases matter only during play.
     */
    public final void keyReleased(int i)
    {
        switch(menu)
        {
        case 0:
            keyReleasedGame(i);
            return;

        default:
            return;
        }
    }

    /**
     * During play: key code -21 opens the menu, -11 does nothing, -10 jumps like UP. Other keys go
     * through mapKey.
     */
    public final void keyGame(int i)
    {
        switch(i)
        {
        case -21:
            showMenu(0);
            return;

        case -11:
            return;

        case -10:
            if(j1_h == 0)
            {
                // A jump from the sand reuses the last released arrow and moves at once, so
                // tapping an arrow just before jumping still moves the head.
                if(xm_last != 0)
                    xm = xm_last;
                j1_flight = 10;
                j1_vy = j1_flight >> 1;
                j1_h = 1;
                applyMoveInput();
            }
            return;

        default:
            int action = mapKey(i, getGameAction(i));
            switch(action)
            {
            case UP:
            case FIRE:
            case KEY_NUM0:
                System.out.println((new StringBuffer("keyp0: keyCode=")).append(i).append(", ga=").append(action).append(", xm_last=").append(xm_last).toString());
                if(j1_h == 0)
                {
                    if(xm_last != 0)
                        xm = xm_last;
                    j1_flight = 10;
                    j1_vy = j1_flight >> 1;
                    j1_h = 1;
                    applyMoveInput();
                }
                return;

            // Arrows set xm; applyMoveInput moves one column now and then once per tick in run
            // until the key is released.
            case LEFT:
            case 5000:
                xm = -1;
                if(action == 5000)
                {
                    j1_flight = 10;
                    j1_vy = j1_flight >> 1;
                    j1_h = 1;
                }
                applyMoveInput();
                return;

            case RIGHT:
            case 5001:
                xm = 1;
                if(action == 5001)
                {
                    j1_flight = 10;
                    j1_vy = j1_flight >> 1;
                    j1_h = 1;
                }
                applyMoveInput();
                return;

            default:
                return;
            }
        }
    }

    /**
     * Key codes -21 and -20 open the menu.
     */
    public final void keyIdle(int i)
    {
        switch(i)
        {
        case -21:
        case -20:
            showMenu(0);
            return;

        default:
            return;
        }
    }

    /**
     * Quit confirmation: key codes -22 and -21 destroy the MIDlet, -20 goes back to the menu.
     */
    public final void keyQuit(int i)
    {
        switch(i)
        {
        case -22:
        case -21:
            midlet.destroyApp(false);
            return;

        case -20:
            showMenu(0);
            return;

        default:
            return;
        }
    }

    /**
     * Paused: key codes -48 and -20 go to the menu, -22 and -21 resume play.
     */
    public final void keyPaused(int i)
    {
        switch(i)
        {
        case -48:
        case -20:
            showMenu(0);
            return;

        case -22:
        case -21:
            menu = 0;
            barChanged = 1;
            return;

        default:
            return;
        }
    }

    /**
     * Menu handles the navigation first; then one of the select keys acts on the item chosen.
     */
    public final void keyMainMenu(int i)
    {
        m.moveSelection(i);
        switch(i)
        {
        case -22:
        case -21:
        case KEY_NUM4:
        case KEY_NUM5:
        case KEY_NUM6:
            // without a running game the "Continue" item is absent
            switch(m.selected - mainMenuLevel)
            {
            case -1:
                pauseGame();
                return;

            case 0:
                startMatch(0);
                return;

            case 1:
                // Changing the level while a match exists drops the match: the menu is rebuilt
                // without Continue with the level item, now index 1, selected.
                if(mainMenuLevel == 1)
                {
                    mainMenuLevel = 0;
                    menuBusy = 1;
                    cycleLevel();
                    showMenu(1);
                    sleep(50L);
                    menuBusy = 0;
                    return;
                }
                menuBusy = 1;
                cycleLevel();
                sleep(10L);
                menuBusy = 0;
                return;

            case 2:
                loadControlsImage();
                return;

            case 3:
                loadAboutImages();
                return;

            default:
                return;
            }

        // Key code -20 opens the quit confirmation.
        case -20:
            menu = 11;
            return;

        default:
            break;
        }
    }

    public final void keyUnused(int i)
    {
    }

    /**
     * Instructions and about: key codes -22 and -21 go to the next help page, or from the controls
     * page to the about screen; -20 returns to the menu with the Instructions item selected.
     */
    public final void keyInfo(int i)
    {
        switch(i)
        {
        case -22:
        case -21:
            if(help_state != 1000)
                help_state = helpNextPos;
            else
                loadAboutImages();
            return;

        case -20:
            showMenu(2 + mainMenuLevel);
            return;

        default:
            return;
        }
    }

    /**
     * Win and lose screens: key codes -22 and -21 start a new match with repaint held off during
     * the reset; -20 opens the menu.
     */
    public final void keyResult(int i)
    {
        switch(i)
        {
        case -22:
        case -21:
            suspend = 1;
            barChanged = 1;
            startMatch(0);
            suspend = 0;
            return;

        case -20:
            showMenu(0);
            return;

        default:
            return;
        }
    }

    /**
     * Any of these key codes leaves the splash before its 2000 ms are over.
     */
    public final void keySplash(int i)
    {
        switch(i)
        {
        case -22:
        case -21:
        case -20:
        case -14:
            showMenu(0);
            return;

        default:
            return;
        }
    }

    /**
     * A release stops the head and remembers the direction for a jump; applyMoveInput clears
     * xm_last, so the memory lasts one tick.
     */
    public final void keyReleasedGame(int i)
    {
        switch(mapKey(i, getGameAction(i)))
        {
        case LEFT:
            xm = 0;
            xm_last = -1;
            return;

        case RIGHT:
            xm = 0;
            xm_last = 1;
            return;

        default:
            return;
        }
    }

    /**
     * Stores a wall in the next slot in fixed point; nWall grows by one per call.
     */
    public final void addWall(int x, int y, int wallW, int wallH, int xDir, int bounce)
    {
        WallXs[nWall] = x << 6;
        WallYs[nWall] = y << 6;
        WallW[nWall] = wallW << 6;
        WallH[nWall] = wallH << 6;
        WallDir[nWall] = xDir;
        WallBounce[nWall] = bounce;
        nWall++;
    }

    /**
     * Reads record 1 in the field order saveGame writes it; the match fields follow only when the
     * saved mainMenuLevel is not 0. A missing store or failed read leaves the defaults, and the
     * store is closed in every case.
     */
    private final void loadGame()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(RECORD_NAME, false);
            try
            {
                byte record[] = rs.getRecord(1);
                DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record));
                level = ds.readInt();
                j1_team = ds.readInt();
                mainMenuLevel = ds.readInt();
                if(mainMenuLevel != 0)
                {
                    score[0] = ds.readInt();
                    score[1] = ds.readInt();
                    serveSide = ds.readInt();
                    gameState = ds.readInt();
                    delta.x = ds.readInt();
                    delta.y = ds.readInt();
                    j1_column = ds.readInt();
                    spinPeriod = ds.readInt();
                    sideChanges = ds.readInt();
                    j2_column = ds.readInt();
                    j1_h = ds.readInt();
                    j2_h = ds.readInt();
                    tapCount = ds.readInt();
                    xm = ds.readInt();
                    matchState = ds.readInt();
                    ball.x = ds.readInt();
                    ball.y = ds.readInt();
                    aiTargetColumn = ds.readInt();
                    ballSpin = ds.readInt();
                    introTimer = ds.readInt();
                }
            }
            catch(IOException ioe)
            {
                System.out.println(ioe);
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch(RecordStoreNotFoundException rsnfe) { }
        catch(RecordStoreException rse) { }
    }

    /**
     * Shows the splash; drawSplash hands over to the menu after 2000 ms or at once when no logo is
     * loaded.
     */
    public final void showSplash()
    {
        menu = 8;
        animCounter = 0;
        loadingTimer = System.currentTimeMillis();
    }

    public final void showLoseScreen()
    {
        menu = 7;
        TAIL.setActive(true);
    }

    /**
     * Moves dove i up by its speed in 1/16 pixel and respawns it once it is above y -20. The x
     * jitter (randomInt(17) - 8) / 8 truncates to -1 or 1 with chance 1/17 each and 0 otherwise.
     * The frame, stored as speed, follows y: (y + 50) / 5 % 3.
     */
    public final void updateDove(int i)
    {
        if(DOVE[i].getPosY() < -20)
            respawnDove(i);
        doveY[i] -= doveSpeed[i];
        DOVE[i].setPos(DOVE[i].getPosX() + (randomInt(17) - 8) / 8, doveY[i] >> 4);
        DOVE[i].setSpeed((DOVE[i].getPosY() + 50) / 5 % 3);
    }

    public final void respawnDove(int i)
    {
        // Starts 110 to 179 pixels down, at x 5..145, rising 6 to 9 sixteenths of a pixel per
        // frame.
        doveY[i] = 110 + randomInt(70) << 4;
        DOVE[i].setPos(5 + randomInt(141), doveY[i] >> 4);
        DOVE[i].setSpeed(randomInt(3));
        doveSpeed[i] = randomInt(4) + 6;
    }

    /**
     * New match served by side: loadBackground also sets menu 0, the sprites and their waits are
     * reset, the scores are cleared and the computer head starts at column 3.
     */
    public final void startMatch(int side)
    {
        showMoreInstructions = true;
        mainMenuLevel = 1;
        loadBackground();
        BIRD.setActive(false);
        for(int i = 0; i < 3; i++)
            HEAD[i].setActive(false);

        cloudCoolDown = -200 - randomInt(500);
        for(int k = 0; k < 3; k++)
            intro[k] = -300 - randomInt(1000);

        score[1] = 0;
        score[0] = 0;
        j2_column = 3;
        serveSide = side;
        resetRally(side);
    }

    public final void clearBackground()
    {
        gfxBGimg = null;
    }

    /**
     * Picks the background for the level, beach1 for level 0 or any other value, and sets menu 0
     * even when loading fails; pauseGame relies on it and then sets menu 2.
     */
    public final void loadBackground()
    {
        gfxBGimg = null;
        try
        {
            switch(level)
            {
            case 1:
                gfxBGimg = Image.createImage("/beach2.png");
                break;

            case 2:
                gfxBGimg = Image.createImage("/beach3.png");
                break;

            default:
                gfxBGimg = Image.createImage("/beach1.png");
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("img load2: ")).append(exception.toString()).toString());
        }
        menu = 0;
    }

    /**
     * Returns false if interrupted; a non-positive time returns at once.
     */
    private final synchronized boolean sleep(long l1)
    {
        if(l1 <= 0L)
            return true;
        try
        {
            Thread.sleep(l1);
            return true;
        }
        catch(InterruptedException _ex)
        {
            return false;
        }
    }

    /**
     * Opens the main menu with item i selected; logo images and the background are dropped first,
     * so they are loaded again when their screen is shown.
     */
    public final void showMenu(int i)
    {
        imgLogoP2P = null;
        imgLogo = null;
        clearBackground();
        menuAnim = 0;
        menu = 3;
        animCounter = 0;
        setItemsFor(mainMenuLevel);
        m.selected = i;
    }

    /**
     * Level cycles 0, 1, 2, 0; the level item sits after Continue (if any) and New Game, hence
     * index 1 + mainMenuLevel, and the new level is saved at once.
     */
    public final void cycleLevel()
    {
        level++;
        level %= 3;
        setLevelItem(1 + mainMenuLevel);
        saveGame();
    }

    /**
     * Starts a computer jump only from the sand, with the same arc as the player's; the 50-tick
     * timer blocks another AI jump and lets the AI move every tick meanwhile.
     */
    public final void startAiJump(int dir)
    {
        if(j2_h == 0)
        {
            aiJumpTimer = 50;
            j2_flight = 10;
            j2_vy = j2_flight >> 1;
            j2_h = 1;
            aiJumpDir = dir;
        }
    }

    public final void updateAi()
    {
        tick++;
        // Ball centre in pixels; x is taken one pixel left.
        int i = (ball.x >> 6) - 1;
        int k = ball.y >> 6;
        j2_lastColumn = j2_column;
        // computer serve: walk to a random spot and jump
        if(gameState == 0 && serveSide == 1)
        {
            // Serve script on introTimer counting down from 35: go to column 0, at 15 pick a spot
            // (3..5, or 2..7 on level 2 with 3 meaning a right jump from column 2 and 7 a left
            // jump), and at 2 jump.
            if(introTimer > 30)
            {
                aiTargetColumn = 0;
            } else
            if(introTimer == 15)
            {
                aiServeJumpDir = 0;
                aiTargetColumn = 3 + randomInt(3);
                if(level == 2)
                {
                    aiTargetColumn = 2 + randomInt(6);
                    if(aiTargetColumn == 3)
                    {
                        aiServeJumpDir = 1;
                        aiTargetColumn = 2;
                    } else
                    if(aiTargetColumn == 7)
                        aiServeJumpDir = -1;
                }
            } else
            if(introTimer == 2)
            {
                if(aiTargetColumn == 7 && aiServeJumpDir == -1)
                    aiTargetColumn = 0;
                startAiJump(aiServeJumpDir);
            }
            if(introTimer > 0)
                introTimer--;
            if(aiTargetColumn < 0)
                aiTargetColumn = 0;
            if(aiTargetColumn > 7)
                aiTargetColumn = 7;
            if(j2_column < aiTargetColumn)
                j2_column++;
            else
            if(j2_column > aiTargetColumn)
                j2_column--;
            return;
        }
        // The ball is on the player's side: each level waits at its own column, level 1 switching
        // between 7 and 2 over a 512-tick cycle.
        if(i < centerX - (ball_hw >> 1))
        {
            if(level == 2)
                aiTargetColumn = 4;
            else
            if(level == 0)
            {
                if(sideChanges > 1)
                    aiTargetColumn = 1;
                else
                    aiTargetColumn = 6;
            } else
            if((tick & 0x1ff) < 300)
                aiTargetColumn = 7;
            else
                aiTargetColumn = 2;
        } else
        if(j2_h != 0 && aiJumpDir != 0 && aiJumpTimer > 20)
        {
            // During the first 30 ticks of a directed jump the head drifts to a side.
            if(aiJumpDir == -1)
                aiTargetColumn = 0;
            else
                aiTargetColumn = 6;
        } else
        {
            int j2 = col_right + 5 * j2_column;
            int target;
            // Tracks the ball, aiming 2 pixels right of it near the right border and 4 pixels left
            // otherwise. Example: col_right 65 and ball x 99 give target 95 and column (95 - 65) /
            // 5 = 6.
            if(i > width - 3 * ball_hw)
                target = i + 2;
            else
                target = i - 4;
            aiTargetColumn = (target - col_right) / 5;
            // On level 2 a fast ball (|delta.x| > 88) higher than one head above the sand keeps
            // the head within columns 1..5.
            if(level == 2 && Math.abs(delta.x) > 88 && k < groundY - head_w)
            {
                if(aiTargetColumn > 5)
                    aiTargetColumn = 5;
                if(aiTargetColumn < 1)
                    aiTargetColumn = 1;
            }
            // Three jump triggers, each needing the ball near head height and the timer at 0;
            // level 0 only checks them on 3 of every 8 ticks.
            if(level > 0 || (tick & 7) < 3)
                if(Math.abs(i - (j2 - 1)) < ball_hw && Math.abs(k - (groundY - ball_hw)) < ball_hw && (delta.y > -50 && delta.y < 150 || j1_column > 9) && Math.abs(delta.x) < 125 && aiJumpTimer == 0 && tapCount < 3)
                    startAiJump(0);
                else
                if(Math.abs(k - (groundY - ball_hw)) < ball_hw && (delta.y > -50 && delta.y < 150 || j1_column > 9) && delta.x < 13 && aiJumpTimer == 0 && tapCount < 2 && (j1_column < 8 || j1_column > 9))
                    startAiJump(0);
                else
                if(Math.abs(i - (j2 + 4)) < ball_hw && Math.abs(k - (groundY - ball_hw)) < ball_hw && delta.x < -63 && Math.abs(delta.y) < 38 && aiJumpTimer == 0 && tapCount > 0 && tapCount < 3)
                    startAiJump(0);
            // A ball below the sand line keeps the head at column 2 or more.
            if(k > groundY && aiTargetColumn < 2)
                aiTargetColumn = 2;
            if(level == 0 && sideChanges < 2 && aiTargetColumn > 5 && delta.x > 0)
                aiTargetColumn = 5;
        }
        if(aiTargetColumn < 0)
            aiTargetColumn = 0;
        if(aiTargetColumn > 7)
            aiTargetColumn = 7;
        // Movement rate: level 2 every tick, level 1 on 26 of 32 ticks, level 0 on 41 of 64, any
        // level every tick while the jump timer runs.
        if(level == 2 || aiJumpTimer > 0 || level == 0 && (tick & 0x3f) < 41 || level == 1 && (tick & 0x1f) < 26)
            if(j2_column < aiTargetColumn)
                j2_column++;
            else
            if(j2_column > aiTargetColumn)
                j2_column--;
        if(aiJumpTimer > 0)
            aiJumpTimer--;
        // After a computer head hit that also met the net (hitState 4), a step left is undone so
        // the head does not follow the ball into the net.
        if(hitState == 4 && j2_column < j2_lastColumn)
            j2_column = j2_lastColumn;
    }

    /**
     * Only the first Graphics is kept; drawScreen draws through that stored field.
     */
    public final void paint(Graphics g)
    {
        if(graphics == null)
            graphics = g;
        drawScreen();
    }

    /**
     * Shows the game with the pause buttons over it; loadBackground runs first because the menu
     * cleared the background.
     */
    public final void pauseGame()
    {
        loadBackground();
        menu = 2;
        barChanged = 1;
    }

    /**
     * Puts the ball back for a serve by server: no speed, gravity off until a head touches it, the
     * player head at column 0 and both heads on the sand. The computer column is kept. For server
     * 1 the AI serve script starts with introTimer 35.
     */
    public final void resetRally(int server)
    {
        gameState = 0;
        TAIL.setActive(true);
        delta.set(0, 0);
        j1_column = 0;
        spinPeriod = 2;
        sideChanges = 0;
        if(server == 0)
        {
            ballSpin = 1;
            aiTargetColumn = 3;
        } else
        {
            ballSpin = -1;
            aiTargetColumn = 3;
            introTimer = 35;
        }
        j1_lastColumn = j1_column;
        j2_lastColumn = j2_column;
        j2_h = 0;
        j1_h = 0;
        tapCount = 0;
        xm = 0;
        matchState = server;
        // The serve ball sits servePos pixels from the server's own border, converted to fixed
        // point.
        if(server == 0)
            ball.set(servePos << 6, serveY << 6);
        else
            ball.set(width - servePos << 6, serveY << 6);
        barChanged = 1;
    }

    /**
     * Math.abs of a random int taken modulo i; i must be positive.
     */
    public final int randomInt(int i)
    {
        return Math.abs(r.nextInt()) % i;
    }

    /**
     * Runs until running is false. During play the order matters: physics, AI, bird and drop
     * sprites, scoring, then held movement. The column step made here is what stepBall reads as
     * head motion on the next tick. Other screens poll every millisecond and repaint, which drives
     * their animations.
     */
    public final void run()
    {
        while(running)
        {
            if(menu == 0)
            {
                sleep(TICK_MS[level]);
                updateFrame();
                updateAi();
                // cloudCoolDown and intro[] share one scheme: negative counts up, 0 spawns, 1
                // runs.
                if(cloudCoolDown == 1)
                    updateBird();
                else
                if(cloudCoolDown == 0)
                    spawnBird();
                else
                    cloudCoolDown++;
                for(int k1 = 0; k1 < 3; k1++)
                    if(intro[k1] == 1)
                        updateDropSprite(k1);
                    else
                    if(intro[k1] == 0)
                        spawnDrop(k1);
                    else
                        intro[k1]++;

                if(pointOver == 1)
                    scorePoint();
                applyMoveInput();
            } else
            {
                sleep(1L);
            }
            if(suspend == 0)
                repaintNow();
        }
    }

    /**
     * Writes level, team and mainMenuLevel, then the match fields when a match exists, in
     * loadGame's order. The first save adds the record and later ones overwrite record 1; failures
     * are ignored and the store is closed in every case.
     */
    public final void saveGame()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(RECORD_NAME, true);
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(out);
                ds.writeInt(level);
                ds.writeInt(j1_team);
                ds.writeInt(mainMenuLevel);
                if(mainMenuLevel != 0)
                {
                    ds.writeInt(score[0]);
                    ds.writeInt(score[1]);
                    ds.writeInt(serveSide);
                    ds.writeInt(gameState);
                    ds.writeInt(delta.x);
                    ds.writeInt(delta.y);
                    ds.writeInt(j1_column);
                    ds.writeInt(spinPeriod);
                    ds.writeInt(sideChanges);
                    ds.writeInt(j2_column);
                    ds.writeInt(j1_h);
                    ds.writeInt(j2_h);
                    ds.writeInt(tapCount);
                    ds.writeInt(xm);
                    ds.writeInt(matchState);
                    ds.writeInt(ball.x);
                    ds.writeInt(ball.y);
                    ds.writeInt(aiTargetColumn);
                    ds.writeInt(ballSpin);
                    ds.writeInt(introTimer);
                }
                byte b[] = out.toByteArray();
                if(rs.getNumRecords() == 0)
                    rs.addRecord(b, 0, b.length);
                else
                    rs.setRecord(1, b, 0, b.length);
            }
            catch(IOException ioe) { }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch(RecordStoreFullException rsfe) { }
        catch(RecordStoreException e) { }
    }

    /**
     * Items: Continue (only with a match), New Game, Level, Instructions, About; this order is
     * what the offsets in keyMainMenu and cycleLevel expect.
     */
    private final void setItemsFor(int i)
    {
        int j = 0;
        m = new Menu("Beach Volleyball", i > 0 ? 5 : 4);
        if(i > 0)
            m.setItem(j++, mainMenuStrings[0]);
        m.setItem(j++, mainMenuStrings[1]);
        setLevelItem(j++);
        m.setItem(j++, mainMenuStrings[2]);
        m.setItem(j, mainMenuStrings[3]);
    }

    /**
     * Shadow frame by jump height: below 4 is 0, 4..14 is 1, 15..17 is 2, 18..20 is 3, above 20 is
     * 4.
     */
    public final int getJumpFrame(int jumpHeight)
    {
        if(jumpHeight < 4)
            return 0;
        if(jumpHeight > 20)
            return 4;
        if(jumpHeight > 17)
            return 3;
        return jumpHeight <= 14 ? 1 : 2;
    }

    /**
     * Cuts a vertical strip into i separate images of height image height / i by drawing it
     * shifted up into a new mutable image.
     */
    public final Image[] splitFrames(Image image, int i)
    {
        Image aimage[] = new Image[i];
        if(image == null)
            System.out.println("sv: src is null");
        int j = image.getWidth();
        int k = image.getHeight();
        if(k < 0)
            k += 256;
        k /= i;
        for(int l = 0; l < i; l++)
        {
            aimage[l] = Image.createImage(j, k);
            aimage[l].getGraphics().drawImage(image, 0, -l * k, 20);
        }

        return aimage;
    }

    /**
     * serviceRepaints waits for paint to finish, so run draws every tick before the next sleep.
     */
    public final void repaintNow()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * Saves the column before moving so stepBall sees the step, and clears the key memory. The
     * player stays in columns 0..12 and cannot step right while hitState is 3 (ball and net
     * touched together).
     */
    public final void applyMoveInput()
    {
        j1_lastColumn = j1_column;
        xm_last = 0;
        if(xm == -1 && j1_column > 0)
            j1_column--;
        if(xm == 1 && j1_column < 12 && hitState != 3)
            j1_column++;
    }

    /**
     * Paints the screen selected by menu; the pause, win and lose screens draw the game beneath
     * them.
     */
    public final void drawScreen()
    {
        switch(menu)
        {
        case 0:
            drawGame();
            return;

        case 2:
            drawGame();
            drawPauseScreen();
            return;

        case 3:
            drawMenuScreen();
            return;

        case 5:
            instructionScreen();
            return;

        case 6:
            drawGame();
            drawWinScreen();
            return;

        case 7:
            drawGame();
            drawLoseScreen();
            return;

        case 8:
            drawSplash();
            return;

        case 10:
            drawAbout();
            return;

        case 11:
            drawQuitScreen();
            return;

        default:
            return;
        }
    }

    /**
     * Paint order sets layering: background, drop sprites, bird, heads, shadows on the sand sized
     * by jump height, then the ball centred on its position.
     */
    public final void drawGame()
    {
        if(gfxBGimg != null)
            graphics.drawImage(gfxBGimg, 0, 0, 20);
        for(int i = 0; i < 3; i++)
            if(HEAD[i].active)
                graphics.drawImage(imgFACE[i], HEAD[i].posX, HEAD[i].posY, 20);

        if(BIRD.active)
            drawFrame(graphics, imgDOVE, BIRD.speed, DOVE_FS, BIRD.posX, BIRD.posY);
        graphics.drawImage(gfxHEAD1, 1 + 3 * j1_column, groundY - j1_h, 20);
        graphics.drawImage(gfxHEAD2, col_right + 5 * j2_column, groundY - j2_h, 20);
        drawFrame(graphics, imgHeadshd, getJumpFrame(j1_h), MINI_FS, 1 + 3 * j1_column + 2, (groundY + head_w) - 1);
        drawFrame(graphics, imgHeadshd, getJumpFrame(j2_h), MINI_FS, col_right + 5 * j2_column + 2, (groundY + head_w) - 1);
        drawFrame(graphics, imgBall, ballFrame, BALLS_FS, (ball.x >> 6) - ball_hw - 1, (ball.y >> 6) - ball_hw);
        // The bar below the court is redrawn only when barChanged is set, which happens on events
        // that change it.
        if(barChanged == 1)
        {
            barChanged = 0;
            drawScoreBar(0);
        }
    }

    /**
     * Spreads the layout over extra screen height in steps of (height - 128) / 5; the second logo
     * moves up when the first one is loaded.
     */
    public final void drawAbout()
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(93, 255, 146);
        int i = (height - 128) / 5;
        int j3 = 50 + i * 3;
        if(imgLogo != null)
        {
            graphics.drawImage(imgLogo, centerX, 84 + i * 3, 17);
            graphics.drawString("Published by", centerX, (72 + i * 3) - i / 4, 17);
            j3 = 28 + i * 2;
        }
        if(imgLogoP2P != null)
        {
            graphics.drawImage(imgLogoP2P, centerX, j3 + 11, 17);
            graphics.drawString("Developed by", centerX, j3 - i / 4, 17);
        }
        graphics.drawString("About Beach Volleyball", centerX, 1, 17);
        graphics.setColor(255, 255, 192);
        graphics.drawString("Version: 1.1.1", centerX, 13 + i, 17);
        drawYesNoButtons(graphics, "Back", 0);
    }

    public final void drawQuitScreen()
    {
        drawConfirmScreen(graphics, "Quit Beach Volleyball!");
    }

    public final void drawPauseScreen()
    {
        drawYesNoButtons(graphics, "Game Paused", 2);
        drawYesNoButtons(graphics, "Menu", 0);
        drawYesNoButtons(graphics, "Continue", 1);
    }

    /**
     * Only the strip above menuTop is cleared here; Menu paints the rest and any exception it
     * throws is ignored. Two balls spin in opposite directions on both sides of the cursor row.
     */
    public final void drawMenuScreen()
    {
        if(menuBusy == 1)
            return;
        menuAnim = (menuAnim + 1) % 6;
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, menuTop);
        try
        {
            m.paint(graphics, width, height - menuTop, menuTop);
        }
        catch(Exception exception) { }
        graphics.drawImage(imgTitle, centerX, 0, 17);
        drawFrame(graphics, imgBall, 5 - menuAnim, BALLS_FS, 4, m.cursorY - ball_hw);
        drawFrame(graphics, imgBall, menuAnim, BALLS_FS, width - 4 - ball_w, m.cursorY - ball_hw);
        drawYesNoButtons(graphics, "Select", 1);
        drawYesNoButtons(graphics, "Quit", 0);
    }

    /**
     * While help_state is inside the text, shows the page starting there and records where the
     * next one starts; past the end it marks the controls page with 1000, which keyInfo takes as
     * the step to the about screen.
     */
    public final void instructionScreen()
    {
        if(help_state < help.length())
        {
            drawTitleBar(graphics, mainMenuStrings[2]);
            graphics.setFont(Menu.smallFont);
            helpNextPos = drawWrappedText(graphics, help, help_state, 1, centerY, width - 2, height - 14 - 12, 1, 6);
        } else
        {
            help_state = 1000;
            if(imgLogo != null)
            {
                drawTitleBar(graphics, "Controls:");
                graphics.drawImage(imgLogo, centerX, centerY, 3);
                graphics.setColor(57376);
                graphics.drawString("Move", centerX, centerY + 18, 17);
                graphics.setColor(3295998);
                graphics.drawString("Jump", centerX + 10, centerY - 18, 36);
            }
        }
        drawYesNoButtons(graphics, "Back", 0);
        drawYesNoButtons(graphics, "More", 1);
    }

    public final void drawWinScreen()
    {
        // The banner frame advances every 4 paints for the first 16, ending on frame 3.
        if(animCounter < 16)
            WIN.setSpeed(animCounter / 4);
        animCounter++;
        for(int i = 0; i < 6; i++)
            updateDove(i);

        // Doves 0..2 use one image and 3..5 the other, each clipped to the court.
        for(int i = 0; i < 3; i++)
            drawClippedFrame(graphics, imgLUFI, DOVE[i].speed, BIRDFS, DOVE[i].posX, DOVE[i].posY);

        for(int i = 3; i < 6; i++)
            drawClippedFrame(graphics, imgLUFI2, DOVE[i].speed, BIRDFS, DOVE[i].posX, DOVE[i].posY);

        drawFrame(graphics, imgWIN, WIN.speed, WINSFS, WIN.posX, WIN.posY);
        drawScoreBar(15);
        drawYesNoButtons(graphics, "Menu", 0);
        drawYesNoButtons(graphics, "New Game", 1);
    }

    public final void drawLoseScreen()
    {
        graphics.drawImage(imgLOST, LOSE.posX, LOSE.posY, 20);
        drawScoreBar(15);
        drawYesNoButtons(graphics, "Menu", 0);
        drawYesNoButtons(graphics, "New Game", 1);
    }

    /**
     * The logo stays for 2000 ms after loadingTimer, then the menu opens.
     */
    public final void drawSplash()
    {
        if(System.currentTimeMillis() <= loadingTimer + 2000L && imgLogo != null)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(imgLogo, centerX, centerY, 3);
            return;
        }
        showMenu(0);
    }

    /**
     * Starts the win animation from frame 0 and puts all six doves at fresh start points.
     */
    public final void showWinScreen()
    {
        menu = 6;
        TAIL.setActive(true);
        animCounter = 0;
        for(int i = 0; i < 6; i++)
            respawnDove(i);
    }
}
