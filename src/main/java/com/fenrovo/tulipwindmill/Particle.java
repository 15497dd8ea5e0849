/*
 * Holds the mutable state of one particle and orders particles by realZ, so sorting puts larger
 * realZ first.
 */
package com.fenrovo.tulipwindmill;

public class Particle implements Comparable<Particle> {

	public float x, y, z;

	public int blinkColor1;
	public int blinkInterval1;
	public int blinkColor2;
	public int blinkInterval2;
	
	public float xDir, yDir, zDir;

	public float gravity;
	public float speed;

	public float realZ;

	public float life;
	
	@Override
	public int compareTo(Particle another) {
		// The order is descending: a particle with realZ 5 sorts before one with 2.
		return (realZ < another.realZ ? 1 : realZ > another.realZ ? -1 : 0);
	}
	
}
