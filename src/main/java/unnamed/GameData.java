/*
 * Loads game tuning numbers and texts from the /data/param.bin resource into public fields, read
 * once in a fixed order by load(). Each private reader pulls a fixed count of ints, bytes or UTF
 * strings off the same DataInputStream, then adds its record length to offset. As a result, offset
 * ends as the sum of those lengths rather than a count of bytes read. The static color and mode
 * fields are shared by all instances and are not touched by load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {
	/**
	 * Colors are 0xRRGGBB values; colorHighlight, colorSelect and colorGold hold the same value.
	 */
	public static int colorHighlight = 0xffffcf;
	public static int colorPink = 0xffb5d3;
	public static int colorSelect = 0xffffcf;
	public int offset = 0;
	public int startMoney;
	public int startReputation;
	public int startTier;
	public int maxItemStock;
	public int dayTicks;
	public int bedTicks;
	public int levelCount;
	public int itemTotal;
	public int treatmentTime;
	public int examTime;
	public int closingScrollDelay;
	public int[] spawnIntervals;
	public byte[] maxSpawns;
	public int[] prescriptionRewards;
	public int[] prescriptionTimes;
	public int[] itemPrices;
	public String[] codeDigits;
	public int[] winThresholds;
	public byte[][] tileMap;
	public int[][] mapData;
	public int[][] scenarioRewards;
	public int[][] upgradeCosts;
	public int[][] skillCosts;
	public String[][] itemDescriptions;
	public String[][] skillDescriptions;
	public String[][] scenarioGoodTexts;
	public String[][] scenarioBadTexts;
	public int scenarioChance;
	public int offerChance;
	public int[][] scenarioPenalties;
	public String closingText;
	public String examHint;
	public String[][] prescriptionTexts;
	public int[][] eventTable;
	public String[] introTier1;
	public String[] introTier2;
	public String[] introTier3;
	public String[] introTier4;
	public String[] gameOverTexts;
	public String[] examFailTexts;
	public String[] examPassTexts;
	public String illnessPickerText;
	public String outOfStockText;
	public String codeEntryText;
	public int[] statValues;
	public int[] costs;
	public int[] damages;
	public int[] speeds;
	public int[] ranges;
	public int[] timers;
	public String helpText;
	public String aboutText;
	public static int colorPanel = 0xC4CBA6;
	public static int colorShadow = 0xC5D67D;
	public static int colorWhite = 0xffffff;
	public static int colorGreen = 0xff00;
	public static int colorGold = 0xffffcf;
	public static int mode = 0;

	/**
	 * The read order below is the file layout. The stream has no field tags, so moving, adding or
	 * removing one read shifts every later value. Ints are big-endian, as DataInputStream reads
	 * them, and strings carry readUTF's two-byte length prefix.
	 */
	public final void load() throws IOException {
		startMoney = 0;
		// If the resource is absent, getResourceAsStream returns null and the first readInt fails
		// with a NullPointerException rather than an IOException.
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data/param.bin"));
		startMoney = dis.readInt();
		startReputation = dis.readInt();
		startTier = dis.readInt();
		maxItemStock = dis.readInt();
		dayTicks = dis.readInt();
		bedTicks = dis.readInt();
		levelCount = dis.readInt();
		itemTotal = dis.readInt();
		treatmentTime = dis.readInt();
		examTime = dis.readInt();
		closingScrollDelay = dis.readInt();
		// For int records, recordLen is four times the element count, e.g. 16 for 4 ints or 48 for
		// a 6 by 2 matrix.
		spawnIntervals = readIntArray(dis, 16, 4);
		maxSpawns = readBytes(dis, 4, 4);
		prescriptionRewards = readIntArray(dis, 60, 15);
		prescriptionTimes = readIntArray(dis, 16, 4);
		itemPrices = readIntArray(dis, 36, 9);
		// For strings, recordLen is passed in separately and only added to offset; it does not
		// limit how many bytes readUTF consumes.
		codeDigits = readStringArray(dis, 28, 6);
		winThresholds = readIntArray(dis, 8, 2);
		// tileMap holds 6 rows of 2 signed single bytes, so recordLen 12 equals the bytes read.
		tileMap = readByteMatrix(dis, 12, 6, 2);
		mapData = readIntMatrix(dis, 48, 6, 2);
		scenarioRewards = readIntMatrix(dis, 80, 10, 2);
		upgradeCosts = readIntMatrix(dis, 24, 3, 2);
		skillCosts = readIntMatrix(dis, 48, 6, 2);
		System.out.println("is test");

		// If this fails, itemDescriptions stays null and reading goes on from wherever the stream
		// stopped.
		try {
			// With one column, each row holds a single string.
			itemDescriptions = readStringMatrix(dis, 474, 9, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		skillDescriptions = readStringMatrix(dis, 372, 6, 1);
		scenarioGoodTexts = readStringMatrix(dis, 848, 10, 1);
		scenarioBadTexts = readStringMatrix(dis, 938, 10, 1);
		scenarioChance = dis.readInt();
		offerChance = dis.readInt();
		scenarioPenalties = readIntMatrix(dis, 80, 10, 2);
		closingText = dis.readUTF();
		examHint = dis.readUTF();
		prescriptionTexts = readStringMatrix(dis, 756, 15, 1);
		eventTable = readIntMatrix(dis, 72, 9, 2);
		introTier1 = readStringArray(dis, 271, 2);
		introTier2 = readStringArray(dis, 213, 3);
		introTier3 = readStringArray(dis, 343, 3);
		introTier4 = readStringArray(dis, 237, 3);
		gameOverTexts = readStringArray(dis, 207, 4);
		examFailTexts = readStringArray(dis, 358, 3);
		examPassTexts = readStringArray(dis, 647, 6);
		illnessPickerText = dis.readUTF();
		outOfStockText = dis.readUTF();
		codeEntryText = dis.readUTF();
		statValues = readIntArray(dis, 12, 3);
		costs = readIntArray(dis, 12, 3);
		damages = readIntArray(dis, 12, 3);
		speeds = readIntArray(dis, 16, 4);
		ranges = readIntArray(dis, 12, 3);
		timers = readIntArray(dis, 24, 6);
		helpText = dis.readUTF();
		aboutText = dis.readUTF();
		dis.close();
		System.out.println(new StringBuffer().append("test is ").append(helpText).toString());
	}

	/**
	 * Each reader fills its result row by row, then adds recordLen to offset whatever was actually
	 * consumed. A stream that ends early throws EOFException mid-record and leaves offset
	 * unchanged.
	 */
	private byte[] readBytes(DataInputStream dis, int recordLen, int len) throws IOException {
		byte[] arr = new byte[len];
		for (int index = 0; index < len; index++) {
			arr[index] = dis.readByte();
		}
		offset += recordLen;
		return arr;
	}

	private byte[][] readByteMatrix(DataInputStream dis, int recordLen, int rows, int cols) throws IOException {
		byte[][] mat = new byte[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				mat[i][j] = dis.readByte();
			}
		}
		offset += recordLen;
		return mat;
	}

	private int[] readIntArray(DataInputStream dis, int recordLen, int len) throws IOException {
		int[] arr = new int[len];
		for (int index = 0; index < len; index++) {
			arr[index] = dis.readInt();
		}
		offset += recordLen;
		return arr;
	}

	private int[][] readIntMatrix(DataInputStream dis, int recordLen, int rows, int cols) throws IOException {
		int[][] mat = new int[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				mat[i][j] = dis.readInt();
			}
		}
		offset += recordLen;
		return mat;
	}

	private String[] readStringArray(DataInputStream dis, int recordLen, int len) throws IOException {
		String[] arr = new String[len];
		for (int index = 0; index < len; index++) {
			arr[index] = dis.readUTF();
		}
		offset += recordLen;
		return arr;
	}

	private String[][] readStringMatrix(DataInputStream dis, int recordLen, int rows, int cols)
			throws IOException {
		String[][] mat = new String[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				mat[i][j] = dis.readUTF();
			}
		}
		offset += recordLen;
		return mat;
	}
}
