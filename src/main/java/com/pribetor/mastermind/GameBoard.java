/*
 * Runs a color-code guessing board. onCreate finds the views, builds a six-color palette, reads
 * the withAds extra and starts a game. startNewGame draws four random colors as the hidden code,
 * builds ten empty guess rows and gives both to a GuessRowAdapter on the list, passing this
 * activity along. As a GameCallback it offers revealCode, which shows the code in the four hidden
 * dots, and onWin and onLose, which blur a snapshot of the screen behind a full-screen dialog. In
 * that dialog the parts zoom in one after another, a sound plays and, with ads on, an ad follows;
 * either dialog can start a new game or leave the screen.
 */
package com.pribetor.mastermind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pribetor.mastermind.util.AdHelper;
import com.pribetor.mastermind.util.GameCallback;
import com.valiprod.mastermind.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameBoard extends Activity implements GameCallback {
    /**
     * The six palette drawables in a fixed order. randomColor indexes this list with nextInt(6),
     * so with fewer than six entries a pick can go out of range, and any entries past the sixth
     * are never picked.
     */
    private List<Drawable> colors;
    /**
     * The ten guess rows of the current game; startNewGame replaces this with a new list rather
     * than clearing it.
     */
    private ArrayList<GuessRow> rows;
    /**
     * The hidden code: four entries taken from colors by reference, so the same color can appear
     * more than once. revealCode reads indices 0 to 3.
     */
    private ArrayList<Drawable> secretCode;
    private ListView gameList;
    /**
     * Overlay that holds the blurred snapshot under a win or lose dialog; startNewGame hides it
     * again.
     */
    ImageView outputView;
    private GuessRowAdapter adapter;
    /**
     * The four code positions above the board, showing the hidden-dot icon during play and the
     * secret colors after revealCode.
     */
    private ImageView firstUnknownDot, secondUnknownDot, thirdUnknownDot, fourthUnknownDot;
    /**
     * Root layout whose drawing cache is captured as the snapshot to blur.
     */
    RelativeLayout allScreen;
    /**
     * One player shared by the win and lose sounds; each play resets it and loads a fresh asset.
     * Released in onDestroy.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Starts true and is overwritten in onCreate from the intent extra. It gates both the banner
     * load and the ad shown at the end of each win or lose animation chain.
     */
    boolean adsEnabled = true;

    /**
     * Picks one of the six palette entries uniformly, and each call is independent, so a code such
     * as indices 2, 2, 5, 0 is possible.
     */
    private Drawable randomColor() {
        int colorselection = (new Random()).nextInt(6);
        return colors.get(colorselection);
    }

    /**
     * Returns a blurred copy of bitmap at the same size using the RenderScript blur intrinsic. If
     * any step throws, the input bitmap is returned unchanged, so the caller gets either the blur
     * or the original.
     */
    @SuppressLint("NewApi")
    Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap output = null;
        try{
            RenderScript rs = RenderScript.create(getApplicationContext());

            //Create allocation from Bitmap
            Allocation allocation = Allocation.createFromBitmap(rs, bitmap);

            // U8_4 is four 8-bit channels per pixel, which matches the ARGB_8888 output bitmap
            // created below.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The intrinsic accepts a radius above 0 and up to 25 pixels; 21 gives a heavy blur
            // inside that range.
            scriptIntrinsicBlur.setRadius(21);
            scriptIntrinsicBlur.setInput(allocation);

            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // The variable now points at an allocation backed by the output bitmap, while the
            // script still reads from the input allocation set above.
            allocation = Allocation.createFromBitmap(rs, output);

            // forEach writes the blurred pixels into the output allocation, and copyTo then moves
            // them into the output bitmap.
            scriptIntrinsicBlur.forEach(allocation);
            allocation.copyTo(output);
            rs.destroy();
        } catch(Exception e) {
            return bitmap;
        }

        return output;
    }

    @Override
    public void onWin() {
        // Snapshot the whole screen through the drawing cache, blur it and show it in the overlay,
        // so the board looks frosted behind the transparent dialog.
        allScreen.setDrawingCacheEnabled(true);
        allScreen.buildDrawingCache();
        Bitmap b = allScreen.getDrawingCache();
        Bitmap blurred = blurBitmap(b);
        Drawable d2 = new BitmapDrawable(getResources(), blurred);
        outputView.setVisibility(View.VISIBLE);
        outputView.setImageDrawable(d2);

        // A dialog with no title and a transparent window background, so only the win layout's own
        // images show over the blurred overlay. Tapping outside it or pressing back dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.win_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final ImageView damnView = (ImageView) dialog.findViewById(R.id.damnLoose2);
        final ImageView nextLevelButton = (ImageView) dialog.findViewById(R.id.nextLevelImageButton);
        final ImageView backToMenuButton = (ImageView) dialog.findViewById(R.id.backToMenuImageButton);
        final ImageView shareButton = (ImageView) dialog.findViewById(R.id.rate);

        // Both buttons that leave the dialog dismiss it first. Next level builds a fresh game in
        // this same activity, while back to menu goes through onBackPressed.
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startNewGame();
            }
        });

        // Shares a fixed text through any app that accepts plain text; the dialog stays open
        // behind the chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, " I just won a game in  https://play.google.com/store/apps/details?id=com.example.mastermind");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        backToMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();

            }
        });

        // All four parts start hidden, and each becomes visible only when its own zoom starts, in
        // the order damnView, next level, back to menu, share.
        nextLevelButton.setVisibility(View.GONE);
        backToMenuButton.setVisibility(View.GONE);
        damnView.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        // Starting this first animation begins the chain. Each onAnimationEnd starts the next
        // view's zoom, so the parts appear one after another rather than together.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom);
        damnView.startAnimation(animation);
        damnView.setScaleX(1);
        damnView.setScaleY(1);
        nextLevelButton.setScaleX(1);
        nextLevelButton.setScaleY(1);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                damnView.setVisibility(View.VISIBLE);
                // A new sound starts only when nothing is playing, so a sound that is still
                // running is not cut off. The stop, reset and fresh data source are needed because
                // the player is shared with onLose and may still hold the other file.
                if(!mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        AssetFileDescriptor afd = getAssets().openFd("win.wav");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each view is set back to scale 1 when its zoom ends, so it stays at normal size
                // once the animation is over.
                damnView.setScaleX(1);
                damnView.setScaleY(1);
                final Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                nextLevelButton.startAnimation(animation1);

                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        nextLevelButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        nextLevelButton.setScaleX(1);
                        nextLevelButton.setScaleY(1);
                        final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                        backToMenuButton.startAnimation(animation2);
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                backToMenuButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                backToMenuButton.setScaleX(1);
                                backToMenuButton.setScaleY(1);

                                final Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                                shareButton.startAnimation(animation3);
                                animation3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        shareButton.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        shareButton.setScaleX(1);
                                        shareButton.setScaleY(1);
                                        // Last link of the chain: with ads on, an ad is shown only
                                        // after the share button has finished zooming in.
                                        if (adsEnabled) {
                                            AdHelper.showAd(GameBoard.this);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // Copies the dialog's current window attributes and changes only the width and height to
        // fill the screen; they are applied once the dialog has been shown, so it covers the
        // blurred overlay.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Mirrors onWin with the lose layout: replay takes the place of next level, and it uses the
     * lose sound and a lose share text. The same snapshot blur, dismissal rules, animation chain
     * and ad step apply.
     */
    @Override
    public void onLose() {
        allScreen.setDrawingCacheEnabled(true);
        allScreen.buildDrawingCache();
        Bitmap b = allScreen.getDrawingCache();
        Bitmap blurred = blurBitmap(b);
        Drawable d2 = new BitmapDrawable(getResources(), blurred);
        outputView.setVisibility(View.VISIBLE);
        outputView.setImageDrawable(d2);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.lose_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final ImageView damnView = (ImageView) dialog.findViewById(R.id.damnLoose);
        final ImageView replayButton = (ImageView) dialog.findViewById(R.id.replayImageButton);
        final ImageView backButton = (ImageView) dialog.findViewById(R.id.backImageButton);
        final ImageView shareButton = (ImageView) dialog.findViewById(R.id.rate);

        // Replay starts a fresh game with a new random code in this activity, just as next level
        // does in onWin.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startNewGame();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, " I just lost a game in  https://play.google.com/store/apps/details?id=com.example.mastermind");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();

            }
        });

        replayButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        damnView.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        // The same chain as in onWin: damnView, replay, back, share, then the ad if enabled.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
        damnView.startAnimation(animation);
        damnView.setScaleX(1);
        damnView.setScaleY(1);
        replayButton.setScaleX(1);
        replayButton.setScaleY(1);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                damnView.setVisibility(View.VISIBLE);
                // Uses the player shared with onWin, so it is reset and given the lose file before
                // starting, and only when nothing is playing.
                if(!mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        AssetFileDescriptor afd = getAssets().openFd("loose.wav");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                damnView.setScaleX(1);
                damnView.setScaleY(1);
                final Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                replayButton.startAnimation(animation1);

                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        replayButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        replayButton.setScaleX(1);
                        replayButton.setScaleY(1);
                        final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                        backButton.startAnimation(animation2);
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                backButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                backButton.setScaleX(1);
                                backButton.setScaleY(1);

                                final Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                                shareButton.startAnimation(animation3);
                                animation3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        shareButton.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        shareButton.setScaleX(1);
                                        shareButton.setScaleY(1);
                                        if (adsEnabled) {
                                            AdHelper.showAd(GameBoard.this);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // Sized to fill the screen after show, as in onWin.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Copies the four secret colors into the hidden dots by position. It needs four entries in
     * secretCode, which startNewGame adds before it creates the adapter.
     */
    @Override
    public void revealCode() {

        firstUnknownDot.setImageDrawable(secretCode.get(0));
        secondUnknownDot.setImageDrawable(secretCode.get(1));
        thirdUnknownDot.setImageDrawable(secretCode.get(2));
        fourthUnknownDot.setImageDrawable(secretCode.get(3));
    }

    /**
     * Puts the hidden-dot icon back on all four code positions, undoing revealCode for a new game.
     */
    public void showHiddenDots() {
        firstUnknownDot.setImageDrawable(getResources().getDrawable(R.drawable.icon_hidden_dot));
        secondUnknownDot.setImageDrawable(getResources().getDrawable(R.drawable.icon_hidden_dot));
        thirdUnknownDot.setImageDrawable(getResources().getDrawable(R.drawable.icon_hidden_dot));
        fourthUnknownDot.setImageDrawable(getResources().getDrawable(R.drawable.icon_hidden_dot));
    }

    /**
     * Resets all game state and rebinds the list. It is called from onCreate and from the
     * next-level and replay buttons, so it relies only on the views found and the palette built in
     * onCreate, never on the previous game.
     */
    public void startNewGame() {

        outputView.setVisibility(View.GONE);

        // Clears the shared row selection so that a selection from the last game does not carry
        // over.
        SelectedRow.getInstance().setSelection(-1);
        rows = new ArrayList<>();
        secretCode = new ArrayList<>(4);
        showHiddenDots();
        secretCode.add(randomColor());
        secretCode.add(randomColor());
        secretCode.add(randomColor());
        secretCode.add(randomColor());

        // Ten empty guess rows, each with four empty result pegs
        for (int rowCounter = 0; rowCounter < 10; rowCounter++) {
            // Each row gets its own summary list of four small empty dots instead of sharing one
            // list with the other rows.
            ArrayList<Drawable> summary = new ArrayList<>(4);
            summary.add(getResources().getDrawable(R.drawable.dot_little_empty));
            summary.add(getResources().getDrawable(R.drawable.dot_little_empty));
            summary.add(getResources().getDrawable(R.drawable.dot_little_empty));
            summary.add(getResources().getDrawable(R.drawable.dot_little_empty));
            // Each row starts with four empty large dots and the label "1".
            rows.add(new GuessRow("1",
                    getResources().getDrawable(R.drawable.dot_empty),
                    getResources().getDrawable(R.drawable.dot_empty),
                    getResources().getDrawable(R.drawable.dot_empty),
                    getResources().getDrawable(R.drawable.dot_empty),
                    summary));
        }

        // A new adapter for each game binds the new rows and code. It receives this activity as
        // its first argument.
        adapter = new GuessRowAdapter(this, rows, secretCode);
        gameList.setAdapter(adapter);

        // Posted so that the selection runs after the list has handled the new adapter. With ten
        // rows reported, getCount() - 1 selects position 9, the last row.
        gameList.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                gameList.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Adds nothing to the default behavior; the dialogs' back buttons call it to leave the board
     * as if back had been pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups, and every view plus the palette must exist
        // before startNewGame runs at the end of this method.
        setContentView(R.layout.activity_game_board);

        // Find the four hidden dots, the blurred overlay and the root layout
        firstUnknownDot = (ImageView) findViewById(R.id.firstUnknownDot);
        secondUnknownDot = (ImageView) findViewById(R.id.secondUnknownDot);
        thirdUnknownDot = (ImageView) findViewById(R.id.thirdUnknownDot);
        fourthUnknownDot = (ImageView) findViewById(R.id.fourthUnknownDot);
        outputView = (ImageView) findViewById(R.id.output);
        allScreen = (RelativeLayout) findViewById(R.id.allscreen);

        // The order here fixes which index randomColor maps to each color: purple at 0 through
        // yellow at 5.
        colors = new ArrayList<>();
        colors.add(getResources().getDrawable(R.drawable.dot_purple));
        colors.add(getResources().getDrawable(R.drawable.dot_pink));
        colors.add(getResources().getDrawable(R.drawable.dot_blue));
        colors.add(getResources().getDrawable(R.drawable.dot_green));
        colors.add(getResources().getDrawable(R.drawable.dot_red));
        colors.add(getResources().getDrawable(R.drawable.dot_yellow));

        gameList = (ListView) findViewById(R.id.gameList);

        // Reads the flag that Subscription sends; if the key is missing, ads stay on.
        Bundle b = getIntent().getExtras();
        adsEnabled = b.getBoolean("withAds", true);

        if (adsEnabled) {
            // The ads start and the banner load happen only when ads are enabled; otherwise the ad
            // view is never loaded.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
            AdView topDownAdView = (AdView) findViewById(R.id.adView);
            AdHelper.loadAd(topDownAdView);
        }
        startNewGame();
    }

    /**
     * Releasing the shared player ends any sound that is playing; it must not be used after this.
     */
    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
