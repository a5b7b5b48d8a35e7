/*
 * Runs a MIDlet whose numeric state machine drives every screen. A thread started in the
 * constructor ticks the current state about every frameDelay ms, then repaints the canvas.
 * setState, onCommand, onEvent and onKeyState switch on the same state numbers. Screens live in a
 * 14-slot registry: paintScreens draws each slot that has flag 32, in index order, and
 * notifyAllScreens sends an event to every slot that is set. Loading states (5, 7, 9, 11, 12, 22,
 * 25) show loadingScreen while dataManager.advance runs, and event 3 moves each one to the state
 * it was loading. Most methods synchronize on the midlet, so the game tick and unloadGame never
 * interleave.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main application class: runs the update loop and the screen state machine.
 */

public class GameMIDlet
        extends MIDlet
        implements Runnable {

    /**
     * Taken once in the constructor; startApp uses it to put the canvas on screen.
     */
    private Display display;        // Display
    /**
     * run loops only while the running thread is this one, so setting it to null in destroy ends
     * the loop after the current frame.
     */
    private Thread threadGame = null;      // Main gameplay thread

    /**
     * Starts at -1, which falls to the default branch of every switch until startApp calls
     * setState(0).
     */
    private int state = -1;          // Current state
    /**
     * Read only when event 3 arrives in loader state 25. Each caller sets it just before
     * setState(25), so the loader knows where to return.
     */
    private int nextState = -1;      // State to open after the loader
    /**
     * Slot index is both draw order and event order. Roles set in the code: 0 splash, 1 progress,
     * 2 carousel, 5 loader, 6 backdrop, 7 counters, 8 current list, 9 result, 10 softkeys, 11
     * play, 12 pause banner, 13 ship.
     */
    private final Scene[] registry = new Scene[14];  // screen registry

    /**
     * Registered as the canvas command listener. onCommand compares its command fields by
     * identity, so only these exact objects trigger actions.
     */
    private MenuScreen softkeys;        // softkeys implementation class
    private GameCanvas gameCanvas;      // game canvas

    /**
     * startApp can run again after pauseApp; this keeps a second call from resetting the machine
     * to state 0.
     */
    private boolean isStarted;       // is app started ?
    /**
     * Set by event 3 while the splash is in state 0. Event 0 moves on to state 1 only once this is
     * true.
     */
    private boolean onLoadState;     // true when the splash screen has finished

    /**
     * Target length of one frame. It is 1 in loading states so advance runs as often as possible,
     * and 100 in display states.
     */
    private int frameDelay = 100;    // frame delay in ms

    /**
     * Read in state 22: 0 builds the name, notice and game over lists and, after event 3, leads to
     * state 17. 1 rebuilds the progress screen and leads to state 3.
     */
    private byte gameMode;           // 0 - game over, 1 - left to main menu
    /**
     * The three option arrays are built in initGame and handed to the settings list in state 11.
     */
    private String[] optionLabels;
    private byte[] optionValues;
    private byte[] optionCounts;
    /**
     * Pool passed to every new PlayScreen in state 12.
     */
    private PlayerProfile[] sprites;

    /**
     * True while setState runs, so run skips its tick and repaint. A nested setState, as in state
     * 13, clears it when the inner call returns.
     */
    private boolean blocking;        // is drawing loop is blocked ?
    /**
     * Set on entering state 15 and cleared only when state 15 is left for 14. It stays true after
     * backing out of a paused game. State 3 then offers continue, state 12 skips resetDefaults,
     * and state 13 jumps straight to the pause banner.
     */
    private boolean inGame;          // a paused game can be continued

    private boolean changeScreen;

    /**
     * Set after a name is saved. In state 8 it adds the play again softkey and sends back to state
     * 3 instead of 2. Any command in state 8 clears it.
     */
    private boolean needDrawLeftSoftKey; // scores opened after entering a name

    private LoadingScreen loadingScreen;
    /**
     * Holds whichever page state 5, 7, 9 or 11 built. It is nulled when the page is left, so only
     * one of these pages exists at a time.
     */
    private OptionList settingsMenu;     // settings, help, about and scores pages
    /**
     * Shown in state 19 when the score does not reach the table.
     */
    private OptionList scoreNotice;
    private OptionList nameEntry;        // player name entry
    private OptionList gameOverMenu;     // game over menu
    private OptionList playMenu;         // play menu
    private OptionList continueMenu;     // continue game menu
    private OptionList newGameMenu;      // new game confirmation
    /**
     * Put in slot 8 when play is chosen in state 21, just before dataManager.save.
     */
    private OptionList messageBox;
    private Random random; // random object

    /**
     * Null until event 25 runs initGame; the state 0 tick checks for this.
     */
    private ResourceManager dataManager;

    /**
     * Round phase read by event 2 in state 14: 0 and 5 start a round, 3 is live play (ship and
     * play screens update), 2 and 6 award stars after a round, 7 ends the game, -1 is none.
     */
    private int gamePhase;           // phase of the current level

    /**
     * Set by event 4. The next resume in state 15 only clears it and stays paused, so a second
     * resume is needed.
     */
    private boolean wasHidden;       // set when the app was hidden during the game

    /**
     * Second index of created screens, taken from dataManager.getScenes. Each screen is also
     * stored there at a fixed position.
     */
    private Scene[] sceneTable;

    /*
     *Main Constructor
    *    */
    public GameMIDlet() {

        // Canvas and softkeys are linked both ways before the thread starts, because the thread
        // refreshes the canvas on its first frame.
        display = Display.getDisplay(this);

        /* init canvas*/
        gameCanvas = new GameCanvas(this);

        /* Init MenuScreen*/
        softkeys = new MenuScreen(gameCanvas, this);

        /* Give command listener to GameCanvas*/
        gameCanvas.bindCommands(softkeys);

        /* Set main event manager*/
        gameCanvas.setMenu(softkeys);

        /*Start game thread*/
        threadGame = new Thread(this);
        // The loop runs before startApp; with state -1 it only sends event 5 to an empty registry
        // and refreshes.
        threadGame.start();

    }

    /*
     *Start point
    *    */
    public final void startApp() {

        // The machine is entered only once, however often the platform calls startApp.
        if (!isStarted) {
            isStarted = true;

            /* Set view  to canvas*/
            display.setCurrent(gameCanvas);

            /* First state*/
            setState(0);
        }
    }

    /*
     *Pause application
    *    */
    public final void pauseApp() {
        // Only live play is paused (state 14 to 15); pausing in any other state leaves the machine
        // as it is.
        if (state == 14)
            setState(15);
    }

    /*
     *Destroy application
    *    */
    public final void destroyApp(boolean force) {
        // The force flag is ignored; the loop is always stopped and the MIDlet reports itself
        // destroyed.
        destroy();
    }

    /*
     *Destroy thread
    *    */
    private synchronized void destroy() {
        // The loop checks this field on every pass, so clearing it stops the thread after at most
        // one more frame.
        threadGame = null;
        notifyDestroyed();
    }


    /*
     *Animation cycle
    *     */
    public final void run() {

        // sleepTime first holds how long the frame took; the sleep is frameDelay minus that.
        long timeStart, sleepTime;
        while (Thread.currentThread() == threadGame) {
            timeStart = System.currentTimeMillis();

            // While setState rebuilds screens, the frame does nothing, but the sleep below still
            // paces the loop.
            if (!blocking) {
                switch (state) {
                    // Splash ticking. dataManager stays null until event 25, so advance runs only
                    // after initGame.
                    case 0:
                        registry[0].handleEvent((byte) 5);
                        if (dataManager != null)
                            dataManager.advance();
                        break;
                    // Progress screen shows load progress while advance loads the next step. Event
                    // 3 in this state then moves to the title, state 3.
                    case 1:

                        ((ProgressScreen) registry[1]).setProgress(dataManager.getProgress(), dataManager.getRemaining());
                        dataManager.advance();
                        break;

                    // All loading states share loadingScreen. On event 3 they go 5→4, 7→6, 9→8,
                    // 11→10, 12→13, 22→17 or 3, and 25→nextState.
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                    case 12:
                    case 22:
                    case 25:
                        loadingScreen.setProgress(dataManager.getProgress(), dataManager.getRemaining());
                        dataManager.advance();
                        break;
                    // Round intro: the backdrop is marked for a foreground repaint and the result
                    // screen ticks.
                    case 13:
                        registry[6].setFlag(8);
                        registry[9].handleEvent((byte) 5);
                        break;
                    case 14:
                        // The game screens can be gone after unloadGame while state is still 14,
                        // so the tick is skipped then. It holds the midlet's lock, which
                        // unloadGame also takes, so the screens cannot go in the middle of a tick.
                        synchronized (this) {
                            if (registry[6] != null) {
                                ((ScrollingBackdrop) registry[6]).scroll();
                                registry[7].handleEvent((byte) 5);
                                // Phase 3 is live play; only then do the ship and the play field
                                // move, while backdrop, counters and result tick in every phase.
                                if (gamePhase == 3) {
                                    ((ShipScreen) registry[13]).updateMotion();
                                    ((PlayScreen) registry[11]).update();
                                }
                                registry[9].handleEvent((byte) 5);
                            }
                        }
                        break;
                    // Paused: only the pause banner ticks. The null check covers the time after
                    // unloadGame freed it.
                    case 15:
                        synchronized (this) {
                            if (registry[12] != null)
                                registry[12].handleEvent((byte) 5);
                        }
                        break;
                    // Game over banner: same work as state 13, the backdrop repainted and the
                    // result screen ticked.
                    case 16:
                        registry[6].setFlag(8);
                        registry[9].handleEvent((byte) 5);
                        break;
                    // The game over menu only needs the softkey layer repainted each frame.
                    case 17:
                        softkeys.setFlag(8);
                        break;
                    // Every other state, menus included, sends tick event 5 to every registered
                    // screen.
                    default:
                        notifyAllScreens(5);
                        break;
                }
                /* Refresh screen */
                gameCanvas.refreshCanvas();

            }

            /* try to sleep in order to fill required fps */
            sleepTime = System.currentTimeMillis() - timeStart;

            // Pacing example: with frameDelay 100 and a 30 ms frame the loop sleeps 70 ms. A frame
            // of 100 ms or more does not sleep at all.
            if (sleepTime < frameDelay){
                try {
                    // An interrupted sleep only shortens the frame.
                    Thread.sleep(frameDelay - sleepTime);
                } catch (Exception ie) {}
            }
        }
    }


    /**
     * Runs under the midlet's lock, so a command never overlaps setState, the game tick or another
     * event.
     */
    public final synchronized void onCommand(Command cmd) {

        switch (state) {
            // Main carousel. The carousel is hidden before dispatch, and setState shows whichever
            // screen comes next.
            case 2:
                /*Unpause menu*/
                registry[2].clearFlag(32);

                if (cmd == softkeys.selectCommand) {
                    // Carousel index to state: 0 play menu (21), 1 settings loader (11), 2 help
                    // loader (5), 3 scores loader (9), 4 about loader (7).
                    switch (((CarouselScene) registry[2]).getActiveIndex()) {
                        case 0:
                            setState(21);
                            break;
                        case 1:
                            setState(11);
                            break;
                        case 2:
                            setState(5);
                            break;
                        case 3:
                            setState(9);
                            break;
                        case 4:
                            setState(7);
                            break;
                        default:
                            break;
                    }
                }
                if (cmd == softkeys.backCommand) {
                    setState(3);
                }
                break;
            case 3:

                // Start and continue share one path; goAfterLevel decides between the continue
                // menu and loading a game.
                if (cmd == softkeys.startCommand || cmd == softkeys.continueCommand) {
                    goAfterLevel();
                }


                if (cmd == softkeys.menuCommand) {
                    setState(2);
                }
                break;
            // Help or about page. Only back is offered, so any command drops the page and returns
            // to the carousel through loader state 25.
            case 4:
            case 6:

                registry[8] = null;
                settingsMenu = null;
                // The page is freed before the loader, so its memory can be reclaimed before the
                // next screen loads.
                System.gc();
                nextState = 2;
                setState(25);
                break;
            // Score table. Back returns to the title when the table was opened after entering a
            // name, otherwise to the carousel.
            case 8:

                if (cmd == softkeys.playAgainCommand) {
                    goAfterLevel();
                }

                if (cmd == softkeys.backCommand) {
                    setState(needDrawLeftSoftKey ? 3 : 2);
                }

                needDrawLeftSoftKey = false;

                break;
            // Settings page. Save writes option slots 1, 2 and the last back to counters 9, 10 and
            // 11, then applies counter 9 as volume.
            case 10:
                if (cmd == softkeys.saveCommand) {
                    dataManager.slotOrder[9] = optionValues[1];
                    dataManager.slotOrder[10] = optionValues[2];
                    dataManager.slotOrder[11] = optionValues[optionValues.length - 1];
                    gameCanvas.setVolume(dataManager.slotOrder[9]);
                    setState(2);
                }
                if (cmd == softkeys.changeCommand) {
                    // Change cycles the value of the currently selected row.
                    settingsMenu.cycleOption(settingsMenu.getSelected());
                }
                break;
            // Live play. Back frees the game screens and, through loader 22 with gameMode 1,
            // returns to the title.
            case 14:
                if (cmd == softkeys.pauseCommand) {
                    setState(15);
                }
                if (cmd == softkeys.backCommand) {
                    unloadGame();
                    gameMode = 1;
                    setState(22);
                }
                break;
            // Paused. Resume after a hide (wasHidden) only clears the flag, so the player sees the
            // pause screen first.
            case 15:
                if (cmd == softkeys.resumeCommand) {
                    if (!wasHidden) {
                        setState(14);
                    }
                    wasHidden = false;
                }
                if (cmd == softkeys.backCommand) {
                    // Event 6 goes to every screen while the game screens still exist, before
                    // unloadGame disposes them.
                    notifyAllScreens(6);
                    unloadGame();
                    gameMode = 1;
                    setState(22);
                }
                break;
            // Row 0 holds the score label set in state 17, so selection 1 is option 0. Options:
            // play again (12), enter a name (18 or 19), back to title.
            case 17:
                if (cmd == softkeys.selectCommand) {
                    gameOverMenu.clearFlag(32);
                    switch (gameOverMenu.getSelected() - 1) {
                        case 0:
                            registry[8] = null;
                            gameOverMenu = null;
                            scoreNotice = null;
                            nameEntry = null;
                            setState(12);
                            break;
                        case 1:
                            registry[8] = null;
                            gameOverMenu = null;
                            // findInsertIndex below 5 means the score fits the table and name
                            // entry opens; otherwise the notice page opens.
                            if (dataManager.findInsertIndex() < 5) {
                                setState(18);
                            } else {
                                setState(19);
                            }
                            break;
                        case 2:
                            registry[8] = null;
                            gameOverMenu = null;
                            scoreNotice = null;
                            nameEntry = null;
                            System.gc();
                            nextState = 3;
                            setState(25);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Name entry. Slot 8 and scoreNotice are cleared on any command, before ok or back is
            // checked.
            case 18:
                registry[8] = null;
                scoreNotice = null;
                if (cmd == softkeys.okCommand) {
                    // The entered name is stored before insertScore, which uses it.
                    // needDrawLeftSoftKey then makes the score table show play again.
                    dataManager.playerName = nameEntry.getColumnText();
                    dataManager.insertScore();
                    needDrawLeftSoftKey = true;
                    registry[8] = null;
                    nameEntry = null;
                    // The progress screen is rebuilt because state 9 does not create it, and state
                    // 3 reached from the table needs it.
                    createMenuLayer();
                    setState(9);
                }
                if (cmd == softkeys.backCommand) {
                    registry[8] = null;
                    nameEntry = null;
                    System.gc();
                    nextState = 3;
                    setState(25);
                }
                break;
            // Score notice. Any command frees the game over lists and returns to the title through
            // the loader.
            case 19:
                registry[8] = null;
                scoreNotice = null;
                nameEntry = null;

                nextState = 3;
                setState(25);
                break;

            // Play menu. The command is not checked. Rows 0 and 1 are labels, so selection 2 is
            // option 0 (play) and 3 is option 1 (back).
            case 21:

                playMenu.clearFlag(32);
                switch ((playMenu.getSelected() - 2)) {
                    case 0:
                        // "play game"
                        softkeys.setSoftKeys(null, null);
                        softkeys.setFlag(4);
                        // The message list takes slot 8 with no softkeys, and the canvas is
                        // refreshed before dataManager.save runs.
                        registry[8] = messageBox;
                        messageBox.setFlag(32);
                        gameCanvas.refreshCanvas();
                        dataManager.save();
                        break;
                    case 1:
                        setState(2);
                        break;
                    default:
                        break;
                }

                break;
            // Continue menu, also offset by two label rows: option 0 loads the saved game (12),
            // option 1 asks to confirm a new game (24).
            case 23:
                /*Unpause menu*/
                continueMenu.clearFlag(32);

                if (cmd == softkeys.selectCommand) {
                    switch (
                            (continueMenu.getSelected() -
                                    2)) {
                        case 0:
                            setState(12);
                            break;
                        case 1:
                            setState(24);
                            break;
                        default:
                            break;
                    }
                }
                if (cmd == softkeys.backCommand) {
                    setState(3);
                }
                break;
            // New game confirmation. Option 0 resets the level counter (slot 6) and score (18) and
            // copies counter 11 into 8 before loading.
            case 24:
                /*Unpause menu*/
                newGameMenu.clearFlag(32);

                if (cmd == softkeys.selectCommand) {
                    switch (
                            (newGameMenu.getSelected() -
                                    2)) {
                        case 0:
                            dataManager.slotOrder[6] = 0;
                            dataManager.slotOrder[8] = dataManager.slotOrder[11];
                            dataManager.scores[18] = 0;
                            setState(12);
                            break;
                        case 1:
                            setState(23);
                            break;
                        default:
                            break;
                    }
                }
                if (cmd == softkeys.backCommand) {
                    setState(23);
                }
                break;
            default:
                break;
        }

    }


    /*
   *Start a new game or offer to continue the current one
    */
    private synchronized void goAfterLevel() {
        // With no saved level progress, counter 11 becomes counter 8 before the new game starts.
        if (dataManager.slotOrder[6] == 0)
            dataManager.slotOrder[8] = dataManager.slotOrder[11];
        // Example: slotOrder[6] is 4 and no game is paused, so the continue menu (23) opens. With
        // 0, or with a paused game, loading (12) starts directly.
        setState(!inGame && dataManager.slotOrder[6] != 0 ? 23 : 12);
    }


    /**
     * The timer counter is lowered by mode. Example: mode 10 removes 10 through addTimer(-10).
     */
    public final synchronized void applyDamage(byte mode) {
        ((CounterPanel) registry[7]).addTimer(-mode);
        // Under 50, play screen flag 512 is set; event 18 clears it again when it adds 150 to the
        // timer.
        if (dataManager.scores[29] < 50){
            registry[11].setFlag(512);
        }

        // At zero or below the game over state 16 starts, and its next event 2 unloads the game.
        if (dataManager.scores[29] <= 0) {
            setState(16);
        }
    }

    public final synchronized void onEvent(int code) {
        switch (code) {
            case 0:
                // Event 0 acts only after the splash has reported event 3, so an early 0 is
                // dropped.
                if (onLoadState) {
                    setState(1);
                }
                break;
            case 2:
                // Event 2 closes the current result or banner screen; what follows depends on
                // state and gamePhase.
                switch (state) {
                    // After the intro the result screen shows state 2 and phase 5 is set; the next
                    // event 2 in state 14 starts the round.
                    case 13:
                        ((ResultScreen) registry[9]).setState((byte) 2);
                        registry[9].setFlag(32);
                        gamePhase = 5;
                        setState(14);
                        break;
                    case 14:
                        switch (gamePhase) {
                            case 0:
                                ((ResultScreen) registry[9]).setState((byte) 2);
                                registry[9].setFlag(32);
                                gamePhase = 5;
                                break;
                            // Stars from two counters. Example: scores[25]=45 and scores[29]=60
                            // give 45/20+60/20 = 2+3 = 5. Phase 1 and event 9 to all screens
                            // follow.
                            case 2:
                                ((CounterPanel) registry[7]).addStars(dataManager.scores[25] /
                                        20 + dataManager.scores[29] / 20);
                                gamePhase = 1;
                                notifyAllScreens(9);
                                break;
                            // Starts a round: prepareRound resets the screens, ship and play field
                            // become visible, the result screen is hidden, and phase 3 turns on
                            // motion.
                            case 5:
                                prepareRound();
                                registry[13].setFlag(32);
                                registry[11].setFlag(32);
                                registry[9].clearFlag(32);
                                gamePhase = 3;
                                break;
                            // Stars as a tenth of a percentage. Example: 30 of 40 gives 3000/40 =
                            // 75, then 75/10 = 7. scores[51] must be nonzero, since integer
                            // division by zero throws ArithmeticException.
                            case 6:
                                ((CounterPanel) registry[7]).addStars(dataManager.scores[52] * 100 /
                                        dataManager.scores[51] / 10);
                                // When counter 7 is 2, a further result page (state 1) opens in
                                // phase 2 before play moves on.
                                if (dataManager.slotOrder[7] == 2) {
                                    ((ResultScreen) registry[9]).setState((byte) 1);
                                    registry[9].setFlag(32);
                                    gamePhase = 2;
                                    break;
                                }
                                gamePhase = 1;
                                notifyAllScreens(9);
                                break;
                            // Final phase: level progress and score are reset, then the game is
                            // unloaded and loader 22 with gameMode 0 leads to the game over menu.
                            case 7:
                                dataManager.scores[18] = dataManager.scores[28];
                                dataManager.slotOrder[6] = 0;
                                dataManager.scores[18] = 0;
                                gamePhase = -1;
                                gameCanvas.setGameActionMode(true);
                                unloadGame();
                                gameMode = 0;
                                setState(22);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Game over banner closed: same unload path as phase 7, without the counter
                    // resets.
                    case 16:
                        gamePhase = -1;
                        gameCanvas.setGameActionMode(true);
                        unloadGame();
                        gameMode = 0;
                        setState(22);
                        break;
                    default:
                        break;
                }
                break;
            // Event 3 means the current splash or loader is done; each loading state moves to the
            // screen it prepared.
            case 3:
                switch (state) {
                    case 0:
                        onLoadState = true;
                        break;
                    case 1:
                        setState(3);
                        break;
                    case 5:
                        setState(4);
                        break;
                    case 7:
                        setState(6);
                        break;
                    case 9:
                        setState(8);
                        break;
                    case 11:
                        setState(10);
                        break;
                    case 12:
                        setState(13);
                        break;
                    case 22:
                        // gameMode is set before state 22, so exactly one of these branches runs
                        // for the values 0 and 1.
                        if (gameMode == 0)
                            setState(17);
                        if (gameMode == 1)
                            setState(3);
                        break;
                    case 25:
                        setState(nextState);
                        break;
                    default:
                        break;
                }
                break;
            // Event 4: the canvas was hidden; live play pauses, and the next resume is held back
            // by wasHidden.
            case 4:
                wasHidden = true;
                if (state == 14) {
                    setState(15);
                }
                break;
            case 7:
                // Counter 7 counts rounds within a level: 0, 1, 2. Example: at 2 the increment
                // reaches 3, it resets to 0 and level counter 6 goes up by one.
                if ( ++dataManager.slotOrder[7] == 3 ) {
                    dataManager.slotOrder[7] = 0;
                    dataManager.slotOrder[6]++;

                    dataManager.scores[18] = dataManager.scores[28];

                    // Level counter 17 ends the game (result state 4, phase 7); other values give
                    // result state 0 and phase 0.
                    if ( dataManager.slotOrder[6] == 17 ) {
                        ( ( ResultScreen )registry[9] ).setState( ( byte )4 );
                        gamePhase = 7;
                    } else {
                        ( ( ResultScreen )registry[9] ).setState( ( byte )0 );
                        gamePhase = 0;
                    }
                } else {
                    ( ( ResultScreen )registry[9] ).setState( ( byte )2 );
                    gamePhase = 5;
                }
                registry[9].setFlag( 32 );
                break;

            // One unit off counter 25. Under 10, play flag 256 is set (event 19 clears it). At 0,
            // the game ends unless counter 24 equals 8.
            case 15:
                ( ( CounterPanel )registry[7] ).addCount( -1 );
                if (dataManager.scores[25] < 10)
                    registry[11].setFlag(256);
                ((PlayScreen)registry[11]).handleTouch(dataManager.scores[14], dataManager.scores[15]);
                if ((dataManager.scores[25] == 0) && (dataManager.slotOrder[24] != 8))
                    setState(16);
                break;
            // Events 16 and 17 trade one level or bonus unit for 1 or 3 stars.
            case 16:
                ( ( CounterPanel )registry[7] ).addStars( 1 );
                ( ( CounterPanel )registry[7] ).addLevel( -1 );
                break;
            case 17:
                ( ( CounterPanel )registry[7] ).addStars( 3 );
                ( ( CounterPanel )registry[7] ).addBonus( -1 );
                break;

            // Adds 150 to the timer and clears the low-timer flag 512 set by applyDamage.
            case 18:
                gameCanvas.playTitleSound();
                ( ( CounterPanel )registry[7] ).addTimer( 150 );
                registry[11].clearFlag(512);
                break;
            // Adds 25 to the count and clears the low-count flag 256 set by event 15.
            case 19:
                gameCanvas.playTitleSound();
                registry[11].clearFlag(256);
                ( ( CounterPanel )registry[7] ).addCount( 25 );
                break;

            // Round end: play and ship are hidden and result state 3 shows; phase 6 makes the next
            // event 2 award stars.
            case 20:
                registry[11].clearFlag(32);
                registry[13].clearFlag(32);
                ((ResultScreen)registry[9]).setState((byte) 3);
                registry[9].setFlag(32);
                gamePhase = 6;
                break;
            case 21:
                gameCanvas.playGameSound();
                gameCanvas.vibrate();
                break;
            case 22:
                // destroyApp already calls notifyDestroyed, so this path calls it twice.
                destroyApp(false);
                notifyDestroyed();
                break;
            case 23:
                gameCanvas.replayGameSound();
                break;
            case 24:
                gameCanvas.onIdle();
                break;
            // Event 25 builds the data manager, packs and pools. Every state that reads
            // dataManager, starting with state 1, needs it first.
            case 25:
                initGame();
                registry[10] = softkeys;
                createMenuLayer();
                dataManager.recount();
                break;
            default:
                break;
        }
    }

    /*
     *Process of key events, type 0 - pressed, 1 - released
    *     */
    public final synchronized void onKeyState(int type, int key) {
        // type 0 is a press and type 1 a release. Each state forwards keys only to its own visible
        // screen.
        switch (state) {
            case 2: {
                CarouselScene main = (CarouselScene) registry[2];

                // Presses start a carousel move only while getState() is 0. Right gives move 0,
                // left move 1, each with the title sound.
                if (type == 0 && main.getState() == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.RIGHT) {
                        main.startMove((byte) 0);
                        gameCanvas.playTitleSound();
                    }

                    if (gameCanvas.getGameAction(key) == GameCanvas.LEFT) {
                        main.startMove((byte) 1);
                        gameCanvas.playTitleSound();
                    }
                }
                break;
            }
            case 4:
            case 6:
                // Holding up or down scrolls the page by setting a drag delta of 3 or -3. Release
                // sets it back to 0.
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        settingsMenu.setDragDelta(3);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        settingsMenu.setDragDelta(-3);
                    }
                }
                if (type == 1) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        settingsMenu.setDragDelta(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        settingsMenu.setDragDelta(0);
                    }
                }
                break;
            case 10:
                // moveSelection(0) moves up and moveSelection(1) moves down; the same mapping is
                // used by every list state below.
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        settingsMenu.moveSelection(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        settingsMenu.moveSelection(1);
                    }
                }
                break;
            // Each direction press sets a ship direction code and each release sets 0, so movement
            // lasts only while the key is held.
            case 14: {
                ShipScreen shipScreen = (ShipScreen) (registry[13]);

                switch (gameCanvas.getGameAction(key)) {
                    case GameCanvas.UP:
                        if (type == 0) {
                            shipScreen.setDirection((byte) 6);
                        }
                        if (type == 1) {
                            shipScreen.setDirection((byte) 0);
                        }
                        break;
                    case GameCanvas.LEFT:
                        if (type == 0) {
                            shipScreen.setDirection((byte) 4);
                        }
                        if (type == 1) {
                            shipScreen.setDirection((byte) 0);
                        }
                        break;
                    case GameCanvas.RIGHT:
                        if (type == 0) {
                            shipScreen.setDirection((byte) 5);
                        }
                        if (type == 1) {
                            shipScreen.setDirection((byte) 0);
                        }
                        break;
                    case GameCanvas.DOWN:
                        if (type == 0) {
                            shipScreen.setDirection((byte) 7);
                        }
                        if (type == 1) {
                            shipScreen.setDirection((byte) 0);
                        }
                        break;
                    case GameCanvas.FIRE:
                        // Fire is ignored while counter 5 equals 8; releasing still resets the
                        // direction.
                        if (type == 0 && dataManager.slotOrder[5] != 8) {
                            shipScreen.setDirection((byte) 8);
                        }
                        if (type == 1) {
                            shipScreen.setDirection((byte) 0);
                        }
                        break;
                    default:
                        break;
                }

                // Key 5 is checked by key code apart from game actions, so it fires even where it
                // does not map to FIRE.
                if (key == GameCanvas.KEY_NUM5) {
                    if (type == 0 && dataManager.slotOrder[5] != 8) {
                        shipScreen.setDirection((byte) 8);
                    }
                    if (type == 1) {
                        shipScreen.setDirection((byte) 0);
                    }
                }

                break;
            }
            case 17:
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        gameOverMenu.moveSelection(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        gameOverMenu.moveSelection(1);
                    }
                }
                break;
            case 18:
                // Left and right choose a column; up and down set a change flag and apply it at
                // once with event 5.
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.LEFT) {
                        nameEntry.moveSelection(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.RIGHT) {
                        nameEntry.moveSelection(1);
                    }
                    /*Change the letter in the column*/
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        nameEntry.setFlag(16384);
                        nameEntry.handleEvent((byte) 5);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        nameEntry.setFlag(32768);
                        nameEntry.handleEvent((byte) 5);
                    }
                }
                if (type == 1) {
                    // 49152 is 16384 plus 32768, so a release clears both change flags.
                    nameEntry.clearFlag(49152);
                }
                break;
            case 21:
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        playMenu.moveSelection(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        playMenu.moveSelection(1);
                    }
                }
                break;
            case 23:
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        continueMenu.moveSelection(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        continueMenu.moveSelection(1);
                    }
                }
                break;
            case 24:
                if (type == 0) {
                    if (gameCanvas.getGameAction(key) == GameCanvas.UP) {
                        newGameMenu.moveSelection(0);
                    }
                    if (gameCanvas.getGameAction(key) == GameCanvas.DOWN) {
                        newGameMenu.moveSelection(1);
                    }
                }
                break;
            default:
                break;
        }
    }


    /*
   *Draw all visible screens (flag 32) to canvas.
   *Flag 4 marks a background to repaint, flag 8 a foreground to repaint.
    */
    public final void paintScreens(Graphics g) {

        Scene screen;
        // Ascending order means higher slots draw over lower ones; for example softkeys in slot 10
        // cover the list in slot 8.
        for (int i = 0; i < 14; i++) {
            if (((screen = registry[i]) != null) && screen.hasFlag(32)) {
                /*Draw background*/
                if (screen.hasFlag(4)) {
                    screen.paint(g, 4);
                    // Each paint flag is cleared after use, so a layer repaints only when code
                    // sets flag 4 or 8 again.
                    screen.clearFlag(4);
                }
                /*Draw foreground*/
                if (screen.hasFlag(8)) {
                    screen.paint(g, 8);
                    screen.clearFlag(8);
                }
            }
        }
    }


    /*
     *Event manager for screens
    *     */
    private synchronized void notifyAllScreens(int event) {
        Scene screen;
        // Empty slots are skipped, so freed screens get no events.
        for (int i = 0; i < 14; i++) {
            if ((screen = registry[i]) != null) {
                screen.handleEvent((byte) event);
            }
        }
    }


    /*
   *Set root state of FSM
    */
    public final synchronized void setState(int stateNumber) {
        /* block drawing */
        blocking = true;
        // Kept so state 14 can tell it came from the pause state 15 and hide the banner.
        final int oldState = state;

         // onStateLeave runs before state changes, so it still sees the old state and gets the new
         // one as its argument.
         if (stateNumber != -1)
             onStateLeave(stateNumber);

        state = stateNumber;
        switch (stateNumber) {
            case 0: {

                /*Set game action mod for canvas*/
                gameCanvas.setGameActionMode(true);

                /*Create splash screen*/
                Scene splash = new SplashScreen(this, gameCanvas);
                // The splash goes in slot 0; onStateLeave disposes it when state 0 is left.
                registry[0] = splash;
                splash.setFlag(32);


                gameCanvas.refreshCanvas();
                break;
            }
            case 1: {
                // Loading menus: one-ms frames speed up advance, and softkeys show an overlay
                // image from pack images.
                frameDelay = 1;

                softkeys.showOverlayImage(dataManager.images[33]);
                softkeys.showOverlay(10, 40, false);
                softkeys.setFlag(4);

                softkeys.setSoftKeys(null, null);

                softkeys.setFlag(32);

                registry[1].setFlag(32);

                // createMenus and recount read dataManager, so event 25 must already have run
                // initGame.
                createMenus();
                dataManager.recount();
                break;
            }
            case 2:
                frameDelay = 100;
                registry[2].setFlag(32);
                gameCanvas.playTitleSound();
                softkeys.setSoftKeys(softkeys.selectCommand, softkeys.backCommand);
                softkeys.showOverlayColor(0x000000);
                softkeys.setFlag(4);
                break;

            // Title screen: the progress screen in slot 1 is redrawn as background, and the left
            // softkey is continue when a paused game exists.
            case 3:

                frameDelay = 100;
                gameCanvas.setGameActionMode(true);
                registry[1].setFlag(4);
                registry[1].setFlag(32);
                registry[10] = softkeys;
                softkeys.showOverlayImage(dataManager.images[33]);
                softkeys.setFlag(4);
                softkeys.setSoftKeys(inGame ? softkeys.continueCommand : softkeys.startCommand, softkeys.menuCommand);
                break;
            // Help or about page is shown only now; the loader state built it without flag 32.
            case 4:
            case 6:
                frameDelay = 100;
                softkeys.setFlag(4);
                softkeys.setSoftKeys(null, softkeys.backCommand);
                settingsMenu.setFlag(32);
                break;
            // Help page: the progress screen images are freed first, and the list waits in slot 8
            // unseen until state 4.
            case 5:

                clearMenuLayer();
                settingsMenu = new OptionList((byte) 1, dataManager.getString(1, 26), dataManager.getString(0, 15));
                settingsMenu.handleEvent((byte) 10);
                settingsMenu.setFlag(4096);
                settingsMenu.setInsets(1,1,1,11);
                settingsMenu.setRowGap(1);
                settingsMenu.setFlag(131072);

                registry[8] = settingsMenu;
                sceneTable[4] = settingsMenu;
                showLoader(1);
                break;
            // About page: built like help, with other strings, and shown in state 6.
            case 7:

                clearMenuLayer();
                settingsMenu = new OptionList((byte) 1, dataManager.getString(1, 25), dataManager.getString(0, 16));
                settingsMenu.handleEvent((byte) 10);
                settingsMenu.setInsets(1,1,1,11);
                settingsMenu.setRowGap(1);
                settingsMenu.setFlag(4096);
                settingsMenu.setFlag(131072);

                registry[8] = settingsMenu;
                sceneTable[4] = settingsMenu;
                showLoader(1);
                break;
            // Score table shown, with play again only after a name entry.
            case 8:
                frameDelay = 100;
                softkeys.setFlag(4);

                softkeys.setSoftKeys(needDrawLeftSoftKey ? softkeys.playAgainCommand : null, softkeys.backCommand);
                settingsMenu.setFlag(32);
                break;
            // Score page from formatScores; unlike help and about, the progress screen is kept.
            case 9:
                settingsMenu = new OptionList((byte) 1, dataManager.getString(1, 24), dataManager.formatScores());
                settingsMenu.handleEvent((byte) 10);
                settingsMenu.setRowGap(1);
                settingsMenu.setInsets(1,1,1,10);
                registry[8] = settingsMenu;
                sceneTable[4] = settingsMenu;
                showLoader(1);
                break;
            // The option values are refreshed from counters 9, 10 and 11 before showing, so
            // unsaved changes from a previous visit are dropped.
            case 10:
                frameDelay = 100;
                softkeys.setFlag(4);
                softkeys.setSoftKeys(softkeys.changeCommand, softkeys.saveCommand);
                optionValues[1] = dataManager.slotOrder[9];
                optionValues[2] = dataManager.slotOrder[10];
                optionValues[optionValues.length - 1] = dataManager.slotOrder[11];
                settingsMenu.setFirstVisible(1);
                settingsMenu.setSelected(1);
                settingsMenu.setCursor((short) 60, (short) 18);
                settingsMenu.setFlag(32);
                break;
            // Settings list. It is given the shared option arrays, so cycleOption and save in
            // state 10 work on the same optionValues.
            case 11: {
                settingsMenu = new OptionList((byte) 2, dataManager.getString(1, 23), dataManager.getString(1, 7));
                settingsMenu.handleEvent((byte) 10);
                settingsMenu.setOptions(optionLabels, optionCounts, optionValues);
                settingsMenu.setInsets(1,1,1,11);
                settingsMenu.setRowGap(2);
                registry[8] = settingsMenu;
                sceneTable[4] = settingsMenu;
                showLoader(1);
                break;
            }
            // Game load. Menus are released and memory collected before game.dat loads, so both
            // packs are not held at once.
            case 12: {
                registry[5] = loadingScreen;
                loadingScreen.setFlag(12);
                softkeys.setSoftKeys(null, null);
                softkeys.showOverlayColor(0);
                softkeys.setFlag(4);
                gameCanvas.refreshCanvas();
                releaseMenus();
                System.gc();
                changeScreen = false;
                // A new game resets defaults and phase; a paused game (inGame) keeps its values.
                if (!inGame) {
                    dataManager.resetDefaults();
                    gamePhase = -1;
                }
                dataManager.loadPack((byte) 2, "/game.dat");
                ScrollingBackdrop backdrop = new ScrollingBackdrop(this);
                CounterPanel counterPanel = new CounterPanel();
                BannerScreen pauseScreen = new BannerScreen();
                ResultScreen resultScreen = new ResultScreen(this);
                ShipScreen shipScreen = new ShipScreen(this);
                PlayScreen playScreen = new PlayScreen(this, sprites);
                // Six game screens fill slots 6, 7, 9, 11, 12, 13, and event 3 later moves to
                // state 13.
                registry[6] = backdrop;
                registry[7] = counterPanel;
                registry[12] = pauseScreen;
                registry[9] = resultScreen;
                registry[13] = shipScreen;
                registry[11] = playScreen;
                sceneTable[5] = backdrop;
                sceneTable[9] = counterPanel;
                sceneTable[10] = pauseScreen;
                sceneTable[11] = resultScreen;
                sceneTable[6] = shipScreen;
                sceneTable[8] = playScreen;
                showLoader(2);
                break;
            }
            // Round intro. A resumed game goes straight to pause (15) and marks all six screens
            // for full repaint (flags 4 and 8 make 12).
            case 13:
                frameDelay = 100;
                registry[10] = softkeys;
                softkeys.showOverlayColor(10066312);
                softkeys.showOverlay(11, 36, true);
                softkeys.setFlag(4);
                if (inGame) {
                    setState(15);
                    registry[12].setFlag(12);
                    registry[9].setFlag(12);
                    registry[6].setFlag(12);
                    registry[7].setFlag(12);
                    registry[11].setFlag(12);
                    registry[13].setFlag(12);
                    break;
                }
                // New game: screens reset, backdrop and counters shown, result screen in state 0,
                // counters start at saved score 18.
                prepareRound();
                registry[6].setFlag(32);
                registry[7].setFlag(32);
                ((ResultScreen) registry[9]).setState((byte) 0);
                registry[9].setFlag(32);
                registry[6].handleEvent((byte) 12);
                registry[6].setFlag(32);
                ((CounterPanel) registry[7]).setStars(dataManager.scores[18]);
                registry[7].setFlag(32);
                break;
            // Live play switches the canvas off game action mode; the pause banner is hidden only
            // when coming from pause.
            case 14:
                gameCanvas.setGameActionMode(false);
                if (oldState == 15) {
                    registry[12].clearFlag(32);
                }
                softkeys.setSoftKeys(softkeys.pauseCommand, softkeys.backCommand);
                break;
            case 15: {
                gameCanvas.setGameActionMode(true);
                softkeys.setSoftKeys(softkeys.resumeCommand, softkeys.backCommand);
                registry[12].setFlag(32);
                // Entering pause marks the game as resumable; onStateLeave clears this only when
                // play resumes.
                inGame = true;
                break;
            }
            // Game over banner: result state -2 with no softkeys; event 2 then unloads the game.
            case 16: {
                gamePhase = -1;
                ((ResultScreen)registry[9]).setState((byte) -2);
                registry[9].setFlag(32);

                softkeys.setSoftKeys(null, null);
                softkeys.setFlag(4);
                gameCanvas.setGameActionMode(true);

                break;
            }
            // Row 0 shows the final score; selection starts at row 1, matching the minus one
            // offset in onCommand.
            case 17:
                frameDelay = 100;
                registry[8] = gameOverMenu;
                softkeys.showOverlayColor(0);
                softkeys.setFlag(4);
                softkeys.setSoftKeys(softkeys.selectCommand, null);
                gameOverMenu.setItemLabel(0, dataManager.getString(1, 12) + " " + dataManager.scores[28]);
                gameOverMenu.getItemX()[0] = 0;
                gameOverMenu.setFirstVisible(1);
                gameOverMenu.setSelected(1);
                gameOverMenu.setCursor((short) 64, (short) 36);
                gameOverMenu.setFlag(32);
                break;
            // The field starts with the saved name; row 1 shows the score between carets.
            case 18:
                registry[8] = nameEntry;
                nameEntry.setColumnText(dataManager.playerName);
                nameEntry.setSelected(0);

                softkeys.setSoftKeys(softkeys.okCommand, softkeys.backCommand);
                nameEntry.setItemLabel(1, "^ " + String.valueOf(dataManager.scores[28]) + " ^");

                nameEntry.setFlag(32);

                break;
            case 19:
                softkeys.setSoftKeys(null, softkeys.backCommand);
                registry[8] = scoreNotice;
                scoreNotice.setFlag(32);
                break;
            case 21:

                playMenu.getItemX()[0] = 0;

                playMenu.setFirstVisible(2);
                playMenu.setSelected(2);
                registry[8] = playMenu;
                playMenu.setCursor((short) 59, (short) 36);

                playMenu.setFlag(32);

                softkeys.setSoftKeys(softkeys.selectCommand, null);
                break;
            // Rebuilds menus freed by releaseMenus. Game over also builds name entry, notice and
            // game over lists, then loads with a two-frame loader.
            case 22:
                createMenus();
                if (gameMode == 1)
                    createMenuLayer();
                if (gameMode == 0) {
                    nameEntry = new OptionList((byte) 3, dataManager.getString(1, 27), dataManager.getString(1, 6));
                    nameEntry.handleEvent((byte) 10);
                    nameEntry.setFlag(4096);
                    nameEntry.setRowGap(0);
                    nameEntry.setInsets(5,1,5,11);
                    sceneTable[12] = nameEntry;
                    scoreNotice = new OptionList((byte) 1, "", dataManager.getString(1, 5));
                    scoreNotice.handleEvent((byte) 10);
                    scoreNotice.setRowGap(5);
                    scoreNotice.setFlag(12544);
                    sceneTable[13] = scoreNotice;
                    gameOverMenu = new OptionList((byte) 0, dataManager.getString(1, 28), dataManager.getString(1, 4));
                    gameOverMenu.handleEvent((byte) 10);
                    gameOverMenu.setFlag(128);
                    gameOverMenu.setInsets(1,1,1,11);
                    sceneTable[14] = gameOverMenu;
                }
                showLoader(2);
                break;
            // Level is shown one-based. Example: slotOrder[6]=4 gives "5,". Difficulty counter
            // values 0 to 2 pick a string; others leave it empty.
            case 23: {
                String diffText = "";

                switch (dataManager.slotOrder[8]) {
                    case 0:
                        diffText = dataManager.getString(1, 19);
                        break;
                    case 1:
                        diffText = dataManager.getString(1, 20);
                        break;
                    case 2:
                        diffText = dataManager.getString(1, 21);
                        break;
                    default:
                        break;
                }

                continueMenu.setItemLabel(0, dataManager.getString(1, 13) + " " + (dataManager.slotOrder[6] + 1) + ",");
                continueMenu.setItemLabel(1, dataManager.getString(1, 14) + " " + diffText);

                continueMenu.getItemX()[0] = 0;
                continueMenu.getItemX()[1] = 0;
                continueMenu.setFirstVisible(2);
                continueMenu.setSelected(2);
                registry[8] = continueMenu;
                continueMenu.setCursor((short) 60, (short) 32);

                continueMenu.setFlag(32);
                softkeys.showOverlayColor(0);
                softkeys.setFlag(4);
                softkeys.setSoftKeys(softkeys.selectCommand, softkeys.backCommand);
                break;
            }
            // Initial selection 3 is option 1 after the offset of two, so confirming without
            // moving returns to state 23.
            case 24:
                newGameMenu.getItemX()[0] = 0;
                newGameMenu.getItemX()[1] = 0;
                newGameMenu.setFirstVisible(2);
                newGameMenu.setSelected(3);
                registry[8] = newGameMenu;
                newGameMenu.setCursor((short) 60, (short) 32);
                newGameMenu.setFlag(32);
                break;
            // Generic loader: the progress screen is recreated for the target state, which comes
            // from nextState on event 3.
            case 25:
                createMenuLayer();
                showLoader(1);
                break;
            default:
                break;
        }

        /* Unblock drawing */
        blocking = false;

    }

    /**
     * The loading screen goes in slot 5 with full repaint and no softkeys; frameDelay 1 lasts
     * until a display state sets 100.
     */
    private synchronized void showLoader(int frames) {
        loadingScreen.setFrameLimit(frames);
        loadingScreen.setFlag(12);
        registry[5] = loadingScreen;
        softkeys.setSoftKeys(null, null);
        softkeys.setFlag(4);
        dataManager.recount();
        frameDelay = 1;
    }

    private void createMenuLayer() {

        /* Create progress screen*/
        ProgressScreen progressScreen = new ProgressScreen();
        // Slot 1 is overwritten, so any earlier progress screen in it is dropped without
        // disposeScreen freeing its images.
        registry[1] = progressScreen;
        sceneTable[0] = progressScreen;

    }

    /*
   *Clear memory from progress screen
    */
    private void clearMenuLayer() {
        // disposeScreen ignores null, so this is safe to call when slot 1 is already empty.
        disposeScreen(registry[1]);
        System.gc();
    }

    /*
   *Clear memory from scene
   *@param Scene scene
    */
    private void disposeScreen(Scene scene) {

        // A null scene is ignored, which lets callers pass empty slots or released lists.
        if (scene != null) {

            // Set registry image to null
            int imageCount = scene.sizes[3];
            // Example: sizes[2]=40 and sizes[3]=5 null images 40 to 44. Then slot sizes[0] is
            // cleared; the sceneTable entry is left as is.
            int startId = scene.sizes[2];
            for (int i = 0; i < imageCount; i++) {
                dataManager.images[startId + i] = null;
            }

            // delete scene;
            registry[scene.sizes[0]] = null;
        }

    }

    /*
     *Menu creating
    *     */
    private synchronized void createMenus() {
        /* Create Global Menu screen*/

        CarouselScene mainScreen = new CarouselScene();
        // Slot 2 holds the carousel; the other lists get sceneTable positions but wait outside the
        // registry until a state puts them in slot 8.
        registry[2] = mainScreen;
        sceneTable[1] = mainScreen;

        //create continue game menu
        continueMenu = new OptionList((byte) 0,
                dataManager.getString(1, 29),
                dataManager.getString(1, 15));
        continueMenu.setInsets(1,1,1,11);
        continueMenu.handleEvent((byte) 10);
        continueMenu.setRowGap(2);
        sceneTable[7] = continueMenu;

        //create new game confirmation
        newGameMenu = new OptionList((byte) 0,
                dataManager.getString(1, 30),
                dataManager.getString(1, 16));
        newGameMenu.handleEvent((byte) 10);
        newGameMenu.setInsets( 1, 1, 1, 11 );
        newGameMenu.setRowGap( 2 );
        sceneTable[3] = newGameMenu;

        //create menu for 'play'
        playMenu = new OptionList((byte) 0,
                dataManager.getString(1, 22), dataManager.getString(1, 3));
        playMenu.handleEvent((byte) 10);
        playMenu.setFlag(65536);
        playMenu.setInsets(6,1,6,11);
        playMenu.setRowGap(2);
        // The play menu takes slot 8 at once, but shows only when state 21 sets flag 32.
        registry[8] = playMenu;
        sceneTable[2] = playMenu;

        //create shared message panel
        messageBox = new OptionList((byte) 1, "",
                dataManager.getString(1, 11));
        messageBox.handleEvent((byte) 10);
        messageBox.setRowGap(5);
        messageBox.setFlag(12544);
        sceneTable[15] = messageBox;
    }

    /*
   *Prepare the level screens for a new round
    */
    private synchronized void prepareRound() {
        ((ResultScreen)registry[9]).setState((byte) 0);
        // The result screen is reset to state 0, then the backdrop gets event 8 and the play field
        // and counters get event 12.
        registry[6].handleEvent((byte) 8);

        registry[11].handleEvent((byte) 12);
        registry[7].handleEvent((byte) 12);

    }

    /**
     * Release the game screens and load the main pack again
     */
    private synchronized void unloadGame() {
        // Runs under the midlet's lock, which the state 14 and 15 ticks also take, so no tick sees
        // half-freed screens.
        disposeScreen(registry[6]);
        disposeScreen(registry[9]);
        disposeScreen(registry[12]);
        disposeScreen(registry[7]);
        disposeScreen(registry[13]);
        disposeScreen(registry[11]);

        softkeys.showOverlayColor(0x000000);
        softkeys.setFlag(4);

        softkeys.showOverlay(10, 40, false);
        registry[5] = loadingScreen;
        loadingScreen.setFlag(12);

        gameCanvas.refreshCanvas();

        // The game pack is dropped and memory collected before main.dat is loaded again for the
        // menus rebuilt in state 22.
        dataManager.unloadPack((byte) 2);

        System.gc();
        dataManager.loadPack((byte) 1, "/main.dat");
    }

    /*
     *Remove menu images from memory
    *     */
    private synchronized void releaseMenus() {
        disposeScreen(registry[1]);
        disposeScreen(registry[2]);
        // playMenu's images are freed through its own sizes; the other lists are only dropped, and
        // their images go with pack 1.
        disposeScreen(playMenu);

        playMenu = null;
        messageBox = null;
        nameEntry = null;
        scoreNotice = null;
        gameOverMenu = null;
        newGameMenu = null;
        continueMenu = null;

        // dataManager clear buffer with menu images
        dataManager.unloadPack((byte) 1);
    }

    /*
     *Event structure for change state
    *     */
    public final void onStateLeave(int newState) {


        // state still holds the old value here, because setState assigns the new one only
        // afterwards.
        switch (state) {
            case 0:
                disposeScreen(registry[0]);
                break;
            // Leaving the title hides the progress screen but keeps it for a later return.
            case 3:
                if (registry[1] != null) {
                    registry[1].clearFlag(32);
                }
                break;
            case 5:
            case 7:
            case 9:
            case 11:
            case 12:
            case 22:
            case 25:
                // Every loader leaves by dropping the loading screen from slot 5; the object
                // itself is kept for reuse.
                registry[5] = null;
                break;
            case 8:
            case 10:
                registry[8] = null;
                settingsMenu = null;
                break;
            case 15:

                // Only resuming play ends the paused game; leaving pause any other way keeps
                // inGame true so the title offers continue.
                if (newState == 14) {
                    inGame = false;
                }
                break;
            default:
                break;
        }

    }

    /*
     *Game constructor
    *      */
    private void initGame() {

        // Create The Random
        random = new Random(System.currentTimeMillis());

        // Create standard dataManager
        dataManager = ResourceManager.getInstance();
        // The manager needs init before getScenes and loadPack; the getString calls below read
        // main.dat, so the order matters.
        dataManager.init(this);
        sceneTable = dataManager.getScenes();

        // Load main.dat
        dataManager.loadPack((byte) 1, "/main.dat");  // Grab main pack

        // Create audio
        gameCanvas.initAudio();

        // Init button bounds
        softkeys.initCommands();

        // Load resource data from main pack
        optionLabels = new String[]{dataManager.getString(1, 18), "1x", "2x",
                "3x", dataManager.getString(1, 18), dataManager.getString(1, 17), dataManager.getString(1, 19), dataManager.getString(1, 20), dataManager.getString(1, 21)};

        // These option arrays are handed to the settings list in state 11; slots 1, 2 and the last
        // of optionValues mirror counters 9, 10 and 11.
        optionCounts = new byte[]{0, 4, 2, 3};
        // Four option values; setState 10 fills slots 1, 2 and 3 from counters before the list
        // shows them.
        optionValues = new byte[]{0, 0, 0, 0};

        // Set volume
        gameCanvas.setVolume(dataManager.slotOrder[9]);

        // Create loading screen
        loadingScreen = new LoadingScreen();
        // Every stage the loading screen declares in sizes[1] is loaded up front, since it is
        // reused by each loader state.
        for (int i=0; i < loadingScreen.sizes[1]; i++) {
            loadingScreen.loadStage(i);
        }
        loadingScreen.setFlag(32);

        // Create the sprite pool
        sprites = new PlayerProfile[25];
        // Sprites are made once and handed to every new play screen, so their contents survive
        // between rounds.
        for (byte i = 0; i < 25; i++)
        {
            // Made once here; state 12 passes the same pool to each new PlayScreen.
            sprites[i] = new PlayerProfile();
        }

    }

}
