/*
 * Builds a settings screen in which each control reads its value from SettingsStore when the
 * screen opens and writes it straight back whenever it changes, so there is no separate save step.
 * onCreate looks up every view and attaches its listener first, then loads the stored states, sets
 * up the toolbar and finally applies the stored theme. Because the listeners are already attached,
 * loading fires them and rewrites what was just read. The radio buttons and the first category box
 * share one colon-separated string, the theme switch persists a ThemeHelper mode and recolours
 * every view, and the main switch records whether it differs from its state when the screen
 * opened.
 */
package taltanor.ru.lite;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import taltanor.ru.lite.util.ScreenTracker;
import taltanor.ru.mathlibrary.SettingsStore;
import taltanor.ru.mathlibrary.ThemeHelper;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Main switch value read once in onCreate; onMainSwitchChanged compares each toggle against it
     * to tell whether the user has ended up with a different value.
     */
    private boolean savedSwitchState;
    private CheckBox categoryThreeBox;
    /**
     * Filled by loadRadioStates. Later changes to the box are written to SettingsStore by
     * saveRadioStates, and this field is not updated by them.
     */
    private boolean categoryTwoEnabled = false;
    private CheckBox categoryOneBox;
    private CheckBox categoryTwoBox;
    private LinearLayout contentLayout;
    private CheckBox firstCheckBox;

    /**
     * Each row is a tap target that flips the checkbox assigned in its click listener.
     */
    private LinearLayout firstRow;
    private CheckBox fourthCheckBox;
    private LinearLayout fourthRow;
    private CheckBox fifthCheckBox;
    private LinearLayout fifthRow;
    private CheckBox sixthCheckBox;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView label6;
    private TextView label7;
    private TextView label8;
    /**
     * These option flags are defaults that loadCheckBoxStates replaces with stored values. After
     * that, the checkboxes and SettingsStore hold the live state, and the checkbox listeners write
     * the store without touching these fields.
     */
    private boolean firstOptionEnabled = true;
    private boolean secondOptionEnabled = false;
    private boolean thirdOptionEnabled = true;
    private boolean categoryThreeEnabled = false;
    private boolean sixthOptionEnabled = true;
    private boolean fourthOptionEnabled = false;
    private boolean fifthOptionEnabled = false;
    private RadioButton radioOne;
    private RadioButton radioThree;
    private RadioButton radioTwo;
    private SeekBar timeSeekBar;
    private TextView timeLabel;
    private Toolbar toolbar;
    private SwitchCompat mainSwitch;
    private SwitchCompat themeSwitch;
    /**
     * Replaced in onCreate by the stored mode and in switchTheme on every toggle, so the dark
     * default lasts only until onCreate ends.
     */
    private ThemeHelper.ThemeMode theme = ThemeHelper.ThemeMode.dark;
    private CheckBox secondCheckBox;

    private LinearLayout secondRow;

    private LinearLayout thirdRow;

    private CheckBox thirdCheckBox;

    /**
     * Recolours every label, control and tint for dark mode. All views must already be found,
     * which is why onCreate calls this last.
     */
    private void applyDarkTheme() {
        this.toolbar.setBackgroundColor(Color.WHITE);
        this.toolbar.setTitleTextColor(Color.BLACK);
        this.toolbar.getNavigationIcon().setColorFilter(this.toolbar.getContext().getResources().getColor(R.color.clrBlack), PorterDuff.Mode.SRC_ATOP);
        this.contentLayout.setBackgroundColor(Color.WHITE);
        this.label1.setTextColor(Color.BLACK);
        this.label2.setTextColor(Color.BLACK);
        this.label3.setTextColor(Color.BLACK);
        this.label4.setTextColor(Color.BLACK);
        this.label5.setTextColor(Color.BLACK);
        this.label6.setTextColor(Color.BLACK);
        this.label7.setTextColor(Color.BLACK);
        this.label8.setTextColor(Color.BLACK);
        this.radioOne.setTextColor(Color.BLACK);
        this.radioThree.setTextColor(Color.BLACK);
        this.radioTwo.setTextColor(Color.BLACK);
        this.themeSwitch.setTextColor(Color.BLACK);
        this.mainSwitch.setTextColor(Color.BLACK);
        this.categoryThreeBox.setTextColor(Color.BLACK);
        this.categoryOneBox.setTextColor(Color.BLACK);
        this.categoryTwoBox.setTextColor(Color.BLACK);
        // Order matters here. A ColorStateList returns the colour of the first spec the view's
        // state matches, so checked views get clrBlack and all others fall through to the negated
        // spec and get clrGrey.
        int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}};
        ColorStateList colorStateList = new ColorStateList(states, new int[]{getResources().getColor(R.color.clrBlack), getResources().getColor(R.color.clrGrey)});
        // setButtonTintList and Drawable.setTintList need API 21. Older devices get only the text
        // and background changes above, and the seek bar filters inside this block are skipped
        // there as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.firstCheckBox.setButtonTintList(colorStateList);
            this.secondCheckBox.setButtonTintList(colorStateList);
            this.thirdCheckBox.setButtonTintList(colorStateList);
            this.radioTwo.setButtonTintList(colorStateList);
            this.radioThree.setButtonTintList(colorStateList);
            this.radioOne.setButtonTintList(colorStateList);
            this.categoryThreeBox.setButtonTintList(colorStateList);
            this.categoryOneBox.setButtonTintList(colorStateList);
            this.categoryTwoBox.setButtonTintList(colorStateList);
            this.timeSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.clrDarkBackground), PorterDuff.Mode.SRC_ATOP);
            this.timeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.clrDarkBackground), PorterDuff.Mode.SRC_ATOP);
            this.fourthCheckBox.setButtonTintList(colorStateList);
            this.sixthCheckBox.setButtonTintList(colorStateList);
            this.fifthCheckBox.setButtonTintList(colorStateList);
            // Thumb is clrDarkBackground when on and clrGreen when off. Track is clrGreen when on
            // and clrDarkBackground when off.
            this.mainSwitch.getThumbDrawable().setTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrDarkBackground), getResources().getColor(R.color.clrGreen)}));
            this.mainSwitch.setTrackTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrGreen), getResources().getColor(R.color.clrDarkBackground)}));
            this.themeSwitch.getThumbDrawable().setTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrDarkBackground), getResources().getColor(R.color.clrGreen)}));
            this.themeSwitch.setTrackTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrGreen), getResources().getColor(R.color.clrDarkBackground)}));
        }
    }

    /**
     * Checked maps to standard and unchecked to dark, and the mode is saved through ThemeHelper
     * before the views are recoloured. applyTheme then calls themeSwitch.setChecked with the value
     * the switch already has, so this listener does not fire again.
     */
    private void switchTheme(boolean isChecked) {
        this.theme = isChecked ? ThemeHelper.ThemeMode.standard : ThemeHelper.ThemeMode.dark;
        ThemeHelper.saveThemeMode(this.theme, this);
        applyTheme(this.theme);
    }

    /**
     * Counterpart of applyDarkTheme: white text on clrBackground under a clrDarkBackground
     * toolbar. The tint list maps checked to clrWhite and unchecked to clrDarkBackground, and the
     * switch thumbs are clrWhite when on.
     */
    private void applyStandardTheme() {
        this.toolbar.setBackgroundColor(getResources().getColor(R.color.clrDarkBackground));
        this.toolbar.setTitleTextColor(Color.WHITE);
        this.toolbar.getNavigationIcon().setColorFilter(this.toolbar.getContext().getResources().getColor(R.color.clrWhite), PorterDuff.Mode.SRC_ATOP);
        this.contentLayout.setBackgroundColor(getResources().getColor(R.color.clrBackground));
        this.label1.setTextColor(Color.WHITE);
        this.label2.setTextColor(Color.WHITE);
        this.label3.setTextColor(Color.WHITE);
        this.label4.setTextColor(Color.WHITE);
        this.label5.setTextColor(Color.WHITE);
        this.label6.setTextColor(Color.WHITE);
        this.label7.setTextColor(Color.WHITE);
        this.label8.setTextColor(Color.WHITE);
        this.radioOne.setTextColor(Color.WHITE);
        this.radioThree.setTextColor(Color.WHITE);
        this.radioTwo.setTextColor(Color.WHITE);
        this.themeSwitch.setTextColor(Color.WHITE);
        this.mainSwitch.setTextColor(Color.WHITE);
        this.categoryThreeBox.setTextColor(Color.WHITE);
        this.categoryOneBox.setTextColor(Color.WHITE);
        this.categoryTwoBox.setTextColor(Color.WHITE);
        int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}};
        ColorStateList colorStateList = new ColorStateList(states, new int[]{getResources().getColor(R.color.clrWhite), getResources().getColor(R.color.clrDarkBackground)});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.firstCheckBox.setButtonTintList(colorStateList);
            this.secondCheckBox.setButtonTintList(colorStateList);
            this.thirdCheckBox.setButtonTintList(colorStateList);
            this.radioTwo.setButtonTintList(colorStateList);
            this.radioThree.setButtonTintList(colorStateList);
            this.radioOne.setButtonTintList(colorStateList);
            this.categoryThreeBox.setButtonTintList(colorStateList);
            this.categoryOneBox.setButtonTintList(colorStateList);
            this.categoryTwoBox.setButtonTintList(colorStateList);
            this.timeSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.clrWhite), PorterDuff.Mode.SRC_ATOP);
            this.timeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.clrWhite), PorterDuff.Mode.SRC_ATOP);
            this.fourthCheckBox.setButtonTintList(colorStateList);
            this.sixthCheckBox.setButtonTintList(colorStateList);
            this.fifthCheckBox.setButtonTintList(colorStateList);
            this.mainSwitch.getThumbDrawable().setTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrWhite), getResources().getColor(R.color.clrGreen)}));
            this.mainSwitch.setTrackTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrGreen), getResources().getColor(R.color.clrDarkBackground)}));
            this.themeSwitch.getThumbDrawable().setTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrWhite), getResources().getColor(R.color.clrGreen)}));
            this.themeSwitch.setTrackTintList(new ColorStateList(states, new int[]{getResources().getColor(R.color.clrGreen), getResources().getColor(R.color.clrDarkBackground)}));
        }
    }

    /**
     * Each setChecked that changes a box fires its listener, which writes the same value straight
     * back to SettingsStore. The fields keep a copy of what was read.
     */
    private void loadCheckBoxStates() {
        this.firstOptionEnabled = SettingsStore.isFirstOptionEnabled(getApplicationContext());
        this.firstCheckBox.setChecked(this.firstOptionEnabled);
        this.secondOptionEnabled = SettingsStore.isSecondOptionEnabled(getApplicationContext());
        this.secondCheckBox.setChecked(this.secondOptionEnabled);
        this.thirdOptionEnabled = SettingsStore.isThirdOptionEnabled(getApplicationContext());
        this.thirdCheckBox.setChecked(this.thirdOptionEnabled);
        this.categoryThreeEnabled = SettingsStore.isCategoryThreeEnabled(getApplicationContext());
        this.categoryThreeBox.setChecked(this.categoryThreeEnabled);
        this.fourthOptionEnabled = SettingsStore.isFourthOptionEnabled(getApplicationContext());
        this.fourthCheckBox.setChecked(this.fourthOptionEnabled);
        this.sixthOptionEnabled = SettingsStore.isSixthOptionEnabled(getApplicationContext());
        this.sixthCheckBox.setChecked(this.sixthOptionEnabled);
        this.fifthOptionEnabled = SettingsStore.isFifthOptionEnabled(getApplicationContext());
        this.fifthCheckBox.setChecked(this.fifthOptionEnabled);
    }

    /**
     * A null map from getRadioStates is treated as nothing saved: radioOne and the first category
     * box are checked, and the other widgets keep their layout state. Otherwise each of the four
     * widgets takes the flag stored under its key.
     */
    private void loadRadioStates() {
        HashMap<String, Boolean> hashMap = SettingsStore.getRadioStates(getApplicationContext());
        this.categoryTwoEnabled = SettingsStore.isCategoryTwoEnabled(getApplicationContext());
        this.categoryTwoBox.setChecked(this.categoryTwoEnabled);
        // The listeners are already attached, so each setChecked below that changes a widget runs
        // saveRadioStates. That call rewrites the whole stored string from the widgets as they are
        // at that moment.
        if (hashMap != null) {
            this.radioOne.setChecked(hashMap.get(SettingsStore.KEY_RADIO_ONE));
            this.radioTwo.setChecked(hashMap.get(SettingsStore.KEY_RADIO_TWO));
            this.radioThree.setChecked(hashMap.get(SettingsStore.KEY_RADIO_THREE));
            this.categoryOneBox.setChecked(hashMap.get(SettingsStore.KEY_CATEGORY_ONE));
            return;
        }
        this.radioOne.setChecked(true);
        this.categoryOneBox.setChecked(true);
    }

    // Stores the states as colon-separated "1"/"0" flags
    private void saveRadioStates() {
        // Flags are written in a fixed order: radioOne, radioTwo, radioThree, categoryOneBox. For
        // example, with only radioOne and the category box checked the result is "1:0:0:1"; the
        // last flag has no trailing colon.
        String result;
        if (this.radioOne.isChecked()) {
            result = "1:";
        } else {
            result = "0:";
        }
        if (this.radioTwo.isChecked()) {
            result += "1:";
        } else {
            result += "0:";
        }
        if (this.radioThree.isChecked()) {
            result += "1:";
        } else {
            result += "0:";
        }
        if (this.categoryOneBox.isChecked()) {
            result += "1";
        } else {
            result += "0";
        }
        SettingsStore.setRadioStates(getApplicationContext(), result);
        // categoryTwoBox is kept as a separate boolean rather than a fifth flag, and it is
        // rewritten on every call, including calls triggered by the radio buttons.
        SettingsStore.setCategoryTwoEnabled(getApplicationContext(), this.categoryTwoBox.isChecked());
    }

    /**
     * Shows the stored value. savedSwitchState was read from SettingsStore.isMainSwitchEnabled in
     * onCreate, so a listener call triggered here finds no difference and records changed as
     * false.
     */
    private void loadMainSwitch() {
        updateSwitchText(SettingsStore.isMainSwitchEnabled(getApplicationContext()));
    }

    /**
     * The text is set before the checked state. When called from onMainSwitchChanged the switch
     * already holds isChecked, so setChecked does not fire the listener again.
     */
    private void updateSwitchText(boolean isChecked) {
        if (isChecked) {
            this.mainSwitch.setText(R.string.on);
        } else {
            this.mainSwitch.setText(R.string.off);
        }
        this.mainSwitch.setChecked(isChecked);
    }

    /**
     * setChecked runs before the recolouring. If it changes the switch, switchTheme re-enters,
     * saves the same mode and applies it once; the nested setChecked is then a no-op, so the
     * recursion stops there. A mode other than dark or standard changes nothing.
     */
    private void applyTheme(ThemeHelper.ThemeMode themeMode) {
        if (themeMode == ThemeHelper.ThemeMode.dark) {
            this.themeSwitch.setChecked(false);
            applyDarkTheme();
        } else if (themeMode == ThemeHelper.ThemeMode.standard) {
            this.themeSwitch.setChecked(true);
            applyStandardTheme();
        }
    }

    @Override
    public void onBackPressed() {
        // Paired with ScreenTracker.onScreenOpened in onCreate. The up arrow also ends up here
        // through onOptionsItemSelected.
        super.onBackPressed();
        ScreenTracker.onScreenClosed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ScreenTracker.onScreenOpened();
        this.contentLayout = findViewById(R.id.lnrlayoutMainContentSettings);
        // Baseline for onMainSwitchChanged, captured before any listener can write the main switch
        // value to the store.
        this.savedSwitchState = SettingsStore.isMainSwitchEnabled(this);
        this.timeLabel = findViewById(R.id.txtvwLabelTimeSettings);
        int savedMinutes = SettingsStore.getTimeMinutes(getApplicationContext());
        this.timeLabel.setText(savedMinutes + " \u043c\u0438\u043d\u0443\u0442.");
        this.timeSeekBar = findViewById(R.id.skbarSettings);
        // Progress runs from 0 to maxTime, which stands for 10 to maxTime+10 minutes. For example,
        // 25 saved minutes give progress 15, and SeekBar clamps any progress outside that range.
        this.timeSeekBar.setMax(getResources().getInteger(R.integer.maxTime));
        // The seek bar starts at 10 minutes
        this.timeSeekBar.setProgress(savedMinutes - 10);
        // The label follows every progress change, but SettingsStore is written only when a drag
        // ends. Progress set from code therefore updates the label without saving. setProgress
        // above runs before this listener exists, so loading fires nothing.
        this.timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int minutes = progress + 10;
                SettingsActivity.this.timeLabel.setText(minutes + " \u043c\u0438\u043d\u0443\u0442.");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts progress back to minutes; releasing at progress 15 stores 25.
                int minutes = seekBar.getProgress() + 10;
                SettingsStore.setTimeMinutes(SettingsActivity.this.getApplicationContext(), minutes);
            }
        });
        this.radioOne = findViewById(R.id.rdbtSettingsOne);
        this.radioTwo = findViewById(R.id.rdbtSettingsKeepLastAlert);
        this.radioThree = findViewById(R.id.rdbtSettingsPlayModeTwo);
        // The three radio buttons and the first two category boxes all save through
        // saveRadioStates, which rewrites the whole shared string on each change. The third
        // category box stores its own boolean instead.
        this.radioOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.saveRadioStates();
            }
        });
        this.radioTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.saveRadioStates();
            }
        });
        this.radioThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.saveRadioStates();
            }
        });
        this.categoryOneBox = findViewById(R.id.ckbxSettingsOne);
        this.categoryTwoBox = findViewById(R.id.ckbxSettingsKeepLastAlert);
        this.categoryThreeBox = findViewById(R.id.ckbxSettingsPlayModeTwo);
        this.categoryOneBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.saveRadioStates();
            }
        });
        this.categoryTwoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.saveRadioStates();
            }
        });
        this.categoryThreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setCategoryThreeEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        this.fourthCheckBox = findViewById(R.id.ckbxSettingsRepeatAlert);
        this.fourthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setFourthOptionEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        this.firstCheckBox = findViewById(R.id.ckbxSettingsShowWaitText);
        this.firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setFirstOptionEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        // Tapping the row flips the checkbox. That fires the checkbox listener, which stores the
        // new value, so the row needs no store call of its own.
        this.firstRow = findViewById(R.id.llRowOne);
        this.firstRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstCheckBox.setChecked(!firstCheckBox.isChecked());
            }
        });
        this.secondCheckBox = findViewById(R.id.ckbxSettingsShowLastAlert);
        this.secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setSecondOptionEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        this.secondRow = findViewById(R.id.llRowTwo);
        this.secondRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondCheckBox.setChecked(!secondCheckBox.isChecked());
            }
        });
        this.thirdCheckBox = findViewById(R.id.ckbxSettingsHideLastAlert);
        this.thirdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setThirdOptionEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        this.thirdRow = findViewById(R.id.llRowThree);
        this.thirdRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdCheckBox.setChecked(!thirdCheckBox.isChecked());
            }
        });
        // This row toggles sixthCheckBox. The field is read at click time, so assigning it just
        // below still happens before any click can arrive.
        this.fourthRow = findViewById(R.id.llRowFour);
        this.fourthRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixthCheckBox.setChecked(!sixthCheckBox.isChecked());
            }
        });
        this.sixthCheckBox = findViewById(R.id.ckbxSettingsHidePreviousAlerts);
        this.sixthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setSixthOptionEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        // fifthRow drives fifthCheckBox. As with fourthRow, the field is assigned after the
        // listener is set but before any click.
        this.fifthRow = findViewById(R.id.llRowFive);
        this.fifthRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifthCheckBox.setChecked(!fifthCheckBox.isChecked());
            }
        });
        this.fifthCheckBox = findViewById(R.id.ckbxSettingsShowTimerActions);
        this.fifthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setFifthOptionEnabled(SettingsActivity.this.getApplicationContext(), isChecked);
            }
        });
        // Every change, whether from a user tap or from updateSwitchText, goes through
        // onMainSwitchChanged, which writes the store and the change flags.
        this.mainSwitch = findViewById(R.id.swthSettings);
        this.mainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.onMainSwitchChanged(isChecked);
            }
        });
        // Attached before applyTheme runs at the end of onCreate, so the setChecked there can
        // trigger switchTheme.
        this.themeSwitch = findViewById(R.id.swthTheme);
        this.themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.switchTheme(isChecked);
            }
        });
        this.label1 = findViewById(R.id.txtvwLabelTimerSettings);
        this.label2 = findViewById(R.id.txtvwLabelLastVrfrSettings);
        this.label3 = findViewById(R.id.txtvwLabelPlayModeSettings);
        this.label4 = findViewById(R.id.txtvwLabelPlayModeSettings2);
        this.label5 = findViewById(R.id.txtvwLabelAddBehaivorSettings);
        this.label6 = findViewById(R.id.txtvwLabelTimeSettings);
        this.label7 = findViewById(R.id.txtvwLabelMainBehaivorSettings);
        this.label8 = findViewById(R.id.txtvwLabelPrevBehaivorSettings);
        // Runs after every radio and category listener is attached, so the loaded values are also
        // written back through saveRadioStates.
        loadRadioStates();
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.toolbar_title);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadCheckBoxStates();
        loadMainSwitch();
        // Read only after the toolbar is the support action bar with home-as-up enabled, because
        // both theme methods tint the toolbar's navigation icon.
        this.theme = ThemeHelper.getThemeMode(this);
        applyTheme(this.theme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    // Also records whether the switch now differs from its state when the screen was opened
    public void onMainSwitchChanged(boolean isChecked) {
        // For example, if the screen opened with the switch on, turning it off stores false with
        // changed true, and turning it back on stores true with changed false. Both branches store
        // the value the same way; only the flag differs.
        boolean changed;
        if (this.savedSwitchState != isChecked) {
            SettingsStore.setMainSwitchEnabled(getApplicationContext(), isChecked);
            changed = true;
        } else {
            SettingsStore.setMainSwitchEnabled(getApplicationContext(), isChecked);
            changed = false;
        }
        // The changed and pending flags always receive the same value, so returning the switch to
        // its opening state clears both.
        SettingsStore.setMainSwitchChanged(getApplicationContext(), changed);
        SettingsStore.setMainSwitchChangePending(getApplicationContext(), changed);
        // The switch already holds isChecked here, so this call only refreshes the on/off text.
        updateSwitchText(isChecked);
    }
}
