/*
 * A settings screen with a live GLRenderer preview behind seek bars and check boxes bound to a
 * LandscapeSettings. onCreate loads the settings, inflates the layout, builds the renderer, wires
 * the controls and then copies the settings into them. setValues must come after populateSpinners,
 * because it uses the controls found there. A control writes its field and saves only when
 * settings.unlockSettings is true; otherwise a toast appears and setValues puts every control back
 * to the stored values.
 */
package com.fenrovo.landscapewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.glwallpaper.GLRenderer;
import com.fenrovo.glwallpaper.GameEngine;

/**
 * The settings screen of a landscape wallpaper: a live preview behind the controls of the settings
 * that the landscape engine reads. Subclasses set engineClass, serviceName and settings before
 * onCreate.
 */
public class LandscapeActivity extends Activity {

	public Class<? extends GameEngine> engineClass;
	public String serviceName;
	public LandscapeSettings settings;
	public GLRenderer renderer;
	public GLSurfaceView glview;

	public TextView txtParticleCount;
	public SeekBar sbParticleCount;
	public TextView txtSpeed;
	public SeekBar sbSpeed;
	public TextView txtMoonSize;
	public SeekBar sbMoonSize;
	public TextView txtMoonHorizontal;
	public SeekBar sbMoonHorizontal;
	public TextView txtMoonVertical;
	public SeekBar sbMoonVertical;
	public TextView txtTimeOfDay;
	public SeekBar sbTimeOfDay;
	public CheckBox cbRealTime;
	public CheckBox cbSilhouette;
	public CheckBox cbHighClouds;
	public CheckBox cbLowClouds;
	public Button btnSetWallpaper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before the controls are filled, since setValues reads these fields.
		settings.load();
		setContentView(R.layout.main);
		initRenderer();
		// Must run before setValues, which uses every control found here.
		populateSpinners();
		setValues();
	}

	public void initRenderer() {
		glview = (GLSurfaceView) findViewById(R.id.glview);
		renderer = new GLRenderer(this, engineClass);
		glview.setRenderer(renderer);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the view with the activity stops the preview drawing while the screen is hidden.
		glview.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		glview.onResume();
	}

	/**
	 * A bar whose label shows "label: value" while it moves, and that stores its value when let go.
	 */
	public abstract class SettingBar implements SeekBar.OnSeekBarChangeListener {

		public TextView label;
		public int labelId;

		public SettingBar(TextView label, int labelId) {
			this.label = label;
			this.labelId = labelId;
		}

		/**
		 * The label shows the raw progress by default; the time bar overrides this to show a
		 * clock.
		 */
		public String text(int progress) {
			return String.valueOf(progress);
		}

		public abstract void store(int progress);

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is ignored, so the label also updates when setValues moves the bar,
			// including after a locked control is reset.
			label.setText(getString(labelId) + ": " + text(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The value is stored only when the finger lifts, not on every step of a drag. When
			// locked, nothing is stored and setValues moves the bar back.
			if (settings.unlockSettings) {
				store(seekBar.getProgress());
				saveSettings();
			} else {
				lockedSettings();
			}
		}
	}

	/**
	 * A check box that stores its state when the user checks or unchecks it.
	 */
	public abstract class SettingCheck implements View.OnClickListener {

		public abstract void store(boolean checked);

		@Override
		public void onClick(View view) {
			// By the time onClick runs the box has already toggled, so isChecked is the new state.
			// When locked, setValues sets it back to the stored value.
			if (settings.unlockSettings) {
				store(((CheckBox) view).isChecked());
				saveSettings();
			} else {
				lockedSettings();
			}
		}
	}

	/**
	 * setChecked does not fire the click listeners, so restoring the boxes here does not call back
	 * into store.
	 */
	public void lockedSettings() {
		Toast.makeText(this, getString(R.string.lockedSettingsMessage), Toast.LENGTH_LONG).show();
		setValues();
	}

	public void populateSpinners() {
		txtParticleCount = (TextView) findViewById(R.id.txtParticleCount);
		sbParticleCount = (SeekBar) findViewById(R.id.sbParticleCount);

		txtSpeed = (TextView) findViewById(R.id.txtSpeed);
		sbSpeed = (SeekBar) findViewById(R.id.sbSpeed);
		sbSpeed.setOnSeekBarChangeListener(new SettingBar(txtSpeed, R.string.speed) {
			@Override
			public void store(int progress) { settings.speed = progress; }
		});

		txtMoonSize = (TextView) findViewById(R.id.txtMoonSize);
		sbMoonSize = (SeekBar) findViewById(R.id.sbMoonSize);
		sbMoonSize.setOnSeekBarChangeListener(new SettingBar(txtMoonSize, R.string.moonSize) {
			@Override
			public void store(int progress) { settings.moonSize = progress; }
		});

		txtMoonHorizontal = (TextView) findViewById(R.id.txtMoonHorizontal);
		sbMoonHorizontal = (SeekBar) findViewById(R.id.sbMoonHorizontal);
		sbMoonHorizontal.setOnSeekBarChangeListener(new SettingBar(txtMoonHorizontal, R.string.horizontalPlacement) {
			@Override
			public void store(int progress) { settings.moonHorizontal = progress; }
		});

		txtMoonVertical = (TextView) findViewById(R.id.txtMoonVertical);
		sbMoonVertical = (SeekBar) findViewById(R.id.sbMoonVertical);
		sbMoonVertical.setOnSeekBarChangeListener(new SettingBar(txtMoonVertical, R.string.verticalPlacement) {
			@Override
			public void store(int progress) { settings.moonVertical = progress; }
		});

		// the bar counts minutes since midnight; the setting is in ms
		txtTimeOfDay = (TextView) findViewById(R.id.txtTimeOfDay);
		sbTimeOfDay = (SeekBar) findViewById(R.id.sbTimeOfDay);
		sbTimeOfDay.setOnSeekBarChangeListener(new SettingBar(txtTimeOfDay, R.string.staticTime) {
			@Override
			public String text(int progress) { return String.format("%02d:%02d", progress / 60, progress % 60); }
			@Override
			public void store(int progress) { settings.timeOfDay = progress * 60000; }
		});

		cbRealTime = (CheckBox) findViewById(R.id.cbRealTime);
		cbRealTime.setOnClickListener(new SettingCheck() {
			@Override
			public void store(boolean checked) {
				// -1 marks real time. Unchecking takes the fixed time from the bar, which kept its
				// last position while it was disabled.
				settings.timeOfDay = checked ? -1 : sbTimeOfDay.getProgress() * 60000;
				sbTimeOfDay.setEnabled(!checked);
			}
		});

		cbSilhouette = (CheckBox) findViewById(R.id.cbSilhouette);
		cbSilhouette.setOnClickListener(new SettingCheck() {
			@Override
			public void store(boolean checked) { settings.silhouette = checked; }
		});

		cbHighClouds = (CheckBox) findViewById(R.id.cbHighClouds);
		cbHighClouds.setOnClickListener(new SettingCheck() {
			@Override
			public void store(boolean checked) { settings.highClouds = checked; }
		});

		cbLowClouds = (CheckBox) findViewById(R.id.cbLowClouds);
		cbLowClouds.setOnClickListener(new SettingCheck() {
			@Override
			public void store(boolean checked) { settings.lowClouds = checked; }
		});

		btnSetWallpaper = (Button) findViewById(R.id.btnSetWallpaper);
		btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				// The component is this package plus serviceName, so serviceName must be the
				// wallpaper service's class name.
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(LandscapeActivity.this, serviceName));
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the stored settings in the controls.
	 */
	public void setValues() {
		sbSpeed.setProgress(settings.speed);
		sbMoonSize.setProgress(settings.moonSize);
		sbMoonHorizontal.setProgress(settings.moonHorizontal);
		sbMoonVertical.setProgress(settings.moonVertical);
		boolean realTime = settings.timeOfDay == -1;
		// In real time the bar keeps its earlier position, so unchecking real time returns to that
		// time.
		if (!realTime)
			sbTimeOfDay.setProgress(settings.timeOfDay / 60000);
		sbTimeOfDay.setEnabled(!realTime);
		cbRealTime.setChecked(realTime);
		cbSilhouette.setChecked(settings.silhouette);
		cbHighClouds.setChecked(settings.highClouds);
		cbLowClouds.setChecked(settings.lowClouds);
	}

	public void saveSettings() {
		settings.save();
	}

}
