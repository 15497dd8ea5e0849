/*
 * Static tables map background and particle ids to list positions, resource ids, text resources
 * and file names. They are kept as parallel arrays with matching indices, alongside lookups that
 * search by id and a spinner helper. Each lookup scans linearly and returns a fallback when
 * nothing matches.
 */
package com.fenrovo.tulipwindmill;

import android.widget.Spinner;

public class Helper {

	public static final int BG_NOTHING = 0;
	public static final int BG_SWANS = 1;
	public static final int BG_CANDY = 2;
	public static final int BG_TEDDYBEAR = 3;

	public static final int BG_SLIDESHOW = 10;
	
	public static final int[] bg_texts = new int[5];

	/**
	 * bg_values, bg_drawables, bg_filenames and bg_texts share indices, so a new background needs
	 * an entry at the same position in each array.
	 */
	public static final int[] bg_values = new int[] {
		BG_NOTHING, // Nothing 
		BG_SLIDESHOW,
		BG_SWANS, // Swans
		BG_CANDY, // Candy
		BG_TEDDYBEAR, // Teddybear
	};

	public static final int[] bg_drawables = new int[] {
		-1,
		-1,
		-1,
		-1,
		-1,
	};
	
	public static final String[] bg_filenames = new String[] {
		"", // Nothing
		"",
		"", // Swans
		"", // Candy
		"", // Teddybear
	};
	
	/**
	 * Returns the list index of a background id; for example, BG_SWANS gives 2. An unknown id
	 * falls back to index 1 rather than failing.
	 */
	public static int bgPosition(int value) {
		for (int i = 0; i < bg_values.length; i++) {
			if (bg_values[i] == value) {
				return i;
			}
		}
		return 1;
	}
	
	/**
	 * -1 stands both for an unknown id and for the table's own entry, and setBackground tests
	 * against it.
	 */
	public static int getDrawableResource(int bg) {
		for (int i = 0; i < bg_values.length; i++) {
			if (bg_values[i] == bg) {
				return bg_drawables[i];
			}
		}
		return -1;
	}
	
	public static final int PARTICLE_SPHERE = 6;
	public static final int PARTICLE_FUZZ = 7;
	public static final int PARTICLE_STAR = 8;
	public static final int PARTICLE_HEART = 9;
	
	public static final String[] particle_texts = new String[] {
		"Sphere",
		"Fuzz",
		"Star",
		"Heart",
	};

	public static final int[] particle_values = new int[] {
		PARTICLE_SPHERE,
		PARTICLE_FUZZ,
		PARTICLE_STAR,
		PARTICLE_HEART,
	};
	
	/**
	 * Uses the same scheme for particles: PARTICLE_STAR gives 2, and unknown ids fall back to 1.
	 */
	public static int particlePosition(int value) {
		for (int i = 0; i < particle_values.length; i++) {
			if (particle_values[i] == value) {
				return i;
			}
		}
		return 1;
	}
	
	public static int getStringResource(int value) {
		for (int i = 0; i < bg_values.length; i++) {
			if (bg_values[i] == value) {
				return bg_texts[i];
			}
		}
		return -1;
	}
	
	public static final int[] particle_resources = new int[] {
		-1, // Sphere
		-1, // Fuzz
		-1, // Star
		-1, // Heart
	};
	
	/**
	 * Particle ids are checked first, then background ids. The two sets (6 to 9, and 0 to 3 plus
	 * 10) don't overlap, so the order only matters if new ids collide.
	 */
	public static int getResource(int value) {
		for (int i = 0; i < particle_resources.length; i++) {
			if (particle_values[i] == value) {
				return particle_resources[i];
			}
		}
		for (int i = 0; i < bg_drawables.length; i++) {
			if (bg_values[i] == value) {
				return bg_drawables[i];
			}
		}
		return -1;
	}
	
	public static String getFileName(int value) {
		for (int i = 0; i < bg_values.length; i++) {
			if (bg_values[i] == value) {
				return bg_filenames[i];
			}
		}
		return "";
	}

	/**
	 * Works as the reverse of getFileName: the first entry whose name equals the argument wins, so
	 * duplicate names map to the earliest id.
	 */
	public static int getModelId(String filename) {
		for (int i = 0; i < bg_filenames.length; i++) {
			if (bg_filenames[i].equals(filename)) {
				return bg_values[i];
			}
		}
		return -1;
	}

	/**
	 * Selects the first adapter item that equals value, so value must compare equal to the item
	 * type. With no match, the selection is left unchanged.
	 */
	public static void setSpinnerSelection(Spinner spn, Object value) {
		for (int i = 0; i < spn.getAdapter().getCount(); i++) {
			if (spn.getItemAtPosition(i).equals(value)) {
				spn.setSelection(i);
				return;
			}
		}
	}
	
}
