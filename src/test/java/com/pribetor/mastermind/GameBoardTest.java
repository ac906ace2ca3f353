/*
 * Robolectric tests that drive a real GameBoard through its views. The helpers build a round step
 * by step: peekCode reads the secret code by revealing and re-hiding it, pick and check click a
 * row's dots, the picker's colours and the check button, and playWin and playLoss string these
 * into whole rounds. Colours are compared by ConstantState identity. The main looper is idled by
 * hand, so each helper decides which posted work has run when it returns.
 */
package com.pribetor.mastermind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valiprod.mastermind.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * row() finds only laid-out rows, so playLoss, which walks positions 9 down to 0, depends on this
 * class-wide height; the 400dp test reads rows 9 and 8 on screen and builds row 0 through getView
 * instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class GameBoardTest {
    /**
     * Colour indexes: COLORS[i] is the drawable and PICKERS[i] the picker button for colour i, so
     * clicking PICKERS[GREEN] yields dot_green.
     */
    private static final int PURPLE = 0, PINK = 1, BLUE = 2, GREEN = 3, RED = 4, YELLOW = 5;
    private static final int[] COLORS = {R.drawable.dot_purple, R.drawable.dot_pink, R.drawable.dot_blue,
            R.drawable.dot_green, R.drawable.dot_red, R.drawable.dot_yellow};
    private static final int[] PICKERS = {R.id.firstDotPicker, R.id.secondDotPicker, R.id.thirdDotPicker,
            R.id.fourthDotPicker, R.id.fifthDotPicker, R.id.sixthDotPicker};
    private static final int[] CODE_DOTS = {R.id.firstUnknownDot, R.id.secondUnknownDot, R.id.thirdUnknownDot,
            R.id.fourthUnknownDot};
    private static final int[] ROW_DOTS = {R.id.firstDot, R.id.secondDot, R.id.thirdDot, R.id.fourthDot};
    private static final int[] HINT_DOTS = {R.id.firstLittleDot, R.id.secondLittleDot, R.id.thirdLittleDot,
            R.id.fourthLittleDot};

    @Before
    public void setUp() {
        // The device's player: Robolectric's needs media info, and names each asset by its offset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // asset() builds the same "asset@" plus offset string from openFd, so the file a media
        // player was given can be matched to an asset by its start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    private static GameBoard start(boolean withAds) {
        // setup() runs create, start and resume, so the views exist and the first round is in
        // place before a test touches the board.
        return Robolectric.buildActivity(GameBoard.class, new Intent().putExtra("withAds", withAds)).setup().get();
    }

    private static Drawable.ConstantState state(GameBoard board, int drawable) {
        // Each call loads a new Drawable, but drawables of one resource share their ConstantState,
        // so assertSame on states compares colours.
        return board.getResources().getDrawable(drawable).getConstantState();
    }

    private static Drawable.ConstantState shown(View view) {
        return ((ImageView) view).getDrawable().getConstantState();
    }

    /** Reads the hidden code off the board's own reveal, then hides it again. */
    private static int[] peekCode(GameBoard board) {
        board.revealCode();
        int[] code = new int[4];
        for (int i = 0; i < 4; i++) {
            for (int color = 0; color < 6; color++) {
                // A code dot that matches none of the six drawables leaves code[i] at 0, which
                // reads as PURPLE.
                if (state(board, COLORS[color]) == shown(board.findViewById(CODE_DOTS[i]))) {
                    code[i] = color;
                }
            }
        }
        // Without this the board would keep showing the code, and the win and loss tests could not
        // see the board reveal it by itself.
        board.showHiddenDots();
        return code;
    }

    private static int absentColor(int[] code) {
        int color = 0;
        // Searches the text of the code, such as "[0, 1, 3, 5]", for the colour's digit, which
        // works because colours are single digits 0 to 5. A four-dot code leaves at least two
        // colours out, so the loop stops by 4. For [0, 1, 3, 5] it returns 2.
        while (Arrays.toString(code).contains(String.valueOf(color))) {
            color++;
        }
        return color;
    }

    private static View row(GameBoard board, int position) {
        ListView list = board.findViewById(R.id.gameList);
        // ListView children exist only for laid-out rows, so the adapter position is shifted by
        // the first visible one; with rows 2 to 9 on screen, position 9 is child 7. An off-screen
        // row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void pick(GameBoard board, int position, int slot, int color) {
        row(board, position).findViewById(ROW_DOTS[slot]).performClick();
        ShadowDialog.getLatestDialog().findViewById(PICKERS[color]).performClick();
        // Lets posted work run, such as the picker closing, before the next pick or assertion.
        ShadowLooper.idleMainLooper();
    }

    private static void check(GameBoard board, int position) {
        row(board, position).findViewById(R.id.checkButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog playWin(GameBoard board) {
        int[] code = peekCode(board);
        for (int slot = 0; slot < 4; slot++) {
            pick(board, 9, slot, code[slot]);
        }
        // Clicked without idling, so the result dialog is caught before its delayed views appear;
        // assertResultDialog needs them still GONE.
        row(board, 9).findViewById(R.id.checkButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog playLoss(GameBoard board) {
        // A colour absent from the code earns no hints, so each row is a plain miss and the round
        // can only end by running out of rows.
        int wrong = absentColor(peekCode(board));
        // Rows are used bottom-up as the active row moves up after each check. The output view
        // must stay hidden until the tenth check. The last check is not idled, for the same reason
        // as in playWin.
        for (int position = 9; position >= 0; position--) {
            assertEquals(View.GONE, board.outputView.getVisibility());
            for (int slot = 0; slot < 4; slot++) {
                pick(board, position, slot, wrong);
            }
            row(board, position).findViewById(R.id.checkButton).performClick();
            if (position > 0) {
                ShadowLooper.idleMainLooper();
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String asset(GameBoard board, String name) throws IOException {
        return "asset@" + board.getAssets().openFd(name).getStartOffset();
    }

    /**
     * The state that start() and every new-round button must leave: code hidden, ten rows, no
     * selection, and only the bottom row checkable with empty dots.
     */
    private static void assertNewRound(GameBoard board) {
        assertEquals(View.GONE, board.outputView.getVisibility());
        for (int dot : CODE_DOTS) {
            assertSame(state(board, R.drawable.icon_hidden_dot), shown(board.findViewById(dot)));
        }
        ListView list = board.findViewById(R.id.gameList);
        assertEquals(10, list.getCount());
        assertEquals(-1, SelectedRow.getInstance().getSelection());
        assertEquals(View.VISIBLE, row(board, 9).findViewById(R.id.checkButton).getVisibility());
        assertEquals(View.INVISIBLE, row(board, 8).findViewById(R.id.checkButton).getVisibility());
        assertSame(state(board, R.drawable.dot_empty), shown(row(board, 9).findViewById(R.id.firstDot)));
    }

    private static void assertResultDialog(Dialog dialog, int... views) {
        for (int view : views) {
            assertEquals(View.GONE, dialog.findViewById(view).getVisibility());
        }
        // The result views must turn visible within 2 s of looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (int view : views) {
            assertEquals(View.VISIBLE, dialog.findViewById(view).getVisibility());
        }
    }

    private static void assertSharesThenStartsNewRound(GameBoard board, Dialog dialog, int newRoundButton) {
        dialog.findViewById(R.id.rate).performClick();
        Intent share = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("I just"));

        dialog.findViewById(newRoundButton).performClick();
        // Idled so the dialog's dismissal and the board's reset have both run before they are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNewRound(board);
    }

    /**
     * Even at 400dp the list must be scrolled so row 9 is the last visible. Row numbers count from
     * the bottom: position 0 shows icon_10 and position 9 shows icon_1.
     */
    @Test
    @Config(qualifiers = "h400dp")
    public void newRoundHidesCodeAndActivatesBottomRowInView() {
        GameBoard board = start(true);
        ListView list = board.findViewById(R.id.gameList);
        assertEquals(9, list.getLastVisiblePosition());
        assertNewRound(board);
        GuessRowAdapter adapter = (GuessRowAdapter) list.getAdapter();
        assertSame(state(board, R.drawable.icon_10), shown(adapter.getView(0, null, list).findViewById(R.id.rowNumber)));
        assertSame(state(board, R.drawable.icon_1), shown(row(board, 9).findViewById(R.id.rowNumber)));
        // The banner is read as a TextView: "Ad" with ads on, empty text with them off.
        assertEquals("Ad", ((TextView) board.findViewById(R.id.adView)).getText().toString());

        GameBoard adFree = start(false);
        assertEquals("", ((TextView) adFree.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void withAdsDefaultsToTrueWhenTheExtraIsMissing() {
        GameBoard board = Robolectric.buildActivity(GameBoard.class, new Intent().putExtra("other", 1)).setup().get();
        assertEquals("Ad", ((TextView) board.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void pickerOpensAtActiveRowDotAndSetsTheSlot() {
        GameBoard board = start(false);
        View dot = row(board, 9).findViewById(R.id.secondDot);
        dot.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        LinearLayout reveal = picker.findViewById(R.id.myview);
        assertEquals(View.LAYER_TYPE_HARDWARE, reveal.getLayerType());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The reveal ran to its end and dropped its layer.
        assertEquals(View.LAYER_TYPE_NONE, reveal.getLayerType());
        WindowManager.LayoutParams params = picker.getWindow().getAttributes();
        int[] location = new int[2];
        dot.getLocationOnScreen(location);
        View decor = picker.getWindow().getDecorView();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        // The window is centred on the dot horizontally and ends at the dot's centre vertically.
        // For example, with a 40-pixel dot at (100, 600) and a 300 by 200 decor view, x = 100 + 20
        // - 150 = -30 and y = 600 + 20 - 200 = 420.
        assertEquals(location[0] + dot.getWidth() / 2 - decor.getMeasuredWidth() / 2, params.x);
        assertEquals(location[1] + dot.getHeight() / 2 - decor.getMeasuredHeight(), params.y);

        picker.findViewById(PICKERS[GREEN]).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        // The choice lands both in the GuessRow model at position 9 and in the row's view, and the
        // first slot stays dot_empty.
        GuessRow guess = (GuessRow) ((ListView) board.findViewById(R.id.gameList)).getAdapter().getItem(9);
        assertSame(state(board, R.drawable.dot_green), guess.getSecondDot().getConstantState());
        assertSame(state(board, R.drawable.dot_empty), guess.getFirstDot().getConstantState());
        assertSame(state(board, R.drawable.dot_green), shown(row(board, 9).findViewById(R.id.secondDot)));

        // A dot on a row that is not active opens no picker, so the latest dialog is still the
        // earlier one.
        row(board, 8).findViewById(R.id.firstDot).performClick();
        assertSame(picker, ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkWarnsUntilFilledThenHintsAndMovesUp() {
        GameBoard board = start(false);
        int[] code = peekCode(board);
        int wrong = absentColor(code);
        // Only three slots are filled: the first with the code's own colour, two with a colour the
        // code lacks.
        pick(board, 9, 0, code[0]);
        pick(board, 9, 1, wrong);
        pick(board, 9, 2, wrong);
        check(board, 9);
        // An incomplete row raises a warning alert and stays active, with its hints still hidden.
        assertEquals("Fill all the empty spaces with a color!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, row(board, 9).findViewById(R.id.checkButton).getVisibility());
        assertEquals(View.INVISIBLE, row(board, 9).findViewById(R.id.hintBox).getVisibility());

        pick(board, 9, 3, wrong);
        check(board, 9);
        View checked = row(board, 9);
        // One exact match in slot 0 and three absent colours give one blue hint and three empty
        // ones, and the active row moves up to position 8.
        assertSame(state(board, R.drawable.dot_little_blue), shown(checked.findViewById(R.id.firstLittleDot)));
        for (int i = 1; i < 4; i++) {
            assertSame(state(board, R.drawable.dot_little_empty), shown(checked.findViewById(HINT_DOTS[i])));
        }
        assertEquals(View.VISIBLE, checked.findViewById(R.id.hintBox).getVisibility());
        assertEquals(View.INVISIBLE, checked.findViewById(R.id.checkButton).getVisibility());
        assertEquals(View.VISIBLE, row(board, 8).findViewById(R.id.checkButton).getVisibility());
        assertEquals(View.GONE, board.outputView.getVisibility());
    }

    @Test
    public void winRevealsCodeShowsResultWithSoundAndAdThenItsButtonsWork() throws IOException {
        GameBoard board = start(true);
        int[] code = peekCode(board);
        Dialog win = playWin(board);
        for (int i = 0; i < 4; i++) {
            assertSame(state(board, COLORS[code[i]]), shown(board.findViewById(CODE_DOTS[i])));
        }
        assertEquals(View.VISIBLE, board.outputView.getVisibility());
        assertTrue(board.outputView.getDrawable() != null);
        assertResultDialog(win, R.id.damnLoose2, R.id.nextLevelImageButton, R.id.backToMenuImageButton, R.id.rate);
        // The winning row's hintBox2 is shown, and it must be hidden again once the new round
        // starts.
        assertEquals(View.VISIBLE, row(board, 9).findViewById(R.id.hintBox2).getVisibility());
        assertEquals(DataSource.toDataSource(asset(board, "win.wav")), shadowOf(board.mediaPlayer).getDataSource());
        // With ads on, another dialog has been shown after the result by the end of the 2 s wait.
        // The loss test, without ads, expects its result dialog to stay the latest.
        assertNotSame(win, ShadowDialog.getLatestDialog());
        assertSharesThenStartsNewRound(board, win, R.id.nextLevelImageButton);
        assertEquals(View.GONE, row(board, 9).findViewById(R.id.hintBox2).getVisibility());

        // A second win on the fresh round checks that the back-to-menu button finishes the board.
        playWin(board).findViewById(R.id.backToMenuImageButton).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void lossOnlyAfterTenthRowWithSoundAndNoAdThenItsButtonsWork() throws IOException {
        GameBoard board = start(false);
        Dialog lose = playLoss(board);
        assertEquals(View.VISIBLE, board.outputView.getVisibility());
        // A loss reveals the code too: the first code dot no longer shows the hidden icon.
        assertNotSame(state(board, R.drawable.icon_hidden_dot), shown(board.findViewById(R.id.firstUnknownDot)));
        assertResultDialog(lose, R.id.damnLoose, R.id.replayImageButton, R.id.backImageButton, R.id.rate);
        assertEquals(DataSource.toDataSource(asset(board, "loose.wav")), shadowOf(board.mediaPlayer).getDataSource());
        assertSame(lose, ShadowDialog.getLatestDialog());
        assertSharesThenStartsNewRound(board, lose, R.id.replayImageButton);

        playLoss(board).findViewById(R.id.backImageButton).performClick();
        assertTrue(board.isFinishing());
    }

    /** Checks one guess against a given code through the adapter the board uses. */
    private static GuessRowAdapter checkGuess(GameBoard board, int[] code, int... guess) {
        // The adapter's third argument gets the code's drawables slot by slot, so the hints below
        // are scored against code.
        ArrayList<Drawable> palette = new ArrayList<>();
        for (int color : code) {
            palette.add(board.getResources().getDrawable(COLORS[color]));
        }
        ArrayList<GuessRow> rows = new ArrayList<>();
        // All ten rows hold the same guess, labelled "1", with an empty hint list; assertHints
        // reads the hints back from item 9 in list order.
        for (int i = 0; i < 10; i++) {
            rows.add(new GuessRow("1", board.getResources().getDrawable(COLORS[guess[0]]),
                    board.getResources().getDrawable(COLORS[guess[1]]),
                    board.getResources().getDrawable(COLORS[guess[2]]),
                    board.getResources().getDrawable(COLORS[guess[3]]), new ArrayList<>()));
        }
        GuessRowAdapter adapter = new GuessRowAdapter(board, rows, palette);
        adapter.checkGuess();
        return adapter;
    }

    private static void assertHints(GameBoard board, GuessRowAdapter checked, int... hints) {
        for (int i = 0; i < 4; i++) {
            assertSame(state(board, hints[i]), checked.getItem(9).getLittleDots().get(i).getConstantState());
        }
    }

    @Test
    public void hintsCountRepeatedColoursOnceAndShowInAdapterOrder() {
        GameBoard board = start(false);
        int blue = R.drawable.dot_little_blue, white = R.drawable.dot_little_white, empty = R.drawable.dot_little_empty;
        // RED RED RED RED against RED BLUE GREEN YELLOW: slot 0 matches exactly and the other reds
        // find no unused red in the code, giving one blue and three empty.
        assertHints(board, checkGuess(board, new int[] {RED, BLUE, GREEN, YELLOW}, RED, RED, RED, RED),
                blue, empty, empty, empty);
        // No slot matches, but BLUE and both REDs appear in a code that holds two reds, giving
        // three whites. YELLOW is absent, so the fourth hint is empty.
        assertHints(board, checkGuess(board, new int[] {RED, RED, BLUE, GREEN}, BLUE, YELLOW, RED, RED),
                white, white, white, empty);
        // Slot 0 is an exact RED, GREEN is in the code at slot 3, and the yellows are absent,
        // giving blue, white, empty, empty.
        GuessRowAdapter checked = checkGuess(board, new int[] {RED, RED, BLUE, GREEN}, RED, GREEN, YELLOW, YELLOW);
        assertHints(board, checked, blue, white, empty, empty);
        // getView draws row 9 on its own, outside the on-screen list. List hint 1 (white) lands on
        // the third little dot, and hint 2 (empty) lands on the second.
        View shownRow = checked.getView(9, null, board.findViewById(R.id.gameList));
        // Screen order takes hints 0, 2, 1, 3.
        assertSame(state(board, blue), shown(shownRow.findViewById(R.id.firstLittleDot)));
        assertSame(state(board, empty), shown(shownRow.findViewById(R.id.secondLittleDot)));
        assertSame(state(board, white), shown(shownRow.findViewById(R.id.thirdLittleDot)));
    }

    @Test
    public void rightColoursInWrongPlacesDoNotWin() {
        GameBoard board = start(false);
        int blue = R.drawable.dot_little_blue, white = R.drawable.dot_little_white;
        // Shown dialogs are counted first, so a win dialog opened by either check would change the
        // count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertHints(board, checkGuess(board, new int[] {RED, GREEN, BLUE, YELLOW}, GREEN, RED, YELLOW, BLUE),
                white, white, white, white);
        assertHints(board, checkGuess(board, new int[] {RED, GREEN, BLUE, YELLOW}, RED, GREEN, YELLOW, BLUE),
                blue, blue, white, white);
        // Neither check counted as a win: no dialog opened, the selection is still -1 and the
        // output view is hidden.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(-1, SelectedRow.getInstance().getSelection());
        assertEquals(View.GONE, board.outputView.getVisibility());
    }
}
