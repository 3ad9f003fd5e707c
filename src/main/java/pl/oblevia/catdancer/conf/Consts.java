/*
 * Holds animation tables indexed by animation number; a frames row and the times row at the same
 * index are read together and must have the same length. Every frame number here must have a file,
 * since the launcher copies "_n.jpg" for each one. For example, app animation 2 shows frames 9 and
 * 10 for 300 ms each, a 600 ms cycle.
 */
package pl.oblevia.catdancer.conf;

/**
 * Animation tables. A frame number n names the file "_n.jpg" in the app's files.
 */
public final class Consts {

	/** Frames of the cat's animations: 0 idle, 1 talking, 2 listening, 3 belly tap, 4 stroke,
	 * 5 stroke while lying, 6 milk, 7 and 8 button 3, 9 button 4, 10 button 5, 11 lying. */
	public static final int[][] appAnimationFrames = {
			{1, 2, 3, 4},
			{5, 6, 7, 8},
			{9, 10},
			{11, 12, 13},
			{14, 15, 16},
			{17, 18, 19},
			{20, 21, 22},
			{23, 24, 25},
			{26, 27, 28},
			{29, 30, 31},
			{32, 33, 34},
			{35, 36}
	};

	/** Milliseconds each frame stays. The talking frames last 200 ms. */
	public static final int[][] appAnimationTimes = {
			{250, 250, 250, 250},
			{200, 200, 200, 200},
			{300, 300},
			{150, 150, 150},
			{150, 150, 150},
			{150, 150, 150},
			{200, 200, 200},
			{150, 150, 150},
			{150, 150, 150},
			{150, 150, 150},
			{150, 150, 150},
			{400, 400}
	};

	/** Extra passes before the animation falls back to idle; -1 loops until the code ends it. */
	public static final int[] appAnimationRepeats = {-1, -1, -1, 0, -1, -1, 0, 0, 0, 0, 0, -1};

	/** Wallpaper: 0 first background, 1 headdress on the first, 2 other background, 3 headdress
	 * on the other. */
	public static final int[][] wallpaperAnimationFrames = {
			{37, 38, 39, 40},
			{41, 42, 43, 44},
			{45, 46, 47, 48},
			{49, 50, 51, 52}
	};

	/**
	 * Each wallpaper frame stays 250 ms, so a four-frame row cycles once a second; the rows must
	 * match wallpaperAnimationFrames in shape.
	 */
	public static final int[][] wallpaperAnimationTimes = {
			{250, 250, 250, 250},
			{250, 250, 250, 250},
			{250, 250, 250, 250},
			{250, 250, 250, 250}
	};

	/**
	 * The private constructor keeps this table holder from being instantiated.
	 */
	private Consts() {
	}
}
