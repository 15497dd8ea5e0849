/*
 * Settings screen for the windmill wallpaper. It makes the base activity use WindmillEngine, then
 * wires seek bars for dandelion count, seed count and mill distance. Each bar writes into
 * CustomSettings cs, persists it with saveSettings and copies the value into the running engine's
 * own cs. When unlockSettings is false, releasing a bar shows a toast and setValues restores every
 * bar from cs. Because the listeners dereference engine, initRenderer must have run before a bar
 * is released.
 */
package com.fenrovo.tulipwindmill;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.landscapewallpaper.LandscapeActivity;

public class GLActivity extends LandscapeActivity {

	public Spinner spnBackground;
	public Spinner spnParticle;
	public TextView txtDandelionCount;
	public SeekBar sbDandelionCount;
	public TextView txtSeedCount;
	public SeekBar sbSeedCount;
	
	public TextView txtMillDistance;
	public SeekBar sbMillDistance;
	
	public TextView txtSpeed;
	public SeekBar sbSpeed;
	
	public CustomSettings cs;
	
	public WindmillEngine engine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// WindmillEngine is filled in only when engineClass is still null, so an engine class
		// assigned earlier is kept, and it is set before super.onCreate runs.
		if (engineClass == null) {
			engineClass = WindmillEngine.class;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initRenderer(){
		super.initRenderer();
		// The cast keeps a typed handle on the engine the base renderer built, so the listeners
		// can reach its cs and initSprites directly.
		engine = (WindmillEngine) renderer.engine;
	}
	
	@Override
	public void populateSpinners() {
		super.populateSpinners();
		
		// The generic particle count control is hidden; this screen uses its own dandelion and
		// seed bars instead.
		sbParticleCount.setVisibility(View.GONE);
		txtParticleCount.setVisibility(View.GONE);
		
		txtDandelionCount = (TextView) findViewById(R.id.txtDandelionCount);
		// The null check means listeners are attached only once even if populateSpinners runs
		// again, while the text views are looked up on every call.
		if (sbDandelionCount == null) {
			sbDandelionCount = (SeekBar) findViewById(R.id.sbDandelionCount);
			sbDandelionCount.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// The value is taken only when the user lets go, not while dragging.
							// If settings are locked, setValues snaps the bar back to the cs
							// value, which was never changed.
							if (settings.unlockSettings) {
								cs.dandelionCount = seekBar.getProgress();
								saveSettings();
								engine.cs.dandelionCount = cs.dandelionCount;
								// initSprites runs after the engine's copy is updated, so the new
								// count is used when sprites are rebuilt.
								engine.initSprites();
							} else {
								Toast.makeText(GLActivity.this, getString(R.string.lockedSettingsMessage), Toast.LENGTH_LONG).show();
								setValues();
							}
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The label follows every progress change, including those made by
							// setProgress in setValues, so it always shows the stored value after
							// a reset.
							txtDandelionCount.setText(getString(R.string.dandelionCount) + ": " + String.valueOf(progress));
						}
					});
		}
		
		txtSeedCount = (TextView) findViewById(R.id.txtSeedCount);
		if (sbSeedCount == null) {
			// Seeds are currently not in the app - but if you want them back just make the text & seekbar visible again
			sbSeedCount = (SeekBar) findViewById(R.id.sbSeedCount);
			sbSeedCount.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							if (settings.unlockSettings) {
								cs.seedCount = seekBar.getProgress();
								saveSettings();
								engine.cs.seedCount = cs.seedCount;
								engine.initSprites();
							} else {
								Toast.makeText(GLActivity.this, getString(R.string.lockedSettingsMessage), Toast.LENGTH_LONG).show();
								setValues();
							}
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							txtSeedCount.setText(getString(R.string.seedCount) + ": " + String.valueOf(progress));
						}
					});
			
		}
		
		txtMillDistance = (TextView) findViewById(R.id.txtMillDistance);
		if (sbMillDistance == null) {
			sbMillDistance = (SeekBar) findViewById(R.id.sbMillDistance);
			sbMillDistance.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							if (settings.unlockSettings) {
								cs.millDistance = seekBar.getProgress();
								// Unlike the count bars, there is no initSprites call here; only
								// the engine's cs field is updated.
								engine.cs.millDistance = cs.millDistance;
								saveSettings();
							} else {
								Toast.makeText(GLActivity.this, getString(R.string.lockedSettingsMessage), Toast.LENGTH_LONG).show();
								setValues();
							}
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							txtMillDistance.setText(getString(R.string.millDistance) + ": " + String.valueOf(progress));
						}
					});
		}
		
		// The seed bar is hidden only after it has been created, so setValues can still call
		// setProgress on it without a null reference.
		txtSeedCount.setVisibility(View.GONE);
		sbSeedCount.setVisibility(View.GONE);
	}
	
	public void setParticle(int newValue) {
		cs.particle = newValue;
		saveSettings();
	}
	
	@Override
	public void setValues() {
		super.setValues();
		
		// All three bars are set, including the hidden seed bar, which therefore has to be created
		// in populateSpinners before this runs.
		sbSeedCount.setProgress(cs.seedCount);
		sbDandelionCount.setProgress(cs.dandelionCount);
		sbMillDistance.setProgress(cs.millDistance);
	}

	public void setBackground(int value) {
		// A value is accepted only if Helper.getDrawableResource returns something above -1, which
		// is its result for unknown ids. bgPath is cleared so only the background id is stored.
		if (Helper.getDrawableResource(value) > -1) {
			cs.bgPath = "";
			cs.background = value;
			saveSettings();
		}
	}
	
}
