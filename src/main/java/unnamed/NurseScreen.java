/*
 * Runs the ward screen of a nurse-management game on a 240x320 canvas. update advances timers and
 * minigames once per tick, handleKey turns keys into state changes, and paint draws whatever the
 * current state shows. The integer state picks the mode: 0 is the ward, 2 and 3 are menus, 5 is a
 * prescription offer, 14 a scenario result, 15 the intro, 16 and 17 the exam, 18 and 19 closing
 * texts, 21 to 25 treatment steps and 26 the result popup; subState records where a popup or menu
 * choice came from. Treating a bed runs through selectBed, the illness picker (22), code entry
 * (21) and a timed symbol sequence (25), and handleDigitInput checks each key against pattern and
 * pays rewards. Money, reputation, tier, stock and the six bed slots live on the owner; saveGame
 * and persistSettings write them and the sound choice to record stores.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class NurseScreen extends BaseScreen {

   /**
    * Start value of the prescription-game countdown. generatePrescription and initPattern set it,
    * and drawHealGame divides the gauge width by it, so it must be nonzero before state 24 is
    * painted.
    */
   private static int sessionTime;
   /**
    * Reload value for spawnTimer. loadImages reads it from spawnIntervals for the current tier, so
    * a tier change takes effect only on the next loadImages.
    */
   public int cycleLength;
   private static Image addImage;
   /**
    * Cleared by drawSymbolPicker when illnessPickerText fits on one page. In state 22 it gates the
    * up and down scroll keys and the more-text marker; only the constructor sets it to true.
    */
   public boolean canScroll;
   /**
    * Position in pattern of the next expected symbol. handleDigitInput advances it on a match, and
    * the ends of state 16 and the popup dismissal in state 26 reset it to 0.
    */
   public int charIndex;
   /**
    * Symbols matched so far. drawSequence draws them over the pattern with the second image set,
    * so matched cells change look.
    */
   private String typedText;
   /**
    * 0..9, chosen by randomizeScenario. It indexes the good and bad scenario texts,
    * scenarioRewards and scenarioPenalties together, so each of those tables needs ten entries.
    */
   private int scenarioIndex;
   /**
    * Counts down each ward tick and is reloaded from levelCount in loadImages and whenever a
    * scenario starts.
    */
   private int moodTimer;
   /**
    * Written by drawInputScreen on every paint of the code-entry screen and read by handleKey
    * state 21, so its value always reflects the last painted frame.
    */
   public boolean outOfStock;
   /**
    * Set on every ward tick and cleared on a tick that starts a scenario; the offer branch in
    * update checks it before building a prescription.
    */
   private boolean needsRedraw;
   /**
    * Index of the current entry in the intro list (state 15) or a closing list (state 18). Every
    * path into those states resets it to 0 first, and the paging code in handleKey advances it.
    */
   public int patientIndex;
   /**
    * Ticks left until the date advances; reloaded from dayTicks.
    */
   private int dayTimer;
   /**
    * Paging position. In states 14, 15, 17, 18, 21 and 22 it counts text lines, so page starts are
    * scrollOffset * charsPerLine characters in; in state 19 it counts pixels.
    */
   private int scrollOffset;
   /**
    * When true, the next loadImages opens the tier intro (state 15). It is written to the save
    * record, and the exam, game-over and restart paths set it again.
    */
   public boolean firstRun;
   private static Image functionMenuImage;
   /**
    * Current mode; the switch statements in update, handleKey and paint all key on it.
    */
   public int state;
   /**
    * Set by the paint code of each text screen from its box height and read by handleKey to page
    * that screen, so paging uses the values from the last painted frame.
    */
   public int linesPerPage;
   /**
    * Next position in the bed's code during code entry; selectBed's picker sets it to 0 when code
    * entry opens.
    */
   public int matchIndex;
   /**
    * Shared by every timed minigame and -1 until one of them starts. Each sets its own start value
    * (examTime, treatmentTime or sessionTime), and the matching gauge divides by that same value.
    */
   private static int countdown = -1;
   private static Image mouseImage;
   private static Image illnessPadImage;
   private static Image angelImage;
   private static Image arrow1Image;
   private static Image arrow2Image;
   private static Image awardImage;
   private static Image menuBackImage;
   private static Image backImage;
   private static Image bed1Image;
   private static Image bed2Image;
   private static Image buy2Image;
   private static Image dateImage;
   private static Image degree1Image;
   private static Image degree2Image;
   private static Image doctorImage;
   private static Image patientImage;
   private static Image healFailImage;
   private static Image healSuccessImage;
   private static Image infoBackImage;
   private static Image itemImage;
   private static Image bg1Image;
   private static Image moneyImage;
   private static Image number1Image;
   private static Image number2Image;
   private static Image numberDigitsImage;
   private static Image nurseImage;
   private static Image patientHeadImage;
   private static Image quiltImage;
   private static Image reputationImage;
   private static Image soundImage;
   private static Image specialHealImage;
   private static Image womanImage;
   /**
    * In state 5 it marks the highlighted option (true for accept). In state 14 it tells whether
    * the scenario is the good kind, which picks both the text and whether rewards or penalties
    * apply.
    */
   private boolean acceptSelected;
   /**
    * Raised by drawTreatmentGame once actionReady is set, and cleared by update case 25 when it
    * opens the popup.
    */
   public boolean pendingAction;
   /**
    * The number of slots whose health is not -1. spawnPatient, updateBeds and each bed-clearing
    * path keep it in step.
    */
   public int occupiedBeds;
   private static Image gameMenuImage;
   /**
    * The symbol sequence to type: U, D, L, R for arrows and 1..9 for digits. generatePrescription,
    * initPattern and setupPatternForLevel each rebuild it from empty.
    */
   private String pattern;
   private static Image minusImage;
   /**
    * Ticks left until updateBeds drains bed health; reloaded from bedTicks.
    */
   private int bedTickTimer;
   /**
    * One-shot signal between handleKey, paint and update. The code that acts on it clears it, so
    * it is read at most once per event.
    */
   private boolean actionReady;
   /**
    * Ticks left until the next spawn round; reloaded from cycleLength.
    */
   private int spawnTimer;
   private static Image saveSuccessImage;
   /**
    * Cursor in the function menu, 0..3 with wrap-around.
    */
   private int menuIndex;
   /**
    * Cursor in the main menu, 0..5 with wrap-around.
    */
   private int mainMenuCursor;
   /**
    * -1 when no bed is chosen, otherwise 0..5. drawGameScreen moves the nurse next to the chosen
    * bed.
    */
   private int selectedBed;
   /**
    * Sound choice, 0 or 1, toggled in state 23 and stored as one byte by persistSettings.
    */
   private byte soundOn;
   /**
    * Reloaded from itemTotal in loadImages and when an offer is made.
    */
   private int eventTimer;
   /**
    * Secondary selector: the menu target in state 3, the closing-text list in state 18 (0 or 16)
    * and the screen drawn under the popup in state 26 (21, 22, 24 or 25).
    */
   private int subState;
   /**
    * Carries several meanings by state: the win check's all-unlocked result in state 0, pass or
    * fail of the exam and minigames, and the success or failure look of the popup.
    */
   private boolean inProgress;
   /**
    * Index into prescriptionRewards for the active offer, written by generatePrescription; -1
    * until the first offer.
    */
   public int selectedPrescription = -1;
   /**
    * Set with linesPerPage by each text screen's paint code; every text layout here uses 16-pixel
    * glyph cells, so it is the box width divided by 16.
    */
   public int charsPerLine;
   /**
    * deltaX and deltaY are the money and reputation change shown on the result popup.
    */
   private int deltaX;
   private int deltaY;


   /**
    * Sets the run flags only; timers, cursors and images are prepared later in loadImages.
    */
   public NurseScreen() {
      this.matchIndex = -1;
      this.patientIndex = -1;
      this.charIndex = 0;
      this.deltaX = 0;
      this.deltaY = 0;
      this.inProgress = false;
      this.acceptSelected = false;
      this.needsRedraw = true;
      this.actionReady = false;
      this.firstRun = true;
      this.outOfStock = false;
      this.pendingAction = false;
      this.canScroll = true;
      this.soundOn = 0;
      this.selectedBed = -1;
      this.typedText = "";
   }

   /**
    * Resets the ward timers and menu cursors, loads every image into static fields and then picks
    * the opening state. It must run before paint, because all the draw methods read these static
    * images.
    */
   public final void loadImages() {
      // Each timer counts down in update and fires when it drops below zero, so these reloads
      // restart a full cycle.
      this.dayTimer = MainCanvas.config.dayTicks;
      this.bedTickTimer = MainCanvas.config.bedTicks;
      this.moodTimer = MainCanvas.config.levelCount;
      this.eventTimer = MainCanvas.config.itemTotal;
      this.mainMenuCursor = 0;
      this.menuIndex = 0;

      try {
         // tier must be 1..4, so tier 1 reads spawnIntervals[0]. This is inside the try, so a tier out
         // of range also skips all image loading.
         this.cycleLength = MainCanvas.config.spawnIntervals[super.owner.nurse.tier - 1];
         this.spawnTimer = this.cycleLength;
         NurseScreen.infoBackImage = Image.createImage("/infoBack.png");
         NurseScreen.degree1Image = Image.createImage("/degree1.png");
         NurseScreen.womanImage = Image.createImage("/woman.png");
         NurseScreen.moneyImage = Image.createImage("/money.png");
         NurseScreen.number1Image = Image.createImage("/number1.png");
         NurseScreen.number2Image = Image.createImage("/number2.png");
         NurseScreen.reputationImage = Image.createImage("/reputation.png");
         NurseScreen.mouseImage = Image.createImage("/mouse.png");
         NurseScreen.functionMenuImage = Image.createImage("/function_menu.png");
         NurseScreen.quiltImage = Image.createImage("/quilt.png");
         NurseScreen.nurseImage = Image.createImage("/nurse.png");
         NurseScreen.numberDigitsImage = Image.createImage("/number3.png");
         NurseScreen.patientImage = Image.createImage("/patient.png");
         NurseScreen.dateImage = Image.createImage("/date.png");
         NurseScreen.bed1Image = Image.createImage("/bed1.png");
         NurseScreen.bed2Image = Image.createImage("/bed2.png");
         NurseScreen.bg1Image = Image.createImage("/menu2.png");
         NurseScreen.gameMenuImage = Image.createImage("/game_menu.png");
         NurseScreen.angelImage = Image.createImage("/angel.png");
         NurseScreen.saveSuccessImage = Image.createImage("/save_success.png");
         NurseScreen.awardImage = Image.createImage("/award.png");
         NurseScreen.soundImage = Image.createImage("/sound.png");
         NurseScreen.degree2Image = Image.createImage("/degree2.png");
         NurseScreen.menuBackImage = Image.createImage("/menu_back.png");
         NurseScreen.arrow1Image = Image.createImage("/arrow1.png");
         NurseScreen.arrow2Image = Image.createImage("/arrow2.png");
         NurseScreen.specialHealImage = Image.createImage("/special_heal.png");
         NurseScreen.healFailImage = Image.createImage("/heal_fail.png");
         NurseScreen.healSuccessImage = Image.createImage("/heal_success.png");
         NurseScreen.addImage = Image.createImage("/add.png");
         NurseScreen.minusImage = Image.createImage("/minus.png");
         NurseScreen.patientHeadImage = Image.createImage("/patient_head.png");
         NurseScreen.backImage = Image.createImage("/back.png");
         NurseScreen.buy2Image = Image.createImage("/buy2.png");
         NurseScreen.illnessPadImage = Image.createImage("/adv1.png");
         NurseScreen.itemImage = Image.createImage("/item.png");
         NurseScreen.doctorImage = Image.createImage("/doctor.png");
      } catch (Exception e) {
         System.out.println("can not create RESOURCE");
      }

      // firstRun sends a fresh game to the tier intro starting at text 0 and clears the flag, so a
      // later loadImages in the same run opens the ward directly.
      if (this.firstRun) {
         this.state = 15;
         this.patientIndex = 0;
         this.firstRun = false;
      } else {
         this.state = 0;
      }

   }

   /**
    * Advances one tick of the current state. Only states 0, 3, 16, 17, 19, 21, 24 and 25 do
    * anything here; the others wait for keys.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         // Negative money or reputation ends the run with the closing text pages (state 18, list 0).
         if (super.owner.nurse.money < 0 || super.owner.nurse.reputation < 0) {
            this.subState = 0;
            this.firstRun = true;
            this.patientIndex = 0;
            this.state = 18;
            break;
         }

         // actionReady raised by the win check on an earlier tick moves the game to the exam hint
         // (state 17) on this tick.
         if (this.actionReady) {
            this.actionReady = false;
            this.state = 17;
            break;
         }

         // A win needs money and reputation at or above the two config thresholds, tier 4, and all six
         // illnesses unlocked. inProgress is reused as the all-unlocked flag and keeps its result
         // afterwards.
         if (super.owner.nurse.money >= MainCanvas.config.winThresholds[0] && super.owner.nurse.reputation >= MainCanvas.config.winThresholds[1] && super.owner.nurse.tier == 4) {
            this.inProgress = true;

            for(int i = 0; i < 6; ++i) {
               if (!super.owner.nurse.unlockedFlags[i]) {
                  this.inProgress = false;
               }
            }

            if (this.inProgress) {
               this.actionReady = true;
               break;
            }
         }

         // Each timer drops once per tick and fires when it goes below zero, so a timer reloaded
         // with N fires every N + 1 ticks. Example: with dayTicks 99 the date advances every 100
         // ticks.
         --this.dayTimer;
         --this.spawnTimer;
         --this.bedTickTimer;
         --this.moodTimer;
         --this.eventTimer;
         this.needsRedraw = true;
         if (this.dayTimer < 0) {
            this.dayTimer = MainCanvas.config.dayTicks;
            // The date object is owned by the owner and drawn by drawGameScreen.
            super.owner.startDate.advanceDay();
         }

         if (this.bedTickTimer < 0) {
            // updateBeds runs before the reload so a bed tick costs exactly one drain per cycle.
            this.updateBeds();
            this.bedTickTimer = MainCanvas.config.bedTicks;
         }

         if (this.spawnTimer < 0) {
            this.spawnTimer = this.cycleLength;
            // spawnCount stays 0 for a tier outside 1..4, so no patients are added then.
            int spawnCount = 0;
            switch(super.owner.nurse.tier) {
            case 1:
               // Java's % keeps the sign of nextInt(), so the remainder lies in -(f-1)..f-1 for f
               // = maxSpawns[0]. Adding f to non-positive values gives a count of 1..f. Example f = 3:
               // remainders -2..2 map to 1, 2, 3, 1, 2. Each maxSpawns entry must be positive, since %
               // 0 throws ArithmeticException.
               spawnCount = super.owner.random.nextInt() % MainCanvas.config.maxSpawns[0];
               if (spawnCount <= 0) {
                  spawnCount += MainCanvas.config.maxSpawns[0];
               }
               break;
            case 2:
               // Tiers 2..4 add 1 before the sign correction. For f = 3 the remainder -2..2
               // becomes -1..3, and -1 and 0 get 3 added to give 2 and 3, so the count again lands
               // in 1..f.
               spawnCount = super.owner.random.nextInt() % MainCanvas.config.maxSpawns[1] + 1;
               if (spawnCount <= 0) {
                  spawnCount += MainCanvas.config.maxSpawns[1];
               }
               break;
            case 3:
               spawnCount = super.owner.random.nextInt() % MainCanvas.config.maxSpawns[2] + 1;
               if (spawnCount <= 0) {
                  spawnCount += MainCanvas.config.maxSpawns[2];
               }
               break;
            case 4:
               spawnCount = super.owner.random.nextInt() % MainCanvas.config.maxSpawns[3] + 1;
               if (spawnCount <= 0) {
                  spawnCount += MainCanvas.config.maxSpawns[3];
               }
            }

            // spawnPatient returns early once the tier's bed cap is reached, so counts above the
            // free beds are dropped.
            for(int s = 0; s < spawnCount; ++s) {
               this.spawnPatient(super.owner.nurse.tier);
            }
         }

         int roll;
         // roll lies in 0..19999. Below scenarioChance it starts a scenario; otherwise, below offerChance,
         // it offers a prescription. offerChance is a cumulative bound, so offers happen only when it
         // exceeds scenarioChance. Example: scenarioChance 100 and offerChance 300 give a 0.5% scenario and a
         // 1% offer per tick.
         if ((roll = super.owner.random.nextInt() % 20000) < 0) {
            roll += 20000;
         }

         int choice;
         if (roll < MainCanvas.config.scenarioChance) {
            // A scenario reloads moodTimer, and choice 0 or 1 picks the good or bad form of the
            // scenario in randomizeScenario.
            this.moodTimer = MainCanvas.config.levelCount;
            if ((choice = super.owner.random.nextInt() % 2) < 0) {
               choice += 2;
            }

            this.randomizeScenario(choice);
            this.needsRedraw = false;
         } else if (roll < MainCanvas.config.offerChance) {
            this.eventTimer = MainCanvas.config.itemTotal;
            if (this.needsRedraw) {
               this.generatePrescription();
               // The offer opens with accept highlighted, and handleKey state 5 decides between
               // the timed game and the ward.
               this.state = 5;
               this.acceptSelected = true;
            }
         }
         break;
      case 3:
         // Menu entries 0..2 raised actionReady in onMenuSelect, so the screen switch happens on
         // the following tick and the flag is cleared whatever the target.
         if (this.actionReady) {
            switch(this.subState) {
            case 0:
               super.owner.switchTo(super.owner.auxScreen);
               break;
            case 1:
               super.owner.switchTo(super.owner.skillShop);
               break;
            case 2:
               // The shop cursor starts on the current tier's entry. At tier 4 the shop opens in
               // mode 2 with maxLevel set; otherwise maxLevel is cleared and the mode is left as
               // it was.
               super.owner.shopScreen.cursor = super.owner.nurse.tier - 1;
               if (super.owner.nurse.tier == 4) {
                  super.owner.shopScreen.mode = 2;
                  super.owner.shopScreen.maxLevel = true;
                  super.owner.switchTo(super.owner.shopScreen);
               } else {
                  super.owner.shopScreen.maxLevel = false;
                  super.owner.switchTo(super.owner.shopScreen);
               }
               break;
            default:
               break;
            }

            this.actionReady = false;
         }
         break;
      // The long sequence ends on timeout (inProgress false) or when handleDigitInput raises
      // actionReady. A wrong key there clears inProgress; completing the sequence leaves it true.
      // In state 18, subState 16 and inProgress then choose between examFailTexts and examPassTexts.
      case 16:
         // countdown started from examTime in initPattern; the state 16 gauge in paint shrinks as
         // it falls.
         --NurseScreen.countdown;
         if (NurseScreen.countdown < 0 && !this.actionReady) {
            this.inProgress = false;
            this.typedText = "";
            this.charIndex = 0;
            this.subState = 16;
            // Stops the sound that update case 17 started when the exam began.
            super.owner.soundPlayer.stop();
            this.firstRun = true;
            this.patientIndex = 0;
            this.state = 18;
         }

         if (this.actionReady) {
            this.typedText = "";
            this.charIndex = 0;
            super.owner.soundPlayer.stop();
            this.subState = 16;
            this.firstRun = true;
            this.patientIndex = 0;
            this.actionReady = false;
            this.state = 18;
         }
         break;
      case 17:
         if (this.actionReady) {
            this.actionReady = false;
            this.scrollOffset = 0;
            this.state = 16;
            // The exam sequence begins with scrollOffset reset and sound 2 playing; the -1
            // argument is passed straight to soundPlayer.play.
            super.owner.soundPlayer.play(2, -1);
         }
         break;
      // scrollOffset counts pixels in this state. It grows by 1 each time the countdown runs out,
      // that is every closingScrollDelay + 1 ticks, until paint raises actionReady once the text has left
      // the top of the box.
      case 19:
         --NurseScreen.countdown;
         if (NurseScreen.countdown < 0) {
            System.out.println(new StringBuffer().append("in the if 3").append(this.actionReady).toString());
            if (!this.actionReady) {
               System.out.println("in the if 2");
               ++this.scrollOffset;
               NurseScreen.countdown = MainCanvas.config.closingScrollDelay;
            }
         }
         break;
      // In state 21, inProgress false means a wrong digit or a symbol out of stock. The bed is
      // emptied and the illness penalty tileMap[illness] is charged once, before the state moves
      // on.
      case 21:
         if (!this.inProgress) {
            // health -1 marks the slot empty, and occupiedBeds is lowered to match.
            super.owner.slots[super.owner.treatedBed].health = -1;
            --this.occupiedBeds;
            // Only illness 0..5 has a penalty row; another value leaves deltaX and deltaY at their
            // previous result.
            switch(super.owner.slots[super.owner.treatedBed].illness) {
            case 0:
               this.deltaX = MainCanvas.config.tileMap[0][0];
               this.deltaY = MainCanvas.config.tileMap[0][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[0][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[0][1];
               break;
            case 1:
               this.deltaX = MainCanvas.config.tileMap[1][0];
               this.deltaY = MainCanvas.config.tileMap[1][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[1][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[1][1];
               break;
            case 2:
               this.deltaX = MainCanvas.config.tileMap[2][0];
               this.deltaY = MainCanvas.config.tileMap[2][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[2][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[2][1];
               break;
            case 3:
               this.deltaX = MainCanvas.config.tileMap[3][0];
               this.deltaY = MainCanvas.config.tileMap[3][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[3][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[3][1];
               break;
            case 4:
               this.deltaX = MainCanvas.config.tileMap[4][0];
               this.deltaY = MainCanvas.config.tileMap[4][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[4][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[4][1];
               break;
            case 5:
               this.deltaX = MainCanvas.config.tileMap[5][0];
               this.deltaY = MainCanvas.config.tileMap[5][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[5][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[5][1];
            }

            // The money penalty scales with tier: tileMap is charged once above and (tier - 1)
            // more times here, and deltaX then shows the total. Example: a tileMap value of 10 at
            // tier 3 takes 30 from money and displays 30. Reputation is not scaled.
            super.owner.nurse.money -= (super.owner.nurse.tier - 1) * this.deltaX;
            this.deltaX *= super.owner.nurse.tier;
            super.owner.slots[super.owner.treatedBed].health = -1;
            // subState 21 makes the popup in state 26 draw over the code-entry screen.
            this.subState = 21;
            this.state = 26;
         }
         break;
      case 24:
         System.out.println(new StringBuffer().append("healloop is ").append(NurseScreen.countdown).toString());
         --NurseScreen.countdown;
         // When handleDigitInput has already ended the sequence, actionReady is set and a
         // countdown running out on the same tick does not change its result.
         if (NurseScreen.countdown < 0 && !this.actionReady) {
            this.inProgress = false;
         }

         // A wrong key or a timeout opens the popup with zero change shown; money and reputation
         // are not touched. A completed sequence leaves inProgress true, and drawHealGame opens
         // the popup instead, after the reward was paid.
         if (!this.inProgress) {
            this.deltaY = 0;
            this.deltaX = 0;
            this.subState = 24;
            this.state = 26;
         }
         break;
      // Timeout or a wrong key charges the same bed penalty as case 21. The countdown here was
      // started from treatmentTime by setupPatternForLevel.
      case 25:
         --NurseScreen.countdown;
         if (NurseScreen.countdown < 0 && !this.actionReady) {
            this.inProgress = false;
         }

         if (!this.inProgress) {
            super.owner.slots[super.owner.treatedBed].health = -1;
            --this.occupiedBeds;
            switch(super.owner.slots[super.owner.treatedBed].illness) {
            case 0:
               this.deltaX = MainCanvas.config.tileMap[0][0];
               this.deltaY = MainCanvas.config.tileMap[0][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[0][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[0][1];
               break;
            case 1:
               this.deltaX = MainCanvas.config.tileMap[1][0];
               this.deltaY = MainCanvas.config.tileMap[1][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[1][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[1][1];
               break;
            case 2:
               this.deltaX = MainCanvas.config.tileMap[2][0];
               this.deltaY = MainCanvas.config.tileMap[2][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[2][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[2][1];
               break;
            case 3:
               this.deltaX = MainCanvas.config.tileMap[3][0];
               this.deltaY = MainCanvas.config.tileMap[3][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[3][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[3][1];
               break;
            case 4:
               this.deltaX = MainCanvas.config.tileMap[4][0];
               this.deltaY = MainCanvas.config.tileMap[4][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[4][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[4][1];
               break;
            case 5:
               this.deltaX = MainCanvas.config.tileMap[5][0];
               this.deltaY = MainCanvas.config.tileMap[5][1];
               super.owner.nurse.money -= MainCanvas.config.tileMap[5][0];
               super.owner.nurse.reputation -= MainCanvas.config.tileMap[5][1];
            }

            // Same tier scaling of the money penalty as in case 21.
            super.owner.nurse.money -= (super.owner.nurse.tier - 1) * this.deltaX;
            this.deltaX *= super.owner.nurse.tier;
            // subState 25 makes the popup draw over the treatment screen.
            this.subState = 25;
            this.state = 26;
         }

         // On completion, handleDigitInput has already paid the reward and raised actionReady, and
         // drawTreatmentGame turns that into pendingAction. Requiring both flags means at least one
         // frame is painted before the popup opens.
         if (this.actionReady && this.pendingAction) {
            this.pendingAction = false;
            this.actionReady = false;
            this.subState = 25;
            this.state = 26;
         }
      }

   }

   /**
    * Clears the static image fields so the images can be reclaimed; paint must not run again until
    * loadImages has reloaded them.
    */
   public final void unloadImages() {
      NurseScreen.mouseImage = null;
      NurseScreen.moneyImage = null;
      NurseScreen.doctorImage = null;
      NurseScreen.patientImage = null;
      NurseScreen.gameMenuImage = null;
      NurseScreen.reputationImage = null;
      NurseScreen.number1Image = null;
      NurseScreen.number2Image = null;
      NurseScreen.functionMenuImage = null;
      NurseScreen.soundImage = null;
      NurseScreen.menuBackImage = null;
      NurseScreen.buy2Image = null;
      NurseScreen.saveSuccessImage = null;
      NurseScreen.illnessPadImage = null;
      NurseScreen.quiltImage = null;
      NurseScreen.nurseImage = null;
      NurseScreen.numberDigitsImage = null;
      NurseScreen.infoBackImage = null;
      NurseScreen.itemImage = null;
      NurseScreen.awardImage = null;
      NurseScreen.degree1Image = null;
      NurseScreen.degree2Image = null;
      NurseScreen.angelImage = null;
      NurseScreen.patientHeadImage = null;
      NurseScreen.womanImage = null;
      NurseScreen.arrow1Image = null;
      NurseScreen.arrow2Image = null;
      NurseScreen.specialHealImage = null;
      NurseScreen.healFailImage = null;
      NurseScreen.healSuccessImage = null;
      NurseScreen.addImage = null;
      NurseScreen.minusImage = null;
      NurseScreen.dateImage = null;
      NurseScreen.bed1Image = null;
      NurseScreen.bed2Image = null;
      NurseScreen.bg1Image = null;
      NurseScreen.backImage = null;
   }

   /**
    * Fills a random empty bed. It sets location 2 with a 30% chance (else 1), health 100,
    * an illness drawn from the unlocked ones, a portrait frame (progress 0..5), a body frame
    * (quantity 0..3) and a digit code. It does nothing once the tier's cap is reached: 3,
    * 4, 5 or 6 beds for tiers 1..4.
    */
   private void spawnPatient(int tier) {
      switch(tier) {
      case 1:
         if (this.occupiedBeds >= 3) {
            return;
         }
         break;
      case 2:
         if (this.occupiedBeds >= 4) {
            return;
         }
         break;
      case 3:
         if (this.occupiedBeds >= 5) {
            return;
         }
         break;
      case 4:
         if (this.occupiedBeds >= 6) {
            return;
         }
      }

      int slot;
      // Retries random slots until it finds an empty one (health -1). The tier caps above keep
      // occupiedBeds below 6, so this ends only while occupiedBeds matches the number of filled
      // slots. A tier outside 1..4 has no cap.
      do {
         if ((slot = super.owner.random.nextInt() % 6) < 0) {
            slot += 6;
         }
      } while(super.owner.slots[slot].health != -1);

      System.out.println(new StringBuffer().append("bed is ").append(slot).toString());
      int dice;
      // After the correction dice is 0..99; values 0..29 give location 2, the faster-draining kind
      // in updateBeds.
      if ((dice = super.owner.random.nextInt() % 100) < 0) {
         dice += 100;
      }

      if (dice < 30 && dice >= 0) {
         super.owner.slots[slot].location = 2;
      } else {
         super.owner.slots[slot].location = 1;
      }

      // bed records the slot's own index and is saved with the slot.
      super.owner.slots[slot].bed = slot;
      super.owner.slots[slot].health = 100;
      // Counted here, before the illness and code are chosen, so occupiedBeds already includes
      // this bed.
      ++this.occupiedBeds;
      int pick;
      // pick is 0..5 and is consumed by the walk over the unlocked illnesses below.
      if ((pick = super.owner.random.nextInt() % 6) < 0) {
         pick += 6;
      }

      // walk the unlocked illnesses, wrapping around, until the pick is used up
      int idx = 0;

      // Counts pick down only on unlocked illnesses, wrapping after index 5, so idx ends on the
      // pick-th unlocked entry counted from index 0. Example: unlocked {T,F,T,F,F,F} and pick 3
      // gives idx 0 (pick 2), idx 2 (pick 1), a wrap, then idx 0 (pick 0), so illness 0. A pick
      // of 0 skips the loop and always yields idx 0, whether or not it is unlocked. When pick is
      // nonzero, at least one flag must be true or this loop does not end.
      while(pick != 0) {
         if (super.owner.nurse.unlockedFlags[idx]) {
            --pick;
         }

         if (pick == 0) {
            break;
         }

         if (++idx >= 6) {
            idx = 0;
         }
      }

      super.owner.slots[slot].illness = idx;
      // Portrait frame 0..5, used by drawPatientScreen and drawSymbolPicker to slice
      // patientHeadImage.
      int prog;
      if ((prog = super.owner.random.nextInt() % 6) < 0) {
         prog += 6;
      }

      super.owner.slots[slot].progress = prog;
      int qty;
      // Body frame 0..3, used by drawGameScreen to slice the four-frame patientImage.
      if ((qty = super.owner.random.nextInt() % 4) < 0) {
         qty += 4;
      }

      super.owner.slots[slot].quantity = qty;
      // The code is reset here because buildPatientCode only appends to it.
      super.owner.slots[slot].code = "";
      // The code has count + 1 digits: 1..2 for illnesses 1 and 2 at any tier and for the others
      // at tier 1, and 1..3 for illnesses 0, 3, 4 and 5 above tier 1.
      switch(super.owner.slots[slot].illness) {
      case 0:
         int count;
         if (super.owner.nurse.tier == 1) {
            if ((count = super.owner.random.nextInt() % 2) < 0) {
               count += 2;
            }
         } else if ((count = super.owner.random.nextInt() % 3) < 0) {
            count += 3;
         }

         this.buildPatientCode(count + 1, 0, slot);
         break;
      case 1:
         if ((count = super.owner.random.nextInt() % 2) < 0) {
            count += 2;
         }

         this.buildPatientCode(count + 1, 1, slot);
         break;
      case 2:
         if ((count = super.owner.random.nextInt() % 2) < 0) {
            count += 2;
         }

         this.buildPatientCode(count + 1, 2, slot);
         break;
      case 3:
         if (super.owner.nurse.tier == 1) {
            if ((count = super.owner.random.nextInt() % 2) < 0) {
               count += 2;
            }
         } else if ((count = super.owner.random.nextInt() % 3) < 0) {
            count += 3;
         }

         this.buildPatientCode(count + 1, 3, slot);
         break;
      case 4:
         if (super.owner.nurse.tier == 1) {
            if ((count = super.owner.random.nextInt() % 2) < 0) {
               count += 2;
            }
         } else if ((count = super.owner.random.nextInt() % 3) < 0) {
            count += 3;
         }

         this.buildPatientCode(count + 1, 4, slot);
         break;
      case 5:
         if (super.owner.nurse.tier == 1) {
            if ((count = super.owner.random.nextInt() % 2) < 0) {
               count += 2;
            }
         } else if ((count = super.owner.random.nextInt() % 3) < 0) {
            count += 3;
         }

         this.buildPatientCode(count + 1, 5, slot);
      }

   }

   /**
    * Appends length characters of codeDigits[kind] to the slot's code, starting at a random offset
    * and wrapping, then rotates the result. The code must be "" on entry because characters are
    * only appended. kind is the illness index (the slot's illness), 0..5.
    */
   private void buildPatientCode(int length, int kind, int slot) {
      switch(kind) {
      case 0:
         int start;
         if ((start = super.owner.random.nextInt() % 3) < 0) {
            start += 3;
         }

         System.out.println(new StringBuffer().append("start is ").append(start).toString());

         // The index j + start wraps modulo 3, so the code is a cyclic run over characters 0..2 of
         // codeDigits[kind]. Example: start 2 and length 3 read indices 2, 0, 1. Length is at most 3
         // here, so the wrapped index never goes past 1. codeDigits[kind] needs at least 3 characters.
         for(int j = 0; j < length; ++j) {
            if (j + start >= 3) {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start - 3, j + start - 3 + 1)).toString();
            } else {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start, j + start + 1)).toString();
            }
         }
         break;
      case 1:
         if ((start = super.owner.random.nextInt() % 2) < 0) {
            start += 2;
         }

         // This wraps modulo 2. Kinds 1 and 2 always get length 1 or 2, so indices stay within
         // 0..1, and codeDigits[kind] needs at least 2 characters.
         for(int j = 0; j < length; ++j) {
            if (j + start >= 2) {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start - 2, j + start - 2 + 1)).toString();
            } else {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start, j + start + 1)).toString();
            }
         }
         break;
      case 2:
         if ((start = super.owner.random.nextInt() % 2) < 0) {
            start += 2;
         }

         for(int j = 0; j < length; ++j) {
            if (j + start >= 2) {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start - 2, j + start - 2 + 1)).toString();
            } else {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start, j + start + 1)).toString();
            }
         }
         break;
      case 3:
         if ((start = super.owner.random.nextInt() % 3) < 0) {
            start += 3;
         }

         for(int j = 0; j < length; ++j) {
            if (j + start >= 3) {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start - 3, j + start - 3 + 1)).toString();
            } else {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start, j + start + 1)).toString();
            }
         }
         break;
      case 4:
         if ((start = super.owner.random.nextInt() % 3) < 0) {
            start += 3;
         }

         for(int j = 0; j < length; ++j) {
            if (j + start >= 3) {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start - 3, j + start - 3 + 1)).toString();
            } else {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start, j + start + 1)).toString();
            }
         }
         break;
      case 5:
         if ((start = super.owner.random.nextInt() % 3) < 0) {
            start += 3;
         }

         for(int j = 0; j < length; ++j) {
            if (j + start >= 3) {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start - 3, j + start - 3 + 1)).toString();
            } else {
               super.owner.slots[slot].code = new StringBuffer().append(super.owner.slots[slot].code).append(MainCanvas.config.codeDigits[kind].substring(j + start, j + start + 1)).toString();
            }
         }
      }

      // rotate the code so that it starts after its last descending step
      if (super.owner.slots[slot].code.length() >= 2) {
         int split = -1;

         // split ends as the last j where digit j is greater than digit j + 1. Example: a code
         // "231" drops only at j 1, so head "23" and tail "1" give "123". Each character must be a
         // decimal digit, since parseInt throws NumberFormatException and nothing here catches it.
         for(int j = 0; j < super.owner.slots[slot].code.length() - 1; ++j) {
            if (Integer.parseInt(super.owner.slots[slot].code.substring(j, j + 1)) > Integer.parseInt(super.owner.slots[slot].code.substring(j + 1, j + 2))) {
               split = j;
            }
         }

         // A code with no descending step, including any code that is already ascending, is left
         // as built.
         if (split != -1) {
            String head = super.owner.slots[slot].code.substring(0, split + 1);
            String tail = super.owner.slots[slot].code.substring(split + 1, super.owner.slots[slot].code.length());
            super.owner.slots[slot].code = "";
            super.owner.slots[slot].code = new StringBuffer().append(tail).append(head).toString();
         }
      }

   }

   /**
    * Draws frame index of a four-frame arrow strip by clipping to one frame and shifting the image
    * left by index frame widths, then restores the full-screen clip. arrow2Image is cut with
    * arrow1Image's frame width, so the two strips must be the same size.
    */
   private static void drawArrow(int index, boolean left, int x, int y, Graphics graphics) {
      int frameWidth = NurseScreen.arrow1Image.getWidth() / 4;
      graphics.setClip(x, y, frameWidth, NurseScreen.arrow1Image.getHeight());
      if (left) {
         graphics.drawImage(NurseScreen.arrow1Image, x - index * frameWidth, y, 0);
      } else {
         graphics.drawImage(NurseScreen.arrow2Image, x - index * frameWidth, y, 0);
      }

      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Lays pattern out in a grid of cell columns inside w by h, one symbol centred per cell, then
    * draws typedText over the same cells with the second image set. Arrows U, D, L and R use arrow
    * frames 0, 1, 2 and 3, and digits come from a ten-frame number strip.
    */
   private void drawSequence(Graphics graphics, int x, int y, int w, int h, int cell) {
      int length = this.pattern.length();
      int typedLength = this.typedText.length();
      // rows is the ceiling of length / cell. Example: 40 symbols in 8 columns give 5 rows, and h
      // 118 gives rows of 23 pixels. An empty pattern gives rows 0, and h / rows then throws
      // ArithmeticException.
      int rows = (length + cell - 1) / cell;
      int cellW = w / cell;
      int cellH = h / rows;
      int offX = (cellW - NurseScreen.arrow1Image.getWidth() / 4) / 2;
      int offY = (cellH - NurseScreen.arrow1Image.getHeight()) / 2;
      int digitX = (cellW - NurseScreen.number2Image.getWidth() / 10) / 2;
      int digitY = (cellH - NurseScreen.number2Image.getHeight()) / 2;

      int k;
      String s1;
      int dir;
      // Symbol k sits in column k % cell and row k / cell; the same arithmetic places typed symbol
      // k over it in the second loop.
      for(k = 0; k < length; ++k) {
         if (!(s1 = this.pattern.substring(k, k + 1)).equals("R")) {
            if (s1.equals("L")) {
               dir = 2;
            } else if (s1.equals("D")) {
               dir = 1;
            } else {
               if (!s1.equals("U")) {
                  DrawHelper.drawDigits(Integer.parseInt(s1), x + digitX + k % cell * cellW, y + digitY + k / cell * cellH, graphics, NurseScreen.number2Image, 10);
                  continue;
               }

               dir = 0;
            }
         } else {
            dir = 3;
         }

         drawArrow(dir, true, x + offX + k % cell * cellW, y + offY + k / cell * cellH, graphics);
      }

      for(k = 0; k < typedLength; ++k) {
         if (!(s1 = this.typedText.substring(k, k + 1)).equals("R")) {
            if (s1.equals("L")) {
               dir = 2;
            } else if (s1.equals("D")) {
               dir = 1;
            } else {
               if (!s1.equals("U")) {
                  DrawHelper.drawDigits(Integer.parseInt(s1), x + digitX + k % cell * cellW, y + digitY + k / cell * cellH, graphics, NurseScreen.number1Image, 10);
                  continue;
               }

               dir = 0;
            }
         } else {
            dir = 3;
         }

         drawArrow(dir, false, x + offX + k % cell * cellW, y + offY + k / cell * cellH, graphics);
      }

   }

   /**
    * Draws the ward: six beds in two rows of three 80-pixel columns, each occupied bed with its
    * body frame and health bar, then the date, money, reputation and the nurse, who stands at the
    * selected bed or near the right edge when none is selected.
    */
   private void drawGameScreen(Graphics graphics) {
      graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
      int nurseHalfW = NurseScreen.nurseImage.getWidth() / 2;
      int nurseH = NurseScreen.nurseImage.getHeight();
      int patientFrameW = NurseScreen.patientImage.getWidth() / 4;
      int patientFrameH = NurseScreen.patientImage.getHeight();
      int barW = NurseScreen.degree2Image.getWidth();
      int barH = NurseScreen.degree2Image.getHeight();
      int menuY = 320 - NurseScreen.bg1Image.getHeight();
      int dateX = 240 - NurseScreen.dateImage.getWidth();
      // The label is right-aligned at 16 pixels per character with a 2-pixel margin and drawn near
      // the bottom at y 304.
      int titleX = 240 - "＃键功能菜单".length() * 16 - 2;
      int moneyY = 10 + NurseScreen.moneyImage.getHeight();
      int moneyDigitX = 10 + NurseScreen.moneyImage.getWidth() - NurseScreen.number1Image.getWidth() / 10;
      int repDigitX = 10 + NurseScreen.reputationImage.getWidth() - NurseScreen.number1Image.getWidth() / 10;
      int repDigitY = moneyY;
      int date1X = dateX + 31;
      int date2X = dateX + 65;
      int date3X = dateX + 96;
      int topY = 10 + NurseScreen.dateImage.getHeight();
      int bottomH;
      // bottomH is the space below the date bar, and each of the two bed rows gets half of it.
      int bedRowGap = (bottomH = 320 - topY - NurseScreen.dateImage.getHeight()) / 2;
      int bedBaseX;
      // bedBaseX centres the two bed halves inside one 80-pixel column, and bed2BaseX starts the
      // second half where the first ends.
      int bed2BaseX = (bedBaseX = (80 - NurseScreen.bed1Image.getWidth() - NurseScreen.bed2Image.getWidth()) / 2) + NurseScreen.bed1Image.getWidth();
      int carryX = bedBaseX + NurseScreen.bed1Image.getWidth() / 2 - nurseHalfW / 2;
      int carryY = 5 + NurseScreen.bed1Image.getHeight();
      int quiltBaseX = bedBaseX + 18;
      int degreeBaseX = bedBaseX + 8;
      int patientBaseX = bedBaseX + 13;
      int nurseX = 240 - nurseHalfW;
      int nurseY = bottomH / 2 + topY - nurseH;
      graphics.drawString("＃键功能菜单", titleX, 304, 0);

      for(int slot = 0; slot < 6; ++slot) {
         int col = slot % 3;
         int row = slot / 3;
         int bedX = 0 + bedBaseX + col * 80;
         int bedY = topY + 5 + row * bedRowGap;
         int bed2X = 0 + bed2BaseX + col * 80;
         int bed2Y = topY + 5 + row * bedRowGap;
         int quiltX = 0 + quiltBaseX + col * 80;
         int quiltY = topY + 66 + row * bedRowGap;
         graphics.drawImage(NurseScreen.bed1Image, bedX, bedY, 0);
         graphics.drawImage(NurseScreen.bed2Image, bed2X, bed2Y, 0);
         // Each bed shows its own slot number, drawn from the six-frame digit strip.
         DrawHelper.drawDigits(slot, quiltX, quiltY, graphics, NurseScreen.numberDigitsImage, 6);
         graphics.setClip(0, 0, 240, 320);
         // Only occupied slots draw a patient and health bar; empty beds show the bed and number
         // only.
         if (super.owner.slots[slot].health != -1) {
            int degX = 0 + degreeBaseX + col * 80;
            int degY = topY + 33 + row * bedRowGap;
            int patX = 0 + patientBaseX + col * 80;
            int patY = topY + 14 + row * bedRowGap;
            int frame = super.owner.slots[slot].quantity;
            graphics.drawImage(NurseScreen.quiltImage, degX, degY, 0);
            graphics.setClip(patX, patY, patientFrameW, patientFrameH);
            graphics.drawImage(NurseScreen.patientImage, patX - patientFrameW * frame, patY, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(NurseScreen.degree1Image, bedX, bedY, 0);
            // The health bar is clipped to health percent of its width. The 100 set by
            // spawnPatient gives a full bar, and 50 gives half.
            graphics.setClip(bedX, bedY + 1, barW * super.owner.slots[slot].health / 100, barH);
            graphics.drawImage(NurseScreen.degree2Image, bedX, bedY + 1, 0);
            graphics.setClip(0, 0, 240, 320);
         }
      }

      graphics.drawImage(NurseScreen.dateImage, dateX, 10, 0);
      graphics.drawImage(NurseScreen.bg1Image, 0, menuY, 0);
      graphics.drawImage(NurseScreen.moneyImage, 10, 10, 0);
      graphics.drawImage(NurseScreen.reputationImage, 10, moneyY, 0);
      DrawHelper.drawDigits(super.owner.startDate.year, date1X, 20, graphics, NurseScreen.number1Image, 10);
      DrawHelper.drawDigits(super.owner.startDate.month, date2X, 20, graphics, NurseScreen.number1Image, 10);
      DrawHelper.drawDigits(super.owner.startDate.day, date3X, 20, graphics, NurseScreen.number1Image, 10);
      DrawHelper.drawDigits(super.owner.nurse.money, moneyDigitX, 10, graphics, NurseScreen.number2Image, 10);
      DrawHelper.drawDigits(super.owner.nurse.reputation, repDigitX, repDigitY, graphics, NurseScreen.number2Image, 10);
      // A selectedBed outside 0..5, including the -1 start value, draws the nurse at rest.
      if (this.selectedBed >= 0 && this.selectedBed <= 5) {
         int col = this.selectedBed % 3;
         int row = this.selectedBed / 3;
         int x = 0 + col * 80 + carryX;
         int y = topY + row * bedRowGap + carryY;
         graphics.setClip(x, y, nurseHalfW, nurseH);
         // nurseImage holds two frames side by side; shifting by nurseHalfW shows the second frame
         // at a bed, and the rest pose below shows the first.
         graphics.drawImage(NurseScreen.nurseImage, x - nurseHalfW, y, 0);
         graphics.setClip(0, 0, 240, 320);
      } else {
         graphics.setClip(nurseX, nurseY, nurseHalfW, nurseH);
         graphics.drawImage(NurseScreen.nurseImage, nurseX, nurseY, 0);
         graphics.setClip(0, 0, 240, 320);
      }

   }

   private void drawTreatmentGame(Graphics graphics) {
      // isRunning true adds the symbol grid and the treatmentTime gauge to the shared layout.
      this.drawPatientScreen(graphics, 10, 10, true);
      if (this.actionReady) {
         // pendingAction is raised only here, after actionReady. This makes update case 25 wait
         // for a painted frame before it finishes.
         this.pendingAction = true;
      }

   }

   /**
    * itemImage is a strip of 15 frames and index picks one. Index -1 places the strip just right
    * of the clip, so nothing is drawn.
    */
   private static void drawItemIcon(int index, int x, int y, Graphics graphics) {
      int frameWidth = NurseScreen.itemImage.getWidth() / 15;
      graphics.setClip(x, y, frameWidth, NurseScreen.itemImage.getHeight());
      graphics.drawImage(NurseScreen.itemImage, x - index * frameWidth, y, 0);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * The upper 3x3 grid shows digits 1..9 in reading order, with the same icon map as
    * drawInputScreen. The lower 3x2 grid shows keys 1..6 with the illness icons used in
    * drawSymbolPicker, so key k picks illness k - 1.
    */
   private void drawKeypad(Graphics graphics, boolean upper, int x, int y) {
      int keyW;
      int keyH;
      if (upper) {
         keyW = NurseScreen.buy2Image.getWidth() / 3;
         keyH = NurseScreen.buy2Image.getHeight() / 3;
         drawItemIcon(7, x, y, graphics);
         drawItemIcon(6, x + keyW, y, graphics);
         drawItemIcon(8, x + 2 * keyW, y, graphics);
         drawItemIcon(2, x, y + keyH, graphics);
         drawItemIcon(9, x + keyW, y + keyH, graphics);
         drawItemIcon(14, x + 2 * keyW, y + keyH, graphics);
         drawItemIcon(10, x, y + 2 * keyH, graphics);
         drawItemIcon(13, x + keyW, y + 2 * keyH, graphics);
         drawItemIcon(11, x + 2 * keyW, y + 2 * keyH, graphics);
      } else {
         // The lower pad's cells are a third of illnessPadImage wide and half of it high, giving
         // the 3x2 grid.
         keyW = NurseScreen.illnessPadImage.getWidth() / 3;
         keyH = NurseScreen.illnessPadImage.getHeight() / 2;
         drawItemIcon(0, x, y, graphics);
         drawItemIcon(3, x + keyW, y, graphics);
         drawItemIcon(4, x + 2 * keyW, y, graphics);
         drawItemIcon(12, x, y + keyH, graphics);
         drawItemIcon(5, x + keyW, y + keyH, graphics);
         drawItemIcon(1, x + 2 * keyW, y + keyH, graphics);
      }

   }

   /**
    * Shows the illness choice for the selected bed. Its text box is sized from
    * config.illnessPickerText.
    */
   private void drawSymbolPicker(Graphics graphics) {
      int t2 = super.owner.nurse.money;
      int t1 = super.owner.nurse.reputation;
      graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
      int moneyY;
      // rowY is the top of the portrait and pad row, 10 pixels below the reputation icon.
      int rowY = (moneyY = 10 + NurseScreen.moneyImage.getHeight()) + NurseScreen.reputationImage.getHeight() + 10;
      int portraitW = NurseScreen.patientHeadImage.getWidth() / 7;
      int portraitH = NurseScreen.patientHeadImage.getHeight();
      int panelW = 220 - NurseScreen.illnessPadImage.getWidth();
      int headerH = portraitH + 6;
      int portraitFrame = super.owner.slots[super.owner.treatedBed].progress;
      int portraitX = 10 + (panelW - portraitW) / 2;
      int portraitY = rowY;
      int adX = 10 + panelW;
      int adY = rowY;
      int digitX1;
      int digitX2 = digitX1 = 10 + NurseScreen.moneyImage.getWidth() - 10;
      int digitY = 10 + NurseScreen.moneyImage.getHeight();
      // titleTextY takes the pad's left x and boxX the y just below the pad; both place the lower
      // text box.
      int titleTextY = adX;
      int boxX = adY + NurseScreen.illnessPadImage.getHeight();
      int bannerX = adX + 3;
      int bannerY = adY + 3;
      int buyW = NurseScreen.buy2Image.getWidth();
      int bottomBoxH = 320 - boxX - NurseScreen.backImage.getHeight();
      int textY = rowY + headerH;
      int textW = panelW;
      // textH runs from under the portrait to the bottom of the lower box, so the white panel on
      // the left matches the height of the pad and box together.
      int textH = boxX + bottomBoxH - rowY - headerH;
      int iconX = (textW - NurseScreen.itemImage.getWidth() / 15) / 2 + 10;
      int iconY = (textH - NurseScreen.itemImage.getHeight()) / 2 + textY;
      int angelX = titleTextY + buyW / 2;
      int angelY = boxX + bottomBoxH - 9;
      // Characters are laid out in 16-pixel cells inside the box minus its border.
      this.charsPerLine = (buyW - 6) / 16;
      this.linesPerPage = (bottomBoxH - 8) / 16;
      String text;
      int length = (text = MainCanvas.config.illnessPickerText).length();
      // When the text fills fewer than linesPerPage - 1 lines, the page shrinks to the text's own
      // line count and scrolling stops. Example: 12 characters per line, 5 lines and a
      // 30-character text give 4 * 12 = 48 > 30, so the page becomes 3 lines.
      if ((this.linesPerPage - 1) * this.charsPerLine > length) {
         this.linesPerPage = (length + this.charsPerLine - 1) / this.charsPerLine;
         this.canScroll = false;
      }

      int titleTextX = titleTextY + (buyW - this.charsPerLine * 16) / 2;
      int titleTextStartY = boxX + (bottomBoxH - 7 - this.linesPerPage * 16) / 2;
      graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
      graphics.drawImage(NurseScreen.moneyImage, 10, 10, 0);
      graphics.drawImage(NurseScreen.reputationImage, 10, moneyY, 0);
      DrawHelper.drawDigits(t2, digitX1, 10, graphics, NurseScreen.number2Image, 10);
      DrawHelper.drawDigits(t1, digitX2, digitY, graphics, NurseScreen.number2Image, 10);
      DrawHelper.drawFramedRect(graphics, 10, rowY, panelW, headerH, GameData.mode, GameData.colorShadow, GameData.colorShadow);
      graphics.setClip(portraitX, portraitY, portraitW, portraitH);
      graphics.drawImage(NurseScreen.patientHeadImage, portraitX - portraitW * portraitFrame, portraitY, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(NurseScreen.illnessPadImage, adX, adY, 0);
      DrawHelper.drawFramedRect(graphics, titleTextY, boxX, buyW, bottomBoxH, GameData.mode, GameData.colorShadow, GameData.colorPanel);
      this.drawKeypad(graphics, false, bannerX, bannerY);
      DrawHelper.drawFramedRect(graphics, 10, textY, textW, textH, GameData.mode, GameData.colorShadow, GameData.colorWhite);
      int duration;
      int symbol;
      // Maps the illness to the icon on key illness + 1 of the lower pad; for example illness 3
      // uses icon 12, the first cell of the second row, which is key 4. An illness outside 0..5
      // draws nothing.
      switch(duration = super.owner.slots[super.owner.treatedBed].illness) {
      case 0:
         symbol = 0;
         break;
      case 1:
         symbol = 3;
         break;
      case 2:
         symbol = 4;
         break;
      case 3:
         symbol = 12;
         break;
      case 4:
         symbol = 5;
         break;
      case 5:
         symbol = 1;
         break;
      default:
         symbol = -1;
      }

      drawItemIcon(symbol, iconX, iconY, graphics);
      // The page shows characters from scrollOffset lines in, up to linesPerPage lines.
      int start = this.scrollOffset * this.charsPerLine;
      int end = (this.scrollOffset + this.linesPerPage) * this.charsPerLine;

      for(int pos = start; pos < end; ++pos) {
         if (pos < length) {
            graphics.drawChar(text.charAt(pos), titleTextX + (pos - start) % this.charsPerLine * 16, titleTextStartY + (pos - start) / this.charsPerLine * 16, 0);
         }

         // The more-text marker shows while characters remain beyond the next line and scrolling
         // is on; it is drawn inside the loop, repeatedly at the same spot.
         if (pos < MainCanvas.config.illnessPickerText.length() - this.charsPerLine && this.canScroll) {
            graphics.drawImage(NurseScreen.angelImage, angelX, angelY, 0);
         }
      }

   }

   /**
    * Draws the sound panel centred with the cursor on the left option for soundOn 0 and on the
    * right for 1. Any exception while drawing is only printed.
    */
   private void drawSettings(Graphics graphics) {
      try {
         int soundW = NurseScreen.soundImage.getWidth();
         int soundY = (320 - NurseScreen.soundImage.getHeight()) / 2;
         int soundX = (240 - soundW) / 2;
         graphics.drawImage(NurseScreen.soundImage, soundX, soundY, 0);
         if (this.soundOn == 0) {
            graphics.drawImage(NurseScreen.mouseImage, soundX + 17, soundY + 68, 0);
         } else {
            graphics.drawImage(NurseScreen.mouseImage, soundX + 97, soundY + 68, 0);
         }
      } catch (Exception ce) {
         System.out.println(new StringBuffer().append(ce.toString()).append("in drawSettingUI").toString());
      }

   }

   /**
    * Draws one icon per code digit, spaced textH / length apart, so the code must not be empty.
    * If any digit from matchIndex on has no stock, it shows the outOfStockText message and the back
    * image and sets outOfStock; otherwise it shows the codeEntryText.
    */
   private void drawInputScreen(Graphics graphics) {
      this.drawPatientScreen(graphics, 10, 10, false);
      int moneyY;
      int rowY = (moneyY = 10 + NurseScreen.moneyImage.getHeight()) + NurseScreen.reputationImage.getHeight() + 10;
      int portraitH = NurseScreen.patientHeadImage.getHeight();
      int panelW = 220 - NurseScreen.buy2Image.getWidth();
      int headerH = portraitH + 6;
      int bx = 10 + panelW;
      int bannerTop = rowY;
      int boxX = bx;
      int boxY = bannerTop + NurseScreen.buy2Image.getHeight();
      int boxW = NurseScreen.buy2Image.getWidth();
      int boxH = 320 - boxY - NurseScreen.backImage.getHeight();
      String title;
      // The bed's code drives the icon column; its length divides textH below, so it must not be
      // empty.
      int length = (title = super.owner.slots[super.owner.treatedBed].code).length();
      this.charsPerLine = (boxW - 8) / 16;
      this.linesPerPage = (boxH - 8) / 16;
      int textY = rowY + headerH;
      int textW = panelW;
      int textH = boxY + boxH - rowY - headerH;
      int iconX = 10 + (textW - NurseScreen.itemImage.getWidth() / 15) / 2;
      // Icons are spaced textH / length apart and centred in their band. Example: textH 120 and a
      // 3-digit code place icons 40 pixels apart.
      int iconY = textY + (textH / length - NurseScreen.itemImage.getHeight()) / 2;

      for(int line = 0; line < length; ++line) {
         int icon = 0;
         // Digits 1..9 map to the icon in the same cell of the upper keypad, so each icon shows
         // which key to press. A digit outside 1..9 keeps icon 0.
         switch(Integer.parseInt(title.substring(line, line + 1))) {
         case 1:
            icon = 7;
            break;
         case 2:
            icon = 6;
            break;
         case 3:
            icon = 8;
            break;
         case 4:
            icon = 2;
            break;
         case 5:
            icon = 9;
            break;
         case 6:
            icon = 14;
            break;
         case 7:
            icon = 10;
            break;
         case 8:
            icon = 13;
            break;
         case 9:
            icon = 11;
         }

         drawItemIcon(icon, iconX, iconY + line * textH / length, graphics);
      }

      String expected;
      int expectedLength = (expected = super.owner.slots[super.owner.treatedBed].code).length();

      // a remaining symbol without stock shows the out-of-stock text and the back button
      for(int k = this.matchIndex; k < expectedLength; ++k) {
         if (super.owner.nurse.itemStock[Integer.parseInt(expected.substring(k, k + 1)) - 1] <= 0) {
            int start = this.scrollOffset * this.charsPerLine;
            int end = (this.scrollOffset + this.linesPerPage) * this.charsPerLine;
            String outOfStockText;
            int length2 = (outOfStockText = MainCanvas.config.outOfStockText).length();
            if ((this.linesPerPage - 1) * this.charsPerLine > length2) {
               this.linesPerPage = (length2 + this.charsPerLine - 1) / this.charsPerLine;
            }

            int titleTextX = boxX + (boxW - this.charsPerLine * 16) / 2;
            int titleTextStartY = boxY + (boxH - this.linesPerPage * 16) / 2;

            for(int pos = start; pos < end; ++pos) {
               if (pos < length2) {
                  // x uses pos % charsPerLine; that equals the column on the page because start is
                  // a multiple of charsPerLine.
                  graphics.drawChar(outOfStockText.charAt(pos), titleTextX + pos % this.charsPerLine * 16, titleTextStartY + (pos - this.scrollOffset * this.charsPerLine) / this.charsPerLine * 16, 0);
               }

               if (pos < length2 - this.charsPerLine) {
                  int angelX = boxX + boxW / 2;
                  graphics.drawImage(NurseScreen.angelImage, angelX, boxY + boxH - 9, 0);
               }
            }

            graphics.drawImage(NurseScreen.backImage, 240 - NurseScreen.backImage.getWidth(), 320 - NurseScreen.backImage.getHeight(), 0);
            // handleKey state 21 reads this flag to allow leaving with -7 and to choose the scroll
            // bound.
            this.outOfStock = true;
            return;
         }
      }

      this.outOfStock = false;
      int start = this.scrollOffset * this.charsPerLine;
      int end = (this.scrollOffset + this.linesPerPage) * this.charsPerLine;
      String versionText;
      int versionLength = (versionText = MainCanvas.config.codeEntryText).length();

      for(int pos = start; pos < end; ++pos) {
         if (pos < versionLength) {
            char charAt = versionText.charAt(pos);
            int titleTextX = boxX + (boxW - this.charsPerLine * 16) / 2;
            int titleTextStartY = boxY + (boxH - this.linesPerPage * 16) / 2;
            graphics.drawChar(charAt, titleTextX + pos % this.charsPerLine * 16, titleTextStartY + (pos - this.scrollOffset * this.charsPerLine) / this.charsPerLine * 16, 0);
         }

         if (pos < versionLength - this.charsPerLine) {
            int angelX = boxX + boxW / 2;
            graphics.drawImage(NurseScreen.angelImage, angelX, boxY + boxH - 9, 0);
         }
      }

   }

   /**
    * The gauge width is countdown / sessionTime of the full bar. A raised actionReady moves to the
    * result popup from here.
    */
   private void drawHealGame(Graphics graphics) {
      graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
      int width = NurseScreen.specialHealImage.getWidth();
      int height = NurseScreen.specialHealImage.getHeight();
      int healX = (240 - width) / 2;
      int healY = (320 - height) / 2;
      graphics.drawImage(NurseScreen.specialHealImage, healX, healY, 0);
      int gaugeX = 19 + healX;
      int gaugeY = 49 + healY;
      int barX = healX + 97;
      int barY = healY + 23;
      // The grid is 8 columns in a 153 by 118 area inside specialHealImage; the exam screen in
      // paint uses the same layout.
      this.drawSequence(graphics, gaugeX, gaugeY, 153, 118, 8);
      graphics.drawImage(NurseScreen.degree1Image, barX, barY, 0);
      graphics.setClip(barX, barY + 1, NurseScreen.degree2Image.getWidth() * NurseScreen.countdown / NurseScreen.sessionTime, NurseScreen.degree2Image.getHeight());
      graphics.drawImage(NurseScreen.degree2Image, barX, barY + 1, 0);
      graphics.setClip(0, 0, 240, 320);
      if (this.actionReady) {
         this.subState = 24;
         this.state = 26;
         this.actionReady = false;
      }

   }

   /**
    * Draws the shared treatment layout at origin x, y: money and reputation, the patient's
    * portrait frame (the slot's progress), the upper keypad on buy2Image, a box below it and a
    * white text panel. isRunning adds the symbol grid in that box and a gauge of countdown /
    * treatmentTime.
    */
   private void drawPatientScreen(Graphics graphics, int x, int y, boolean isRunning) {
      int t2 = super.owner.nurse.money;
      int t1 = super.owner.nurse.reputation;
      graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
      int moneyX = x;
      int detailY = y;
      int reputationX = x;
      int reputationY = y + NurseScreen.moneyImage.getHeight();
      int prescX = x;
      int rowY = reputationY + NurseScreen.reputationImage.getHeight() + 10;
      int portraitW = NurseScreen.patientHeadImage.getWidth() / 7;
      int portraitH = NurseScreen.patientHeadImage.getHeight();
      // panelW is the room left of the keypad, with margin x on both screen edges.
      int panelW = 240 - 2 * x - NurseScreen.buy2Image.getWidth();
      int headerH = portraitH + 6;
      int portraitFrame = super.owner.slots[super.owner.treatedBed].progress;
      int portraitX = x + (panelW - portraitW) / 2;
      int portraitY = rowY;
      int adX = prescX + panelW;
      int adY = rowY;
      int digitX1 = moneyX + NurseScreen.moneyImage.getWidth() - 10;
      int digitY = detailY;
      int digitX2 = digitX1;
      int digitY1 = digitY + NurseScreen.moneyImage.getHeight();
      int boxX = adX;
      int boxY = adY + NurseScreen.buy2Image.getHeight();
      int bannerX = adX + 3;
      int bannerY = adY + 3;
      int buyW = NurseScreen.buy2Image.getWidth();
      int boxH = 320 - boxY - NurseScreen.backImage.getHeight();
      int textX = prescX;
      int textY = rowY + headerH;
      int textW = panelW;
      int textH = boxY + boxH - rowY - headerH;
      graphics.drawImage(NurseScreen.moneyImage, moneyX, detailY, 0);
      graphics.drawImage(NurseScreen.reputationImage, reputationX, reputationY, 0);
      DrawHelper.drawDigits(t2, digitX1, digitY, graphics, NurseScreen.number2Image, 10);
      DrawHelper.drawDigits(t1, digitX2, digitY1, graphics, NurseScreen.number2Image, 10);
      DrawHelper.drawFramedRect(graphics, prescX, rowY, panelW, headerH, GameData.mode, GameData.colorShadow, GameData.colorShadow);
      graphics.setClip(portraitX, portraitY, portraitW, portraitH);
      graphics.drawImage(NurseScreen.patientHeadImage, portraitX - portraitW * portraitFrame, portraitY, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(NurseScreen.buy2Image, adX, adY, 0);
      DrawHelper.drawFramedRect(graphics, boxX, boxY, buyW, boxH, GameData.mode, GameData.colorShadow, GameData.colorPanel);
      this.drawKeypad(graphics, true, bannerX, bannerY);
      DrawHelper.drawFramedRect(graphics, textX, textY, textW, textH, GameData.mode, GameData.colorShadow, GameData.colorWhite);
      if (isRunning) {
         int degreeW = NurseScreen.degree1Image.getWidth();
         int barFullW = NurseScreen.degree2Image.getWidth();
         int barH = NurseScreen.degree2Image.getHeight();
         // The gauge width is countdown / treatmentTime of the full bar. Example: treatmentTime
         // 200 and countdown 50 give a quarter bar.
         int barW = barFullW * NurseScreen.countdown / MainCanvas.config.treatmentTime;
         int degX = 240 - degreeW - 10;
         int degY = reputationY;
         this.drawSequence(graphics, boxX + 3, boxY + 3, buyW - 6, boxH - 6, 5);
         graphics.drawImage(NurseScreen.degree1Image, degX, degY, 0);
         graphics.setClip(degX, degY, barW, barH);
         graphics.drawImage(NurseScreen.degree2Image, degX, degY, 0);
         graphics.setClip(0, 0, 240, 320);
      }

   }

   /**
    * Builds the 40-symbol sequence for state 16. countdown starts at examTime, which the state 16
    * gauge divides by.
    */
   private void initPattern() {
      this.pattern = "";
      this.typedText = "";

      for(int i = 0; i < 40; ++i) {
         this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
      }

      NurseScreen.sessionTime = MainCanvas.config.prescriptionTimes[0];
      NurseScreen.countdown = MainCanvas.config.examTime;
   }

   /**
    * Builds the treatment sequence. Tier 1 gets 4 arrows. Tier 2 gets 6 symbols, with full-set
    * symbols at 0 and 3. Tier 3 gets 8 symbols, alternating full-set and arrows. Tier 4 gets 10
    * full-set symbols. Any other tier keeps the previous pattern. countdown starts at treatmentTime,
    * the divisor of the gauge in drawPatientScreen.
    */
   private void setupPatternForLevel() {
      switch(super.owner.nurse.tier) {
      case 1:
         this.pattern = "";

         for(int i = 0; i < 4; ++i) {
            this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
         }
         break;
      case 2:
         this.pattern = "";

         for(int i = 0; i < 6; ++i) {
            if (i % 3 == 0) {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
            } else {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
            }
         }
         break;
      case 3:
         this.pattern = "";

         for(int i = 0; i < 8; ++i) {
            if (i % 2 == 0) {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
            } else {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
            }
         }
         break;
      case 4:
         this.pattern = "";

         for(int i = 0; i < 10; ++i) {
            this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
         }
      }

      NurseScreen.countdown = MainCanvas.config.treatmentTime;
   }

   /**
    * Returns one sequence symbol. With digit true, roll 0..12 gives U, the digits 1..9, then D, L
    * and R, so each arrow has chance 1/13 and the digits 9/13 together; with digit false each
    * arrow has chance 1/4.
    */
   private String randomSymbol(boolean digit) {
      String result = "";
      int roll;
      if (digit) {
         if ((roll = super.owner.random.nextInt() % 13) < 0) {
            roll += 13;
         }

         switch(roll) {
         case 0:
            result = "U";
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            result = Integer.toString(roll);
            break;
         case 10:
            result = "D";
            break;
         case 11:
            result = "L";
            break;
         case 12:
            result = "R";
         }
      } else {
         if ((roll = super.owner.random.nextInt() % 4) < 0) {
            roll += 4;
         }

         switch(roll) {
         case 0:
            result = "U";
            break;
         case 1:
            result = "D";
            break;
         case 2:
            result = "L";
            break;
         case 3:
            result = "R";
         }
      }

      return result;
   }

   /**
    * tier decides how many of the 15 picks can come up: 3, 9, 13 or 15. Picks 0..2 give 20 arrows,
    * 3..8 give 25 symbols, 9..12 give 30 and 13..14 give 35, each with its own time from
    * prescriptionTimes. Example: at tier 2 pick is 0..8, so a 20-arrow prescription has chance 3/9. A tier
    * outside 1..4 leaves t2 at 0, and the modulo throws ArithmeticException. selectedPrescription
    * indexes prescriptionRewards, which needs an entry for every possible pick.
    */
   private void generatePrescription() {
      int t2 = 0;
      switch(super.owner.nurse.tier) {
      case 1:
         t2 = 3;
         break;
      case 2:
         t2 = 9;
         break;
      case 3:
         t2 = 13;
         break;
      case 4:
         t2 = 15;
      }

      int pick;
      if ((pick = super.owner.random.nextInt() % t2) < 0) {
         pick += t2;
      }

      int i;
      if (pick >= 0 && pick < 3) {
         this.pattern = "";

         for(i = 0; i < 20; ++i) {
            this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
         }

         NurseScreen.sessionTime = MainCanvas.config.prescriptionTimes[0];
      } else if (pick >= 3 && pick < 9) {
         this.pattern = "";

         for(i = 0; i < 25; ++i) {
            // In the 25-symbol form positions 0, 8, 16 and 24 are arrows and the rest come from
            // the full set.
            if (i % 8 == 0) {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
            } else {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
            }
         }

         NurseScreen.sessionTime = MainCanvas.config.prescriptionTimes[1];
      } else if (pick >= 9 && pick < 13) {
         this.pattern = "";

         for(i = 0; i < 30; ++i) {
            // In the 30-symbol form every fifth position (0, 5 .. 25) is an arrow.
            if (i % 5 == 0) {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
            } else {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
            }
         }

         NurseScreen.sessionTime = MainCanvas.config.prescriptionTimes[2];
      } else if (pick >= 13 && pick < 15) {
         this.pattern = "";

         for(i = 0; i < 35; ++i) {
            // In the 35-symbol form even positions are arrows and odd positions come from the full
            // set.
            if (i % 2 == 0) {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(false)).toString();
            } else {
               this.pattern = new StringBuffer().append(this.pattern).append(this.randomSymbol(true)).toString();
            }
         }

         NurseScreen.sessionTime = MainCanvas.config.prescriptionTimes[3];
      }

      this.selectedPrescription = pick;
      // The timed game in state 24 starts with countdown full, so its gauge starts at full width.
      NurseScreen.countdown = NurseScreen.sessionTime;
   }

   /**
    * Dispatches by state. Codes 49..57 are the digit keys 1..9 (action - 48 gives the digit), and
    * 35 is '#'. When isDigitOrStar returns -1, lastAction is reused.
    */
   public final void handleKey(int keyCode) {
      int action;
      if ((action = DrawHelper.isDigitOrStar(keyCode)) == -1) {
         action = this.lastAction;
      }

      switch(this.state) {
      case 0:
         // Values 1, 2, 5, 6 and 8 match the MIDP Canvas game actions UP, LEFT, RIGHT, DOWN and
         // FIRE. Here keys 1..6 only choose a bed (selectedBed 0..5), and FIRE opens it through
         // selectBed, which ignores empty beds.
         switch(action) {
         case -6:
            this.mainMenuCursor = 0;
            this.state = 2;
            break;
         case 8:
            this.selectBed(this.selectedBed);
            break;
         case 35:
            this.menuIndex = 0;
            this.state = 3;
            break;
         case 49:
            this.selectedBed = 0;
            break;
         case 50:
            this.selectedBed = 1;
            break;
         case 51:
            this.selectedBed = 2;
            break;
         case 52:
            this.selectedBed = 3;
            break;
         case 53:
            this.selectedBed = 4;
            break;
         case 54:
            this.selectedBed = 5;
            break;
         default:
            break;
         }
         return;
      case 1:
         switch(action) {
         // The save popup (state 1) closes back to the ward.
         case -6:
         case 8:
            this.state = 0;
            break;
         default:
            break;
         }
         return;
      case 2:
         switch(action) {
         case -7:
            this.state = 0;
            break;
         case -6:
         case 8:
            this.onMainMenuSelect(this.mainMenuCursor);
            break;
         // UP and DOWN move the cursor with wrap-around over the six main-menu entries.
         case 1:
            --this.mainMenuCursor;
            if (this.mainMenuCursor < 0) {
               this.mainMenuCursor = 5;
            }
            break;
         case 6:
            ++this.mainMenuCursor;
            if (this.mainMenuCursor > 5) {
               this.mainMenuCursor = 0;
            }
            break;
         default:
            break;
         }
         return;
      case 3:
         switch(action) {
         case -7:
         case 35:
            this.state = 0;
            break;
         case -6:
         case 8:
            this.onMenuSelect(this.menuIndex);
            break;
         // The function menu has four entries, 0..3, also wrapping.
         case 1:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 3;
            }
            break;
         case 6:
            ++this.menuIndex;
            if (this.menuIndex > 3) {
               this.menuIndex = 0;
            }
            break;
         default:
            break;
         }
         return;
      case 5:
         // -7 declines and -6 accepts at once; LEFT and RIGHT toggle the highlight and FIRE acts
         // on it. Accepting opens the timed game (state 24) with the sequence update already
         // built, and inProgress true until a wrong key or timeout.
         switch(action) {
         case -7:
            this.acceptSelected = false;
            this.state = 0;
            break;
         case -6:
            this.acceptSelected = true;
            this.inProgress = true;
            this.state = 24;
            break;
         case 2:
         case 5:
            this.acceptSelected = !this.acceptSelected;
            break;
         case 8:
            if (!this.acceptSelected) {
               this.state = 0;
               break;
            }

            this.inProgress = true;
            this.state = 24;
            break;
         default:
            break;
         }
         return;
      case 14:
         switch(action) {
         // Leaving applies the scenario result once: scenarioRewards when acceptSelected, otherwise
         // scenarioPenalties. The same flag chose which message was shown.
         case -7:
            this.state = 0;
            if (!this.acceptSelected) {
               super.owner.nurse.money -= MainCanvas.config.scenarioPenalties[this.scenarioIndex][0];
               super.owner.nurse.reputation -= MainCanvas.config.scenarioPenalties[this.scenarioIndex][1];
               break;
            }

            super.owner.nurse.money += MainCanvas.config.scenarioRewards[this.scenarioIndex][0];
            super.owner.nurse.reputation += MainCanvas.config.scenarioRewards[this.scenarioIndex][1];
            break;
         case 1:
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
            break;
         case 6:
            ++this.scrollOffset;
            if (!this.acceptSelected) {
               // scrollOffset may grow while charsPerLine * scrollOffset stays below the text
               // length. Example: 11 characters per line and a 30-character text allow offsets
               // 0..2, since 33 is not below 30.
               if (this.charsPerLine * this.scrollOffset >= MainCanvas.config.scenarioBadTexts[this.scenarioIndex][0].length()) {
                  --this.scrollOffset;
               }
               break;
            }

            if (this.charsPerLine * this.scrollOffset >= MainCanvas.config.scenarioGoodTexts[this.scenarioIndex][0].length()) {
               --this.scrollOffset;
            }
            break;
         default:
            break;
         }
         return;
      // Any key pages the intro by linesPerPage lines. Once scrollOffset reaches the text's line
      // count the next entry opens, and after the tier's last entry the ward. Example: 30
      // characters, 10 per line and 3 lines per page give 3 lines, so one key finishes that entry.
      case 15: {
         this.scrollOffset += this.linesPerPage;
         // charsPerLine is 0 until paint has laid out a text screen, and dividing by it would
         // throw, so such a key only moves scrollOffset.
         if (this.charsPerLine == 0) {
            return;
         }

         int pages = 0;
         int count = 0;
         switch(super.owner.nurse.tier) {
         case 1:
            pages = (MainCanvas.config.introTier1[this.patientIndex].length() + this.charsPerLine - 1) / this.charsPerLine;
            count = MainCanvas.config.introTier1.length;
            break;
         case 2:
            pages = (MainCanvas.config.introTier2[this.patientIndex].length() + this.charsPerLine - 1) / this.charsPerLine;
            count = MainCanvas.config.introTier2.length;
            break;
         case 3:
            pages = (MainCanvas.config.introTier3[this.patientIndex].length() + this.charsPerLine - 1) / this.charsPerLine;
            count = MainCanvas.config.introTier3.length;
            break;
         case 4:
            pages = (MainCanvas.config.introTier4[this.patientIndex].length() + this.charsPerLine - 1) / this.charsPerLine;
            count = MainCanvas.config.introTier4.length;
            break;
         default:
            break;
         }

         if (this.scrollOffset >= pages) {
            ++this.patientIndex;
            if (this.patientIndex >= count) {
               this.state = 0;
            }

            this.scrollOffset = 0;
            return;
         }
         break;
      }
      // Arrows and digit keys go to handleDigitInput; other keys are ignored during the exam.
      case 16:
         switch(action) {
         case 1:
         case 2:
         case 5:
         case 6:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            this.handleDigitInput(action);
            break;
         default:
            break;
         }
         return;
      // After the last page the long sequence is built and actionReady raised; update then
      // switches to state 16.
      case 17: {
         this.scrollOffset += this.linesPerPage;
         int length = MainCanvas.config.examHint.length();
         if (this.scrollOffset * this.charsPerLine >= length) {
            this.initPattern();
            NurseScreen.countdown = MainCanvas.config.examTime;
            this.actionReady = true;
            return;
         }
         break;
      }
      // The same paging over the closing texts. After the last entry of the list, the rising text
      // (state 19) opens. For subState 16, inProgress picks examFailTexts or examPassTexts, matching
      // paint.
      case 18:
         switch(this.subState) {
         case 0: {
            int length = MainCanvas.config.gameOverTexts[this.patientIndex].length();
            this.scrollOffset += this.linesPerPage;
            // The page count is the text's line count; reaching it moves to the next entry of the
            // list.
            if (this.scrollOffset >= (length + this.charsPerLine - 1) / this.charsPerLine) {
               ++this.patientIndex;
               if (this.patientIndex >= MainCanvas.config.gameOverTexts.length) {
                  NurseScreen.countdown = MainCanvas.config.closingScrollDelay;
                  this.state = 19;
               }

               this.scrollOffset = 0;
            }
            break;
         }
         case 16: {
            this.scrollOffset += this.linesPerPage;
            if (!this.inProgress) {
               int length = MainCanvas.config.examFailTexts[this.patientIndex].length();
               if (this.scrollOffset >= (length + this.charsPerLine - 1) / this.charsPerLine) {
                  ++this.patientIndex;
                  if (this.patientIndex >= MainCanvas.config.examFailTexts.length) {
                     NurseScreen.countdown = MainCanvas.config.closingScrollDelay;
                     this.state = 19;
                  }

                  this.scrollOffset = 0;
               }
               break;
            }

            int length = MainCanvas.config.examPassTexts[this.patientIndex].length();
            if (this.scrollOffset >= (length + this.charsPerLine - 1) / this.charsPerLine) {
               ++this.patientIndex;
               if (this.patientIndex >= MainCanvas.config.examPassTexts.length) {
                  NurseScreen.countdown = MainCanvas.config.closingScrollDelay;
                  this.state = 19;
               }

               this.scrollOffset = 0;
            }
            break;
         }
         default:
            break;
         }
         return;
      case 19:
         // Once paint has seen the rising text leave the box, a key stops the sound and resets the
         // game through owner.reset; before that keys do nothing.
         if (this.actionReady) {
            this.actionReady = false;
            this.scrollOffset = 0;
            super.owner.soundPlayer.stop();
            super.owner.reset();
            return;
         }
         break;
      // -7 leaves only after drawInputScreen found a symbol out of stock. Scrolling is bounded by
      // the length of whichever text that screen shows, outOfStockText or codeEntryText.
      case 21:
         switch(action) {
         case -7:
            if (this.outOfStock) {
               this.state = 0;
            }
            return;
         case 1:
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
            return;
         case 6:
            ++this.scrollOffset;
            if (this.outOfStock) {
               // Here the bound uses >, so the offset may reach exactly length / charsPerLine.
               // Example: 30 characters at 10 per line allow offset 3.
               if (this.charsPerLine * this.scrollOffset > MainCanvas.config.outOfStockText.length()) {
                  --this.scrollOffset;
               }
               return;
            }

            if (this.charsPerLine * this.scrollOffset > MainCanvas.config.codeEntryText.length()) {
               --this.scrollOffset;
            }
            return;
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            // Digit keys enter the bed's code in order, and matchIndex is the next position. A
            // correct digit uses one unit of stock (itemStock[digit - 1]). The last correct digit
            // starts the treatment sequence (state 25). A wrong digit or empty stock clears
            // inProgress, and update then charges the penalty.
            if (this.matchIndex >= super.owner.slots[super.owner.treatedBed].code.length()) {
               return;
            }

            // action - 48 turns key codes 49..57 into digits 1..9, and action - 49 is the matching
            // itemStock index 0..8.
            if (Integer.parseInt(super.owner.slots[super.owner.treatedBed].code.substring(this.matchIndex, this.matchIndex + 1)) == action - 48) {
               // A right digit with no stock fails the treatment; update case 21 then charges the
               // penalty.
               if (super.owner.nurse.itemStock[action - 49] <= 0) {
                  this.inProgress = false;
               } else {
                  --super.owner.nurse.itemStock[action - 49];
                  ++this.matchIndex;
                  // The last correct digit builds the tier's sequence and starts its countdown
                  // before state 25 opens.
                  if (super.owner.slots[super.owner.treatedBed].code.length() == this.matchIndex) {
                     this.inProgress = true;
                     this.setupPatternForLevel();
                     this.state = 25;
                  }

                  if (!this.inProgress) {
                     this.subState = 21;
                     this.state = 26;
                  }
               }
               return;
            }

            // A wrong digit also fails; stock is only used on correct digits.
            this.inProgress = false;
            return;
         default:
            return;
         }
      case 22:
         switch(action) {
         case 1:
            // Scrolling the picker text only works while canScroll holds; drawSymbolPicker clears
            // it for short text.
            if (this.canScroll) {
               --this.scrollOffset;
               if (this.scrollOffset < 0) {
                  this.scrollOffset = 0;
               }
            }
            break;
         case 6:
            if (this.canScroll) {
               ++this.scrollOffset;
               if (this.charsPerLine * this.scrollOffset > MainCanvas.config.illnessPickerText.length()) {
                  --this.scrollOffset;
               }
            }
            break;
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
            // Keys 1..6 name an illness, and only illness + 1 is right, which opens code entry
            // (state 21). selectBed cleared inProgress, so a wrong guess goes straight to the
            // popup with no change.
            if (super.owner.slots[super.owner.treatedBed].illness == action - 49) {
               this.inProgress = true;
            }

            if (this.inProgress) {
               this.scrollOffset = 0;
               this.state = 21;
               this.matchIndex = 0;
               this.inProgress = true;
               break;
            }

            // A wrong illness guess opens the popup with zero change and leaves the bed occupied.
            this.deltaX = 0;
            this.deltaY = 0;
            this.subState = 22;
            this.state = 26;
            break;
         default:
            break;
         }
         return;
      case 23:
         switch(action) {
         case -7:
            this.state = 0;
            break;
         case -6:
         case 8:
            // soundOn 0 turns sound on. 1 stops soundPlayer and turns sound off. The choice is
            // then stored.
            if (this.soundOn == 0) {
               super.owner.soundPlayer.setMuted(false);
            } else {
               super.owner.soundPlayer.stop();
               super.owner.soundPlayer.setMuted(true);
            }

            this.persistSettings(true);
            this.state = 0;
            break;
         case 2:
         case 5:
            // LEFT and RIGHT toggle soundOn between 0 and 1; only FIRE or -6 applies and stores
            // the choice.
            this.soundOn = (byte)((this.soundOn + 1) % 2);
            break;
         default:
            break;
         }
         return;
      // The timed prescription game takes the same keys as the exam.
      case 24:
         switch(action) {
         case 1:
         case 2:
         case 5:
         case 6:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            this.handleDigitInput(action);
            break;
         default:
            break;
         }
         return;
      case 25:
         switch(action) {
         case 1:
         case 2:
         case 5:
         case 6:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            this.handleDigitInput(action);
            break;
         default:
            break;
         }
         return;
      case 26:
         // Only FIRE closes the popup, clearing the sequence state and returning to the ward. Any
         // money, reputation or bed change was already made before the popup opened.
         switch(action) {
         case 8:
            this.typedText = "";
            this.pattern = "";
            this.charIndex = 0;
            this.actionReady = false;
            this.state = 0;
            break;
         default:
            break;
         }
         return;
      default:
         break;
      }

   }

   /**
    * Drains the health of occupied beds by location: 15, 20, 30 or 50 per call. A bed
    * that reaches 0 or below is emptied and costs 20 reputation. Example: location 1 goes from 100 to
    * 85, 70 … 10, then -5, and is freed on the 7th call; location 2 reaches 0 on the 5th. Both
    * checks exclude the -1 empty marker.
    */
   private void updateBeds() {
      for(int i = 0; i < 6; ++i) {
         if (super.owner.slots[i].health > 0) {
            // spawnPatient only sets locations 1 and 2; a location outside 1..4 leaves health
            // unchanged.
            switch(super.owner.slots[i].location) {
            case 1:
               super.owner.slots[i].health -= 15;
               break;
            case 2:
               super.owner.slots[i].health -= 20;
               break;
            case 3:
               super.owner.slots[i].health -= 30;
               break;
            case 4:
               super.owner.slots[i].health -= 50;
               break;
            default:
               break;
            }
         }

         if (super.owner.slots[i].health <= 0 && super.owner.slots[i].health != -1) {
            super.owner.slots[i].health = -1;
            switch(super.owner.slots[i].location) {
            case 1:
               super.owner.nurse.reputation -= 20;
               break;
            case 2:
               super.owner.nurse.reputation -= 20;
               break;
            case 3:
               super.owner.nurse.reputation -= 20;
               break;
            case 4:
               super.owner.nurse.reputation -= 20;
               break;
            default:
               break;
            }

            --this.occupiedBeds;
         }
      }

   }

   /**
    * Draws by state. States 24, 25 and 19 also advance the game from here (drawHealGame,
    * drawTreatmentGame and the end-of-text check), so painting is part of their progress.
    */
   public final void paint(Graphics graphics) {
      // tier picks the intro list and portrait table in state 15.
      int tier = super.owner.nurse.tier;
      int frame = -1;
      switch(this.state) {
      case 0:
         this.drawGameScreen(graphics);
         return;
      case 1: {
         this.drawGameScreen(graphics);
         // The save popup is centred over the ward.
         int popX = (240 - NurseScreen.saveSuccessImage.getWidth()) / 2;
         int popY = (320 - NurseScreen.saveSuccessImage.getHeight()) / 2;
         graphics.drawImage(NurseScreen.saveSuccessImage, popX, popY, 0);
         return;
      }
      case 2: {
         this.drawGameScreen(graphics);
         int menuY = 320 - NurseScreen.gameMenuImage.getHeight();
         graphics.drawImage(NurseScreen.gameMenuImage, 0, menuY, 0);
         int cursorBaseY = 18 + menuY;
         // Main-menu entries are 23 pixels apart, starting 18 pixels into the menu image.
         int cursorY = cursorBaseY + this.mainMenuCursor * 23;
         graphics.drawImage(NurseScreen.mouseImage, 9, cursorY, 0);
         return;
      }
      case 3: {
         this.drawGameScreen(graphics);
         int boxX = (240 - NurseScreen.functionMenuImage.getWidth()) / 2;
         int boxY = (320 - NurseScreen.functionMenuImage.getHeight()) / 2;
         int cursorX = 8 + boxX;
         int cursorBaseY = 37 + boxY;
         int cursorColX = cursorX;
         // Function-menu entries are also 23 pixels apart, starting 37 pixels into the box.
         int cursorYPos = cursorBaseY + this.menuIndex * 23;
         graphics.drawImage(NurseScreen.functionMenuImage, boxX, boxY, 0);
         graphics.drawImage(NurseScreen.mouseImage, cursorColX, cursorYPos, 0);
         return;
      }
      case 5: {
         this.drawGameScreen(graphics);
         int height = NurseScreen.womanImage.getHeight();
         int womanY = (320 - height - 80) / 2;
         String text;
         // The offer text comes from prescriptionTexts indexed by
         // owner.wardScreen.selectedPrescription, column 0.
         int length = (text = MainCanvas.config.prescriptionTexts[super.owner.wardScreen.selectedPrescription][0]).length();
         int boxY;
         int acceptY = (boxY = womanY + height) + 80 - 16 - 5;
         this.charsPerLine = 14;
         // At 14 characters per line, linesPerPage is the full line count of the text, so the
         // offer is drawn at once with no paging.
         this.linesPerPage = (length + this.charsPerLine - 1) / this.charsPerLine;
         int rejectY = acceptY;
         int acceptRectY = acceptY - 2;
         int rejectRectY = rejectY - 2;
         int textX = 5 + (230 - this.charsPerLine * 16) / 2;
         int textY = boxY + (60 - this.linesPerPage * 16) / 2;
         DrawHelper.drawFramedRect(graphics, 5, boxY, 230, 80, GameData.mode, GameData.colorPanel, GameData.colorSelect);
         graphics.drawImage(NurseScreen.womanImage, 5, womanY, 0);
         graphics.drawString("接受", 37, acceptY, 0);
         graphics.drawString("拒绝", 171, rejectY, 0);
         // A rectangle frames the left label when acceptSelected is true and the right one
         // otherwise, matching the key toggle in handleKey.
         if (this.acceptSelected) {
            graphics.drawRect(35, acceptRectY, 36, 20);
         } else {
            graphics.drawRect(169, rejectRectY, 36, 20);
         }

         for(int line = 0; line < this.linesPerPage; ++line) {
            int from = line * this.charsPerLine;
            int to;
            // The last line takes substring(from) so a partial line does not run past the text
            // end.
            if ((to = (line + 1) * this.charsPerLine) > length) {
               graphics.drawString(text.substring(from), textX, textY + line * 16, 0);
            } else if (from <= length) {
               graphics.drawString(text.substring(from, to), textX, textY + line * 16, 0);
            }
         }

         return;
      }
      case 14: {
         this.drawGameScreen(graphics);
         int popX = (240 - NurseScreen.awardImage.getWidth()) / 2;
         int popY = (320 - NurseScreen.awardImage.getHeight()) / 2;
         graphics.drawImage(NurseScreen.awardImage, popX, popY, 0);
         int listX = popX + 16;
         int listY = popY + 49;
         // Fixed layout of 11 characters by 4 lines; handleKey case 14 pages with these same
         // values.
         this.charsPerLine = 11;
         this.linesPerPage = 4;
         int textX = listX + (185 - this.charsPerLine * 16) / 2;
         int textY = listY + (80 - this.linesPerPage * 16) / 2;
         int start = this.scrollOffset * this.charsPerLine;
         int end = (this.scrollOffset + this.linesPerPage) * this.charsPerLine;
         String messageA = MainCanvas.config.scenarioGoodTexts[this.scenarioIndex][0];
         String messageB = MainCanvas.config.scenarioBadTexts[this.scenarioIndex][0];
         int length;
         String text;
         // acceptSelected picks the good text, the same flag that decides rewards or penalties on
         // leaving.
         if (this.acceptSelected) {
            length = messageA.length();
            text = messageA;
         } else {
            length = messageB.length();
            text = messageB;
         }

         for(int pos = start; pos < end; ++pos) {
            if (pos < length) {
               int cx = textX + (pos - start) % this.charsPerLine * 16;
               int cy = textY + (pos - start) / this.charsPerLine * 16;
               graphics.drawChar(text.charAt(pos), cx, cy, 0);
            }
         }

         return;
      }
      case 15: {
         this.drawGameScreen(graphics);
         int portraitW = NurseScreen.patientHeadImage.getWidth() / 7;
         int portraitH = NurseScreen.patientHeadImage.getHeight();
         int width = NurseScreen.infoBackImage.getWidth();
         int height = NurseScreen.infoBackImage.getHeight();
         this.charsPerLine = (width - 5) / 16;
         this.linesPerPage = (height - 5) / 16;
         String[][] lists = new String[][]{MainCanvas.config.introTier1, MainCanvas.config.introTier2, MainCanvas.config.introTier3, MainCanvas.config.introTier4};
         // Tier 1 has no portrait, so its size is zeroed and the text box is centred alone.
         if (tier == 1) {
            portraitH = 0;
            portraitW = 0;
         }

         int boxX = (240 - portraitW) / 2;
         int boxY = (320 - height - portraitH) / 2;
         int frameX = (240 - width) / 2;
         int frameY = boxY + portraitH;
         int textX = frameX + (width - this.charsPerLine * 16) / 2;
         int textY = frameY + (height - this.linesPerPage * 16) / 2;
         // For tiers 2..4, statValues, costs and damages give each intro entry's portrait frame,
         // indexed by tier - 2 and patientIndex, so each needs one entry per intro text of its
         // tier.
         int[][] frames = new int[][]{MainCanvas.config.statValues, MainCanvas.config.costs, MainCanvas.config.damages};
         if (tier != 1) {
            int headFrame = frames[tier - 2][this.patientIndex];
            DrawHelper.drawFramedRect(graphics, boxX, boxY, portraitW + 6, portraitH + 6, GameData.mode, GameData.colorShadow, GameData.colorGold);
            graphics.setClip(boxX + 3, boxY + 3, portraitW, portraitH);
            graphics.drawImage(NurseScreen.patientHeadImage, boxX + 3 - portraitW * headFrame, boxY, 0);
            graphics.setClip(0, 0, 240, 320);
         }

         graphics.drawImage(NurseScreen.infoBackImage, frameX, frameY, 0);
         graphics.setColor(GameData.mode);
         // lists[tier - 1] needs tier in 1..4; patientIndex is kept below the list length by
         // handleKey.
         int length = lists[tier - 1][this.patientIndex].length();
         String text = lists[tier - 1][this.patientIndex];

         for(int line = 0; line < this.linesPerPage; ++line) {
            int from = (this.scrollOffset + line) * this.charsPerLine;
            // A full line is drawn while more text follows, the last partial line uses
            // substring(from), and lines past the end are skipped.
            if ((this.scrollOffset + line + 1) * this.charsPerLine < length) {
               graphics.drawString(text.substring(from, from + this.charsPerLine), textX, textY + 16 * line, 0);
            } else if ((this.scrollOffset + line) * this.charsPerLine <= length) {
               graphics.drawString(text.substring(from), textX, textY + 16 * line, 0);
            }
         }

         return;
      }
      case 16: {
         graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
         int width = NurseScreen.specialHealImage.getWidth();
         int height = NurseScreen.specialHealImage.getHeight();
         int healX = (240 - width) / 2;
         int healY = (320 - height) / 2;
         graphics.drawImage(NurseScreen.specialHealImage, healX, healY, 0);
         int gaugeX = 19 + healX;
         int gaugeY = 49 + healY;
         int barX = healX + 97;
         int barY = healY + 23;
         this.drawSequence(graphics, gaugeX, gaugeY, 153, 118, 8);
         graphics.drawImage(NurseScreen.degree1Image, barX, barY, 0);
         // Same gauge as drawHealGame but scaled by examTime, so examTime must be nonzero.
         graphics.setClip(barX, barY + 1, NurseScreen.degree2Image.getWidth() * NurseScreen.countdown / MainCanvas.config.examTime, NurseScreen.degree2Image.getHeight());
         graphics.drawImage(NurseScreen.degree2Image, barX, barY + 1, 0);
         graphics.setClip(0, 0, 240, 320);
         return;
      }
      case 17: {
         this.drawGameScreen(graphics);
         int boxY = 10 + NurseScreen.doctorImage.getHeight();
         int boxHeight = 320 - boxY - 10;
         graphics.drawImage(NurseScreen.doctorImage, 30, 10, 0);
         DrawHelper.drawFramedRect(graphics, 30, boxY, 180, boxHeight, GameData.mode, GameData.colorShadow, GameData.colorSelect);
         this.charsPerLine = 10;
         // The hint is laid out 10 characters per line and as many lines as fit in the box below
         // the doctor.
         this.linesPerPage = (boxHeight - 10) / 16;
         int textX = 30 + (180 - this.charsPerLine * 16) / 2;
         int textY = boxY + (boxHeight - this.linesPerPage * 16) / 2;
         String hintText = MainCanvas.config.examHint;
         int length = MainCanvas.config.examHint.length();

         for(int line = 0; line < this.linesPerPage; ++line) {
            int from = (line + this.scrollOffset) * this.charsPerLine;
            int to;
            String s1;
            if ((to = (line + this.scrollOffset + 1) * this.charsPerLine) < length) {
               s1 = hintText.substring(from, to);
            } else if (from <= length) {
               s1 = hintText.substring(from);
            } else {
               s1 = "";
            }

            graphics.drawString(s1, textX, textY + line * 16, 0);
         }

         return;
      }
      case 18: {
         graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
         int portraitW = NurseScreen.patientHeadImage.getWidth() / 7;
         int portraitH = NurseScreen.patientHeadImage.getHeight();
         int width = NurseScreen.infoBackImage.getWidth();
         int height = NurseScreen.infoBackImage.getHeight();
         this.charsPerLine = (width - 5) / 16;
         this.linesPerPage = (height - 5) / 16;
         String[][] lists = new String[][]{MainCanvas.config.gameOverTexts, MainCanvas.config.examFailTexts, MainCanvas.config.examPassTexts};
         int boxX = (240 - portraitW) / 2;
         int boxY = (320 - height - portraitH) / 2;
         int frameX = (240 - width) / 2;
         int frameY = boxY + portraitH;
         int textX = frameX + (width - this.charsPerLine * 16) / 2;
         int textY = frameY + (height - this.linesPerPage * 16) / 2;
         // speeds, ranges and timers give the portrait frame for each entry of the game-over,
         // exam-fail and exam-pass lists in turn.
         int[][] frames = new int[][]{MainCanvas.config.speeds, MainCanvas.config.ranges, MainCanvas.config.timers};
         int length;
         String text;
         switch(this.subState) {
         case 0:
            frame = frames[0][this.patientIndex];
            length = lists[0][this.patientIndex].length();
            text = lists[0][this.patientIndex];
            break;
         case 16:
            if (!this.inProgress) {
               frame = frames[1][this.patientIndex];
               length = lists[1][this.patientIndex].length();
               text = lists[1][this.patientIndex];
               break;
            }

            frame = frames[2][this.patientIndex];
            length = lists[2][this.patientIndex].length();
            text = lists[2][this.patientIndex];
            break;
         // Any other subState draws no portrait and no text, only the frame.
         default:
            length = 0;
            text = "";
         }

         if (frame != -1) {
            DrawHelper.drawFramedRect(graphics, boxX, boxY, portraitW + 6, portraitH + 6, GameData.mode, GameData.colorShadow, GameData.colorGold);
            graphics.setClip(boxX + 3, boxY + 3, portraitW, portraitH);
            graphics.drawImage(NurseScreen.patientHeadImage, boxX + 3 - portraitW * frame, boxY, 0);
            graphics.setClip(0, 0, 240, 320);
         }

         graphics.drawImage(NurseScreen.infoBackImage, frameX, frameY, 0);

         for(int line = 0; line < this.linesPerPage; ++line) {
            int from = (this.scrollOffset + line) * this.charsPerLine;
            if ((this.scrollOffset + line + 1) * this.charsPerLine < length) {
               graphics.drawString(text.substring(from, from + this.charsPerLine), textX, textY + 16 * line, 0);
            } else if ((this.scrollOffset + line) * this.charsPerLine <= length) {
               graphics.drawString(text.substring(from), textX, textY + 16 * line, 0);
            }
         }

         return;
      }
      case 19: {
         int boxY = 10 + NurseScreen.doctorImage.getHeight();
         int boxHeight = 320 - boxY - 10;
         graphics.drawImage(NurseScreen.menuBackImage, 0, 0, 0);
         graphics.drawImage(NurseScreen.doctorImage, 30, 10, 0);
         DrawHelper.drawFramedRect(graphics, 30, boxY, 180, boxHeight, GameData.mode, GameData.colorShadow, GameData.colorSelect);
         int textX = 30 + (180 - this.charsPerLine * 16) / 2;
         // textY starts at the bottom of the box, so the first row begins just below the visible
         // area.
         int textY = boxY + boxHeight;
         String temp;
         int length = (temp = MainCanvas.config.closingText).length();
         this.charsPerLine = 10;
         this.linesPerPage = (length + this.charsPerLine - 1) / this.charsPerLine;
         // The clip keeps the rising text inside the box border.
         graphics.setClip(33, boxY + 3, 174, boxHeight - 6);

         // the text scrolls upwards from the bottom of the box
         for(int line = 0; line < this.linesPerPage; ++line) {
            int rowX = textX;
            // Each row sits scrollOffset pixels above its start. Example: scrollOffset 50 puts the
            // first row 50 pixels above the box bottom.
            int rowYPos = textY - this.scrollOffset + line * 16;
            String s1;
            if ((line + 1) * this.charsPerLine < length) {
               s1 = temp.substring(line * this.charsPerLine, (line + 1) * this.charsPerLine);
            } else {
               s1 = temp.substring(line * this.charsPerLine);
            }

            graphics.drawString(s1, rowX, rowYPos, 0);
         }

         // Once the last row has risen above the box top, actionReady lets a key or update end
         // this screen.
         if (textY - this.scrollOffset + this.linesPerPage * 16 < boxY) {
            this.actionReady = true;
         }

         graphics.setClip(0, 0, 240, 320);
         return;
      }
      case 21:
         this.drawInputScreen(graphics);
         return;
      case 22:
         this.drawSymbolPicker(graphics);
         return;
      case 23:
         this.drawGameScreen(graphics);
         this.drawSettings(graphics);
         return;
      case 24:
         this.drawHealGame(graphics);
         return;
      case 25:
         this.drawTreatmentGame(graphics);
         break;
      // The popup is drawn over the screen named by subState. inProgress chooses the success art
      // with add icons or the failure art with minus icons, and deltaX / deltaY give the money and
      // reputation change.
      case 26: {
         switch(this.subState) {
         // The popup is drawn over the screen that opened it, picked by subState.
         case 21:
            this.drawInputScreen(graphics);
            break;
         case 22:
            this.drawSymbolPicker(graphics);
            break;
         case 24:
            this.drawHealGame(graphics);
            break;
         case 25:
            this.drawTreatmentGame(graphics);
            break;
         default:
            break;
         }

         int healFailX = (240 - NurseScreen.healFailImage.getWidth()) / 2;
         int healFailY = (320 - NurseScreen.healFailImage.getHeight()) / 2;
         int btn1X = healFailX + 100;
         int btn1Y = healFailY + 51;
         int btn2X = healFailX + 100;
         int btn2Y = healFailY + 78;
         int digit1X = healFailX + 155;
         int digit1Y = healFailY + 51;
         int digit2X = healFailX + 155;
         int digit2Y = healFailY + 78;
         // inProgress false shows the failure art with minus icons beside both values; true shows
         // the success art with add icons.
         if (!this.inProgress) {
            graphics.drawImage(NurseScreen.healFailImage, healFailX, healFailY, 0);
            graphics.drawImage(NurseScreen.minusImage, btn1X, btn1Y, 0);
            graphics.drawImage(NurseScreen.minusImage, btn2X, btn2Y, 0);
         } else {
            graphics.drawImage(NurseScreen.healSuccessImage, healFailX, healFailY, 0);
            graphics.drawImage(NurseScreen.addImage, btn1X, btn1Y, 0);
            graphics.drawImage(NurseScreen.addImage, btn2X, btn2Y, 0);
         }

         DrawHelper.drawDigits(this.deltaX, digit1X, digit1Y, graphics, NurseScreen.number2Image, 10);
         DrawHelper.drawDigits(this.deltaY, digit2X, digit2Y, graphics, NurseScreen.number2Image, 10);
         return;
      }
      default:
         return;
      }

   }

   /**
    * Entries 0..2 only record the target in subState and raise actionReady; update case 3
    * switches the screen.
    */
   private void onMenuSelect(int index) {
      switch(index) {
      case 0:
         this.actionReady = true;
         this.subState = 0;
         break;
      case 1:
         this.actionReady = true;
         this.subState = 1;
         break;
      case 2:
         this.actionReady = true;
         this.subState = 2;
         break;
      case 3:
         // Entry 3 closes the menu at once, with no tick delay.
         this.state = 0;
      }

   }

   /**
    * Compares the key's symbol with pattern[charIndex]. Keys outside the listed set give "", which
    * never equals a pattern character. A match extends typedText; a mismatch clears inProgress and
    * raises actionReady. At the end, state 24 pays prescriptionRewards[selectedPrescription], state 25 pays
    * mapData[illness] plus one eventTable entry per code digit and frees the bed, and any other
    * state pays nothing; all then set inProgress and actionReady. A further key after completion
    * makes substring throw, and that is caught and only printed.
    */
   private void handleDigitInput(int action) {
      try {
         String symbol = "";
         // Maps input to pattern characters: UP to U, LEFT to L, RIGHT to R, DOWN to D, and keys
         // 1..9 to their digits.
         switch(action) {
         case 1:
            symbol = "U";
            break;
         case 2:
            symbol = "L";
            break;
         case 5:
            symbol = "R";
            break;
         case 6:
            symbol = "D";
            break;
         case 49:
            symbol = "1";
            break;
         case 50:
            symbol = "2";
            break;
         case 51:
            symbol = "3";
            break;
         case 52:
            symbol = "4";
            break;
         case 53:
            symbol = "5";
            break;
         case 54:
            symbol = "6";
            break;
         case 55:
            symbol = "7";
            break;
         case 56:
            symbol = "8";
            break;
         case 57:
            symbol = "9";
         }

         if (this.pattern.substring(this.charIndex, this.charIndex + 1).equals(symbol)) {
            this.typedText = new StringBuffer().append(this.typedText).append(symbol).toString();
            ++this.charIndex;
            if (this.charIndex == this.pattern.length()) {
               switch(this.state) {
               case 24:
                  // A prescription pays money only, so the popup shows a zero reputation change.
                  super.owner.nurse.money += MainCanvas.config.prescriptionRewards[this.selectedPrescription];
                  this.deltaY = 0;
                  this.deltaX = MainCanvas.config.prescriptionRewards[this.selectedPrescription];
                  break;
               case 25:
                  this.deltaY = 0;
                  this.deltaX = 0;
                  // Treatment pays the illness base from mapData and adds to deltaX and deltaY,
                  // both reset just above.
                  switch(super.owner.slots[super.owner.treatedBed].illness) {
                  case 0:
                     super.owner.nurse.money += MainCanvas.config.mapData[0][0];
                     super.owner.nurse.reputation += MainCanvas.config.mapData[0][1];
                     this.deltaX += MainCanvas.config.mapData[0][0];
                     this.deltaY += MainCanvas.config.mapData[0][1];
                     break;
                  case 1:
                     super.owner.nurse.money += MainCanvas.config.mapData[1][0];
                     super.owner.nurse.reputation += MainCanvas.config.mapData[1][1];
                     this.deltaX += MainCanvas.config.mapData[1][0];
                     this.deltaY += MainCanvas.config.mapData[1][1];
                     break;
                  case 2:
                     super.owner.nurse.money += MainCanvas.config.mapData[2][0];
                     super.owner.nurse.reputation += MainCanvas.config.mapData[2][1];
                     this.deltaX += MainCanvas.config.mapData[2][0];
                     this.deltaY += MainCanvas.config.mapData[2][1];
                     break;
                  case 3:
                     super.owner.nurse.money += MainCanvas.config.mapData[3][0];
                     super.owner.nurse.reputation += MainCanvas.config.mapData[3][1];
                     this.deltaX += MainCanvas.config.mapData[3][0];
                     this.deltaY += MainCanvas.config.mapData[3][1];
                     break;
                  case 4:
                     super.owner.nurse.money += MainCanvas.config.mapData[4][0];
                     super.owner.nurse.reputation += MainCanvas.config.mapData[4][1];
                     this.deltaX += MainCanvas.config.mapData[4][0];
                     this.deltaY += MainCanvas.config.mapData[4][1];
                     break;
                  case 5:
                     super.owner.nurse.money += MainCanvas.config.mapData[5][0];
                     super.owner.nurse.reputation += MainCanvas.config.mapData[5][1];
                     this.deltaX += MainCanvas.config.mapData[5][0];
                     this.deltaY += MainCanvas.config.mapData[5][1];
                  }

                  // Each code digit d adds eventTable[d - 1] to money, reputation and the shown
                  // totals, so longer codes pay more.
                  for(int i = 0; i < super.owner.slots[super.owner.treatedBed].code.length(); ++i) {
                     switch(Integer.parseInt(super.owner.slots[super.owner.treatedBed].code.substring(i, i + 1))) {
                     case 1:
                        super.owner.nurse.money += MainCanvas.config.eventTable[0][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[0][1];
                        this.deltaX += MainCanvas.config.eventTable[0][0];
                        this.deltaY += MainCanvas.config.eventTable[0][1];
                        break;
                     case 2:
                        super.owner.nurse.money += MainCanvas.config.eventTable[1][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[1][1];
                        this.deltaX += MainCanvas.config.eventTable[1][0];
                        this.deltaY += MainCanvas.config.eventTable[1][1];
                        break;
                     case 3:
                        super.owner.nurse.money += MainCanvas.config.eventTable[2][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[2][1];
                        this.deltaX += MainCanvas.config.eventTable[2][0];
                        this.deltaY += MainCanvas.config.eventTable[2][1];
                        break;
                     case 4:
                        super.owner.nurse.money += MainCanvas.config.eventTable[3][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[3][1];
                        this.deltaX += MainCanvas.config.eventTable[3][0];
                        this.deltaY += MainCanvas.config.eventTable[3][1];
                        break;
                     case 5:
                        super.owner.nurse.money += MainCanvas.config.eventTable[4][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[4][1];
                        this.deltaX += MainCanvas.config.eventTable[4][0];
                        this.deltaY += MainCanvas.config.eventTable[4][1];
                        break;
                     case 6:
                        super.owner.nurse.money += MainCanvas.config.eventTable[5][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[5][1];
                        this.deltaX += MainCanvas.config.eventTable[5][0];
                        this.deltaY += MainCanvas.config.eventTable[5][1];
                        break;
                     case 7:
                        super.owner.nurse.money += MainCanvas.config.eventTable[6][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[6][1];
                        this.deltaX += MainCanvas.config.eventTable[6][0];
                        this.deltaY += MainCanvas.config.eventTable[6][1];
                        break;
                     case 8:
                        super.owner.nurse.money += MainCanvas.config.eventTable[7][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[7][1];
                        this.deltaX += MainCanvas.config.eventTable[7][0];
                        this.deltaY += MainCanvas.config.eventTable[7][1];
                        break;
                     case 9:
                        super.owner.nurse.money += MainCanvas.config.eventTable[8][0];
                        super.owner.nurse.reputation += MainCanvas.config.eventTable[8][1];
                        this.deltaX += MainCanvas.config.eventTable[8][0];
                        this.deltaY += MainCanvas.config.eventTable[8][1];
                     }
                  }

                  // The money gain scales with tier the same way. Example: mapData 10 plus two
                  // code digits at 5 each gives deltaX 20. At tier 2 money rises by 40 and 40 is
                  // shown. Reputation gains are not scaled.
                  super.owner.nurse.money += (super.owner.nurse.tier - 1) * this.deltaX;
                  this.deltaX *= super.owner.nurse.tier;
                  // A treated bed is freed and counted out here, on completion.
                  super.owner.slots[super.owner.treatedBed].health = -1;
                  --this.occupiedBeds;
                  break;
               default:
                  break;
               }

               this.inProgress = true;
               this.actionReady = true;
               return;
            }
         } else {
            // Any mismatch ends the sequence at once as a failure; the state's update case then
            // opens the popup.
            this.inProgress = false;
            this.actionReady = true;
         }
      } catch (Exception e) {
         System.out.println("performHeal");
      }

   }

   /**
    * Entry 1 saves, then shows the saved popup; a failed save leaves the menu open. Entry 3 reads
    * the stored setting before showing it. Entry 5 sets firstRun before the reset so the intro
    * opens on the next loadImages.
    */
   private void onMainMenuSelect(int index) {
      switch(index) {
      case 0:
         // Entry 0 switches to the owner's status screen; entry 2 just returns to the ward.
         super.owner.switchTo(super.owner.statusScreen);
         break;
      case 1:
         if (this.saveGame()) {
            this.state = 1;
         }
         break;
      case 2:
         this.state = 0;
         break;
      case 3:
         this.persistSettings(false);
         this.state = 23;
         break;
      case 4:
         // Entry 4 shows the help panel through the MIDlet's Display.
         Display.getDisplay(super.owner.midlet).setCurrent(super.owner.helpPanel);
         break;
      case 5:
         this.firstRun = true;
         super.owner.reset();
      }

   }

   /**
    * Picks scenarioIndex by a weighted roll of 0..99: indexes 0 and 1 have 20% each, 2..4 have 8%
    * each, 5..8 have 7% each and 9 has 8%. kind 0 selects the good text and rewards, kind 1 the
    * bad text and penalties, and state 14 opens at the first line.
    */
   private void randomizeScenario(int kind) {
      int roll;
      if ((roll = super.owner.random.nextInt() % 100) < 0) {
         roll += 100;
      }

      if (roll >= 0 && roll < 20) {
         this.scenarioIndex = 0;
      } else if (roll >= 20 && roll < 40) {
         this.scenarioIndex = 1;
      } else if (roll >= 40 && roll < 48) {
         this.scenarioIndex = 2;
      } else if (roll >= 48 && roll < 56) {
         this.scenarioIndex = 3;
      } else if (roll >= 56 && roll < 64) {
         this.scenarioIndex = 4;
      } else if (roll >= 64 && roll < 71) {
         this.scenarioIndex = 5;
      } else if (roll >= 71 && roll < 78) {
         this.scenarioIndex = 6;
      } else if (roll >= 78 && roll < 85) {
         this.scenarioIndex = 7;
      } else if (roll >= 85 && roll < 92) {
         this.scenarioIndex = 8;
      } else if (roll >= 92 && roll < 100) {
         this.scenarioIndex = 9;
      }

      if (kind == 0) {
         this.acceptSelected = true;
      } else {
         this.acceptSelected = false;
      }

      this.scrollOffset = 0;
      this.state = 14;
   }

   /**
    * Only an occupied bed in 0..5 opens the illness picker. owner.treatedBed becomes the slot, and all
    * later per-bed code reads slots[treatedBed].
    */
   private void selectBed(int slot) {
      System.out.println(new StringBuffer().append("selected is ").append(slot).toString());
      if (slot >= 0 && slot <= 5 && super.owner.slots[slot].health != -1) {
         super.owner.treatedBed = slot;
         this.scrollOffset = 0;
         this.state = 22;
         // inProgress is cleared so that only a correct illness key in state 22 sets it.
         this.inProgress = false;
      }

   }

   /**
    * Record layout, in order: money, reputation, tier, nine itemStock, six unlockedFlags, eight
    * achievements, then six slots of six ints plus a UTF code each, the date, occupiedBeds and
    * firstRun. A reader must follow the same order. Returns false when the record store could not
    * take it.
    */
   private boolean saveGame() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream stream1;
         (stream1 = new DataOutputStream(stream)).writeInt(super.owner.nurse.money);
         stream1.writeInt(super.owner.nurse.reputation);
         stream1.writeInt(super.owner.nurse.tier);

         int i;
         for(i = 0; i < 9; ++i) {
            stream1.writeInt(super.owner.nurse.itemStock[i]);
         }

         for(i = 0; i < 6; ++i) {
            stream1.writeBoolean(super.owner.nurse.unlockedFlags[i]);
         }

         for(i = 0; i < 8; ++i) {
            stream1.writeBoolean(super.owner.nurse.achievements[i]);
         }

         for(i = 0; i < 6; ++i) {
            stream1.writeInt(super.owner.slots[i].health);
            stream1.writeInt(super.owner.slots[i].location);
            stream1.writeInt(super.owner.slots[i].bed);
            stream1.writeInt(super.owner.slots[i].illness);
            stream1.writeInt(super.owner.slots[i].quantity);
            stream1.writeInt(super.owner.slots[i].progress);
            stream1.writeUTF(super.owner.slots[i].code);
         }

         stream1.writeInt(super.owner.startDate.year);
         stream1.writeInt(super.owner.startDate.month);
         stream1.writeInt(super.owner.startDate.day);
         stream1.writeInt(this.occupiedBeds);
         stream1.writeBoolean(this.firstRun);
         stream1.close();
         stream.close();
         // The bytes are taken after both streams are closed, so every field written is in the
         // array.
         byte[] bs = stream.toByteArray();
         RecordStore store;
         // The game is kept in one record: the first save adds it, and later saves overwrite
         // record 1, the ID RMS gives the first record added to a new store.
         if ((store = RecordStore.openRecordStore("nurse", true)).getNumRecords() == 0) {
            store.addRecord(bs, 0, bs.length);
         } else {
            store.setRecord(1, bs, 0, bs.length);
         }

         store.closeRecordStore();
         // A garbage collection is requested after the save.
         System.gc();
         return true;
      } catch (Exception n) {
         System.out.println(n.toString());
         return false;
      }

   }

   /**
    * Loads or stores the one-byte sound choice in the "setting" store. With save false and an
    * existing record it reads byte 0 into soundOn. With save true, or a store with no records yet,
    * it deletes and recreates the store and writes soundOn as its only record, using 0 for a new
    * store.
    */
   private void persistSettings(boolean save) {
      try {
         RecordStore store;
         // getNextRecordID() - 1 counts records ever added, so 0 means the store was just created.
         int recordCount = (store = RecordStore.openRecordStore("setting", true)).getNextRecordID() - 1;
         if (save || recordCount == 0) {
            store.closeRecordStore();
            RecordStore.deleteRecordStore("setting");
            RecordStore store1 = RecordStore.openRecordStore("setting", true);
            if (recordCount == 0) {
               this.soundOn = 0;
            }

            byte[] bs;
            (bs = new byte[3])[0] = this.soundOn;
            store1.addRecord(bs, 0, 1);
            store1.closeRecordStore();
         } else {
            byte[] bs = new byte[3];
            // The record holds one byte; the 3-byte buffer leaves room to spare, and only byte 0
            // is used.
            store.getRecord(1, bs, 0);
            this.soundOn = bs[0];
            store.closeRecordStore();
         }
      } catch (Exception e) {
         // Any record-store error is only printed, leaving soundOn unchanged.
         e.printStackTrace();
      }

   }
}
