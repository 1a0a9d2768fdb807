/*
 * Holds the name of each expression animation as a string constant and gathers all of them into
 * one public list. The default animation reuses the SPEAKER value, and every one of the 25 named
 * constants appears exactly once in the list.
 */
package in.ralnedex.punch.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Names of the available expression animations.
 */
public class AnimationConstant {

	public final static String BOX = "box";

	public static final String NOSE_CLIP = "nose_clip";

	public static final String OXYGEN = "oxygen_mask";

	public static final String HORN = "horn";

	public static final String ROSE = "rose";

	public static final String LION = "lion";

	public static final String DUSTBIN = "dustbin";

	public static final String SMEAR = "smear";

	public static final String MEDAL = "medel";

	public static final String ROAD_ROLLER = "road_roller";

	public static final String HOCKEY = "hockey";

	public static final String WATER = "water_sapling";

	public static final String BROOM = "broom";

	public static final String AMBULANCE = "ambulance";

	public static final String BHANGADA = "bhangda";

	public static final String NAGADA = "nagada";

	public static final String WATER_SAVE = "save_water";

	public static final String SPEAKER = "hand_speaker";

	public static final String JAIL = "jail";

	public static final String AAPLAUSE = "applause";

	public static final String FIRE = "fire";

	public static final String CANDLE = "candle";

	public static final String EGG = "egg";			
	
	public static final String GUN = "gun";


	public static final String DONKEY = "donkey";

	/**
	 * Points at an existing entry, so the default is always one of the listed animations.
	 */
	public static final String DEFAULT_ANIMATION = SPEAKER;

	private static String[] currentExpressionArray = { AAPLAUSE, AMBULANCE,
			BHANGADA, BOX, BROOM, CANDLE,  DONKEY, DUSTBIN, EGG,
			FIRE, GUN, HOCKEY, HORN, JAIL, MEDAL,
			NAGADA, NOSE_CLIP, WATER, OXYGEN, ROAD_ROLLER, ROSE,
			SMEAR, WATER_SAVE, LION, SPEAKER };

	/**
	 * The list is a modifiable ArrayList built from the fixed array and shared statically, so
	 * adding or removing entries changes it for every caller in the process.
	 */
	public static ArrayList<String> currentExpression = new ArrayList<String>(
			Arrays.asList(currentExpressionArray));

}
