package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loaded from /data/param.bin. Values are read as big-endian ints, single bytes and
 * length-prefixed UTF strings.
 */
public final class GameData {
	public static int colorHighlight = 0xffffcf;
	public static int colorOrange = 0xffb5d3;
	public static int colorSelect = 0xffffcf;
	public int offset = 0;
	public int formatVersion;
	public int tileSize;
	public int columns;
	public int rows;
	public int maxHp;
	public int stageCount;
	public int levelCount;
	public int itemTotal;
	public int skillCount;
	public int mapCount;
	public int bossCount;
	public int[] difficulty;
	public byte[] flags;
	public int[] levelExp;
	public int[] goldRates;
	public int[] questRewards;
	public String[] titles;
	public int[] startPositions;
	public byte[][] tileMap;
	public int[][] mapData;
	public int[][] dropTable;
	public int[][] spawnTable;
	public int[][] shopTable;
	public String[][] questText;
	public String[][] dialogs;
	public String[][] messageTable;
	public String[][] labels;
	public int itemCount;
	public int rowCount;
	public int[][] pointGrid;
	public String shortTitle;
	public String hint;
	public String[][] npcNames;
	public int[][] eventTable;
	public String[] weaponNames;
	public String[] armorNames;
	public String[] itemNames;
	public String[] skillNames;
	public String[] monsterNames;
	public String[] mapNames;
	public String[] helpTexts;
	public String creditsTitle;
	public String creditsText;
	public String version;
	public int[] statValues;
	public int[] costs;
	public int[] damages;
	public int[] speeds;
	public int[] ranges;
	public int[] timers;
	public String testName;
	public String description;
	public static int colorPanel = 0xC4CBA6;
	public static int colorShadow = 0xC5D67D;
	public static int colorWhite = 0xffffff;
	public static int colorGreen = 0xff00;
	public static int colorGold = 0xffffcf;
	public static int mode = 0;

	/**
	 * Values must be read in exactly this order, because the file has no tags; inserting or
	 * reordering a read shifts every later value. A file that is too short ends with EOFException
	 * from the next read.
	 */
	public final void load() throws IOException {
		formatVersion = 0;
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data/param.bin"));
		formatVersion = dis.readInt();
		tileSize = dis.readInt();
		columns = dis.readInt();
		rows = dis.readInt();
		maxHp = dis.readInt();
		stageCount = dis.readInt();
		levelCount = dis.readInt();
		itemTotal = dis.readInt();
		skillCount = dis.readInt();
		mapCount = dis.readInt();
		bossCount = dis.readInt();
		// The first argument only advances offset. For ints it is 4 × count, e.g. 15 ints give 60.
		difficulty = readIntArray(dis, 16, 4);
		flags = readBytes(dis, 4, 4);
		levelExp = readIntArray(dis, 60, 15);
		goldRates = readIntArray(dis, 16, 4);
		questRewards = readIntArray(dis, 36, 9);
		titles = readStringArray(dis, 28, 6);
		startPositions = readIntArray(dis, 8, 2);
		// Six rows of two bytes make 12.
		tileMap = readByteMatrix(dis, 12, 6, 2);
		mapData = readIntMatrix(dis, 48, 6, 2);
		dropTable = readIntMatrix(dis, 80, 10, 2);
		spawnTable = readIntMatrix(dis, 24, 3, 2);
		shopTable = readIntMatrix(dis, 48, 6, 2);
		System.out.println("is test");

		// If this fails, questText stays null and reading goes on from wherever the stream
		// stopped.
		try {
			// readStringMatrix builds a String[][], so the cast succeeds. With one column, each
			// row holds a single string.
			questText = (String[][]) readStringMatrix(dis, (474), 9, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialogs = (String[][]) readStringMatrix(dis, (372), 6, 1);
		messageTable = (String[][]) readStringMatrix(dis, (848), 10, 1);
		labels = (String[][]) readStringMatrix(dis, (938), 10, 1);
		itemCount = dis.readInt();
		rowCount = dis.readInt();
		pointGrid = readIntMatrix(dis, 80, 10, 2);
		shortTitle = dis.readUTF();
		hint = dis.readUTF();
		npcNames = (String[][]) readStringMatrix(dis, (756), 15, 1);
		eventTable = readIntMatrix(dis, 72, 9, 2);
		weaponNames = readStringArray(dis, 271, 2);
		armorNames = readStringArray(dis, 213, 3);
		itemNames = readStringArray(dis, 343, 3);
		skillNames = readStringArray(dis, 237, 3);
		monsterNames = readStringArray(dis, 207, 4);
		mapNames = readStringArray(dis, 358, 3);
		helpTexts = readStringArray(dis, 647, 6);
		creditsTitle = dis.readUTF();
		creditsText = dis.readUTF();
		version = dis.readUTF();
		statValues = readIntArray(dis, 12, 3);
		costs = readIntArray(dis, 12, 3);
		damages = readIntArray(dis, 12, 3);
		speeds = readIntArray(dis, 16, 4);
		ranges = readIntArray(dis, 12, 3);
		timers = readIntArray(dis, 24, 6);
		testName = dis.readUTF();
		description = dis.readUTF();
		dis.close();
		System.out.println(new StringBuffer().append("test is ").append(testName).toString());
	}

	/**
	 * offset grows by recordLen, not by the bytes actually read; for strings the two can differ.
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

	private Object[][] readStringMatrix(DataInputStream dis, int recordLen, int rows, int cols)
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
