/*
 * Binds the guess rows to a ListView and scores each guess against a fixed secret code. Tapping a
 * peg in the active row opens a color picker dialog placed above it, and a chosen color goes into
 * that row's GuessRow through setSelectedDot. The check button calls checkGuess once all four pegs
 * are filled, which writes blue and white hints and reports a win or loss to the hosting context
 * through GameCallback. currentRow and the SelectedRow singleton decide which row shows the check
 * button, its hints or the solved box.
 */
package com.pribetor.mastermind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valiprod.mastermind.R;

import com.pribetor.mastermind.util.GameCallback;

import java.util.ArrayList;

public class GuessRowAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<GuessRow> rows;
	/**
	 * Index of the row the player may edit; it counts down from 9 after each failed check, and
	 * only this row reacts to peg taps or shows the check button.
	 */
	private int currentRow;
	private ArrayList<Drawable> secretCode;
	private GameCallback callback;
	/**
	 * This field and checkButton are reassigned on every getView call, so they refer to the views
	 * of the row bound most recently.
	 */
	LinearLayout solvedHintBox;
	Button checkButton;
	/**
	 * The peg button last tapped in the active row; setSelectedDot and the picker buttons write to
	 * the slot it stands for, so onClick must set it before the picker opens.
	 */
	private ImageButton selectedDot;
	Typeface typeface;

	public GuessRowAdapter(Context context, ArrayList<GuessRow> rows,
			ArrayList<Drawable> secretCode) {
		super();
		this.context = context;
		this.rows = rows;
		// play starts on the last of the ten rows
		this.currentRow = 9;
		this.secretCode = secretCode;
		// The context must implement GameCallback, otherwise this cast throws ClassCastException
		// when the adapter is built.
		callback = (GameCallback) context;
		typeface = Typeface.createFromAsset(context.getResources().getAssets(),
				"linbold.otf");
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public GuessRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Maps the tapped button's id to the matching slot of the current row; an id outside the four
	 * peg ids leaves the row unchanged.
	 */
	private void setSelectedDot(Drawable newDot) {
		switch (selectedDot.getId()) {
		case R.id.firstDot: {
			rows.get(currentRow).setFirstDot(newDot);
			break;
		}
		case R.id.fourthDot: {
			rows.get(currentRow).setFourthDot(newDot);
			break;
		}
		case R.id.secondDot: {
			rows.get(currentRow).setSecondDot(newDot);
			break;
		}
		case R.id.thirdDot: {
			rows.get(currentRow).setThirdDot(newDot);
			break;
		}
		}

	}

	/**
	 * location holds the screen coordinates of the tapped peg's center, x first.
	 */
	private void showPickerAt(int[] location) {
		int pickerX = location[0];
		int pickerY = location[1];
		showColorPicker(context, pickerX, pickerY);
	}

	/**
	 * The OK button's listener is empty, so pressing it only closes the dialog.
	 */
	private void showFillWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Fill all the empty spaces with a color!");
		builder.setPositiveButton(context.getResources().getString(
				android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Runs only after the check button has found all four pegs filled. Colors are compared by
	 * ConstantState, which drawables loaded from the same resource share, so two separately loaded
	 * pegs of one color count as equal.
	 */
	public void checkGuess() {
		GuessRow guessRow = rows.get(currentRow);
		/**
		 * Tras ciclar por los 4 colores, si todos han acertado la posicion,
		 * habra ganado este jugador la partida.
		 */
		ArrayList<Drawable> secretCodeTemp = new ArrayList<Drawable>(
				secretCode);
		// Works on copies so that removing matched pegs leaves secretCode and the row's pegs
		// untouched.
		ArrayList<Drawable> rowTemp = new ArrayList<Drawable>();
		rowTemp.add(guessRow.getFirstDot());
		rowTemp.add(guessRow.getSecondDot());
		rowTemp.add(guessRow.getThirdDot());
		rowTemp.add(guessRow.getFourthDot());

		// Clears the old hints in place; the row holds this same list, so getView sees the new
		// hints.
		guessRow.getLittleDots().clear();

		// check blues
		/**
		 * Cicla por todas las pocisiones.
		 */
		for (int i = 0; i < secretCodeTemp.size(); i++) {
			// Exact matches: each one adds a blue hint and removes that position from both copies,
			// and i-- keeps the index on the element that moved into the gap. With secret R G B Y
			// and guess R B G G, only R matches, leaving secret G B Y and guess B G G.
			if (rowTemp.get(i).getConstantState()
					.equals(secretCodeTemp.get(i).getConstantState())) {
				guessRow.getLittleDots().add(
						context.getResources().getDrawable(
								R.drawable.dot_little_blue));
				secretCodeTemp.remove(i);
				rowTemp.remove(i);
				i--;
			}
		}
		// check whites

		for (int i = 0; i < secretCodeTemp.size(); i++) {
			for (int j = 0; j < rowTemp.size(); j++) {
				if (rowTemp.get(j).getConstantState()
						.equals(secretCodeTemp.get(i).getConstantState())) {
					guessRow.getLittleDots().add(
							context.getResources().getDrawable(
									R.drawable.dot_little_white));
					rowTemp.remove(j);
					break;
				}
			}
		}

		// Pads to four hints with empty ones, since getView reads indices 0 to 3; the example ends
		// blue, white, white, empty.
		while(guessRow.getLittleDots().size() < 4){
			guessRow.getLittleDots().add(
					context.getResources().getDrawable(
							R.drawable.dot_little_empty));
		}

		// The secret copy only empties when all four positions matched exactly in the first pass.
		if(secretCodeTemp.size() == 0){
			// Records the winning row so getView hides its check button and shows the solved box;
			// currentRow is not decremented on a win.
			SelectedRow.getInstance().setSelection(currentRow);
			notifyDataSetChanged();
			callback.revealCode();
			callback.onWin();
		}else{
			// if this is the last row, the player has lost.
			if (currentRow == 0) {
				callback.revealCode();
				callback.onLose();
			}
			notifyDataSetChanged();
			// Moves play to the row at the next lower position, which then shows the check button.
			currentRow--;
		}
		
	}
	
	/**
	 * Builds a borderless picker dialog with six color buttons; posX and posY are the screen point
	 * the dialog is positioned around.
	 */
	public void showColorPicker(Context context, int posX, int posY) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.dot_picker_layout);

		dialog.setCanceledOnTouchOutside(true);

		// set up button
		final LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.myview);
		ImageButton button1 = (ImageButton) dialog
				.findViewById(R.id.firstDotPicker);
		ImageButton button2 = (ImageButton) dialog
				.findViewById(R.id.secondDotPicker);
		ImageButton button3 = (ImageButton) dialog
				.findViewById(R.id.thirdDotPicker);
		ImageButton button4 = (ImageButton) dialog
				.findViewById(R.id.fourthDotPicker);
		ImageButton button5 = (ImageButton) dialog
				.findViewById(R.id.fifthDotPicker);
		ImageButton button6 = (ImageButton) dialog
				.findViewById(R.id.sixthDotPicker);

		// The hardware layer is kept only while the circular reveal runs, and RevealListener turns
		// it off when the animation ends. Posting delays the reveal until the layout is attached.
		layout.setLayerType(LinearLayout.LAYER_TYPE_HARDWARE, null);
		layout.post(new RevealRunnable(this, layout));

		// Each color button repaints the tapped peg, stores a freshly loaded drawable of the same
		// resource in the current row, and closes the dialog.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDot.setImageResource(R.drawable.dot_purple);
				setSelectedDot((context.getResources()
						.getDrawable(R.drawable.dot_purple)));
				dialog.dismiss();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDot.setImageResource(R.drawable.dot_pink);
				setSelectedDot((context.getResources()
						.getDrawable(R.drawable.dot_pink)));
				dialog.dismiss();
			}
		});

		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDot.setImageResource(R.drawable.dot_blue);
				setSelectedDot((context.getResources()
						.getDrawable(R.drawable.dot_blue)));
				dialog.dismiss();
			}
		});

		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDot.setImageResource(R.drawable.dot_green);
				setSelectedDot((context.getResources()
						.getDrawable(R.drawable.dot_green)));
				dialog.dismiss();
			}
		});

		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDot.setImageResource(R.drawable.dot_red);
				setSelectedDot((context.getResources()
						.getDrawable(R.drawable.dot_red)));
				dialog.dismiss();
			}
		});

		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDot.setImageResource(R.drawable.dot_yellow);
				setSelectedDot((context.getResources()
						.getDrawable(R.drawable.dot_yellow)));
				dialog.dismiss();
			}
		});

		dialog.show();
		final int x = posX;
		final int y = posY;
		// The dialog's size is known only after its first layout, so positioning waits for a
		// global layout callback.
		dialog.getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener on its first call means the position is set once,
						// not again on every later layout pass.
						dialog.getWindow().getDecorView().getViewTreeObserver()
								.removeGlobalOnLayoutListener(this); // Important
																		// to
																		// remove
																		// listener.
						WindowManager.LayoutParams params = dialog.getWindow()
								.getAttributes();
						// With top-left gravity, x and y are offsets from the screen's top-left
						// corner; the dialog is centered horizontally on the peg with its bottom
						// edge at the peg's center. For a peg center at (300, 800) and a 400 by
						// 200 dialog, params.x is 100 and params.y is 600.
						params.gravity = Gravity.TOP | Gravity.LEFT;
						int width = dialog.getWindow().getDecorView()
								.getMeasuredWidth();
						int height = dialog.getWindow().getDecorView()
								.getMeasuredHeight();
						params.x = x - (width / 2);
						params.y = y - height;
						dialog.getWindow().setAttributes(params);
					}
				});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row view when the list supplies one; every view below is rebound, so
		// nothing from the earlier row stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_layout, parent, false);
		}

		// Row images are looked up by the name icon_ plus 10 minus the position, so position 9,
		// where play starts, shows icon_1 and position 0 shows icon_10.
		GuessRow guessRow = rows.get(position);

		// basics
		ImageView rowNumber = (ImageView) convertView
				.findViewById(R.id.rowNumber);
		ImageButton dotOne = (ImageButton) convertView
				.findViewById(R.id.firstDot);
		ImageButton dotTwo = (ImageButton) convertView
				.findViewById(R.id.secondDot);
		ImageButton dotThree = (ImageButton) convertView
				.findViewById(R.id.thirdDot);
		ImageButton dotFour = (ImageButton) convertView
				.findViewById(R.id.fourthDot);
		checkButton = (Button) convertView.findViewById(R.id.checkButton);
		checkButton.setTypeface(typeface);
		solvedHintBox = (LinearLayout) convertView.findViewById(R.id.hintBox2);
		
		// The listener reads the row at currentRow, not position, so it always checks the active
		// row.
		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuessRow guessRow = rows.get(currentRow);
				// Each peg's ConstantState is compared by reference with that of the empty-peg
				// drawable; any empty slot shows the warning instead of checking.
				if (guessRow.getFirstDot().getConstantState() != (context
						.getResources().getDrawable(R.drawable.dot_empty))
						.getConstantState()
						&& guessRow.getSecondDot().getConstantState() != (context
								.getResources().getDrawable(R.drawable.dot_empty))
								.getConstantState()
								&& guessRow.getThirdDot().getConstantState() != (context
										.getResources().getDrawable(R.drawable.dot_empty))
										.getConstantState()
										&& guessRow.getFourthDot().getConstantState() != (context
												.getResources().getDrawable(R.drawable.dot_empty))
												.getConstantState()) {
					checkGuess();
				} else {
					showFillWarning();
				}
			}

		});

		// little dots
		final LinearLayout littleDotsLayout = (LinearLayout) convertView
				.findViewById(R.id.hintBox);
		// get ID, set image
		rowNumber.setImageResource(context.getResources().getIdentifier(
				"icon_" + (10 - position), "drawable",
				context.getPackageName()));

		// row colors (container)
		dotOne.setImageDrawable(guessRow.getFirstDot());
		// All four pegs of every row share this adapter as listener; onClick ignores taps outside
		// the current row.
		dotOne.setOnClickListener(this);

		dotTwo.setImageDrawable(guessRow.getSecondDot());
		dotTwo.setOnClickListener(this);

		dotThree.setImageDrawable(guessRow.getThirdDot());
		dotThree.setOnClickListener(this);

		dotFour.setImageDrawable(guessRow.getFourthDot());
		dotFour.setOnClickListener(this);

		// little dots, set based on rigth/wrong colors
		// containers deep in little dots layout:
		ImageView firstDot = (ImageView) littleDotsLayout
				.findViewById(R.id.firstLittleDot);
		ImageView secondDot = (ImageView) littleDotsLayout
				.findViewById(R.id.secondLittleDot);
		ImageView thirdDot = (ImageView) littleDotsLayout
				.findViewById(R.id.thirdLittleDot);
		ImageView fourthDot = (ImageView) littleDotsLayout
				.findViewById(R.id.fourthLittleDot);

		// The hint list is shown out of order: the second view gets index 2 and the third gets
		// index 1, so hints fill the views first, third, second, fourth.
		firstDot.setImageDrawable(guessRow.getLittleDots().get(0));
		secondDot.setImageDrawable(guessRow.getLittleDots().get(2));
		thirdDot.setImageDrawable(guessRow.getLittleDots().get(1));
		fourthDot.setImageDrawable(guessRow.getLittleDots().get(3));

		// The active row shows its check button with hints hidden; every other row shows its
		// hints.
		if (currentRow == position) {
			checkButton.setVisibility(View.VISIBLE);
			littleDotsLayout.setVisibility(View.INVISIBLE);
		} else {
			checkButton.setVisibility(View.INVISIBLE);
			littleDotsLayout.setVisibility(View.VISIBLE);
		}

		
		// Applied after the block above so a solved row hides its check button even while it is
		// still currentRow.
		if (SelectedRow.getInstance().getSelection() == position) {
			checkButton.setVisibility(View.INVISIBLE);
			solvedHintBox.setVisibility(View.VISIBLE);
		} else {
			solvedHintBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Which row we are working with:
		int positionForView;
		// This view is the linear layout in the row
		View guessRowLayout = (View) v.getParent();
		// Relies on each peg being a direct child of the row's root view, whose parent is the
		// ListView; getPositionForView then gives the adapter position of the tapped row.
		ListView list = (ListView) guessRowLayout.getParent();
		positionForView = list.getPositionForView(guessRowLayout);

		// The four cases act alike: a tap in the current row records the peg and opens the picker
		// at its screen center, so a 60 by 60 peg whose top-left is at (270, 770) gives (300,
		// 800).
		switch (v.getId()) {
		case R.id.firstDot: {
			if (positionForView == currentRow) {
				selectedDot = (ImageButton) v;
				int[] location = new int[2];
				selectedDot.getLocationOnScreen(location);
				location[0] = location[0] + (selectedDot.getWidth() / 2);
				location[1] = location[1] + (selectedDot.getHeight() / 2);
				showPickerAt(location);
			}
			break;
		}
		case R.id.fourthDot: {
			if (positionForView == currentRow) {
				selectedDot = (ImageButton) v;
				int[] location = new int[2];
				selectedDot.getLocationOnScreen(location);
				location[0] = location[0] + (selectedDot.getWidth() / 2);
				location[1] = location[1] + (selectedDot.getHeight() / 2);
				showPickerAt(location);
			}
			break;
		}
		case R.id.secondDot: {
			if (positionForView == currentRow) {
				selectedDot = (ImageButton) v;
				int[] location = new int[2];
				selectedDot.getLocationOnScreen(location);
				location[0] = location[0] + (selectedDot.getWidth() / 2);
				location[1] = location[1] + (selectedDot.getHeight() / 2);
				showPickerAt(location);
			}
			break;
		}
		case R.id.thirdDot: {
			if (positionForView == currentRow) {
				selectedDot = (ImageButton) v;
				int[] location = new int[2];
				selectedDot.getLocationOnScreen(location);
				location[0] = location[0] + (selectedDot.getWidth() / 2);
				location[1] = location[1] + (selectedDot.getHeight() / 2);
				showPickerAt(location);
			}
			break;
		}
		}

	}

}
